/*
 * Holds a user's join state for one activity: upload limits for photos and video, and a list of
 * partner ShowInfo entries. parseJson fills all of it from raw JSON text. Scalar fields use opt
 * reads, so a missing key becomes 0 or an empty string. The media limits are public and are
 * assigned directly, while the other fields go through setters.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJoinInfo implements Serializable {


	private int aid;
	private int status;
	private String title;
	private int joinId; // 参加Id
	private String image;
	private String ruleUrl;
	private int joinFlag;
	private int joinType;
	private String noActDetail;
	// 照片和视频附加
	public int hasPhoto;
	public int hasVideo;
	public int maxVideoNum;
	public int minVideoNum;
	public int maxPhotoNum;
	public int minPhotoNum;
	public int maxVideoDuration;

	private List<ShowInfo> partners;

	public static ActivityJoinInfo parseJson(String jsonString) {
		// Returns null only for null input. A JSONException is caught after the object is built,
		// so the caller can get an object whose scalar fields are set but whose partners are still
		// null.
		ActivityJoinInfo activityJoinInfo = null;
		if (jsonString != null) {
			activityJoinInfo = new ActivityJoinInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				activityJoinInfo.setAid(jsonObject.optInt("aid"));
				activityJoinInfo.setStatus(jsonObject.optInt("status"));
				activityJoinInfo.setTitle(jsonObject.optString("title"));
				activityJoinInfo.setJoinId(jsonObject.optInt("joinid"));
				activityJoinInfo.setImage(jsonObject.optString("image"));
				activityJoinInfo.setRuleUrl(jsonObject.optString("ruleurl"));
				activityJoinInfo.setJoinFlag(jsonObject.optInt("joinflag"));
				activityJoinInfo.setJoinType(jsonObject.optInt("jointype"));
				activityJoinInfo.hasPhoto =  jsonObject.optInt("has_photo");
				activityJoinInfo.hasVideo =  jsonObject.optInt("has_video");
				activityJoinInfo.maxPhotoNum =  jsonObject.optInt("max_photo_num");
				activityJoinInfo.maxVideoDuration =  jsonObject.optInt("max_video_duration");
				activityJoinInfo.maxVideoNum =  jsonObject.optInt("max_video_num");
				activityJoinInfo.minVideoNum =  jsonObject.optInt("min_video_num");
				activityJoinInfo.minPhotoNum =  jsonObject.optInt("min_photo_num");
				// isNull is true both for a missing key and for a JSON null, and in either case
				// noActDetail stays null.
				if (!jsonObject.isNull("no_act_detail")) {
					activityJoinInfo.setNoActDetail(jsonObject.optString("no_act_detail"));
				}
				if (!jsonObject.isNull("partner")) {
					List<ShowInfo> partners = new ArrayList<ShowInfo>();
					// getJSONArray throws if partner is not an array, and getJSONObject throws if
					// an element is not an object. Either way setPartners is never reached, so the
					// whole list is dropped rather than kept in part.
					JSONArray partnerArray = jsonObject.getJSONArray("partner");
					if (partnerArray != null) {
						for (int i = 0; i < partnerArray.length(); i++) {
							JSONObject partnerObject = partnerArray.getJSONObject(i);
							if (partnerObject.toString() != null) {
								ShowInfo show = new ShowInfo();
								// A partner's id comes from the uid key. nickname and winner_image
								// are set only when present and non-null, while avatar always gets
								// a value, "" when it is missing.
								show.setId(partnerObject.optInt("uid"));
								if (!partnerObject.isNull("nickname")) {
									show.setName(partnerObject.optString("nickname"));
								}
								show.setImageUrl(partnerObject.optString("avatar"));
								if (!partnerObject.isNull("winner_image")) {
									show.setWinnerImage(partnerObject.optString("winner_image"));
								}
								partners.add(show);
							}
						}
					}
					activityJoinInfo.setPartners(partners);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return activityJoinInfo;
	}

	
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public void setPartners(List<ShowInfo> partners) {
		this.partners = partners;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setJoinId(int joinId) {
		this.joinId = joinId;
	}

	public void setRuleUrl(String ruleUrl) {
		this.ruleUrl = ruleUrl;
	}

	public void setJoinFlag(int joinFlag) {
		this.joinFlag = joinFlag;
	}

	public void setNoActDetail(String noActDetail) {
		this.noActDetail = noActDetail;
	}

}

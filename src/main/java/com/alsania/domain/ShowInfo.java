/*
 * Builds a ShowInfo and its owner Post from one JSON object string. fromJson fills the show's own
 * fields first, then creates a Post from the owner_*, rid, url and counter keys and attaches it
 * last. Numeric keys arrive as strings and go through Integer.parseInt or Long.parseLong. Optional
 * keys are skipped when null or missing, while opt* reads fall back to 0 or an empty string.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowInfo extends GoodsItem {

	private int type;
	private String vedioUrl;
	private String vedioImage;
	private int vedioId; // 视频id。
	private String actTitle;
	private String winnerImage;
	private int beautyChange;
	private int totalPraiseNum;

	private String intro;
	private Date birthday;
	private int totalRank;
	private String location;
	private int relation;
	private Date dateline;

	/**
	 * Filled from "roomid" through optInt, so it is 0 when that key is absent.
	 */
	private int roomId;
	/**
	 * Set only when the JSON has media_url_android; otherwise it stays null.
	 */
	private String mediaUrlAndroid;
	private Post owner;

	/**
	 * Returns null for a null string. A JSONException stops parsing at the failing key, and the
	 * partly filled object is still returned, without an owner if the failure came before
	 * setOwner. A NumberFormatException from any parseInt is not caught and leaves the method.
	 */
	public static ShowInfo fromJson(String jsonString) {
		if (jsonString != null) {
			ShowInfo showInfo = new ShowInfo();
			try {
				JSONObject object = new JSONObject(jsonString);
				// uid and avatar are read with getString and no null check, so a missing key
				// throws JSONException and ends parsing there.
				showInfo.setId(Integer.parseInt(object.getString("uid")));
				showInfo.setRoomId(object.optInt("roomid"));
				// This key is tested with has instead of isNull, so only an absent key skips it.
				if (object.has("media_url_android"))
					showInfo.setMediaUrlAndroid(object.getString("media_url_android"));
				if (!object.isNull("username")) {
					showInfo.setName(object.getString("username"));
				}
				showInfo.setImageUrl(object.getString("avatar"));
				if (!object.isNull("totalrank")) {
					showInfo.setTotalRank(Integer.parseInt(object.getString("totalrank")));
				}
				showInfo.setLocation(object.optString("location"));
				if (!object.isNull("gender")) {
					showInfo.setPrice(Integer.parseInt(object.getString("gender")));
				}
				if (!object.isNull("relation")) {
					showInfo.setRelation(Integer.parseInt(object.getString("relation")));
				}
				if (!object.isNull("intro")) {
					showInfo.setIntro(object.getString("intro"));
				}
				if (!object.isNull("birthday")) {
					// The value is treated as seconds and scaled by 1000 for Date's milliseconds:
					// "1500" becomes 1500000 ms after the epoch.
					long time = Long.parseLong(object.getString("birthday"));
					showInfo.setBirthday(new Date(time * 1000));
				}
				if (!object.isNull("intro")) {
					showInfo.setIntro(object.getString("intro"));
				}

				if (!object.isNull("dateline")) {
					// Same seconds-to-milliseconds scaling as birthday.
					long time = Long.parseLong(object.getString("dateline"));
					showInfo.setDateline(new Date(time * 1000));
				}

				if (!object.isNull("winner_image")) {
					showInfo.setWinnerImage(object.getString("winner_image"));
				}

				if (!object.isNull("acttitle")) {
					showInfo.setActTitle(object.getString("acttitle"));
				}

				if (!object.isNull("totalpraisenum")) {
					showInfo.setTotalPraiseNum(Integer.parseInt(object.getString("totalpraisenum")));
				}

				if (!object.isNull("beautychange")) {
					showInfo.setBeautyChange(Integer.parseInt(object.getString("beautychange")));
				}

				// optInt and optString give 0 and an empty string when these keys are absent, so
				// these four fields are always set.
				showInfo.setType(object.optInt("type"));
				showInfo.setVedioUrl(object.optString("vedio_url"));
				showInfo.setVedioImage(object.optString("vedio_image"));
				showInfo.setVedioId(object.optInt("vedio_id"));

				// The Post is created and attached whenever parsing gets this far, even if none of
				// its keys exist, leaving its fields at their defaults.
				Post post = new Post();

				if (!object.isNull("owner_id")) {
					// owner_id, rid and the counters are strings parsed to int; a non-numeric
					// value throws NumberFormatException out of fromJson.
					post.setUid(Integer.parseInt(object.getString("owner_id")));
				}
				if (!object.isNull("rid")) {
					post.setPostId(Integer.parseInt(object.getString("rid")));
				}

				if (!object.isNull("big_url")) {
					post.setBigUrl(object.getString("big_url"));
				}

				if (!object.isNull("url")) {
					post.setUrl(object.getString("url"));
				}

				if (!object.isNull("praisenum")) {
					post.setPraiseNum(Integer.parseInt(object
							.getString("praisenum")));
				}

				if (!object.isNull("commentnum")) {
					post.setCommentNum(Integer.parseInt(object
							.getString("commentnum")));
				}

				if (!object.isNull("actionid")) {
					post.setActionId(Integer.parseInt(object
							.getString("actionid")));
				}

				if (!object.isNull("owner_gender")) {
					post.setGender(Integer.parseInt(object
							.getString("owner_gender")));
				}
				if (!object.isNull("owner_nickname")) {
					post.setNickname(object.getString("owner_nickname"));
				}

				if (!object.isNull("owner_avatar")) {
					post.setAvatar(object.getString("owner_avatar"));
				}
				// These four use opt* reads, so absent keys give an empty string or 0 instead of
				// being skipped.
				post.setAudioUrl(object.optString("audio_url"));
				post.setDuration(object.optInt("duration"));
				post.setNote(object.optString("note"));
				post.setTags(object.optString("tags"));
				showInfo.setOwner(post);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return showInfo;
		}
		return null;
	}

	public String getMediaUrlAndroid() {
		return mediaUrlAndroid;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setOwner(Post owner) {
		this.owner = owner;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setVedioId(int vedioId) {
		this.vedioId = vedioId;
	}

	public void setMediaUrlAndroid(String _mediaUrlAndroid) {
		mediaUrlAndroid = _mediaUrlAndroid;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public String getLocation() {
		return location;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVedioImage(String vedioImage) {
		this.vedioImage = vedioImage;
	}

	public String getIntro() {
		return intro;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getRelation() {
		return relation;
	}

	public void setTotalPraiseNum(int totalPraiseNum) {
		this.totalPraiseNum = totalPraiseNum;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setBeautyChange(int beautyChange) {
		this.beautyChange = beautyChange;
	}

	public void setActTitle(String actTitle) {
		this.actTitle = actTitle;
	}

	public void setWinnerImage(String winnerImage) {
		this.winnerImage = winnerImage;
	}

	// fromJson keeps uid, avatar, username and gender in the inherited id, imageUrl, name and
	// price fields; the lists read them under these names.
	public int getUid() {
		return getId();
	}

	public int getUserId() {
		return getId();
	}

	public String getAvatar() {
		return getImageUrl();
	}

	public String getNickname() {
		return getName();
	}

	public int getGender() {
		return getPrice();
	}

}

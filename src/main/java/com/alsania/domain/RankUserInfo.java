/*
 * Parses one ranking entry from a JSON string: the user's identity and role, room and media
 * address, an attached gift, and the rank value. Each key is copied only when present and
 * non-null, so absent keys leave ints at 0 and strings at null. Numeric keys are read as strings
 * and converted with Integer.parseInt.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class RankUserInfo {
	private int uid;
	private String nickname;
	private String avatar;
	private String creditUrl;
	private int roleType;
	private int roomId;
	private String mediaUrlAndroid;

	/**
	 * giftId and calRank have setters but no getters, so callers of this class cannot read them
	 * back.
	 */
	private int giftId;
	private String giftName;
	private String giftImage;
	private String rankValue;
	private int calRank;

	public static RankUserInfo fromJson(String jsonString) {
		RankUserInfo ri = null;
		JSONObject jsonObj;

		// Null input returns null and malformed JSON returns an object with every field at its
		// default. A numeric key holding non-digit text throws NumberFormatException out of this
		// method; RankData.fromJson catches it.
		if (jsonString != null) {
			ri = new RankUserInfo();
			try {
				jsonObj = new JSONObject(jsonString);
				// isNull is true for both a missing key and JSON null, so {"uid":"42"} sets uid to
				// 42 and leaves roomId at 0.
				if (!jsonObj.isNull("uid")) {
					ri.setUid(Integer
							.parseInt(jsonObj.getString("uid")));
				}
				
				if (!jsonObj.isNull("nickname")) {
					ri.setNickname(jsonObj.getString("nickname"));
				}
				if (!jsonObj.isNull("avatar")) {
					ri.setAvatar(jsonObj.getString("avatar"));
				}
				if (!jsonObj.isNull("credit_url")) {
					ri.setCreditUrl(jsonObj.getString("credit_url"));
				}
				if (!jsonObj.isNull("role_type")) {
					ri.setRoleType(Integer.parseInt(jsonObj
							.getString("role_type")));
				}
				if (!jsonObj.isNull("roomid")) {
					ri.setRoomId(Integer.parseInt(jsonObj
							.getString("roomid")));
				}
				if (!jsonObj.isNull("media_url_android")) {
					ri.setMediaUrlAndroid(jsonObj
							.getString("media_url_android"));
				}
				if (!jsonObj.isNull("giftid")) {
					ri.setGiftId(Integer.parseInt(jsonObj
							.getString("giftid")));
				}
				if (!jsonObj.isNull("gift_name")) {
					ri.setGiftName(jsonObj.getString("gift_name"));
				}
				if (!jsonObj.isNull("gift_image")) {
					ri.setGiftImage(jsonObj.getString("gift_image"));
				}
				// rank_value is kept as text, while cal_rank just below is parsed into an int.
				if (!jsonObj.isNull("rank_value")) {
					ri.setRankValue(jsonObj.getString("rank_value"));
				}
				if (!jsonObj.isNull("cal_rank")) {
					ri.setCalRank(Integer.parseInt(jsonObj
							.getString("cal_rank")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ri;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreditUrl() {
		return creditUrl;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setCalRank(int calRank) {
		this.calRank = calRank;
	}

	public void setMediaUrlAndroid(String mediaUrlAndroid) {
		this.mediaUrlAndroid = mediaUrlAndroid;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getMediaUrlAndroid() {
		return mediaUrlAndroid;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setRankValue(String rankValue) {
		this.rankValue = rankValue;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public String getRankValue() {
		return rankValue;
	}
}

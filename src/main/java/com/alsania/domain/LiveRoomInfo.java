/*
 * Builds a live room entry from a JSON string, reading the room id and live status as ints and the
 * nickname, avatar and level URL as text, with absent keys giving 0 or an empty string. Callers
 * read the fields through getters, and liveStatus can be written only by fromJson because its
 * setter is private.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播节目信息
 */
public class LiveRoomInfo implements Serializable {
	private int roomId;
	private String avatar;
	private String nickname;
	private String levelUrl;
	private int liveStatus;

	public static LiveRoomInfo fromJson(String jsonString) {
		LiveRoomInfo lri = null;
		JSONObject jsonObj;

		if (jsonString != null) {
			lri = null;
			try {
				jsonObj = new JSONObject(jsonString);
				// The object is created only after the string parses, so both null input and
				// malformed JSON return null rather than an empty object.
				lri = new LiveRoomInfo();
				lri.setRoomId(jsonObj.optInt("roomid"));
				lri.setNickname(jsonObj.optString("nickname"));
				lri.setAvatar(jsonObj.optString("avatar"));
				lri.setLevelUrl(jsonObj.optString("level_url"));
				lri.setLiveStatus(jsonObj.optInt("live_status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return lri;
	}

	/**
	 * Private, so liveStatus comes only from live_status in fromJson, 0 when that key is absent.
	 */
	private void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

}

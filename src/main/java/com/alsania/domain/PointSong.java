/*
 * Represents one song-request entry and parses a list of them from the pointSongs array of a JSON
 * object.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点歌列表项
 */
public class PointSong {
	private String nickname;
	private String songName;
	private String dataline;
	private int status;

	/**
	 * Always returns a list, which is empty when pointSongs is missing, not an array, or empty.
	 * jsonObject itself must be non-null.
	 */
	public static ArrayList<PointSong> parseList(JSONObject jsonObject) {
		ArrayList<PointSong> songList = new ArrayList<PointSong>();
		JSONArray array = jsonObject.optJSONArray("pointSongs");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				PointSong song = new PointSong();
				// optJSONObject returns null for an element that is not an object, and the next
				// read then throws NullPointerException.
				JSONObject obj = array.optJSONObject(i);
				song.songName = obj.optString("songName");
				song.nickname = obj.optString("nickname");
				song.dataline = obj.optString("dataline");
				song.status = obj.optInt("status");
				songList.add(song);
			}
		}
		return songList;
	}

	public String getDataline() {
		return dataline;
	}

	public String getNickname() {
		return nickname;
	}

	public int getStatus() {
		return status;
	}

	public String getSongName() {
		return songName;
	}
}

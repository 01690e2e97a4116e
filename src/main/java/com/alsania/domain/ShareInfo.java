/*
 * Holds share data parsed from JSON; each key is copied only when it is present and non-null, so
 * absent keys leave null or 0. fromJson returns null only for null input.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo implements Serializable {

	private int mid;
	private String image;
	private String title;
	private String description;
	private String num;

	public static ShareInfo fromJson(String jsonData) {
		ShareInfo shareInfo = null;

		if (jsonData != null) {
			shareInfo = new ShareInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (!jsonObject.isNull("mid")) {
					// "mid" is read as a string and then parsed. Non-numeric text throws
					// NumberFormatException, which the JSONException handler does not catch, so it
					// leaves fromJson.
					shareInfo.setMid(Integer.parseInt(jsonObject.getString("mid")));
				}
				if (!jsonObject.isNull("num")) {
					shareInfo.setNum(jsonObject.getString("num"));
				}
				if (!jsonObject.isNull("image")) {
					shareInfo.setImage(jsonObject.getString("image"));
				}
				if (!jsonObject.isNull("title")) {
					shareInfo.setTitle(jsonObject.getString("title"));
				}
				// The description comes from the key "descr".
				if (!jsonObject.isNull("descr")) {
					shareInfo.setDescription(jsonObject.getString("descr"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return shareInfo;
	}

	public void setMid(int mid) {
		
		this.mid = mid;
	}

	public void setImage(String image) {
		
		this.image = image;
	}

	public void setTitle(String title) {
		
		this.title = title;
	}

	public void setDescription(String description) {
		
		this.description = description;
	}

	public void setNum(String num) {
		this.num = num;
	}

}

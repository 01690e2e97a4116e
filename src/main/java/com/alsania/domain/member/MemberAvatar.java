/*
 * Pairs an avatar string with an icon string, and parses a JSON array into a list of such pairs.
 */
package com.alsania.domain.member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberAvatar {
	private String avatar;
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Always returns a list, which is empty for a null or empty array. A non-object element makes
	 * getJSONObject throw; the catch swallows it, and the list keeps the entries read before it.
	 * Missing keys give empty strings.
	 */
	public static List<MemberAvatar> parseList(JSONArray jsonArray) {
		List<MemberAvatar> list = new ArrayList<MemberAvatar>();
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					MemberAvatar avatar = new MemberAvatar();
					avatar.setAvatar(jo.optString("avatar"));
					avatar.setIcon(jo.optString("icon"));
					list.add(avatar);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}

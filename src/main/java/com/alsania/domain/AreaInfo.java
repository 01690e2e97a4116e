/*
 * Holds an area's id and name, read from a JSON object by fromJson or set by hand.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaInfo {

	private int areaId;
	private String areaName;

	/**
	 * Null content yields null. Malformed JSON is printed and an AreaInfo with id 0 and a null
	 * name comes back. A missing key yields 0 or an empty string.
	 */
	public static AreaInfo fromJson(String content) {

		AreaInfo areaInfo = null;

		if (content != null) {
			areaInfo = new AreaInfo();
			JSONObject json = null;
			try {
				json = new JSONObject(content);
				areaInfo.setAreaId(json.optInt("area_id"));
				areaInfo.setAreaName(json.optString("area_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return areaInfo;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}

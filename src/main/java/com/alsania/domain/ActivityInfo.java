/*
 * Holds one activity record used for banners and activity lists and builds it from server JSON.
 * There are two parsers, and they read different key sets. fromJsonString parses raw text, uses
 * snake_case date keys and also fills status and app URL. fromJson takes a parsed JSONObject,
 * reads camelCase date keys and turns comma-separated room strings into integer lists. Any field a
 * parser skips keeps its Java default.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息 Banner图片webview跳转信息
 */
public class ActivityInfo implements Serializable{

	private int id;
	private String image;
	private long startDate;
	private long endDate;
	private String refHtml; // 活动列表跳转web地址
	private int activityStatus;
	private String title;
	private String refBannerHtml;
	private int displayOrder;
	private int hasBanner;
	/**
	 * Only fromJson sets the two room lists, and it always supplies a list, empty when the key is
	 * absent; after fromJsonString both stay null.
	 */
	private ArrayList<Integer> excludedRooms; // 排除出去的房间
	private ArrayList<Integer> includedRooms; // 只显示在哪些房间

	private String appUrl;

	/**
	 * String 转 ActivityInfo
	 */
	public static ActivityInfo fromJsonString(String json) {
		// Null input gives null. Malformed text still gives a non-null object with all default
		// values, because only the JSONObject constructor can throw and the instance already
		// exists by then.
		ActivityInfo activityInfo = null;
		if (json != null) {
			activityInfo = new ActivityInfo();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				// The opt reads never throw: a missing key gives 0 or an empty string, so an
				// absent field cannot be told from a zero or empty one.
				activityInfo.setId(jsonObject.optInt("id"));
				activityInfo.setImage(jsonObject.optString("image"));
				activityInfo.setRefHtml(jsonObject.optString("ref_html"));
				activityInfo.setRefBannerHtml(jsonObject.optString("ref_banner_html"));
				activityInfo.setDisplayOrder(jsonObject.optInt("display_order"));
				activityInfo.setHasBanner(jsonObject.optInt("has_banner"));
				activityInfo.setTitle(jsonObject.optString("title"));
				// Dates come from activity_start_date and activity_end_date here, not from the
				// startDate and endDate keys that fromJson reads.
				activityInfo.setStartDate(jsonObject.optLong("activity_start_date"));
				activityInfo.setEndDate(jsonObject.optLong("activity_end_date"));
				activityInfo.setActivityStatus(jsonObject.optInt("activity_status"));
				activityInfo.setAppUrl(jsonObject.optString("app_url"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return activityInfo;
	}

	/**
	 * JSONObject 转 ActivityInfo
	 */
	public static ActivityInfo fromJson(JSONObject json) {
		// Precondition: json must be non-null, or the first read throws NullPointerException.
		ActivityInfo info = new ActivityInfo();
		info.setId(json.optInt("id"));
		info.setImage(json.optString("image"));
		info.setTitle(json.optString("title"));
		info.setStartDate(json.optLong("startDate"));
		info.setEndDate(json.optLong("endDate"));
		info.setRefHtml(json.optString("ref_html"));
		info.setDisplayOrder(json.optInt("display_order"));
		info.setHasBanner(json.optInt("has_banner"));
		info.setRefBannerHtml(json.optString("ref_banner_html"));

		// optString gives "" for a missing key, which isEmpty treats as no rooms, so the list
		// stays empty rather than null.
		String excludeStr = json.optString("excludedRooms");
		ArrayList<Integer> excludes = new ArrayList<Integer>();
		if (!TextUtils.isEmpty(excludeStr)) {
			// Example: "3,5,9" yields [3, 5, 9], and "3,5," yields [3, 5] because split drops
			// trailing empty parts. A part such as " 5" or an empty middle part makes parseInt
			// throw NumberFormatException out of this method.
			String[] array = excludeStr.split(",");
			for (int i = 0; i < array.length; i++) {
				excludes.add(Integer.parseInt(array[i]));
			}
		}
		String includedRoomStr = json.optString("includedRooms");
		ArrayList<Integer> includeRooms = new ArrayList<Integer>();
		if (!TextUtils.isEmpty(includedRoomStr)) {
			String[] array = includedRoomStr.split(",");
			for (int i = 0; i < array.length; i++) {
				includeRooms.add(Integer.parseInt(array[i]));
			}
		}
		info.setExcludedRooms(excludes);
		info.setIncludedRooms(includeRooms);
		return info;
	}

	public String getRefHtml() {
		return refHtml;
	}

	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setExcludedRooms(ArrayList<Integer> excludedRooms) {
		this.excludedRooms = excludedRooms;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setRefHtml(String refHtml) {
		this.refHtml = refHtml;
	}

	public void setIncludedRooms(ArrayList<Integer> includedRooms) {
		this.includedRooms = includedRooms;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getActivityStatus() {
		return activityStatus;
	}

	public void setHasBanner(int hasBanner) {
		this.hasBanner = hasBanner;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setRefBannerHtml(String refBannerHtml) {
		this.refBannerHtml = refBannerHtml;
	}

	public String getImage() {
		return image;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getRefBannerHtml() {
		return refBannerHtml;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public int getHasBanner() {
		return hasBanner;
	}

	public ArrayList<Integer> getExcludedRooms() {
		return excludedRooms;
	}

	public ArrayList<Integer> getIncludedRooms() {
		return includedRooms;
	}
	
	

}

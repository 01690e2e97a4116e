/*
 * Turns JSON prop data into lists of prop records in two shapes. json2Bean reads the props array
 * of a response, which uses snake_case keys; json2ClothBean reads an array of outfit items that
 * the caller has already extracted, which uses camelCase keys. Each element becomes one ShowProp
 * in array order, and a missing or empty array gives an empty list.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 道具
 *
 */
public class ShowProp {
	public String pic_url;
	public String name;
	public String descr;
	public String remain;
	public String icon;
	public String screenUrl;
	public int renew_id;
	public int price;
	public int duration;
	public int admin_pid;
	public int type;
	public int renew_price;
	public int deadline;
	public int status;//套装状态  1  使用中  2   闲置
	public String previewUrl;

	public static ArrayList<ShowProp> json2Bean(JSONObject json) {
		ArrayList<ShowProp> list = new ArrayList<ShowProp>();
		JSONArray jsonArray = json.optJSONArray("props");
		int length = 0;
		if (null != jsonArray && jsonArray.length() > 0) {
			length = jsonArray.length();
		}
		// length stays 0 when props is missing or empty, so the loop is skipped and an empty list
		// is returned.
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			ShowProp prop = new ShowProp();

			prop.admin_pid = jsonObject.optInt("admin_pid");
			prop.descr = jsonObject.optString("descr");
			prop.duration = jsonObject.optInt("duration");
			prop.name = jsonObject.optString("name");
			prop.pic_url = jsonObject.optString("pic_url");
			prop.price = jsonObject.optInt("price");
			prop.remain = jsonObject.optString("remain");
			prop.type = jsonObject.optInt("type");
			// renew_id is filled from the key renew_pid.
			prop.renew_id = jsonObject.optInt("renew_pid");
			prop.renew_price = jsonObject.optInt("renew_price");
			prop.deadline = jsonObject.optInt("deadline");
			list.add(prop);
		}
		return list;
	}


	/**
	 * Fills a different set of fields: icon, previewUrl, status and screenUrl are set only here,
	 * while renew_id, type and remain stay at their defaults.
	 */
	public static ArrayList<ShowProp> json2ClothBean(JSONArray clothArray) {
		ArrayList<ShowProp> list = new ArrayList<ShowProp>();
		int length = 0;
		if (null != clothArray && clothArray.length() > 0) {
			length = clothArray.length();
		}else{
			return list;
		}
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = clothArray.optJSONObject(i);
			ShowProp prop = new ShowProp();

			prop.admin_pid = jsonObject.optInt("adminPropId");
			prop.duration = jsonObject.optInt("duration");
			prop.price = jsonObject.optInt("price");
			prop.name = jsonObject.optString("name");
			// screenUrl feeds both pic_url and screenUrl, so the two hold the same text.
			prop.pic_url = jsonObject.optString("screenUrl");
			prop.renew_price = jsonObject.optInt("renewPrice");
			prop.descr = jsonObject.optString("descr");
			prop.previewUrl = jsonObject.optString("previewUrl");
			prop.status = jsonObject.optInt("status");
			prop.icon = jsonObject.optString("icon");
			prop.deadline = jsonObject.optInt("deadline");
			prop.screenUrl = jsonObject.optString("screenUrl");
			list.add(prop);
		}
		return list;
	}
}

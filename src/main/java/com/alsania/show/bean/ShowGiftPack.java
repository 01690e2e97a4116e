/*
 * Turns the giftStatic array of a JSON object into a list of backpack gift records, one per
 * element in array order. The public fields are filled with optInt and optString, so missing keys
 * give 0 or empty strings. A missing or empty array yields an empty list, never null.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 背包礼物
 *
 */
public class ShowGiftPack {
	public String pic_url;
	public String name;
	public int giftid;
	public int num;
	public int add_value;
	public int gift_diamond;
	public int total_wealth;
	public int price;

	public static ArrayList<ShowGiftPack> json2Bean(JSONObject json){
		ShowGiftPack gift;
		ArrayList<ShowGiftPack> list=new ArrayList<ShowGiftPack>();
		JSONArray jsonArray = json.optJSONArray("giftStatic");
		if (null != jsonArray && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				gift = new ShowGiftPack();
				JSONObject userJson = jsonArray.optJSONObject(i);
				gift.add_value = userJson.optInt("add_value");
				gift.gift_diamond = userJson.optInt("gift_diamond");
				gift.giftid =userJson.optInt("giftid");
				gift.name = userJson.optString("name");
				gift.num = userJson.optInt("num");
				gift.price =  userJson.optInt("price");
				gift.pic_url = userJson.optString("pic_url");
				gift.total_wealth =  userJson.optInt("total_wealth");
				list.add(gift);
			}
		}
		return list;
	}

}

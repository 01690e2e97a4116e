/*
 * Holds one gift-dynamic entry in public fields. json2Bean turns the giftDynamic array of a JSON
 * object into a list of these entries in array order; an absent or empty array gives an empty
 * list.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftNotice {

	public int fuid;
	public String nickname;
	public int gender;
	public String avatar;
	public long dateline;
	public String name;
	public String pic_url;
	public int price;
	public int add_value;
	public int num;
	
	
	public static ArrayList<GiftNotice> json2Bean(JSONObject object) {
		ArrayList<GiftNotice> list = new ArrayList<GiftNotice>();
		JSONArray valueJA = object.optJSONArray("giftDynamic");
		if (valueJA != null && valueJA.length() > 0) {
			for (int i = 0; i < valueJA.length(); ++i) {
				GiftNotice gn = new GiftNotice();
				JSONObject value = valueJA.optJSONObject(i);
				gn.add_value = value.optInt("add_value");
				gn.avatar = value.optString("avatar");
				// The dateline is multiplied by 1000 on the way in, so a value of 2 is stored as
				// 2000.
				gn.dateline = 1000 * value.optLong("dateline");
				gn.fuid = value.optInt("fuid");
				gn.gender = value.optInt("gender");
				gn.name = value.optString("name");
				gn.nickname = value.optString("nickname");
				gn.num = value.optInt("num");
				gn.pic_url = value.optString("pic_url");
				gn.price = value.optInt("price");
				list.add(gn);
			}
		}
		return list;
	}

}

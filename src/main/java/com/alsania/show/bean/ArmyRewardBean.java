/*
 * Reward gifts reach this class only as JSON. jsonToBean turns an array of objects into beans, and
 * the getters read them back; there are no setters to change a bean afterwards.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One reward gift an army manager can hand to a member.
 */
public class ArmyRewardBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String pic_url;
	private int giftNum;
	private int giftType;
	private int expireTime;

	/**
	 * 把json转成list的bean
	 */
	public static List<ArmyRewardBean> jsonToBean(JSONArray jsonArray) {
		// The list is created before the null check, so a null array gives an empty list, never
		// null.
		List<ArmyRewardBean> list = new ArrayList<ArmyRewardBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for entries that are not objects, and those entries are
				// skipped. For [{"id":3}, 5] one bean comes out, with id 3, giftNum 0 and an empty
				// name.
				JSONObject item = jsonArray.optJSONObject(i);
				if (item == null) {
					continue;
				}
				ArmyRewardBean bean = new ArmyRewardBean();
				bean.id = item.optInt("id");
				bean.name = item.optString("name");
				bean.pic_url = item.optString("pic_url");
				bean.giftNum = item.optInt("giftNum");
				bean.giftType = item.optInt("giftType");
				bean.expireTime = item.optInt("expireTime");
				list.add(bean);
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public int getGiftType() {
		return giftType;
	}

	public int getExpireTime() {
		return expireTime;
	}
}

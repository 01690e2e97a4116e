/*
 * Builds a room-member record from one JSON object, copying flat keys into public fields and the
 * inherited UserBean setters. It then derives icons: a manager icon for role 1, a VIP icon chosen
 * by a ResourceConstants switch, an official-role icon looked up by key, and a list of medal URLs.
 * Returns null for a null object.
 */
package com.alsania.show.bean;

import com.alsania.image.ResourceConstants;
import com.alsania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间成员
 *
 */
public class ShowMember extends UserBean {
	public static ShowMember json2Bean(JSONObject json){
		if (json == null) {
			return null;
		}
		ShowMember member = new ShowMember();
		member.roomid = json.optInt("roomid");
		member.setAvatar(json.optString("avatar"));
		member.setUid(json.optInt("uid"));
		member.setNickname(json.optString("nickname"));
		member.family = json.optInt("family");
		member.audioRoomManager = json.optBoolean("audioRoomManager");
		int role = json.optInt("role");
		member.setRole(role);
		// Only role 1 gets controller_url; for any other role it stays null.
		if (role == 1) {
			member.controller_url = ResourceConstants.getConstantValueByKey("officialIcon.Manager");
		}
		member.level = json.optInt("level");
		member.rank = json.optInt("rank");
		member.noble = json.optInt("noble");
		member.wand = json.optInt("wand");
		member.gold_vip = json.optInt("gold_vip");
		member.level_icon = json.optString("level_url");
		member.rank_icon = json.optString("rank_url");
		member.vehicle = json.optInt("vehicle");
		member.vehicle_url = json.optString("vehicle_url");
		member.wand_icon = json.optString("wand_url");
		member.family_icon = json.optString("family_url");
		//vip
		if (!json.isNull("vip")) {
			// isNull is true for an absent key or a JSON null, and either one skips this block. A
			// vip of 0 or below also leaves vip_icon null. For a positive vip, the icon comes from
			// vip_url when isUserProfileVipH5 is true, and from Utils.getVipIcon otherwise.
			int vip = json.optInt("vip");
			if (vip > 0) {
				if (ResourceConstants.isUserProfileVipH5()) {
					member.vip_icon = json.optString("vip_url");
				} else {
					member.vip_icon = Utils.getVipIcon(vip);
				}
			}
		}
		//官方人员标识
		if (!json.isNull("roleflagkey")) {
			member.iv_offical_role = ResourceConstants.getConstantValueByKey(json.optString("roleflagkey"));
		}
		member.credit_url = json.optString("credit_url");
		member.has_medal = json.optInt("has_medal");
		member.online = json.optInt("online");
		member.army_level = json.optInt("army_level");
		member.badge_url = json.optString("badge_url");
		member.army_name = json.optString("army_name");
		// army_title takes the army_title_url key.
		member.army_title = json.optString("army_title_url");
		// Always a fresh list, so medalArray is never null after parsing. It is only empty when
		// medals is missing or is not an array.
		member.medalArray = new ArrayList<String>();
		JSONArray jsonArray = json.optJSONArray("medals");
		if(jsonArray!=null){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject medalObject = jsonArray.optJSONObject(i);
				member.medalArray.add(medalObject.optString("medal_url"));
			}
		}

		return member;
	}

	public int roomid;
	public int family;
	public int level;
	public int rank;
	public int noble;
	public int wand;
	public int gold_vip;
	public String family_icon;
	public String rank_icon;
	public String level_icon;
	public String wand_icon;
	public String vip_icon;
	public String vehicle_url;//车辆地址
	public String badge_url;//徽章
	public String credit_url;
	public int vehicle;
	public int online;
	public String controller_url;
	/**
	 * open is not read from JSON and stays false after json2Bean.
	 */
	public boolean open;
	public boolean audioRoomManager;//是否是语音房管理员
	public int army_level;
	public String army_name;
	public String army_title;//军团角标
	public ArrayList<String> medalArray;//勋章
	public String iv_offical_role;
	public int has_medal;
}

package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The current user's place in an army, sent with the army ranking: userStatus 0 is a visitor,
 * armyRole 0 a member and 1 or 2 a manager; memberCount is the number of join requests waiting
 * and massCount the number of unread mass notices.
 */
public class ArmyHomeInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int armyGroupId;
	private String armyName;
	private int armyRole;
	private int userStatus;
	private int memberCount;
	private int massCount;

	/**
	 * 把json转成bean
	 * 
	 * @param jsonObject the reply's data object
	 * @return
	 */
	public static ArmyHomeInfoBean jsonToBean(JSONObject jsonObject) {
		ArmyHomeInfoBean data = new ArmyHomeInfoBean();
		if (jsonObject != null) {
			JSONObject item = jsonObject.optJSONObject("custArmyMemberForHome");
			if (item != null) {
				data.armyGroupId = item.optInt("armyGroupId");
				data.armyName = item.optString("armyName");
				data.armyRole = item.optInt("armyRole");
				data.userStatus = item.optInt("userStatus");
				data.memberCount = item.optInt("memberCount");
				data.massCount = item.optInt("massCount");
			}
		}
		return data;
	}

	public int getArmyGroupId() {
		return armyGroupId;
	}

	public String getArmyName() {
		return armyName;
	}

	public int getArmyRole() {
		return armyRole;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public int getMassCount() {
		return massCount;
	}
}

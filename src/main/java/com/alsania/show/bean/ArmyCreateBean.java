/*
 * Reads the user's army membership from the "custArmyMemberForHome" object: group id, army name,
 * role and user status. jsonToBean always returns a bean. When jsonObject or that key is missing,
 * every int stays 0 and armyName stays null.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ArmyCreateBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int armyGroupId;
	private String armyName;
	private int armyRole;
	private int userStatus;

	/**
	 * 把json转成bean
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static ArmyCreateBean jsonToBean(JSONObject jsonObject) {
		ArmyCreateBean data = new ArmyCreateBean();
		if (jsonObject != null) {
			JSONObject item = jsonObject.optJSONObject("custArmyMemberForHome");
			// Returning the empty bean here rather than null lets callers read its fields without
			// a null check.
			if (item == null) {
				return data;
			}
			data.setArmyGroupId(item.optInt("armyGroupId"));
			data.setArmyName(item.optString("armyName"));
			data.setArmyRole(item.optInt("armyRole"));
			data.setUserStatus(item.optInt("userStatus"));
		}
		return data;
	}

	public int getArmyGroupId() {
		return armyGroupId;
	}

	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public int getArmyRole() {
		return armyRole;
	}

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

}

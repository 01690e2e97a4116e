/*
 * Holds one army's card together with the viewing user's standing in it, filled and read field by
 * field with no checks between fields. Counts, flags and codes are ints; texts are Strings that
 * stay null until set.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * An army's card as its page shows it, with the viewer's relation to it: userStatus 0 a visitor,
 * armyRole 0 member, 1 manager, 2 captain.
 */
public class TeamPersonBean implements Serializable {
	/**
	 * Kept at 1. A different value makes cards serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String announcement;
	private int applyNum;
	private int armyGroupId;
	private String armyIcon;
	/**
	 * armyManagerTotalNum and armyMemberTotalNum are stored as given. This class does not add them
	 * up or compare them with totalPerson.
	 */
	private int armyManagerTotalNum;
	private int armyMemberTotalNum;
	private String armyName;
	/**
	 * armyRole defaults to 0, so a card whose role was never set reads as a member's by the class
	 * comment's codes.
	 */
	private int armyRole;
	private String badge;
	/**
	 * containPerson and totalPerson are independent ints; nothing here checks that one stays
	 * within the other.
	 */
	private int containPerson;
	private String createArmyUserName;
	/**
	 * isApply and isSign are ints, not booleans, each 0 until set.
	 */
	private int isApply;
	private int isSign;
	private int level;
	private int showArmyGroupId;
	private int showBadge;
	private int totalPerson;
	private int totalSignIn;
	/**
	 * userStatus also defaults to 0, so a card whose status was never set reads as a visitor's.
	 */
	private int userStatus;

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setApplyNum(int applyNum) {
		this.applyNum = applyNum;
	}

	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}

	public String getArmyIcon() {
		return armyIcon;
	}

	public void setArmyIcon(String armyIcon) {
		this.armyIcon = armyIcon;
	}

	public int getArmyManagerTotalNum() {
		return armyManagerTotalNum;
	}

	public void setArmyManagerTotalNum(int armyManagerTotalNum) {
		this.armyManagerTotalNum = armyManagerTotalNum;
	}

	public int getArmyMemberTotalNum() {
		return armyMemberTotalNum;
	}

	public void setArmyMemberTotalNum(int armyMemberTotalNum) {
		this.armyMemberTotalNum = armyMemberTotalNum;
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

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public int getContainPerson() {
		return containPerson;
	}

	public void setContainPerson(int containPerson) {
		this.containPerson = containPerson;
	}

	public String getCreateArmyUserName() {
		return createArmyUserName;
	}

	public void setCreateArmyUserName(String createArmyUserName) {
		this.createArmyUserName = createArmyUserName;
	}

	public int getIsApply() {
		return isApply;
	}

	public void setIsApply(int isApply) {
		this.isApply = isApply;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getShowArmyGroupId() {
		return showArmyGroupId;
	}

	public void setShowArmyGroupId(int showArmyGroupId) {
		this.showArmyGroupId = showArmyGroupId;
	}

	public void setShowBadge(int showBadge) {
		this.showBadge = showBadge;
	}

	public int getTotalPerson() {
		return totalPerson;
	}

	public void setTotalPerson(int totalPerson) {
		this.totalPerson = totalPerson;
	}

	public void setTotalSignIn(int totalSignIn) {
		this.totalSignIn = totalSignIn;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
}


/*
 * Holds one joinable army's list data, filled and read through plain accessors without checks.
 * Every field is an int or a String, so Java serialization of it needs no extra handling.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One army in the list of armies a user can join.
 */
public class TeamGroupBean implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old one unreadable, throwing
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * applystatus defaults to 0 until its setter runs.
	 */
	private int applystatus;
	private String armyIconUrl;
	private int armyLevel;
	private String armyName;
	private String badgeUrl;
	private int containPerson;
	/**
	 * id and showId are separate values, each 0 until set; nothing here derives one from the
	 * other.
	 */
	private int id;
	private String nickName;
	private int showId;
	/**
	 * containPerson and totalMember are independent ints. This class does not compare them or keep
	 * one within the other.
	 */
	private int totalMember;

	public void setApplystatus(int applystatus) {
		this.applystatus = applystatus;
	}

	public String getArmyIconUrl() {
		return armyIconUrl;
	}

	public void setArmyIconUrl(String armyIconUrl) {
		this.armyIconUrl = armyIconUrl;
	}

	public int getArmyLevel() {
		return armyLevel;
	}

	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public String getBadgeUrl() {
		return badgeUrl;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}

	public int getContainPerson() {
		return containPerson;
	}

	public void setContainPerson(int containPerson) {
		this.containPerson = containPerson;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getShowId() {
		return showId;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public int getTotalMember() {
		return totalMember;
	}

	public void setTotalMember(int totalMember) {
		this.totalMember = totalMember;
	}
}


/*
 * Holds one member's row in the management list, set and read field by field; nothing here checks
 * roles or levels.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One member in an army's member management list; showPower marks the row whose actions are
 * open.
 */
public class TeamManagerBean implements Serializable {
	/**
	 * Stays at 1. A new value breaks reading rows serialized before the change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * armyRole is an int, 0 until set.
	 */
	private int armyRole;
	private String avatar;
	private int gender;
	/**
	 * grade is held as text while memberLevel is an int; the two are stored side by side without
	 * any conversion.
	 */
	private String grade;
	private int isSign;
	private int memberLevel;
	private String nickName;
	private String normalImage;
	/**
	 * Defaults to false, so a row's actions stay closed until setShowPower(true) is called for it.
	 */
	private boolean showPower;
	private String titleUrl;
	private int uid;

	public int getArmyRole() {
		return armyRole;
	}

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getIsSign() {
		return isSign;
	}

	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public boolean isShowPower() {
		return showPower;
	}

	public void setShowPower(boolean showPower) {
		this.showPower = showPower;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}


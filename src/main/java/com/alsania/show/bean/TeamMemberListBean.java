/*
 * Holds one member row of the army page's list; values go in through setters.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One member in the member list on an army's page.
 */
public class TeamMemberListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int armyRole;
	private String avatar;
	/**
	 * grade is text and memberLevel is an int, stored without conversion between them.
	 */
	private String grade;
	private int memberLevel;
	private String nickName;
	private String normalImage;
	/**
	 * toltalContribution is a String here, while TeamContributionBean holds the same name as an
	 * int. Moving a value between the two needs a parse or a toString.
	 */
	private String toltalContribution;
	private int uid;

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public void setToltalContribution(String toltalContribution) {
		this.toltalContribution = toltalContribution;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}


/*
 * Holds one member's row of the contribution list; values go in through setters.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One member in the contribution list on an army's page.
 */
public class TeamContributionBean implements Serializable {
	/**
	 * Fixed at 1. Objects serialized under another value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String avatar;
	private String nickName;
	private String normalImage;
	/**
	 * rank and toltalContribution are ints here, each 0 until set.
	 */
	private int rank;
	private int toltalContribution;
	private int uid;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setToltalContribution(int toltalContribution) {
		this.toltalContribution = toltalContribution;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}


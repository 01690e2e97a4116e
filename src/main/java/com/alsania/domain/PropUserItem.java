package com.alsania.domain;

/**
 * A user shown with a prop: who uses it (with how many are left and their unit) or, in the prop
 * ranking, the user's wealth value.
 */
public class PropUserItem {
	private int userId;
	private String nickname;
	private int propCount;
	private String propUnit;
	private String avatarUrl;
	private int wealthValue;

	public PropUserItem(int userId, String nickname, int propCount, String propUnit, String avatarUrl) {
		this.userId = userId;
		this.nickname = nickname;
		this.propCount = propCount;
		this.propUnit = propUnit;
		this.avatarUrl = avatarUrl;
	}

	public PropUserItem(int userId, int wealthValue) {
		this.userId = userId;
		this.wealthValue = wealthValue;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public int getPropCount() {
		return propCount;
	}

	public String getPropUnit() {
		return propUnit;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}

/*
 * Holds one room user as a plain uid, nickname, avatar and role, set and read without checks.
 */
package com.alsania.show.bean;

/**
 * 房间内用户(送礼、私聊对象)
 */
public class UserBean {
	private int uid;
	private String nickname;
	private String avatar;
	/**
	 * role is an int, 0 until setRole is called.
	 */
	private int role;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}

/*
 * Holds one mass entry, filled and read through plain accessors with no checks.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One mass (gathering call) shown on an army's page.
 */
public class TeamMassListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String avatar;
	/**
	 * massData is a long, so unlike the int roomID it can hold values beyond the int range. It is
	 * 0 until set.
	 */
	private long massData;
	private String nickName;
	private int roomID;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getMassData() {
		return massData;
	}

	public void setMassData(long massData) {
		this.massData = massData;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}
}


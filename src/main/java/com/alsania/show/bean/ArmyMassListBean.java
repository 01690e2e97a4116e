/*
 * A serializable holder for one mass-list entry; it only stores the fields set on it and has no
 * logic of its own.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One entry of an army's mass (gathering) list: type 1 is a call to a room, 2 and 3 are notices.
 */
public class ArmyMassListBean implements Serializable {
	/**
	 * Keeping this value fixed lets previously serialized instances still deserialize after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int armyGroupId;
	private String armyName;
	private String avatar;
	private String managerNickName;
	private long massDate;
	private String message;
	private String nickName;
	private int roomId;
	private int subType;
	private String title;
	/**
	 * Decides the entry kind; roomId is the room the call points to when type is 1.
	 */
	private int type;

	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getManagerNickName() {
		return managerNickName;
	}

	public void setManagerNickName(String managerNickName) {
		this.managerNickName = managerNickName;
	}

	public long getMassDate() {
		return massDate;
	}

	public void setMassDate(long massDate) {
		this.massDate = massDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}


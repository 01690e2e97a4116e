/*
 * Holds one grab result, set field by field and read back unchanged, with no checks of its own.
 */
package com.alsania.show.bean;

/**
 * 抢红包的一条结果：谁抢到多少，max 为手气最佳
 */
public class RedPacketResultBean {
	private int id;
	private int gameId;
	private int uid;
	/**
	 * amount is an int and max a boolean, so until they are set the row reads as 0 grabbed and not
	 * the best.
	 */
	private int amount;
	private boolean max;
	private String nickname;
	private String avatar;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isMax() {
		return max;
	}

	public void setMax(boolean max) {
		this.max = max;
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
}

/*
 * Serializable holder of a uid, nickname, gift URL, count and level; the class does not override
 * equals, so isSameAs is its only field-wise comparison.
 */
package com.alsania.domain;

import java.io.Serializable;

public class ItemKey implements Serializable{

	private int uid;
	private String nickname;
	private String giftUrl;
	private int count;
	private int level;
	public int getLevel() {
		return level;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/**
	 * Equal only when all five fields match; throws NullPointerException if item, or this item's
	 * nickname or giftUrl, is null.
	 */
	public boolean isSameAs(ItemKey item){
		// Strings compare by content, so two items with uid 7, count 3, level 0 and equal text
		// match, while count 3 against 4 does not.
		if(uid == item.getUid()
				&& nickname.equals(item.getNickname())
				&& giftUrl.equals(item.getGiftUrl())
				&& count == item.getCount()
				&& item.getLevel() == level){
			return true;
		}else{
			return false;
		}
	}
	public String getNickname() {
		return nickname;
	}	
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setGiftUrl(String giftUrl) {
		this.giftUrl = giftUrl;
	}
	public String getGiftUrl() {
		return giftUrl;
	}
	public int getCount() {
		return count;
	}
	public int getUid() {
		return uid;
	}
	

}

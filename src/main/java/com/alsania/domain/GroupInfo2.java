package com.alsania.domain;

import java.util.List;

/**
 * A push message: its push id and its ShareAction entries. items may be null until set.
 */
public class GroupInfo2 {
	private String pushId;
	private List<ShareAction> items;
	
	public String getPushId() {
		return pushId;
	}
	public void setItems(List<ShareAction> items) {
		this.items = items;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	public List<ShareAction> getItems() {
		return items;
	}
}

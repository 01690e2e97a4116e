/*
 * Mutable bean for a dynamic gift category holding an action key, display order, giftsgroupId,
 * image, name, refhtml string, status and a list of Integer gift entries; there are no checks, and
 * unset fields stay at Java's zero and null.
 */
package com.alsania.domain.resource;

import java.util.List;

/**
 * 动态礼物类别实体类
 */
public class ResourceDynamicGiftCategoryInfo {
	private int actionKey;

	private int displayOrder;

	/**
	 * Null until setGifts is called; the setter keeps the caller's list itself, so later changes
	 * to that list show through getGifts.
	 */
	private List<Integer> gifts;

	private int giftsgroupId;

	private String image;

	private String name;

	private String refhtml;

	private int status;

	public int getActionKey() {
		return actionKey;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public List<Integer> getGifts() {
		return gifts;
	}

	public int getGiftsgroupId() {
		return giftsgroupId;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getRefhtml() {
		return refhtml;
	}

	public int getStatus() {
		return status;
	}

	public void setActionKey(int actionKey) {
		this.actionKey = actionKey;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setGifts(List<Integer> gifts) {
		this.gifts = gifts;
	}

	public void setGiftsgroupId(int giftsgroupId) {
		this.giftsgroupId = giftsgroupId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRefhtml(String refhtml) {
		this.refhtml = refhtml;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}

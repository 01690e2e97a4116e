/*
 * Mutable holder for one gift category with ids, name, image, display order, status and a refhtml
 * string, plus two gift collections, an Integer list and a GiftBean list, which nothing in this
 * class keeps in step with each other.
 */
package com.alsania.domain.resource;

import com.alsania.show.bean.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物类别实体类
 */
public class ResourceGiftCategoryInfo {
	private int category;
	private int categoryId;
	private int id;
	private String image;
	private String name;
	private int displayOrder;
	/**
	 * Null until set; the setter keeps the caller's list, not a copy.
	 */
	private List<Integer> gifts;
	/**
	 * Starts as an empty list, so getRealGifts is non-null unless setRealGifts is given null, and
	 * callers can add to the returned list directly.
	 */
	private ArrayList<GiftBean> realGifts = new ArrayList<GiftBean>();
	/**
	 * Exposed as the bean property dynamicGift through isDynamicGift and setDynamicGift.
	 */
	private boolean isDynamicGift;
	private int status;
	private String refhtml;

	public int getCategory() {
		return category;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public List<Integer> getGifts() {
		return gifts;
	}

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public ArrayList<GiftBean> getRealGifts() {
		return realGifts;
	}

	public String getRefhtml() {
		return refhtml;
	}

	public int getStatus() {
		return status;
	}

	public boolean isDynamicGift() {
		return isDynamicGift;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setDynamicGift(boolean isDynamicGift) {
		this.isDynamicGift = isDynamicGift;
	}

	public void setGifts(List<Integer> gifts) {
		this.gifts = gifts;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRealGifts(ArrayList<GiftBean> realGifts) {
		this.realGifts = realGifts;
	}

	public void setRefhtml(String refhtml) {
		this.refhtml = refhtml;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

/*
 * Models one banner entry read from a camelCase JSON object: display order and position, image and
 * target URLs, state, user ids and int timestamps. fromJson fills every field with opt reads, so
 * absent keys become 0 or an empty string. Two banners are equal when their url values match,
 * whatever their ids or other fields.
 */
package com.alsania.domain;

import android.text.TextUtils;

import org.json.JSONObject;

public class Banner {

	private int source;
	private int displayOrder;
	private int displayPosition;
	private String imageUrl;
	private String url;
	private String tagName;
	private int id;
	private int startDt;
	private int endDt;
	private int createDt;
	private int updateDt;
	private int state;
	private int createUserId;
	private int updateUserId;

	/**
	 * Precondition: jsonObject must be non-null. A missing url key yields "", and equals() then
	 * treats that banner as equal to nothing.
	 */
	public static Banner fromJson(JSONObject jsonObject) {
		Banner banner = new Banner();
		banner.setSource(jsonObject.optInt("source"));
		banner.setId(jsonObject.optInt("id"));
		banner.setTagName(jsonObject.optString("tagName"));
		banner.setImageUrl(jsonObject.optString("imageUrl"));
		banner.setUrl(jsonObject.optString("url"));
		banner.setDisplayOrder(jsonObject.optInt("displayOrder"));
		banner.setDisplayPosition(jsonObject.optInt("displayPosition"));
		banner.setStartDt(jsonObject.optInt("startDt"));
		banner.setEndDt(jsonObject.optInt("endDt"));
		banner.setCreateDt(jsonObject.optInt("createDt"));
		banner.setUpdateDt(jsonObject.optInt("updateDt"));
		banner.setState(jsonObject.optInt("state"));
		banner.setCreateUserId(jsonObject.optInt("createUserId"));
		banner.setUpdateUserId(jsonObject.optInt("updateUserId"));
		return banner;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setStartDt(int startDt) {
		this.startDt = startDt;
	}

	/**
	 * Example: banners with ids 1 and 2 that share url "a" are equal. A banner with an empty url
	 * is unequal to every object, itself included. A non-Banner or null argument reaches
	 * Object.equals with a different object, so the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Banner) {
			if (TextUtils.isEmpty(url)) {
				return false;
			} else {
				// If the other banner's url is null, String.equals returns false.
				return url.equals(((Banner) o).getUrl());
			}
		} else {
			return super.equals(o);
		}
	}

	public void setEndDt(int endDt) {
		this.endDt = endDt;
	}

	public void setCreateDt(int createDt) {
		this.createDt = createDt;
	}

	public void setUpdateDt(int updateDt) {
		this.updateDt = updateDt;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public void setUpdateUserId(int updateUserId) {
		this.updateUserId = updateUserId;
	}
}

/*
 * Gift row with id, name, note, image address and price, exposed by getters only; nothing in the
 * class sets these fields.
 */
package com.alsania.domain.resource;

/**
 * 礼物配置 (资源表 gifts 的一行)
 */
public class ResourceGiftInfo {
	private int giftid;
	private String name;
	private String note;
	private String url;
	private int price;

	public int getGiftid() {
		return giftid;
	}

	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}

	public int getPrice() {
		return price;
	}
}

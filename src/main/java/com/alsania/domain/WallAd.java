package com.alsania.domain;

/**
 * One recharge offer of the poster wall: its text, state, pay type code (101, 106, 122 …), icon,
 * title and product.
 */
public class WallAd {
	private String descr;
	private int status;
	private int type;
	private String icon;
	private String title;
	private int productId;

	public WallAd(String descr, int status, int type, String icon, String title, int productId) {
		this.descr = descr;
		this.status = status;
		this.type = type;
		this.icon = icon;
		this.title = title;
		this.productId = productId;
	}

	public int getType() {
		return type;
	}
}

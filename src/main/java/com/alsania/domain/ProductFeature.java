package com.alsania.domain;

import java.io.Serializable;

/**
 * One privilege of a VIP level: its icon, its description and its name.
 */
public class ProductFeature implements Serializable {
	private String icon;
	private String desc;
	private String name;

	public ProductFeature(String icon, String desc, String name) {
		this.icon = icon;
		this.desc = desc;
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}
}

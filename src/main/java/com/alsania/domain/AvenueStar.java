/*
 * Holds one entry's title, image URL and the type, subtype and template codes. All of them are
 * read-only through getters.
 */
package com.alsania.domain;

/**
 * 星光大道的一个入口 (榜单)：标题、图片，以及打开的榜单种类 type/subtype 与模板 template
 * (4 为红人馆，subtype 1 为 PK 榜，其余为荣誉榜)
 */
public class AvenueStar {
	private String title;
	private String imageUrl;
	private int type;
	private int subtype;
	private int template;

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getType() {
		return type;
	}

	public int getSubtype() {
		return subtype;
	}

	public int getTemplate() {
		return template;
	}
}

/*
 * Maps template keys to the slots they fill.
 */
package com.alsania.show.bean;

/**
 * 礼物横幅模板中的各个位置，名字即模板定义里的键
 */
public enum GiftBannerTemplateType {
	background, icon, text_up, text_down, unknown;

	/**
	 * 模板里不认识的键为 unknown
	 */
	public static GiftBannerTemplateType of(String key) {
		// Matches the constant's name exactly, case included: "text_up" gives text_up, while
		// "TEXT_UP" or null gives unknown.
		for (GiftBannerTemplateType type : values()) {
			if (type.name().equals(key)) {
				return type;
			}
		}
		return unknown;
	}
}

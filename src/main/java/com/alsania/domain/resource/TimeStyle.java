package com.alsania.domain.resource;

/**
 * 文字样式 (资源表 styles 的一行)：name 为样式名 (如 timeStyle)，theme 为主题 (如 white)。
 * 全部字段按字段名作为样式属性交给消息片段 (ResourceConstants.toFieldMap)。
 */
public class TimeStyle {
	private String name;
	private String theme;
	private String fontColor;
	private int fontSize;

	public String getName() {
		return name;
	}

	public String getTheme() {
		return theme;
	}
}

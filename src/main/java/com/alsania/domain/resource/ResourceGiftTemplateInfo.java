/*
 * Combo-count template row of count, template id, note and address, readable through getters only,
 * with no setter declared.
 */
package com.alsania.domain.resource;

/**
 * 礼物连击数模板 (资源表 giftTemplatesPlus 的一行)：字段名即表中的键
 */
public class ResourceGiftTemplateInfo {
	private int count;
	private int tplId;
	private String note;
	private String url;

	public int getCount() {
		return count;
	}

	public int getTplId() {
		return tplId;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}
}

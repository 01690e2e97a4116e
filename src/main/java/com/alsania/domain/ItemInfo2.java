/*
 * Mutable public-field item record with a no-argument constructor and a copy constructor.
 */
package com.alsania.domain;

public class ItemInfo2 {
	public String name;
	public String label;
	public String desc;
	public String icon;
	public String url;
	public int typeCode;
	public int state;
	public int sortOrder;
	public int count;
	public int level;
	
	public ItemInfo2() {
		
	}
	
	/**
	 * Copies all ten fields one by one, so item must not be null; the string fields end up shared
	 * with the source.
	 */
	public ItemInfo2(ItemInfo2 item) {
		name = item.name;
		sortOrder = item.sortOrder;
		typeCode = item.typeCode;
		count = item.count;
		level = item.level;
		state = item.state;
		url = item.url;
		icon = item.icon;
		label = item.label;
		desc = item.desc;
	}

}

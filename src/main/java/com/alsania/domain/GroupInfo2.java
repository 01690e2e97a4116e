package com.alsania.domain;

import java.util.List;

/**
 * A named group of ShareAction entries. items may be null until set.
 */
public class GroupInfo2 {
	private String name;
	private List<ShareAction> items;
	
	public String getName() {
		return name;
	}
	public void setItems(List<ShareAction> items) {
		this.items = items;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<ShareAction> getItems() {
		return items;
	}
}

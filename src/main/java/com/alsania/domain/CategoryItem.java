/*
 * Serializable holder for one item's numeric id and its name, filled and read only through plain
 * getters and setters.
 */
package com.alsania.domain;

import java.io.Serializable;

public class CategoryItem implements Serializable {

	private int itemId;
	private String itemName;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}

}

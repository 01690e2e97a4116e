package com.alsania.domain;

import java.util.ArrayList;

/**
 * A category holding its items. count is stored separately and is not derived from the size of
 * items.
 */
public class ItemCategory {
	private int categoryId;
	private String categoryName;
	private int count;
	private ArrayList<CategoryItem> items;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setItems(ArrayList<CategoryItem> items) {
		this.items = items;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<CategoryItem> getItems() {
		return items;
	}
}

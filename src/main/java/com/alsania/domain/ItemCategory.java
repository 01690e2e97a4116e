package com.alsania.domain;

import java.util.ArrayList;

/**
 * A category holding its items. styleType picks the page style the ranking list shows it with.
 */
public class ItemCategory {
	private int categoryId;
	private String categoryName;
	private int styleType;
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

	public void setStyleType(int styleType) {
		this.styleType = styleType;
	}

	public int getStyleType() {
		return styleType;
	}

	public ArrayList<CategoryItem> getItems() {
		return items;
	}
}

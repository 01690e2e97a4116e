/*
 * Serializable value object for one goods entry with id, name, image URL, price, count and sort
 * order; it holds only plain getters and setters.
 */
package com.alsania.domain;

import java.io.Serializable;

public class GoodsItem implements Serializable{

	private int id;
	private String name;
	private String imageUrl;
	private int price;
	private int count;
	private int sortOrder;

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

}

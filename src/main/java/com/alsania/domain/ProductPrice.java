package com.alsania.domain;

import java.io.Serializable;

/**
 * One way to buy a VIP level: product id, name, price, renewal price, store product id and
 * duration in days.
 */
public class ProductPrice implements Serializable {
	private int id;
	private String name;
	private int price;
	private int renewPrice;
	private String iapProductId;
	private int duration;

	public ProductPrice(int id, String name, int price, int renewPrice, String iapProductId, int duration) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.renewPrice = renewPrice;
		this.iapProductId = iapProductId;
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getRenewPrice() {
		return renewPrice;
	}

	public int getDuration() {
		return duration;
	}
}

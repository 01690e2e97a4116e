/*
 * Holds one guard prop's store data, set and read field by field with no checks. Every field is an
 * int or a String, so Java serialization needs no extra handling.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One guard prop sold in the store's guard tab.
 */
public class StorePropBean implements Serializable {
	/**
	 * Changing this value makes props serialized under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int admin_pid;
	private String desc;
	/**
	 * duration and unit are plain text, so nothing here parses, checks or converts them.
	 */
	private String duration;
	private String name;
	private String pic_url;
	/**
	 * price and renew_price are separate ints, each 0 until its setter runs; this class never
	 * derives one from the other.
	 */
	private int price;
	private int remain;
	private int renew_pid;
	private int renew_price;
	private String small_url;
	private String unit;

	public int getAdmin_pid() {
		return admin_pid;
	}

	public void setAdmin_pid(int admin_pid) {
		this.admin_pid = admin_pid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public void setRenew_pid(int renew_pid) {
		this.renew_pid = renew_pid;
	}

	public int getRenew_price() {
		return renew_price;
	}

	public void setRenew_price(int renew_price) {
		this.renew_price = renew_price;
	}

	public void setSmall_url(String small_url) {
		this.small_url = small_url;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}


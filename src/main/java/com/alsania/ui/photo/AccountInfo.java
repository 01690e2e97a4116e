package com.alsania.ui.photo;

import java.util.ArrayList;

/**
 * Plain holder for a user profile; every field starts as null or 0 until set.
 */
public class AccountInfo {

	private String name;
	private String avatarUrl;
	private String nickname;
	private String phone;
	private String address;
	private String bio;
	/**
	 * The list is returned by reference, so callers can change it in place.
	 */
	private ArrayList<String> labels;
	private String company;
	private String school;

	private int level;

	public String getName() {
		return name;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBio() {
		return this.bio;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<String> getLabels() {
		return this.labels;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return this.school;
	}

	public String getCompany() {
		return this.company;
	}

	public int getLevel() {
		return this.level;
	}
}

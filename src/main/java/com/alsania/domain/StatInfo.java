/*
 * Holds a title, a subtitle and a count for display. title and count are public and also have
 * accessors, while subtitle is reachable only through its getter and setter.
 */
package com.alsania.domain;

public class StatInfo {

	public String title;
	private String subtitle;
	public int count;
	
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getCount() {
		return count;
	}
	
	
}

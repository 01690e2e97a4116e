/*
 * Holds a named entry with a type code, a count and two extra strings. Setters fill every field,
 * and getters read back the name and the type.
 */
package com.alsania.domain;

import java.io.Serializable;

public class MiscInfo implements Serializable {
	
	private String name;
	private int type;
	private String extra;
	private int count;
	private String value;
	
	public void setCount(int count) {
		this.count = count;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setName(String name) {
		this.name = name;
	}

}

package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One coloured piece of the hint text shown above the mass form.
 */
public class MassHintListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String color;
	private int id;
	private String text;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}


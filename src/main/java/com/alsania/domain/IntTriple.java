/*
 * Mutable holder whose values stay 0 until set; equals is not overridden, so two triples holding
 * the same numbers are still distinct objects.
 */
package com.alsania.domain;

/**
 * 保存三个 int 值。
 */
public class IntTriple {
	private int first;
	private int second;
	private int third;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getThird() {
		return third;
	}

	public void setThird(int third) {
		this.third = third;
	}
}

/*
 * Plain holder for one selectable option: a label, its int value and a selection flag that starts
 * false.
 */
package com.alsania.domain;

/*
 * 数据项实体
 */
public class ChoiceItem {
	public String label;
	public int value;
	public boolean selected = false;
}

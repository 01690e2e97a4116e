/*
 * Plain public-field holder with no methods, in which every field starts at 0 or null.
 */
package com.alsania.domain;

public class SimpleInfo {
	public String name;
	public int count;
	public int level;
	public int amount;
	public String description;
	public int index;
	public String iconUrl;
}

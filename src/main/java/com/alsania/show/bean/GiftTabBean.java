/*
 * Immutable pair of a gift tab name and its shelf dateline, both fixed by the constructor.
 */
package com.alsania.show.bean;

public class GiftTabBean {
	
	private String tabName;
	private long shelfDateline;
	
	public GiftTabBean(String name, long dateline){
		tabName = name;
		shelfDateline = dateline;
	}
	public long getShelfDateline() {
		return shelfDateline;
	}
	public String getTabName() {
		return tabName;
	}

}

package com.alsania.domain;

import java.io.Serializable;

public class ItemKey implements Serializable{

	private int typeId;
	private String title;
	private String code;
	private int count;
	private int level;
	public int getLevel() {
		return level;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Equal only when all five fields match; throws NullPointerException if item, or this item's
	 * title or code, is null.
	 */
	public boolean isSameAs(ItemKey item){
		if(typeId == item.getTypeId()
				&& title.equals(item.getTitle())
				&& code.equals(item.getCode())
				&& count == item.getCount()
				&& item.getLevel() == level){
			return true;
		}else{
			return false;
		}
	}
	public String getTitle() {
		return title;
	}	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCode() {
		return code;
	}
	public int getCount() {
		return count;
	}
	public int getTypeId() {
		return typeId;
	}
	

}

/*
 * Holds one army search hit, filled and read through plain accessors. It is Serializable, so a hit
 * can be written out with Java serialization.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One army found by the army search.
 */
public class SearchArmyBean implements Serializable {
	/**
	 * Fixed at 1. Changing it makes previously serialized SearchArmyBean objects fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String armyIcon;
	private String armyName;
	private String badge_url;
	/**
	 * Two ids are kept, id and showArmyGroupId. Both default to 0 until set, and nothing here
	 * keeps them in step.
	 */
	private int id;
	private int level;
	private int showArmyGroupId;

	public String getArmyIcon() {
		return armyIcon;
	}

	public void setArmyIcon(String armyIcon) {
		this.armyIcon = armyIcon;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public String getBadge_url() {
		return badge_url;
	}

	public void setBadge_url(String badge_url) {
		this.badge_url = badge_url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getShowArmyGroupId() {
		return showArmyGroupId;
	}

	public void setShowArmyGroupId(int showArmyGroupId) {
		this.showArmyGroupId = showArmyGroupId;
	}
}


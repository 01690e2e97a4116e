/*
 * Serializable holder of public fields for one displayed item, including task fields such as id,
 * type, reward and status.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description 展示项目信息
 * */
public class ItemInfo implements Serializable {
	public int type;

	public String code;
	public String title;
	public String description;
	public String subtitle;
	// 链接地址
	public String linkUrl;
	// 图标地址
	public String iconUrl;
	public boolean selected;
	public int count;
	// 任务列表（parseTasks）
	public int task_id;
	public String task_type;
	public String descr;
	public String help;
	public String reward;
	public String icon;
	public int status;
	/**
	 * Filled once at class load with 7 through 12; the loop bound 13 is exclusive.
	 */
	private static ArrayList<Integer> smallIds = new ArrayList<Integer>();

	static {
		for (int i = 7; i < 13; i++) {
			smallIds.add(i);
		}
	}

	/**
	 * Filled the same way with 507 through 512.
	 */
	private static ArrayList<Integer> largeIds = new ArrayList<Integer>();

	static {
		for (int i = 507; i < 513; i++) {
			largeIds.add(i);
		}
	}
}

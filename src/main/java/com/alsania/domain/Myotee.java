package com.alsania.domain;

/**
 * 萌主配置 (PC 资源表 res 的一行)：礼物动效的地址、时长 (秒) 与优先级
 */
public class Myotee {
	private int id;
	private String urlDy;
	private int duration;
	private int priority;

	public int getId() {
		return id;
	}

	public String getUrlDy() {
		return urlDy;
	}

	public int getDuration() {
		return duration;
	}

	public int getPriority() {
		return priority;
	}
}

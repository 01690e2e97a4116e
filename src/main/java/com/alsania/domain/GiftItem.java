/*
 * Mutable holder with public fields for one grid reward; getUnit returns an empty string when unit
 * is null.
 */
package com.alsania.domain;

import android.graphics.Bitmap;

/**
 * 九宫格奖励中的一个礼物（getGridReward返回的rewards/extra_rewards）
 */
public class GiftItem {
	public int rewardId;
	public int type; // 奖励类别（category）
	public String icon; // 图标地址
	public int value; // 数量
	public String unit; // 单位
	public boolean available; // 是否已获得
	public Bitmap bitmap; // 下载好的图标

	public String getUnit() {
		return unit == null ? "" : unit;
	}
}

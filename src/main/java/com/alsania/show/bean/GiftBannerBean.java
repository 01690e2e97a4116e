/*
 * Holds one parsed banner. Values go in through setters and come out unchanged through getters.
 */
package com.alsania.show.bean;

/**
 * 礼物面板上方的礼物横幅 (v2/yrooms/banner/%d)：背景、头像、上下两行文字与点击地址，
 * 由 GiftBannerLoader 按横幅模板解析出来。
 */
public class GiftBannerBean {
	private int giftId;
	private String bg;
	private String avatar;
	/**
	 * upperText and lowerText are CharSequence rather than String, so they can hold styled text
	 * such as a Spanned. A caller that needs a String must call toString.
	 */
	private CharSequence upperText;
	private CharSequence lowerText;
	private String url;

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public CharSequence getUpperText() {
		return upperText;
	}

	public void setUpperText(CharSequence upperText) {
		this.upperText = upperText;
	}

	public CharSequence getLowerText() {
		return lowerText;
	}

	public void setLowerText(CharSequence lowerText) {
		this.lowerText = lowerText;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

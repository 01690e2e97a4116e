package com.alsania.domain;

/**
 * One VIP grade the user holds: the grade, what is left of it, its image, its description and the
 * texts of its button and of its alert.
 */
public class VipOwnInfo {
	private int vip;
	private int left;
	private String vimage;
	private String vdes;
	private String btnDes;
	private String alertDes;

	public VipOwnInfo(int vip, int left, String vimage, String vdes, String btnDes, String alertDes) {
		this.vip = vip;
		this.left = left;
		this.vimage = vimage;
		this.vdes = vdes;
		this.btnDes = btnDes;
		this.alertDes = alertDes;
	}
}

/*
 * Describes one goods entry built from a JSON string by fromJson, which maps each key onto a field
 * through the setters; optInt and optString give 0 or an empty string for absent keys. Two fields
 * have a fallback key: price comes from money unless that is missing or null, then from spend, and
 * vipLevel likewise from vip_level or vip_allowed. equals and hashCode cover the same thirteen
 * fields and leave isGift, duration and renewPrice out, so entries differing only in those compare
 * equal and hash alike.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo implements Serializable {

	/**
	 * Starts at 0, the same value fromJson stores when admin_pid is missing.
	 */
	private int adminPid = 0;
	private String name;
	private String image;
	private int price;// 商品单价
	private String descr;// 商品介绍
	private int category;
	private int subCategory;// 二级分类
	private String unit;// 单位
	private int valid;
	private int vipLevel;// 使用限制
	private int ownNum;
	private int isGift;
	private String recentNum;
	private String previewImage;// 图片地址
	private int duration;// 使用期限
	/**
	 * Read from renew_price, but like isGift and duration it takes no part in equals or hashCode.
	 */
	private int renewPrice;

	public static GoodsInfo fromJson(String jsonString) {
		GoodsInfo goodsInfo = null;
		JSONObject jsonObj;

		// Null input returns null; since only the JSONObject constructor can throw here, malformed
		// JSON returns an object with every field at its default.
		if (jsonString != null) {
			goodsInfo = new GoodsInfo();
			try {
				jsonObj = new JSONObject(jsonString);
				goodsInfo.setAdminPid(jsonObj.optInt("admin_pid"));
				goodsInfo.setName(jsonObj.optString("name"));
				goodsInfo.setImage(jsonObj.optString("image"));
				// isNull is true both for an absent key and an explicit JSON null, so {"spend":50}
				// gives price 50 while {"money":30,"spend":50} gives 30.
				goodsInfo.setPrice(jsonObj.isNull("money") ? jsonObj.optInt("spend")
						: jsonObj.optInt("money"));
				goodsInfo.setRenewPrice(jsonObj.optInt("renew_price"));
				goodsInfo.setDescr(jsonObj.optString("descr"));
				goodsInfo.setValid(jsonObj.optInt("valid"));
				goodsInfo.setUnit(jsonObj.optString("unit"));
				goodsInfo.setCategory(jsonObj.optInt("category"));
				goodsInfo.setSubCategory(jsonObj.optInt("sub_category"));
				// Same fallback rule as price: vip_allowed is used only when vip_level is missing
				// or null.
				goodsInfo.setVipLevel(jsonObj.isNull("vip_level") ? jsonObj
						.optInt("vip_allowed") : jsonObj.optInt("vip_level"));
				goodsInfo.setIsGift(jsonObj.optInt("isgift"));

				goodsInfo.setOwnNum(jsonObj.optInt("own_num"));
				// recent_num is kept as text, unlike own_num, so a missing key gives an empty
				// string rather than 0.
				goodsInfo.setRecentNum(jsonObj.optString("recent_num"));

				goodsInfo.setPreviewImage(jsonObj.optString("preview_image"));
				goodsInfo.setDuration(jsonObj.optInt("duration"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return goodsInfo;
	}

	public int getAdminPid() {
		return adminPid;
	}

	public void setAdminPid(int adminPid) {
		this.adminPid = adminPid;
	}

	public String getName() {
		return name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getPrice() {
		return price;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getDescr() {
		return descr;
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Compares the int fields directly and each String field null-safely; any field added or
	 * removed here must change in hashCode too, so that equal objects keep hashing alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoodsInfo other = (GoodsInfo) obj;
		if (adminPid != other.adminPid)
			return false;
		if (category != other.category)
			return false;
		if (descr == null) {
			if (other.descr != null)
				return false;
		} else if (!descr.equals(other.descr))
			return false;
		if (image == null) {
			if (other.image != null)
				return false;
		} else if (!image.equals(other.image))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;

		if (ownNum != other.ownNum)
			return false;
		if (previewImage == null) {
			if (other.previewImage != null)
				return false;
		} else if (!previewImage.equals(other.previewImage))
			return false;
		if (recentNum == null) {
			if (other.recentNum != null)
				return false;
		} else if (!recentNum.equals(other.recentNum))
			return false;
		if (price != other.price)
			return false;
		if (subCategory != other.subCategory)
			return false;
		if (unit == null) {
			if (other.unit != null)
				return false;
		} else if (!unit.equals(other.unit))
			return false;
		if (valid != other.valid)
			return false;
		if (vipLevel != other.vipLevel)
			return false;
		return true;
	}

	public int getValid() {
		return valid;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setRecentNum(String recentNum) {
		this.recentNum = recentNum;
	}

	public String getUnit() {
		return unit;
	}

	public void setOwnNum(int ownNum) {
		this.ownNum = ownNum;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public int getCategory() {
		return category;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getOwnNum() {
		return ownNum;
	}

	public void setRenewPrice(int renewPrice) {
		this.renewPrice = renewPrice;
	}

	public String getRecentNum() {
		return recentNum;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public int getIsGift() {
		return isGift;
	}

	public int getDuration() {
		return duration;
	}

	public int getRenewPrice() {
		return renewPrice;
	}

	@Override
	public int hashCode() {
		// Folds the same thirteen fields as equals, each null string adding 0 and overflow simply
		// wrapping; the first step gives 31 + adminPid, e.g. 33 for adminPid 2, and each later
		// field multiplies the running result by 31 before adding its own value or hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + adminPid;
		result = prime * result + category;
		result = prime * result + ((descr == null) ? 0 : descr.hashCode());
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ownNum;
		result = prime * result + ((previewImage == null) ? 0 : previewImage.hashCode());
		result = prime * result + ((recentNum == null) ? 0 : recentNum.hashCode());
		result = prime * result + price;
		result = prime * result + subCategory;
		result = prime * result + ((unit == null) ? 0 : unit.hashCode());
		result = prime * result + valid;
		result = prime * result + vipLevel;
		return result;
	}

}

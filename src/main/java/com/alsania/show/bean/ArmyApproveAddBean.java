/*
 * Turns the "memberDynamicList" array of a JSON object into a list of entries. Each entry pairs a
 * user (uid, nickname, avatar) with a manager (uid, nickname) and adds type and status codes, an
 * image string and two int dates. jsonToBean never returns null: a null object or a missing array
 * gives an empty list. Each array element adds exactly one bean, in array order. The getters and
 * setters only store values.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyApproveAddBean implements Serializable {

	/**
	 * Kept fixed so serialized instances remain readable across builds. A change to the fields
	 * that breaks compatibility needs a new value here.
	 */
	private static final long serialVersionUID = 1L;
	private int type;
	private String normallmage;
	private String userNickName;
	private int userUid;
	private String managerNickName;
	private int applyDate;
	private int managerUid;
	private int status;
	private int disposeDate;
	private String avatar;

	/**
	 * 把json转成list的bean
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<ArmyApproveAddBean> jsonToBean(JSONObject jsonObject) {
		// Created before the null check so the caller gets an empty, non-null list when jsonObject
		// is null.
		ArrayList<ArmyApproveAddBean> data = new ArrayList<ArmyApproveAddBean>();
		if (jsonObject != null) {
			// optJSONArray returns null when "memberDynamicList" is missing. Like ArmyListBean,
			// the loop below checks for that and then adds nothing.
			JSONArray jsonArray = jsonObject.optJSONArray("memberDynamicList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				ArmyApproveAddBean info = new ArmyApproveAddBean();
				// Each element must be a JSON object, because the reads below use item directly.
				JSONObject item = jsonArray.optJSONObject(i);
				info.setType(item.optInt("type"));
				info.setManagerUid(item.optInt("managerUid"));
				// The field named normallmage is filled from the "normalImage" key.
				info.setNormallmage(item.optString("normalImage"));
				info.setManagerNickName(item.optString("managerNickName"));
				info.setUserNickName(item.optString("userNickName"));
				// optInt yields 0 for a missing key, so an absent disposeDate or applyDate reads
				// as 0.
				info.setDisposeDate(item.optInt("disposeDate"));
				info.setStatus(item.optInt("status"));
				info.setAvatar(item.optString("avatar"));
				info.setApplyDate(item.optInt("applyDate"));
				info.setUserUid(item.optInt("userUid"));
				data.add(info);
			}
		}
		return data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNormallmage() {
		return normallmage;
	}

	public void setNormallmage(String normallmage) {
		this.normallmage = normallmage;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public int getUserUid() {
		return userUid;
	}

	public void setUserUid(int userUid) {
		this.userUid = userUid;
	}

	public String getManagerNickName() {
		return managerNickName;
	}

	public void setManagerNickName(String managerNickName) {
		this.managerNickName = managerNickName;
	}

	public int getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(int applyDate) {
		this.applyDate = applyDate;
	}

	public int getManagerUid() {
		return managerUid;
	}

	public void setManagerUid(int managerUid) {
		this.managerUid = managerUid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDisposeDate() {
		return disposeDate;
	}

	public void setDisposeDate(int disposeDate) {
		this.disposeDate = disposeDate;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Static accessor for the serialVersionUID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}

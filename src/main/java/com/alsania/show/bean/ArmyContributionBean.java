/*
 * Parses the "contributionlist" array into ranked contribution rows, each with a uid, nickname,
 * avatar, image string, rank and total contribution. jsonToContributionBean always returns a list,
 * which is empty when the object or the array is absent. Each element is read inside its own try
 * block, so an element that throws is logged and skipped while later elements are still read.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyContributionBean implements Serializable {

	private int uid;
	private String nickName;
	private String normalImage;
	private int totalContribution;
	private String avatar;
	private int rank;

	/**
	 * 把json转成list的bean
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<ArmyContributionBean> jsonToContributionBean(
			JSONObject jsonObject) {
		ArrayList<ArmyContributionBean> data = new ArrayList<ArmyContributionBean>();
		if (jsonObject != null) {
			JSONArray jsonArray = jsonObject.optJSONArray("contributionlist");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				try {
					ArmyContributionBean info = new ArmyContributionBean();
					JSONObject item = jsonArray.optJSONObject(i);
					info.setUid(item.optInt("uid"));
					info.setNickName(item.optString("nickName"));
					info.setAvatar(item.optString("avatar"));
					info.setRank(item.optInt("rank"));
					// The key is matched exactly as "toltalContribution". A payload that uses any
					// other spelling leaves totalContribution at 0.
					info.setTotalContribution(item.optInt("toltalContribution"));
					info.setNormalImage(item.optString("normalImage"));
					data.add(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public int getTotalContribution() {
		return totalContribution;
	}

	public void setTotalContribution(int totalContribution) {
		this.totalContribution = totalContribution;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}

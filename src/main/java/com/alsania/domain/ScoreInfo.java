/*
 * Parses a score summary from a JSON string: category, score totals and change, rank with its
 * display text, a timestamp, money totals and a beauty change. Missing keys read as 0 or empty
 * text through optInt, optLong and optString. One field, moneyDifference, is computed from two
 * others after they are set.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreInfo {
	private int category;
	private int totalScore;
	private int lastTotalScore;
	private int totalRank;//用户排名：按总积分排名的rank值
	private String totalRankDesc;//用户排名：按总积分排名的rank值的描述的显示
	private int changeScore;
	private Date dateline;
	private int totalMoney;
	private int moneyDifference;//金币差：totalMoney - money
	private int money;
	private int beautyChange;
	
	public static ScoreInfo fromJson(String jsonString){
		ScoreInfo si = null;
		JSONObject jsonObj;
		
		// Null input returns null; malformed JSON returns an object with every int field at 0 and
		// dateline null.
		if (jsonString != null) {
			si = new ScoreInfo();
			try {
				jsonObj = new JSONObject(jsonString);
				si.setCategory(jsonObj.optInt("category"));
				si.setTotalScore(jsonObj.optInt("totalscore"));
				si.setTotalRank(jsonObj.optInt("totalrank"));
				si.setTotalRankDesc(jsonObj.optString("totalrankdesc"));
				si.setLastTotalScore(jsonObj.optInt("last_totalscore"));
				si.setChangeScore(jsonObj.optInt("changescore"));
				long time = jsonObj.optLong("dateline");
				// dateline arrives in seconds and Date wants milliseconds, so 1500 becomes
				// 1,500,000 ms; a missing key gives 0, which is the epoch itself.
				si.setDateline(new Date(time * 1000));
				si.setTotalMoney(jsonObj.optInt("totalmoney"));
				si.setMoney(jsonObj.optInt("money"));
				//对于金币差moneyDifference的计算，是通过totalMoney和money的差值而定义的，而不是后台传递过来的值
				si.setMoneyDifference(si.getTotalMoney()-si.getMoney());
				si.setBeautyChange(jsonObj.optInt("beautychange"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return si;
	}

	public String getTotalRankDesc() {
		return totalRankDesc;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public Date getDateline() {
		return dateline;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public void setTotalRankDesc(String totalRankDesc) {
		this.totalRankDesc = totalRankDesc;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public int getLastTotalScore() {
		return lastTotalScore;
	}

	public void setLastTotalScore(int lastTotalScore) {
		this.lastTotalScore = lastTotalScore;
	}

	public int getChangeScore() {
		return changeScore;
	}

	public void setChangeScore(int changeScore) {
		this.changeScore = changeScore;
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getMoneyDifference() {
		return moneyDifference;
	}

	public void setMoneyDifference(int moneyDifference) {
		this.moneyDifference = moneyDifference;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setBeautyChange(int beautyChange) {
		this.beautyChange = beautyChange;
	}
}

/*
 * Holds the state of one auction read from a JSON object: price bounds, current cost, bid step,
 * remaining time, and the current bidder and winner. Every setter is private, so fromJson is the
 * way to fill an instance, and outside code reads the values through the getters.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is an int or a String, so default serialization carries the whole state.
 */
public class AuctionInfo implements Serializable{
	//拍卖剩余时间
	private int remain;
	//最低价
	private int minCost;
	//最高价
	private int maxCost;
	//拍卖ID
	private int auctionId;
	private int cost;
	//拍卖状态
	private int state;
	//当前出价人ID
	private int auctor;
	//当前出价人头像
	private String auctorAvatar;
	//当前出价人昵称
	private String auctorNickname;
	//拍卖得到者ID
	private int targetUid;
	//拍卖得到者头像
	private String targetAvatar;
	//拍卖得到者昵称
	private String targetNickname;
	
	//加价幅度
	private int addRate;

	/**
	 * The result is never null, because the instance is created before parsing starts. On
	 * malformed JSON the exception is printed and the returned object keeps 0 in every int and
	 * null in every String. A key that is merely absent gives 0 through optInt or an empty string
	 * through optString, so a partly filled response still yields a usable object.
	 */
	public static AuctionInfo fromJson(String json) {
		AuctionInfo auctionInfo = new AuctionInfo();
		try {
			JSONObject obj = new JSONObject(json);
			auctionInfo.setRemain(obj.optInt("remain"));
			auctionInfo.setMinCost(obj.optInt("min_cost"));
			auctionInfo.setMaxCost(obj.optInt("max_cost"));
			auctionInfo.setAuctionId(obj.optInt("auction_id"));

			auctionInfo.setCost(obj.optInt("cost"));
			auctionInfo.setState(obj.optInt("state"));
			auctionInfo.setAuctor(obj.optInt("auctor"));
			auctionInfo.setAuctorAvatar(obj.optString("auctor_avatar"));
			auctionInfo.setAuctorNickname(obj.optString("auctor_nickname"));
			auctionInfo.setTargetUid(obj.optInt("target_uid"));
			auctionInfo.setTargetAvatar(obj.optString("target_avatar"));
			auctionInfo.setTargetNickname(obj.optString("target_nickname"));
			auctionInfo.setAddRate(obj.optInt("add_rate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return auctionInfo;
	}

	/**
	 * fromJson is the only caller of these private setters in this class, so once returned the
	 * object does not change through its own methods.
	 */
	private void setRemain(int remain) {
		this.remain = remain;
	}

	private void setMinCost(int minCost) {
		this.minCost = minCost;
	}

	private void setAuctorAvatar(String auctorAvatar) {
		this.auctorAvatar = auctorAvatar;
	}

	private void setMaxCost(int maxCost) {
		this.maxCost = maxCost;
	}

	private void setAuctorNickname(String auctorNickname) {
		this.auctorNickname = auctorNickname;
	}

	private void setAuctionId(int auctionId) {
		this.auctionId = auctionId;
	}

	private void setTargetAvatar(String targetAvatar) {
		this.targetAvatar = targetAvatar;
	}

	private void setCost(int cost) {
		this.cost = cost;
	}

	private void setTargetNickname(String targetNickname) {
		this.targetNickname = targetNickname;
	}

	private void setState(int state) {
		this.state = state;
	}

	private void setAuctor(int auctor) {
		this.auctor = auctor;
	}

	private void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}
	
	private void setAddRate(int addRate){
	    this.addRate = addRate;
	}

	public int getRemain() {
		return remain;
	}

	public int getMinCost() {
		return minCost;
	}

	public int getMaxCost() {
		return maxCost;
	}

	public int getCost() {
		return cost;
	}

	public int getState() {
		return state;
	}

	public String getAuctorAvatar() {
		return auctorAvatar;
	}

	public String getAuctorNickname() {
		return auctorNickname;
	}

	public String getTargetAvatar() {
		return targetAvatar;
	}

	public String getTargetNickname() {
		return targetNickname;
	}
	
	public int getAddRate() {
	    return addRate;
	}

}

/*
 * Plain mutable holder for one user's profile in private chat, with no parsing or logic of its
 * own: each field starts at the Java default (0 or null) and changes only through its setter,
 * except army_title, which is public and can also be assigned directly.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

/**
 * 私聊中个人信息
 *
 */
public class RoomUserProfileBean {
	private String nickname;
	private int gender;
	/**
	 * A new bean holds 0, which matches none of the listed roles until setRole runs.
	 */
	private int role; //1贵族 2超管操作员 3普通
	private int followings;//关注人数
	private int followers;  //粉丝人数
	private int showid;
	/**
	 * The same holds for vip: the default 0 is outside the listed tiers, so it means no tier has
	 * been set.
	 */
	private int vip;//1白银vip，2黄金vip，3钻石vip，4黑钻vip
	private String badge;  //主播徽章
	private int uid;
	private String clothes;
	private String intro;
	private int armyLevel;
	private int armyId;
	private String vipUrl;
	/**
	 * Nothing here links wealthLevel to wealthLevelUrl, or starLevel to starLevelUrl. Whoever
	 * fills the bean must set each pair together.
	 */
	private int wealthLevel;
	private String wealthLevelUrl;
	private String starLevelUrl;
	private int starLevel;
	private String armyName;
	/**
	 * prettyNoUrl, vipUrl and the level URLs are plain strings, and nothing here checks that they
	 * are well-formed or non-empty.
	 */
	private String prettyNoUrl;
	private String avatar;
	private int carPlate;// 0-未佩戴车牌，1-已佩戴车牌
	private String carPlateName;//当前车牌名字
	/**
	 * Stored as text, so the codes in the comment arrive as strings such as "0", not as ints.
	 */
	private String carPlateColor;//0-白色 1-蓝色
	private String carPlateUrl;//车牌遮罩图
	private int wandNumber;//手持棒数量
	private int ward;//0-未佩戴领章，1-已佩戴领章
	private int vehicle;//0-未佩戴车辆，1-已佩戴车辆
	private int vehicleStar;//车辆星级
	private String stamp;
	/**
	 * Held by reference: setMedalList keeps the caller's list and getMedalList returns that same
	 * object, so changes on either side show on the other. It is null until set.
	 */
	private ArrayList<String> medalList;
	/**
	 * Public, unlike the other fields, so it can be changed without calling setArmy_title.
	 */
	public String army_title;
	/**
	 * Getters return fields as stored, so unset strings come back null rather than empty.
	 */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPrettyNoUrl() {
		return prettyNoUrl;
	}

	public void setPrettyNoUrl(String prettyNoUrl) {
		this.prettyNoUrl = prettyNoUrl;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getFollowings() {
		return followings;
	}

	public void setFollowings(int followings) {
		this.followings = followings;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getShowid() {
		return showid;
	}

	public void setShowid(int showid) {
		this.showid = showid;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getClothes() {
		return clothes;
	}

	public void setClothes(String clothes) {
		this.clothes = clothes;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getArmyLevel() {
		return armyLevel;
	}

	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public int getArmyId() {
		return armyId;
	}

	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

	public int getWealthLevel() {
		return wealthLevel;
	}

	public void setWealthLevel(int wealthLevel) {
		this.wealthLevel = wealthLevel;
	}


	public int getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public String getStarLevelUrl() {
		return starLevelUrl;
	}

	public void setStarLevelUrl(String starLevelUrl) {
		this.starLevelUrl = starLevelUrl;
	}

	public String getWealthLevelUrl() {
		return wealthLevelUrl;
	}

	public void setWealthLevelUrl(String wealthLevelUrl) {
		this.wealthLevelUrl = wealthLevelUrl;
	}

	public int getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(int carPlate) {
		this.carPlate = carPlate;
	}

	public String getCarPlateName() {
		return carPlateName;
	}

	public void setCarPlateName(String carPlateName) {
		this.carPlateName = carPlateName;
	}

	public String getCarPlateColor() {
		return carPlateColor;
	}

	public void setCarPlateColor(String carPlateColor) {
		this.carPlateColor = carPlateColor;
	}

	public String getCarPlateUrl() {
		return carPlateUrl;
	}

	public void setCarPlateUrl(String carPlateUrl) {
		this.carPlateUrl = carPlateUrl;
	}

	public int getWandNumber() {
		return wandNumber;
	}

	public void setWandNumber(int wandNumber) {
		this.wandNumber = wandNumber;
	}

	public int getWard() {
		return ward;
	}

	public void setWard(int ward) {
		this.ward = ward;
	}

	public int getVehicle() {
		return vehicle;
	}

	public void setVehicle(int vehicle) {
		this.vehicle = vehicle;
	}

	public int getVehicleStar() {
		return vehicleStar;
	}

	public void setVehicleStar(int vehicleStar) {
		this.vehicleStar = vehicleStar;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public ArrayList<String> getMedalList() {
		return medalList;
	}

	public void setMedalList(ArrayList<String> medalList) {
		this.medalList = medalList;
	}

	public String getArmy_title() {
		return army_title;
	}

	public void setArmy_title(String army_title) {
		this.army_title = army_title;
	}
}

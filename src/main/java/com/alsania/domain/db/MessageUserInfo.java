/*
 * Serializable user profile record for message screens: ids, level, counters, avatar, location,
 * signature, a vip string and badge, frame, grade and priority values. The 14-argument constructor
 * fills the core profile, and the 21-argument one adds grade, badge, frame, priority, stealth,
 * extra and flags. fromChatMessage builds one from a chat id string, a UserInfo and a ChatMessage.
 */
package com.alsania.domain.db;

import android.text.TextUtils;

import com.alsania.domain.ChatMessage;
import com.alsania.domain.UserInfo;

import java.io.Serializable;

public class MessageUserInfo implements Serializable{
	
	private int uid;
    // 直播间id
    private int roomId;
    private int level;
    private String vip;
    private int stealth;
    private int extra;
    private int flags;
    private int score;
    private int fanCount;
    private int followers;
    private int followCount;
    /**
     * gender is public, so it can be written directly as well as through setGender.
     */
    public int gender;
    private int age;
    /**
     * fromChatMessage stores its sysTime argument here, so the unit is whatever that caller
     * passes.
     */
    private long birthday;
    private String nickname;
    private String avatar;
    private String location;
    private String signature;
    private String badge;
    private String frame;
    private int wealth;
    private int totalRank;
    private int rank;
    /**
     * nickname, gender, age, totalRank, rank and online are set by no constructor; they stay null,
     * 0 or false until their setters run.
     */
    private boolean online;
    private int grade;
    private int contribution;
    private int priority;

    public MessageUserInfo(){

    }

    /**
     * Leaves grade, badge, frame, priority, stealth, extra and flags at null or 0.
     */
    public MessageUserInfo(int uid, int roomId, String location, int wealth, int level, long birthday, int followCount, String signature, int fanCount, String avatar, int followers, int score, String vip, int contribution) {
        this.score = score;
        this.avatar = avatar;
        this.followers = followers;
        this.uid = uid;
        this.roomId = roomId;
        this.location = location;
        this.wealth = wealth;
        this.level = level;
        this.birthday = birthday;
        this.followCount = followCount;
        this.signature = signature;
        this.fanCount = fanCount;
        this.vip = vip;
        this.contribution = contribution;
    }

	public MessageUserInfo(int uid, int roomId, String location, int wealth, int level, long birthday,
						   int followCount, String signature, int fanCount, String avatar, int followers,
						   int score, String vip, int contribution, int grade, String badge, String frame,
						   int priority, int stealth, int extra, int flags) {
		this.score = score;
		this.avatar = avatar;
		this.followers = followers;
		this.uid = uid;
		this.roomId = roomId;
		this.location = location;
		this.wealth = wealth;
		this.level = level;
		this.birthday = birthday;
		this.followCount = followCount;
		this.signature = signature;
		this.fanCount = fanCount;
		this.vip = vip;
		this.contribution = contribution;
		this.grade = grade;
		this.badge = badge;
		this.frame = frame;
		this.priority = priority;
		this.stealth = stealth;
		this.extra = extra;
		this.flags = flags;
	}

    /**
     * Arguments go by position into the 21-argument constructor. args[0] is parsed for uid and
     * again for score, and userInfo.getUid() fills both roomId and followCount. getMessage fills
     * location, level is fixed at 3, sysTime becomes birthday, getName fills avatar and getAvatar
     * fills signature. getArmyId through getCredit fill grade through flags in order. Empty args
     * or a non-numeric args[0] throws.
     */
    public static MessageUserInfo fromChatMessage(String[] args, UserInfo userInfo, ChatMessage msg, long sysTime) {
        MessageUserInfo data = new MessageUserInfo(Integer.parseInt(args[0]), userInfo.getUid(),
                msg.getMessage(), msg.getType(), 3,
                sysTime,userInfo.getUid(),msg.getAvatar(),
                msg.getGender(), msg.getName(), msg.getRelation(),
                Integer.parseInt(args[0]),msg.getIsOfficial(),msg.getOfficialType(),
                msg.getArmyId(),msg.getArmyAvatar(),msg.getArmyNickname(),
                msg.getRoomId(), msg.getLiveStatus(), msg.getAnchorLevel(), msg.getCredit());
        // age is set only here, from getArmyLevel. vip and contribution are set again from the
        // same getters already passed to the constructor.
        data.setAge(msg.getArmyLevel());
        data.setVip(msg.getIsOfficial());
        data.setContribution(msg.getOfficialType());
        return data;
    }

    public boolean isOnline() {
		return online;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getScore() {
		return score;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getFollowers() {
		return followers;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setFanCount(int fanCount) {
		this.fanCount = fanCount;
	}

	public int getFanCount() {
		return fanCount;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getSignature() {
		return signature;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setWealth(int wealth) {
		this.wealth = wealth;
	}

	public int getUid() {
		return uid;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLocation() {
		return location;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getWealth() {
		return wealth;
	}

	public void setTotalRank(int totalRank) {
		this.totalRank = totalRank;
	}

	public int getLevel() {
		return level;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setContribution(int contribution) {
		this.contribution = contribution;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTotalRank() {
		return totalRank;
	}

	public void setStealth(int stealth) {
		this.stealth = stealth;
	}

	public String getVip() {
		return vip;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public boolean isVip() {
		// True only when vip is exactly "1"; null, empty or any other string gives false.
		return !TextUtils.isEmpty(vip) && vip.equals("1");
	}

	public int getRank() {
		return rank;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getContribution() {
		return contribution;
	}

	public String getBadge() {
		return badge;
	}

	public String getFrame() {
		return frame;
	}

	public int getPriority() {
		return priority;
	}

	public int getStealth() {
		return stealth;
	}

	public int getExtra() {
		return extra;
	}

	public int getGrade() {
		return grade;
	}

	public int getFlags() {
		return flags;
	}
}

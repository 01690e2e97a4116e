/*
 * Holds a user's state inside a live room as parsed from one JSON object: identity, balance,
 * permissions, room notice, timing intervals, legion data and the current anchors. The static
 * jsonToBean is the only writer of legion level and name, because their setters are private. Every
 * other field also has a public setter for callers that adjust the bean afterwards. Fields start
 * at Java defaults and jsonToBean replaces them with org.json opt reads, so a missing key becomes
 * 0, 0L or the empty string rather than an error.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoInRoom {
	private int kick;
	private String msg;
	private String avatar;
	private int uid;
	private int level;
	private String member_num;// 人数
	private String nickname;// 昵称
	private int noble;// 贵族等级
	private String notice;// 房间公告
	private int rank;
	private int role;// 权限
	private int silent;// 禁言状态
	private int vehicle;// 座驾id
	private String fly_screen_alertmessage;
	/**
	 * jsonToBean fills this from the JSON key fly_screen_words, so a rename on either side must
	 * keep that mapping.
	 */
	private int fly_screen_limit_count;// 飞屏限制
	private int wand;// 魔法棒
	private String anonymousName;
	private int money;// 用户余额
	/**
	 * jsonToBean never sets this, so it stays 0 until setMicroActionState is called.
	 */
	private int microActionState;
	/**
	 * When the key is absent, jsonToBean falls back to 10 here instead of 0.
	 */
	private int wait_interval;//等待响应时间
	private int shall_heartbeat_interval;//应该心跳时间
	private int shall_notif_interval;//应该通知时间
	private String html_url;//房间里面网页
	private int relation;//用户和主播关系
	private long show_st;
	private int use_ip;
	
	/**
	 * jsonToBean stores null both when the key is absent and when the array is empty, never an
	 * empty list.
	 */
	private List<AnchorBean> anchors;//当前主播的信息,可能多个, 可能为null
	
	private int armyLevel;//军团等级
	private int isanonymous;//房间是否为匿名房间
	
	private String armyName;//军团名称

	/**
	 * Private, so armyLevel and armyName can only be written from jsonToBean inside this class.
	 */
	private void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	private void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public List<AnchorBean> getAnchors() {
		return anchors;
	}

	public int getAnonymous() {
		return isanonymous;
	}
	public String getAnonymousName(){
		return anonymousName;
	}
	
	public int getArmyLevel() {
		return armyLevel;
	}

	public String getArmyName() {
		return armyName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getFlyScreenAlertMsg() {
		return fly_screen_alertmessage;
	}

	public int getFlyScreenLimitCount() {
		return fly_screen_limit_count;
	}
	public String getHtml_url() {
		return html_url;
	}

	public int getKick() {
		return kick;
	}
	public int getLevel() {
		return level;
	}
	public String getMember_num() {
		return member_num;
	}
	
	public int getMicroActionState() {
		return microActionState;
	}
	public int getMoney() {
		return money;
	}

	public String getMsg() {
		return msg;
	}

	public String getNickname() {
		return nickname;
	}
	public int getNoble() {
		return noble;
	}
	public String getNotice() {
		return notice;
	}

	public int getRank() {
		return rank;
	}

	public int getRelation() {
		return relation;
	}
	public int getRole() {
		return role;
	}

	public int getShall_heartbeat_interval() {
		return shall_heartbeat_interval;
	}

	public int getShall_notif_interval() {
		return shall_notif_interval;
	}

	public long getShow_st() {
		return show_st;
	}

	public int getSilent() {
		return silent;
	}

	public int getUid() {
		return uid;
	}

	public int getUse_ip() {
		return use_ip;
	}

	public int getVehicle() {
		return vehicle;
	}

	public int getWait_interval() {
		return wait_interval;
	}

	public int getWand() {
		return wand;
	}

	public void setAnchors(List<AnchorBean> anchors) {
		this.anchors = anchors;
	}

	public void setAnonymous(int anonymous) {
		this.isanonymous = anonymous;
	}
	public void setAnonymousName(String anonymousName){
		this.anonymousName = anonymousName;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setFlyScreenAlertMsg(String fly_screen_alertmessage) {
		this.fly_screen_alertmessage = fly_screen_alertmessage;
	}
	
	
	public void setFlyScreenLimitCount(int fly_screen_limit_count) {
		this.fly_screen_limit_count = fly_screen_limit_count;
	}
	public void setHtml_url(String html_url) {
		this.html_url = html_url;
	}

	public void setKick(int kick) {
		this.kick = kick;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}
	
	public void setMicroActionState(int microActionState) {
		this.microActionState = microActionState;
	}
	
	public void setMoney(int money) {
		this.money = money;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setNoble(int noble) {
		this.noble = noble;
	}
	
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setRelation(int relation) {
		this.relation = relation;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public void setShall_heartbeat_interval(int shall_heartbeat_interval) {
		this.shall_heartbeat_interval = shall_heartbeat_interval;
	}
	public void setShall_notif_interval(int shall_notif_interval) {
		this.shall_notif_interval = shall_notif_interval;
	}
	public void setShow_st(long show_st) {
		this.show_st = show_st;
	}
	public void setSilent(int silent) {
		this.silent = silent;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setUse_ip(int use_ip) {
		this.use_ip = use_ip;
	}
	public void setVehicle(int vehicle) {
		this.vehicle = vehicle;
	}
	public void setWait_interval(int wait_interval) {
		this.wait_interval = wait_interval;
	}
	public void setWand(int wand) {
		this.wand = wand;
	}

	/**
	 * Returns null for a null string or for text that does not parse as a JSON object, because the
	 * bean is created only after the JSONObject constructor succeeds. Each scalar field is read
	 * with an opt call, so a missing key yields its default: for example {} gives uid 0, notice as
	 * the empty string and wait_interval 10.
	 */
	public static BaseInfoInRoom jsonToBean(String json){
		BaseInfoInRoom bean = null;
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				bean = new BaseInfoInRoom();
				bean.setKick(jsonObject.optInt("kick"));
				bean.setMsg(jsonObject.optString("msg"));
				bean.setAvatar(jsonObject.optString("avatar"));
				bean.setUid(jsonObject.optInt("uid"));
				bean.setLevel(jsonObject.optInt("level"));
				bean.setMember_num(jsonObject.optString("member_num"));
				bean.setNickname(jsonObject.optString("nickname"));
				bean.setNoble(jsonObject.optInt("noble"));
				bean.setNotice(jsonObject.optString("notice"));
				bean.setRank(jsonObject.optInt("rank"));
				bean.setRole(jsonObject.optInt("role"));
				bean.setSilent(jsonObject.optInt("silent"));
				bean.setFlyScreenAlertMsg(jsonObject.optString("fly_screen_alertmessage"));
				bean.setFlyScreenLimitCount(jsonObject.optInt("fly_screen_words"));
				bean.setVehicle(jsonObject.optInt("vehicle"));
				bean.setWand(jsonObject.optInt("wand"));
				bean.setMoney(jsonObject.optInt("money"));
				bean.setShall_notif_interval(jsonObject.optInt("shall_notif_interval"));
				bean.setShall_heartbeat_interval(jsonObject.optInt("shall_heartbeat_interval"));
				bean.setHtml_url(jsonObject.optString("html_url"));
				bean.setRelation(jsonObject.optInt("relation"));
				bean.setShow_st(jsonObject.optLong("show_st"));
				// This read has an explicit default, so a missing wait_interval becomes 10, not 0.
				// The use_ip read below defaults to 0 like the other opt reads.
				bean.setWait_interval(jsonObject.optInt("wait_interval", 10));
				bean.setUse_ip(jsonObject.optInt("use_ip", 0));
				bean.setArmyLevel(jsonObject.optInt("army_level"));
				bean.setArmyName(jsonObject.optString("army_name"));
				bean.setAnonymous(jsonObject.optInt("isanonymous"));
				bean.setAnonymousName(jsonObject.optString("anonyname"));
				
				// The anchor list is replaced, never merged. An absent key or an empty array
				// stores null; otherwise it stores one AnchorBean per element, in array order.
				final JSONArray array = jsonObject.optJSONArray("anchor");
				if(array != null && array.length() > 0){
					List<AnchorBean> list = new ArrayList<AnchorBean>();
					final int size = array.length();
					for(int i = 0; i < size; i++){
						// Each element is turned back into a string for AnchorBean.jsonToBean. If
						// an element is not an object, getJSONObject throws, the catch below runs,
						// and the already filled bean is returned with anchors left null.
						AnchorBean ab = AnchorBean.jsonToBean(array.getJSONObject(i).toString());
						list.add(ab);
					}
					bean.setAnchors(list);
				}else{
					bean.setAnchors(null);
				}
				
			} catch (JSONException e) {
				// The error is printed and swallowed. The caller gets null only when the top-level
				// parse failed; otherwise it gets a partly filled bean.
				e.printStackTrace();
			}
		}
		return bean;
	}

}

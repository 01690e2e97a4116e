/*
 * Builds a chat message from a JSON string through fromJson, which copies each known key into a
 * field, and exposes most fields through getters afterwards. A missing key leaves the org.json opt
 * default: an empty string, 0, false, or NaN for the two coordinates. Null or empty input, or text
 * that fails to parse, yields an instance whose fields keep their Java defaults (null strings,
 * zero numbers). A parse failure is printed rather than thrown, so callers always get an instance
 * back.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class ChatMessage {

	/**
	 * Read from the "type" key; 5 is the only value that makes fromJson also read "fromUid".
	 */
	private int type;
	private double latitude; // 纬度
	private double longitude; // 经度
	private String name;
	private String message;
	private String avatar;
	private int relation;
	/**
	 * Kept as a string: "1" when the JSON value is boolean true, otherwise the raw text of the
	 * "isOfficial" key (empty when absent).
	 */
	private String isOfficial; // 是否为官方
	private int gender;
	/**
	 * Filled from the key "_seq", with a leading underscore, not "seq".
	 */
	private String seq;
	private int duration;
	private long dateline;
	private long sysDateline; // 系统时间
	private String thumbUrl;
	private int state;
	private String url;
	private String giftNote;
	private String messageKey;

	private int armyId; // 军团ID
	private String armyAvatar; // 军团图标
	private String armyNickname; // 军团名称
	private int armyRole; // 军团角色
	private int armyTitle; // 军团头衔
	private int officialType; // 官方账号类型

	private int roomId; // 房间号
	private int liveStatus; // 直播状态
	private int anchorLevel; // 主播等级
	private int credit;
	private int armyLevel; // 军团等级
	/**
	 * Stays 0 for every other type, since no other path in fromJson sets it.
	 */
	private int fromUid; // 仅type为5时解析该字段
	private String signature; // 对方签名（发送回执中携带）
	private String nickname; // 对方昵称
	private int level; // 对方等级
	/**
	 * Read from the key "vip" and kept as a string, not a number.
	 */
	private String vipLevel; // 对方VIP
	private String medal; // 对方勋章
	
	/**
	 * Never returns null: null or "" returns a fresh instance at once, so its strings are null
	 * rather than the "" that optString would give.
	 */
	public static ChatMessage fromJson(String jsonString) {
		ChatMessage chatMessage = new ChatMessage();
		if (jsonString == null || jsonString.equals("")) {
			return chatMessage;
		}
		try {
			// A JSONException thrown here happens before any field is set, so the returned
			// instance stays fully at its Java defaults.
			JSONObject jsonObject = new JSONObject(jsonString);

			chatMessage.setAvatar(jsonObject.optString("avatar"));
			chatMessage.setSeq(jsonObject.optString("_seq"));
			// optDouble gives NaN, not 0, when the key is missing or not numeric, so a caller
			// checking coordinates must test with Double.isNaN.
			chatMessage.setLatitude(jsonObject.optDouble("latitude"));
			chatMessage.setLongitude(jsonObject.optDouble("longitude"));
			chatMessage.setMessage(jsonObject.optString("message"));
			chatMessage.setRelation(jsonObject.optInt("relation"));
			chatMessage.setType(jsonObject.optInt("type"));
			chatMessage.setName(jsonObject.optString("name"));
			chatMessage.setUrl(jsonObject.optString("url"));
			chatMessage.setDateline(jsonObject.optLong("dateline"));
			// Lowercase key "sysdateline", separate from "dateline"; both default to 0 when
			// absent.
			chatMessage.setSysDateline(jsonObject.optLong("sysdateline"));
			chatMessage.setGender(jsonObject.optInt("gender"));
			chatMessage.setDuration(jsonObject.optInt("duration"));
			chatMessage.setThumbUrl(jsonObject.optString("thumburl"));
			chatMessage.setGiftNote(jsonObject.optString("giftnote"));
			// optBoolean is true only for boolean true or the text "true" in any case; a value
			// such as "1" gives false and falls to the raw-string branch below.
			boolean isOfficial = jsonObject.optBoolean("isOfficial");
			chatMessage.setArmyId(jsonObject.optInt("armyId"));
			chatMessage.setArmyAvatar(jsonObject.optString("armyAvatar"));
			chatMessage.setArmyNickname(jsonObject.optString("armyNickname"));
			chatMessage.setArmyRole(jsonObject.optInt("armyRole"));
			chatMessage.setArmyTitle(jsonObject.optInt("armyTitle"));
			chatMessage.setOfficialType(jsonObject.optInt("officialType"));
			chatMessage.setRoomId(jsonObject.optInt("roomId"));
			chatMessage.setLiveStatus(jsonObject.optInt("liveStatus"));
			chatMessage.setAnchorLevel(jsonObject.optInt("anchorLevel"));
			chatMessage.setCredit(jsonObject.optInt("credit"));
			chatMessage.setArmyLevel(jsonObject.optInt("armyLevel"));
			chatMessage.setState(jsonObject.optInt("state"));
			// These five fields have no setters, so they are assigned directly on the instance.
			chatMessage.signature = jsonObject.optString("signature");
			chatMessage.nickname = jsonObject.optString("nickname");
			chatMessage.level = jsonObject.optInt("level");
			chatMessage.vipLevel = jsonObject.optString("vip");
			chatMessage.medal = jsonObject.optString("medal");

			// Type is read again from the JSON rather than from the field set above; the value is
			// the same. Example: {"type":5,"fromUid":42} sets 42, while {"type":3,"fromUid":42}
			// leaves 0.
			if (jsonObject.optInt("type") == 5) {
				chatMessage.setFromUid(jsonObject.optInt("fromUid"));
			}

			// Examples: {"isOfficial":true} stores "1", {"isOfficial":"0"} stores "0", and a
			// missing key stores "".
			if (isOfficial) {
				chatMessage.isOfficial = "1";
			} else {
				chatMessage.isOfficial = jsonObject.optString("isOfficial");
			}
			chatMessage.messageKey = jsonObject.optString("messageKey");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatMessage;
	}

	/**
	 * @return the isOfficial
	 */
	public String getIsOfficial() {
		return isOfficial;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * @return the seq
	 */
	public String getSeq() {
		return seq;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @param sysDateline
	 *            the sysDateline to set
	 */
	public void setSysDateline(long sysDateline) {
		this.sysDateline = sysDateline;
	}

	public void setGiftNote(String giftNote) {
		this.giftNote = giftNote;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public long getDateline() {
		return dateline;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setMessage(String note) {
		this.message = note;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param officialType
	 *            the officialType to set
	 */
	public void setOfficialType(int officialType) {
		this.officialType = officialType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @param roomId
	 *            the roomId to set
	 */
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	/**
	 * @param liveStatus
	 *            the liveStatus to set
	 */
	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	/**
	 * @param armyAvatar
	 *            the armyAvatar to set
	 */
	public void setArmyAvatar(String armyAvatar) {
		this.armyAvatar = armyAvatar;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param armyId
	 *            the armyId to set
	 */
	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}

	/**
	 * @param armyNickname
	 *            the armyNickname to set
	 */
	public void setArmyNickname(String armyNickname) {
		this.armyNickname = armyNickname;
	}

	public int getRelation() {
		return relation;
	}

	/**
	 * @param armyRole
	 *            the armyRole to set
	 */
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * @param armyTitle
	 *            the armyTitle to set
	 */
	public void setArmyTitle(int armyTitle) {
		this.armyTitle = armyTitle;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * @param anchorLevel
	 *            the anchorLevel to set
	 */
	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public long getSysDateline() {
		return sysDateline;
	}

	/**
	 * @param credit
	 *            the credit to set
	 */
	public void setCredit(int credit) {
		this.credit = credit;
	}

	/**
	 * @return the armyAvatar
	 */
	public String getArmyAvatar() {
		return armyAvatar;
	}

	/**
	 * @param armyLevel
	 *            the armyLevel to set
	 */
	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	/**
	 * @return the armyNickname
	 */
	public String getArmyNickname() {
		return armyNickname;
	}

	public void setFromUid(int fromUid) {
		this.fromUid = fromUid;
	}

	/**
	 * @return the officialType
	 */
	public int getOfficialType() {
		return officialType;
	}

	/**
	 * @return the roomId
	 */
	public int getRoomId() {
		return roomId;
	}

	/**
	 * @return the liveStatus
	 */
	public int getLiveStatus() {
		return liveStatus;
	}

	/**
	 * @return the armyId
	 */
	public int getArmyId() {
		return armyId;
	}

	/**
	 * @return the armyRole
	 */
	public int getArmyRole() {
		return armyRole;
	}

	/**
	 * @return the armyTitle
	 */
	public int getArmyTitle() {
		return armyTitle;
	}

	/**
	 * @return the anchorLevel
	 */
	public int getAnchorLevel() {
		return anchorLevel;
	}

	/**
	 * @return the credit
	 */
	public int getCredit() {
		return credit;
	}

	/**
	 * @return the armyLevel
	 */
	public int getArmyLevel() {
		return armyLevel;
	}

	/**
	 * @return the fromUid
	 */
	public int getFromUid() {
		return fromUid;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getSignature() {
		return signature;
	}

	public String getNickname() {
		return nickname;
	}

	public int getLevel() {
		return level;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public String getMedal() {
		return medal;
	}

}

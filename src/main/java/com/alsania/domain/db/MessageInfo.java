/*
 * Record of one chat message: sender, chat id, content, type, send and read state, client and
 * server times, direction, plus remark, delete flag, rank, count and media dimensions. The
 * 12-argument constructor delegates to the 13-argument one. The 20-argument one also fills the
 * delete flag, rank, count and media fields. fromChatMessage builds a record from a chat id
 * string, a UserInfo and a ChatMessage.
 */
package com.alsania.domain.db;

import android.text.TextUtils;

import com.alsania.domain.ChatMessage;
import com.alsania.domain.UserInfo;

public class MessageInfo {
	private int senderId;
	private String senderName;
	private String senderAvatar;
	private int chatId;
	private int level;
	private String giftName;
	private String content;
	private String extra;
	private int msgType;
	private int unreadCount;
	private long timestamp; // client time
	private long serverTime; // The time returned by the server
	private int direction; // The sender and receiver correspond to a direction
	private int sendStatus;
	private boolean read;

	/**
	 * sequence, like read, unreadCount, extra and status, is set by no constructor and changes
	 * only through its setter.
	 */
	private int sequence;
	private String deleteFlag;
	private String remark;
	private int rank;
	private int count;
	private int width;
	private int height;
	private int duration;
	private int size;
	/**
	 * Explicit 0, the same value an int field gets by default.
	 */
	private int status = 0;

	public MessageInfo() {
	}

	public MessageInfo(int chatId, int senderId, String content, int msgType, int sendStatus,
			long timestamp, int direction, String senderName, String senderAvatar,
			int level, String giftName, long serverTime) {
		// Passes an empty string as remark, so messages built this way never have a null remark.
		this(chatId, senderId, content, msgType, sendStatus, timestamp, direction, senderName, senderAvatar,
				level, giftName, serverTime, "");
	}

    public MessageInfo(int chatId, int senderId, String content, int msgType, int sendStatus,
                       long timestamp, int direction, String senderName, String senderAvatar,
                       int level, String giftName, long serverTime, String remark) {
        this.chatId = chatId;
        this.senderId = senderId;
        this.content = content;
        this.msgType = msgType;
        this.sendStatus = sendStatus;
        this.timestamp = timestamp;
        this.direction = direction;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.level = level;
        this.giftName = giftName;
        this.serverTime = serverTime;
        this.remark = remark;
    }

    /**
     * Unlike the 13-argument form, this one also sets deleteFlag, rank, count, width, height,
     * duration and size.
     */
    public MessageInfo(int chatId, int senderId, String content, int msgType, int sendStatus,
                       long timestamp, int direction, String senderName, String senderAvatar,
                       int level, String giftName, long serverTime, String remark,
                       String delFlag, int rank, int count,
                       int width, int height, int duration, int size) {
        this.chatId = chatId;
        this.senderId = senderId;
        this.content = content;
        this.msgType = msgType;
        this.sendStatus = sendStatus;
        this.timestamp = timestamp;
        this.direction = direction;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
        this.level = level;
        this.giftName = giftName;
        this.serverTime = serverTime;
        this.remark = remark;
        deleteFlag = delFlag;
        this.rank = rank;
        this.count = count;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.size = size;
    }

    /**
     * Arguments are matched by position. args[0] is parsed as the chat id, and userInfo.getUid()
     * fills both senderId and direction. getUrl fills senderName, getGender fills level,
     * getThumbUrl fills giftName and getName fills remark, and sendStatus is fixed at 3. An empty
     * args throws ArrayIndexOutOfBoundsException, and a non-numeric args[0] throws
     * NumberFormatException.
     */
    public static MessageInfo fromChatMessage(String[] args, UserInfo userInfo, ChatMessage msg) {
        MessageInfo data = new MessageInfo(Integer.parseInt(args[0]), userInfo.getUid(), msg.getMessage(),
                msg.getType(), 3, msg.getDateline(),
                userInfo.getUid(), msg.getUrl(), msg.getAvatar(),
                msg.getGender(), msg.getThumbUrl(), msg.getSysDateline(), msg.getName(),
                msg.getIsOfficial(), msg.getArmyRole(), msg.getArmyTitle(), msg.getRoomId(),
                msg.getLiveStatus(), msg.getAnchorLevel(), msg.getCredit());
        // getSeq is parsed to int; a non-numeric value throws NumberFormatException after the
        // object has already been built.
        data.setSequence(Integer.parseInt(msg.getSeq()));
        // unreadCount takes getFromUid and extra takes getMessageKey, since no constructor slot
        // covers these two fields.
        data.setUnreadCount(msg.getFromUid());
        data.setExtra(msg.getMessageKey());
        return data;
    }

	public void setContent(String content) {
		this.content = content;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean getRead() {
		return read;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getChatId() {
		return chatId;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getDirection() {
		return direction;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public String getSenderAvatar() {
		return senderAvatar;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getLevel() {
		return level;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public int getRank() {
		return rank;
	}

	public int getCount() {
		return count;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * True only for the exact string "1". Null, empty or any other value, such as "0", gives
	 * false.
	 */
	public boolean isDeleted() {
		return !TextUtils.isEmpty(deleteFlag) && deleteFlag.equals("1");
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDuration() {
		return duration;
	}

	public int getSize() {
		return size;
	}

	public int getStatus() {
		return status;
	}

	public String getExtra() {
		return extra;
	}
}

/*
 * Holds one PK invite record as thirteen private fields with getters and setters, and defines
 * value equality over all of them. equals and hashCode use the same field set, so records can be
 * compared or used in hash collections. Nothing here parses JSON.
 */
package com.alsania.domain;

import java.util.Objects;

/**
 * PK 邀请记录
 */
public class ShowRecord {

    /**
     * 显示标志位
     */
    private int flag;

    /**
     * PK id
     */
    private int pkId;

    /**
     * 房间号
     */
    private int roomId;

    /**
     * 邀请状态
     */
    private int inviteStatus;

    /**
     * 状态
     */
    private int status;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 等级图标
     */
    private String levelIcon;

    /**
     * 分数
     */
    private int score;

    /**
     * PK 类型
     */
    private int pkType;

    /**
     * Label标签
     */
    private String label;

    /**
     * 已开通的模块
     */
    private int mode;

    /**
     * 创建时间戳
     */
    private long timestamp;

    public int getPkId() {
        return pkId;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
    }

    public int getPkType() {
        return pkType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The parameter is named isVisibility, but the value is stored in flag, which equals and
     * hashCode both include.
     */
    public void setFlag(int isVisibility) {
        this.flag = isVisibility;
    }

    /**
     * Compares every field. The four strings are compared with Objects.equals, so a null nickname,
     * avatar, levelIcon or label on either object compares without throwing.
     */
    @Override
    public boolean equals(Object obj) {
        // The same reference counts as equal without comparing any fields.
        if (this == obj) {
            return true;
        }

        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // ShowRecord, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ShowRecord showRecord = (ShowRecord) obj;
        // All thirteen fields must match. Two records that differ only in timestamp, for example
        // 1000 and 1001, are not equal.
        return pkId == showRecord.pkId && roomId == showRecord.roomId && inviteStatus == showRecord.inviteStatus
                && status == showRecord.status && score == showRecord.score && pkType ==
                showRecord.pkType && mode == showRecord.mode && flag == showRecord.flag && timestamp ==
                showRecord.timestamp && Objects.equals(nickname, showRecord.nickname) && Objects.equals
                (avatar, showRecord.avatar) && Objects.equals(levelIcon, showRecord.levelIcon) && Objects.equals(label, showRecord.label);
    }

    /**
     * Objects.hash tolerates null strings, as equals does. It uses the same fields as equals,
     * which keeps equal objects with equal hashes.
     */
    @Override
    public int hashCode() {
        // Every field has a setter, so the hash changes after any setter call. A record must not
        // be changed while it is a HashMap key or a HashSet element, or lookups will miss it.
        return Objects.hash(pkId, roomId, inviteStatus, status, nickname, avatar, levelIcon, score, pkType, label,
                mode, flag, timestamp);
    }
}

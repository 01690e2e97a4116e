/*
 * Holds one anchor entry with avatar, level image, live and occupy status, room id, serial number
 * and contribution total. There is no parser or constructor logic, so each int starts at 0 and
 * each string at null until a caller sets it.
 */
package com.alsania.show.bean;

/**
 * 名称：战队主播信息
 */

public class TeamProtectAnchorBean {

    private String avatar;
    private String levelUrl;
    private int liveStatus;
    private String nickName;
    /**
     * Stored under its own name here, whereas TeamProtectMemberBean keeps a JSON occupyStatus
     * value in a field named protectStatus.
     */
    private int occupyStatus;
    private int roomId;
    private int sn;
    private int toltalContribution;

    public String getAvatar() {
        return avatar;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOccupyStatus() {
        return occupyStatus;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSn() {
        return sn;
    }

    public int getToltalContribution() {
        return toltalContribution;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOccupyStatus(int occupyStatus) {
        this.occupyStatus = occupyStatus;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setToltalContribution(int toltalContribution) {
        this.toltalContribution = toltalContribution;
    }
}

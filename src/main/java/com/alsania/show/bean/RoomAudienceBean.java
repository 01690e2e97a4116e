/*
 * Plain holder for one room viewer: avatar, show value, uid, credit level and verified-badge URL.
 * It has only getters and setters, with no parsing or checks.
 */
package com.alsania.show.bean;

/**
 * 房间观众(游客)资料
 */
public class RoomAudienceBean {

    private String avatar;
    /**
     * Kept as a string as received, not parsed into a number.
     */
    private String showValue;
    /**
     * An int here, while RecommendAnchorInfo keeps uid as a String, so comparing the two needs a
     * conversion.
     */
    private int uid;
    private int creditLevel;//观众等级
    private String verifiedUrl;

    public String getAvatar() {
        return avatar;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public String getShowValue() {
        return showValue;
    }

    public int getUid() {
        return uid;
    }

    public String getVerifiedUrl() {

        return verifiedUrl;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVerifiedUrl(String verifiedUrl) {

        this.verifiedUrl = verifiedUrl;
    }
}

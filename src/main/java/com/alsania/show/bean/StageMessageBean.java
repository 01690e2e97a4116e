/*
 * Models one stage message parsed from JSON and keeps playback state beside it. jsonToBean copies
 * the message fields through setters. playFlag and the public isPlaying flag are never read from
 * JSON and are left for callers to change. Identity rests on msgid alone, so equals and hashCode
 * treat two messages with the same msgid as the same item in collections.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class StageMessageBean {
    private int subtype;
    private String message;
    private String thumburl;
    private String bigurl;
    private String audiourl;
    private int duration;
    private int msgid;
    private int playFlag;

    private int to_uid;
    private String to_nickname;

    /**
     * Not covered by equals or hashCode, so toggling it does not change where a bean sits in a
     * HashSet or HashMap.
     */
    public boolean isPlaying;

    /**
     * Returns null for a null object; otherwise a bean whose missing keys read as 0 or empty
     * strings.
     */
    public static StageMessageBean jsonToBean(JSONObject jsonObject) {
        StageMessageBean stageMessageBean = null;
        if (jsonObject != null){
            stageMessageBean = new StageMessageBean();

            stageMessageBean.setSubtype(jsonObject.optInt("subtype"));
            stageMessageBean.setMessage(jsonObject.optString("message"));
            stageMessageBean.setTo_uid(jsonObject.optInt("to_uid"));
            stageMessageBean.setTo_nickname(jsonObject.optString("to_nickname"));
            stageMessageBean.setThumburl(jsonObject.optString("thumburl"));
            stageMessageBean.setBigurl(jsonObject.optString("bigurl"));
            stageMessageBean.setAudiourl(jsonObject.optString("audiourl"));
            stageMessageBean.setDuration(jsonObject.optInt("duration"));
            stageMessageBean.setMsgid(jsonObject.optInt("msgid"));
        }

        return stageMessageBean;

    }

    public String getAudiourl() {
        return audiourl;
    }

    public String getBigurl() {
        return bigurl;
    }

    public int getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    public int getMsgid() {
        return msgid;
    }

    public int getPlayFlag() {
        return playFlag;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public int getTo_uid() {
        return to_uid;
    }

    @Override
    public int hashCode() {
        // Uses only msgid, matching equals: the result is 31 * 1 + msgid, so msgid 5 hashes to 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + msgid;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a StageMessageBean,
        // even with the same msgid.
        if (getClass() != obj.getClass())
            return false;
        StageMessageBean other = (StageMessageBean) obj;
        if (msgid != other.msgid)
            return false;
        return true;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public void setBigurl(String bigurl) {
        this.bigurl = bigurl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }


}

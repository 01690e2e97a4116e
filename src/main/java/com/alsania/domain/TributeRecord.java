/*
 * Reads one tribute record from a JSON string: who offered it, who received it, that user's room
 * number, the amount and the timestamp. fromJson maps the JSON keys onto the fields, and getters
 * return the avatars, nicknames, user ids and timestamp.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class TributeRecord {

    private int auctorUid;            //出价人uid
    private String auctorNickname;    //出价人昵称
    private String auctorAvatar;    //出价人头像
    private String targetNickname;    //得标用户昵称
    private String targetAvatar;    //得标用戶头像
    private int targetUid;        //得标用户Uid
    private int roomId;            //得标用户房间号
    private int cost;                //馈赠金额
    private long dateline;            //时间戳

    /**
     * Returns null only for a null response. The record is created before parsing, so malformed
     * JSON yields a record with default values, and missing keys read as 0 or empty strings.
     */
    public static TributeRecord fromJson(String response) {
        TributeRecord record = null;
        if (response != null) {
            record = new TributeRecord();
            try {
                JSONObject jObject = new JSONObject(response);
                // The offerer's uid is read from the plain key auctor, without the _uid suffix
                // that target_uid has.
                record.setAuctorUid(jObject.optInt("auctor"));
                record.setAuctorAvatar(jObject.optString("auctor_avatar"));
                record.setAuctorNickname(jObject.optString("auctor_nickname"));
                record.setCost(jObject.optInt("cost"));
                // dateline is stored exactly as received, with no conversion to a Date or to
                // milliseconds.
                record.setDateline(jObject.optLong("dateline"));
                // The room number is read from roomid, all lower case and without an underscore.
                record.setRoomId(jObject.optInt("roomid"));
                record.setTargetNickname(jObject.optString("target_nickname"));
                record.setTargetUid(jObject.optInt("target_uid"));
                record.setTargetAvatar(jObject.optString("target_avatar"));

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return record;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getAuctorAvatar() {
        return auctorAvatar;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }

    public int getTargetUid() {
        return targetUid;
    }

    public void setAuctorAvatar(String auctorAvatar) {
        this.auctorAvatar = auctorAvatar;
    }

    public void setAuctorUid(int auctorUid) {
        this.auctorUid = auctorUid;
    }

    public int getAuctorUid() {
        return auctorUid;
    }

    public void setTargetNickname(String targetNickname) {
        this.targetNickname = targetNickname;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getTargetNickname() {
        return targetNickname;
    }

    public void setAuctorNickname(String auctorNickname) {
        this.auctorNickname = auctorNickname;
    }

    public String getAuctorNickname() {
        return auctorNickname;
    }

    public long getDateline() {
        return dateline;
    }
}

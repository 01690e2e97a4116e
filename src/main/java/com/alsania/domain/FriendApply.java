/*
 * Serializable record of one friend application, holding the applicant's and the target's uid,
 * nickname and avatar, plus a note, a message id and a date. parse builds one from a JSON string,
 * reading applicant fields from "a"-prefixed keys and target fields from "b"-prefixed keys.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友申请
 */
public class FriendApply implements Serializable {
    /**
     * Read from the "mid" key.
     */
    private int messageId;

    private int applicantUid;

    private String applicantNickname;

    private String applicantAvatar;

    private int targetUid;

    private String targetNickname;

    private String targetAvatar;

    /**
     * Built from the "dateline" value, which is in seconds.
     */
    private Date date;

    private String note;

    /**
     * A null input returns null. Malformed JSON throws in the JSONObject constructor before any
     * setter runs, so the caught case returns an object with default fields (0 for ints, null for
     * objects). Missing keys fall back to optInt's 0 and optString's default.
     */
    public static FriendApply parse(String str) {
        if (str != null) {
            FriendApply friendApply = new FriendApply();
            try {
                JSONObject json = new JSONObject(str);
                friendApply.setMessageId(json.optInt("mid"));
                friendApply.setApplicantUid(json.optInt("auid"));
                friendApply.setApplicantNickname(json.optString("anickname"));
                friendApply.setApplicantAvatar(json.optString("aavatar"));
                friendApply.setTargetUid(json.optInt("buid"));
                friendApply.setTargetNickname(json.optString("bnickname"));
                friendApply.setTargetAvatar(json.optString("bavatar"));

                friendApply.setNote(json.optString("note"));

                // Seconds are turned into milliseconds; for example, dateline 1500 gives
                // Date(1500000). A missing dateline gives 0, the epoch.
                Date date = new Date(json.optLong("dateline") * 1000L);
                friendApply.setDate(date);


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return friendApply;
        }
        return null;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getApplicantUid() {
        return applicantUid;
    }

    public void setApplicantUid(int applicantUid) {
        this.applicantUid = applicantUid;
    }

    public void setApplicantNickname(String applicantNickname) {
        this.applicantNickname = applicantNickname;
    }

    public String getApplicantNickname() {
        return this.applicantNickname;
    }

    public void setApplicantAvatar(String applicantAvatar) {
        this.applicantAvatar = applicantAvatar;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }

    public String getApplicantAvatar() {
        return this.applicantAvatar;
    }

    public void setTargetNickname(String targetNickname) {
        this.targetNickname = targetNickname;
    }

    public int getTargetUid() {
        return this.targetUid;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public String getTargetNickname() {
        return this.targetNickname;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate() {
        return this.date;
    }

    public String getNote() {
        return this.note;
    }

}

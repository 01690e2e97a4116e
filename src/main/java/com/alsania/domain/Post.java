/*
 * Builds a Post, an album entry with photo URLs, counts, author details and audio and media
 * values, from a JSON object string, and exposes most fields through getters. parse reads each key
 * with an opt method and multiplies dateline by 1000 into a Date. It also formats media_duration
 * into text with FeedItem.formatDuration. getDisplayTitle combines tags and note into one title
 * string.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册中的语音和照片实体类
 */
public class Post implements Serializable {
    private int postId;
    private String url;
    private String bigUrl;
    private int praiseNum;
    private int commentNum;
    private String mediaUrl;
    private Date date;
    private int uid;
    private String avatar;
    private String location;
    private int actionId;
    private int gender;
    private String nickname;

    private String audioUrl;

    private String note;
    private String tags;
    private int type;
    /**
     * Holds the raw "duration" number. mediaDuration, by contrast, holds formatted text built from
     * a different key, "media_duration".
     */
    private int duration;

    private String mediaDuration;

    public int getDuration() {
        return duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTags() {
        return tags;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one gives the note alone. Otherwise
     * the tags are wrapped in '#': tags "travel" and note "day one" give "#travel#day one".
     */
    public String getDisplayTitle() {
        return TextUtils.isEmpty(getTags()) ? note : "#" + getTags() + "#" + note;
    }


    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getPostId() {
        return postId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getUrl() {
        return url;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public int getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getActionId() {
        return actionId;
    }

    public int getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Returns null only when json is null. A missing key gives 0 or an empty string. Text that is
     * not a JSON object throws in the constructor; the exception is printed and the Post is
     * returned with default fields, including a null date and a null mediaDuration.
     */
    public static Post parse(String json) {
        Post photo = null;
        if (json != null) {
            photo = new Post();
            try {
                JSONObject json1;
                json1 = new JSONObject(json);
                photo.setPostId(json1.optInt("pid"));
                photo.setUrl(json1.optString("url")); // photo thumbnail url
                photo.setBigUrl(json1.optString("bigurl")); // photo url
                photo.setPraiseNum(json1.optInt("praisenum")); // photo praise number
                photo.setCommentNum(json1.optInt("commentnum")); // photo comment number
                photo.setMediaUrl(json1.optString("media_url"));
                // dateline is read before setType but used only after it; the order of these two
                // calls has no effect on the result.
                long dateline = json1.optLong("dateline");
                photo.setType(json1.optInt("type"));
                // An absent dateline gives 0, so date becomes new Date(0) rather than null. A
                // value of 1600000000 becomes 1600000000000 ms.
                photo.setDate(new Date(dateline * 1000L));
                photo.setUid(json1.optInt("uid"));
                photo.setAvatar(json1.optString("avatar"));
                photo.setLocation(json1.optString("location"));
                photo.setActionId(json1.optInt("actionid"));
                photo.setGender(json1.optInt("gender"));
                photo.setNickname(json1.optString("nickname"));
                photo.setAudioUrl(json1.optString("audio_url"));
                photo.setNote(json1.optString("note"));
                photo.setTags(json1.optString("tags"));
                photo.setDuration(json1.optInt("duration"));
                // A missing media_duration is passed in as 0, so the text stored for that case
                // depends on formatDuration.
                photo.setMediaDuration(FeedItem.formatDuration(json1.optInt("media_duration")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return photo;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }
}

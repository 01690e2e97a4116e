/*
 * Flattens one JSON object into a FollowPhoto that carries three groups of values. The first is
 * the followed user and a related user. The second is a photo with its owner and its praise and
 * comment counts. The third is a media part with type, note, audio URL, tags and duration. parse
 * reads every key with an opt method and hands it to a setter; several keys are renamed on the way
 * in, and dateline is multiplied by 1000.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowPhoto implements Serializable {
  private int followUid;
  private String followAvatar;
  private String followNickname;
  private int relationUid;
  private String relationAvatar;

  /**
   * These three are filled from the keys str1, str2 and img1, not from keys that match the field
   * names.
   */
  private String firstText;
  private String secondText;
  private String image;

  private String photoBigUrl;
  private int photoId;
  private int ownerUid;
  private String ownerNickname;
  private int ownerGender;
  private int praiseNum;
  /**
   * Kept as an int read from "is_praise"; its setter is named setPraise.
   */
  private int isPraise;
  private int commentNum;
  /**
   * Stored already multiplied by 1000 by parse, not as the raw JSON number.
   */
  private long dateline;

  private int type;
  private String note;
  private String audioUrl;
  private String tags;
  private int duration;

  /**
   * Returns null only when json is null. A missing key yields 0 or an empty string from the opt
   * readers. A string that is not a JSON object makes the constructor throw; the exception is
   * printed and the still-empty FollowPhoto is returned.
   */
  public static FollowPhoto parse(String json) {
    FollowPhoto photo = null;
    if (json != null) {
      photo = new FollowPhoto();
      try {
        JSONObject json1;
        json1 = new JSONObject(json);
        photo.setFollowUid(json1.optInt("follow_uid"));
        photo.setTags(json1.optString("tags"));
        photo.setFollowAvatar(json1.optString("follow_avatar"));
        photo.setFollowNickname(json1.optString("follow_nickname"));
        photo.setRelationUid(json1.optInt("relation_uid"));
        photo.setRelationAvatar(json1.optString("relation_avatar"));
        photo.setFirstText(json1.optString("str1"));
        photo.setSecondText(json1.optString("str2"));
        photo.setImage(json1.optString("img1"));
        photo.setPhotoBigUrl(json1.optString("photo_bigurl"));
        photo.setPhotoId(json1.optInt("photo_id"));
        photo.setOwnerUid(json1.optInt("owner_uid"));
        photo.setOwnerNickname(json1.optString("owner_nickname"));
        photo.setOwnerGender(json1.optInt("owner_gender"));
        photo.setPraiseNum(json1.optInt("praise_num"));
        photo.setPraise(json1.optInt("is_praise"));
        photo.setCommentNum(json1.optInt("comment_num"));
        // optLong gives 0 for a missing key, so dateline becomes 0. A value of 1500000000 becomes
        // 1500000000000.
        photo.setDateline(json1.optLong("dateline") * 1000L);
        photo.setType(json1.optInt("type"));
        photo.setAudioUrl(json1.optString("audio_url"));
        photo.setNote(json1.optString("note"));
        photo.setDuration(json1.optInt("duration"));

      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
    return photo;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setFollowUid(int followUid) {
    this.followUid = followUid;
  }

  public void setTags(String tags) {
    this.tags = tags;
  }

  public void setRelationUid(int relationUid) {
    this.relationUid = relationUid;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  public void setPhotoId(int photoId) {
    this.photoId = photoId;
  }

  public void setFollowAvatar(String followAvatar) {
    this.followAvatar = followAvatar;
  }

  public void setOwnerUid(int ownerUid) {
    this.ownerUid = ownerUid;
  }

  public void setFollowNickname(String followNickname) {
    this.followNickname = followNickname;
  }

  public void setOwnerGender(int ownerGender) {
    this.ownerGender = ownerGender;
  }

  public void setRelationAvatar(String relationAvatar) {
    this.relationAvatar = relationAvatar;
  }

  public void setPraiseNum(int praiseNum) {
    this.praiseNum = praiseNum;
  }

  public void setFirstText(String firstText) {
    this.firstText = firstText;
  }

  public void setPraise(int isPraise) {
    this.isPraise = isPraise;
  }

  public void setSecondText(String secondText) {
    this.secondText = secondText;
  }

  public void setCommentNum(int commentNum) {
    this.commentNum = commentNum;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setPhotoBigUrl(String photoBigUrl) {
    this.photoBigUrl = photoBigUrl;
  }

  public void setOwnerNickname(String ownerNickname) {
    this.ownerNickname = ownerNickname;
  }


}

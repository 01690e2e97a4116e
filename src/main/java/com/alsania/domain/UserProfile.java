/*
 * Parses a user profile JSON object into a UserProfile, setting each field only when its key is
 * present and not JSON null. Numbers are read as strings and converted with parseInt or parseLong.
 * birthday and dateline are multiplied by 1000 into milliseconds.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
  private int uid;
  private String nickname;
  private String avatar;
  private int gender;
  private Date birthday;
  private String talkTime;
  private long dateline;
  private int relation;

  /**
   * Kept as the string from JSON, not converted to a number.
   */
  private String money;

  /**
   * isNull is true for absent keys and for JSON null, so those fields keep their defaults: 0 for
   * ints and null for strings and birthday. A non-numeric uid, gender, birthday, dateline or
   * relation throws NumberFormatException, which is not caught here. A JSONException is printed,
   * and the partly filled user is returned.
   */
  public static UserProfile parse(String json) {
    UserProfile user = null;
    if (json != null) {
      user = new UserProfile();
      try {
        JSONObject json1;
        json1 = new JSONObject(json);
        if (!json1.isNull("uid")) {
          user.setUid(Integer.parseInt(json1.getString("uid")));
        }
        if (!json1.isNull("nickname")) {
          user.setNickname(json1.getString("nickname"));
        }
        if (!json1.isNull("avatar")) {
          user.setAvatar(json1.getString("avatar"));
        }

        if (!json1.isNull("gender")) {
          user.setGender(Integer.parseInt(json1.getString("gender")));
        }
        if (!json1.isNull("birthday")) {
          long dateline = Long.parseLong(json1.getString("birthday"));
          // Unlike Partner.parse, a missing birthday leaves this field null instead of setting new
          // Date(0).
          user.setBirthday(new Date(dateline * 1000L));
        }
        if (!json1.isNull("talk_time")) {
          user.setTalkTime(json1.getString("talk_time"));
        }
        if (!json1.isNull("dateline")) {
          // Stored as milliseconds: "1500000000" becomes 1500000000000.
          user.setDateline(Long.parseLong(json1.getString("dateline")) * 1000L);
        }

        if (!json1.isNull("relation")) {
          user.setRelation(Integer.parseInt(json1.getString("relation")));
        }
        if (!json1.isNull("money")) {
          user.setMoney(json1.getString("money"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return user;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }

  public void setBirthday(Date birthday) {
    this.birthday = birthday;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setRelation(int relation) {
    this.relation = relation;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setTalkTime(String talkTime) {
    this.talkTime = talkTime;
  }

  public void setMoney(String money) {
    this.money = money;
  }
}

/*
 * Holds a short user profile parsed from JSON: uid, avatar, nickname, gender, birthday, an
 * intimate string and a category description. fromJson fills it through the setters and turns the
 * birthday number into a Date.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBrief {
    private int uid;
    private String avatar;
    private String nickname;
    private int gender;
    private Date birthday;
    private String intimate;
    private String categoryDesc;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setIntimate(String intimate) {
        this.intimate = intimate;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public String getIntimate() {
        return intimate;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    /**
     * Returns null for a null or empty string. Any other input returns a UserBrief, left with
     * default values when the text is not valid JSON, because the object exists before parsing.
     */
    public static UserBrief fromJson(String response) {
        UserBrief user = null;
        if (response != null && !"".equals(response)) {
            try {
                user = new UserBrief();
                JSONObject jObject = new JSONObject(response);
                user.setUid(jObject.optInt("uid"));
                user.setAvatar(jObject.optString("avatar"));
                user.setNickname(jObject.optString("nickname"));
                user.setGender(jObject.optInt("gender"));
                long dateTime = jObject.optLong("birthday");
                // The birthday value is in seconds and Date needs milliseconds, so it is
                // multiplied by 1000: 86400 gives a Date one day after the epoch, and a missing
                // key gives 0, the epoch itself.
                user.setBirthday(new Date(dateTime * 1000));
                user.setIntimate(jObject.optString("intimate"));
                user.setCategoryDesc(jObject.optString("category_desc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
}

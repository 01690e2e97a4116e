/*
 * Holds a user profile parsed from JSON: uid, nickname, avatar, gender, intro, a dateline and a
 * birthday. fromJson fills it through the setters and turns both time values from seconds into
 * Date objects.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile3 {

    private int uid;
    private String nickname;
    private String avatar;
    private int gender;

    private Date dateline;
    private Date birthday;

    private String intro;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDateline(Date dateline) {
        this.dateline = dateline;
    }

    public int getUid() {
        return uid;
    }

    public int getGender() {
        return gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getDateline() {
        return dateline;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * Never returns null. A null response gives an empty profile, and malformed JSON gives a
     * profile left at its defaults, because parsing fails before any setter runs.
     */
    public static UserProfile3 fromJson(String response) {
        UserProfile3 userProfile = new UserProfile3();
        if (response != null) {
            userProfile = new UserProfile3();
            try {
                JSONObject jObject = new JSONObject(response);
                userProfile.setUid(jObject.optInt("uid"));
                userProfile.setNickname(jObject.optString("nickname"));
                userProfile.setGender(jObject.optInt("gender"));
                // Seconds become milliseconds: a dateline of 1000 gives a Date 1,000,000 ms after
                // the epoch, and a missing key gives the epoch.
                Date date = new Date(jObject.optLong("dateline") * 1000);
                userProfile.setDateline(date);
                userProfile.setAvatar(jObject.optString("avatar"));

                userProfile.setIntro(jObject.optString("intro"));
                // The birthday follows the same seconds-to-milliseconds rule as dateline.
                Date birth = new Date(jObject.optLong("birthday") * 1000);
                userProfile.setBirthday(birth);


            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return userProfile;
    }

}

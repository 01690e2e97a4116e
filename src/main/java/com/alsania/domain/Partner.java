/*
 * Builds a Partner from a JSON object string and exposes its fields through getters and setters.
 * parse reads every key with an opt method, so absent keys give 0 or an empty string. It turns the
 * numeric birthday into a Date by multiplying it by 1000.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小伙伴缘分实体类
 */
public class Partner implements Serializable {
    private int partnerId;
    private String username;
    private String avatar;
    private String intro;
    /**
     * parse sets this to a Date even when the JSON has no birthday key; in that case it is new
     * Date(0).
     */
    private Date birthday;
    private int gender;
    private int voteNum;

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public String getUsername() {
        return username;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getVoteNum() {
        return voteNum;
    }


    public int getGender() {
        return gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns null only for null input. A string that is not a JSON object throws in the
     * constructor; the exception is printed and the Partner keeps its default fields, including a
     * null birthday.
     */
    public static Partner parse(String json) {
        Partner partner = null;
        if (json != null) {
            partner = new Partner();
            try {
                JSONObject json1;
                json1 = new JSONObject(json);
                // The keys are all lowercase, so JSON that spells them "partnerId" or "voteNum"
                // would not match and would give 0.
                partner.setPartnerId(json1.optInt("partnerid"));
                partner.setUsername(json1.optString("username"));
                partner.setIntro(json1.optString("intro"));
                partner.setAvatar(json1.optString("avatar"));
                partner.setGender(json1.optInt("gender"));
                partner.setVoteNum(json1.optInt("votenum"));
                long dateline = json1.optLong("birthday");
                // Example: a birthday of 1000000000 becomes new Date(1000000000000L).
                partner.setBirthday(new Date(dateline * 1000L));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return partner;
    }
}

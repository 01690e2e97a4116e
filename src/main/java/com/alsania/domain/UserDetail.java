/*
 * Holds a user's display details parsed from JSON: uid, gender, nickname, avatar, several badge or
 * image URLs and a contribute string. Most fields can be filled only through fromJson because
 * their setters are private. Gender alone has a public setter.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetail implements Serializable {

    private int uid; // 用户ID
    private String nickname; // 昵称
    private String creditUrl; // 信的牌子
    private String contribute; // 贡献
    private String wandUrl; // 魔法杖级别
    private String avatar; // 头像
    private String roleUrl; // 角色的图片路径
    private int gender;
    private String nobleUrl;
    /**
     * nobleUrl and vipUrl are filled from the noble_url and vip_url keys.
     */
    private String vipUrl;


    private String rankUrl; // 头衔

    /**
     * Returns null for a null response and also for malformed JSON, because the object is created
     * only after the JSONObject parses successfully.
     */
    public static UserDetail fromJson(String response) {
        UserDetail detail = null;
        if (response != null) {
            detail = null;
            try {
                JSONObject jObject = new JSONObject(response);
                detail = new UserDetail();
                // uid and gender use optInt and read as 0 when their keys are absent.
                detail.setUid(jObject.optInt("uid"));
                detail.setGender(jObject.optInt("gender"));
                detail.setNickname(jObject.optString("nickname"));
                // Every URL and text field uses optString, so an absent key gives an empty string
                // rather than null.
                detail.setCreditUrl(jObject.optString("credit_url"));
                // rank_url is read between the credit and contribute values; the order of these
                // setter calls does not matter, since each one writes its own field.
                detail.setRankUrl(jObject.optString("rank_url"));

                detail.setContribute(jObject.optString("contribute"));
                detail.setWandUrl(jObject.optString("wand_url"));
                detail.setAvatar(jObject.optString("avatar"));
                detail.setRoleUrl(jObject.optString("role_url"));
                detail.setNobleUrl(jObject.optString("noble_url"));
                detail.setVipUrl(jObject.optString("vip_url"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return detail;
    }

    private void setUid(int uid) {
        this.uid = uid;
    }

    private void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private void setCreditUrl(String creditUrl) {
        this.creditUrl = creditUrl;
    }

    private void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    private void setContribute(String contribute) {
        this.contribute = contribute;
    }

    private void setWandUrl(String wandUrl) {
        this.wandUrl = wandUrl;
    }

    private void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private void setRoleUrl(String roleUrl) {
        this.roleUrl = roleUrl;
    }

    private void setNobleUrl(String nobleUrl) {
        this.nobleUrl = nobleUrl;
    }

    private void setVipUrl(String vipUrl) {
        this.vipUrl = vipUrl;
    }

    public int getUid() {
        return uid;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreditUrl() {
        return creditUrl;
    }

    public String getContribute() {
        return contribute;
    }

    public String getWandUrl() {
        return wandUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRoleUrl() {
        return roleUrl;
    }
    public String getNobleUrl() {
        return nobleUrl;
    }
    public String getVipUrl() {
        return vipUrl;
    }

}

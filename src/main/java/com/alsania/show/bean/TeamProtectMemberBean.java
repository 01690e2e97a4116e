/*
 * Holds one member entry of a ranked list and builds those entries from JSON.
 * jsonToProtectMemberBean walks the occupyRankList array and copies each element's values through
 * the setters; the getters then expose them. Some keys differ from field names: the lowercase
 * roomid and nickname keys feed roomId and nickName.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名称：战队成员信息
 */

public class TeamProtectMemberBean {

    private String nickName;
    private int roomId;
    private String avatar;
    private int protectStatus;
    private int liveStatus;
    private int contributions;
    private String levelUrl;

    /**
     * Reads the "occupyRankList" array. A null object gives an empty list. An object without that
     * array also gives an empty list.
     */
    public static ArrayList<TeamProtectMemberBean> jsonToProtectMemberBean(JSONObject jsonObject){
        ArrayList<TeamProtectMemberBean> list = new ArrayList<>();
        if (jsonObject != null){
            JSONArray jsonArray = jsonObject.optJSONArray("occupyRankList");
            // The null check sits in the loop condition, so a missing array ends the loop before
            // the first pass.
            for (int i = 0;jsonArray != null && i < jsonArray.length();i++){
                // Each element is parsed in its own try block. If building one member throws, for
                // example when an entry is not a JSON object and optJSONObject gives null, the
                // trace is printed and that element is skipped while the rest are still read. The
                // list can therefore be shorter than the array.
                try {
                    TeamProtectMemberBean bean = new TeamProtectMemberBean();
                    JSONObject memberJsonObject = jsonArray.optJSONObject(i);
                    bean.setRoomId(memberJsonObject.optInt("roomid"));
                    bean.setNickName(memberJsonObject.optString("nickname"));
                    bean.setAvatar(memberJsonObject.optString("avatar"));
                    // "occupyStatus" goes into protectStatus and "conValue" into contributions.
                    bean.setProtectStatus(memberJsonObject.optInt("occupyStatus"));
                    bean.setLiveStatus(memberJsonObject.optInt("liveStatus"));
                    bean.setContributions(memberJsonObject.optInt("conValue"));
                    bean.setLevelUrl(memberJsonObject.optString("levelUrl"));
                    list.add(bean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getContributions() {
        return contributions;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getNickName() {
        return nickName;
    }

    public int getProtectStatus() {
        return protectStatus;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContributions(int contributions) {
        this.contributions = contributions;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProtectStatus(int protectStatus) {
        this.protectStatus = protectStatus;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}

/*
 * Turns a team-detail data object into a map of beans through readData, which is handed to
 * DataMapResponse by the constructor and fills the map it is given. Each entry of "memberList"
 * becomes a TeamManagerBean in a list, and the "custArmyGroupInfo" object becomes one
 * TeamPersonBean stored under "teamperson". The member list is put into the map before the group
 * object is read, so the two parts succeed or fail independently in that order.
 */
package com.alsania.domain;

import com.alsania.show.bean.TeamManagerBean;
import com.alsania.show.bean.TeamPersonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one team's detail: the member list under "memberList" and the group summary under
 * "teamperson".
 */
public class TeamDetailResponse extends DataMapResponse {

    public TeamDetailResponse() {
        // readData is passed as a static method reference rather than overridden, so parsing uses
        // only the JSON object and map it is given.
        super(2, TeamDetailResponse::readData);
    }

    private static void readData(JSONObject dataObject, HashMap<Object, Object> hashMap) throws JSONException {
        // optJSONArray returns null for a missing or non-array value, and the guard below treats
        // that the same as an empty array.
        JSONArray array = dataObject.optJSONArray("memberList");
        if (array != null && array.length() > 0) {
            List<TeamManagerBean> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                TeamManagerBean teamManagerBean = new TeamManagerBean();
                // Numeric member fields use optInt and text fields use optString, so a member with
                // no "gender" key gets 0 and one with no "avatar" gets an empty string.
                teamManagerBean.setUid(jsonObject.optInt("uid"));
                teamManagerBean.setIsSign(jsonObject.optInt("isSign"));
                teamManagerBean.setGender(jsonObject.optInt("gender"));
                teamManagerBean.setArmyRole(jsonObject.optInt("armyRole"));
                teamManagerBean.setGrade(jsonObject.optString("grade"));
                teamManagerBean.setAvatar(jsonObject.optString("avatar"));
                teamManagerBean.setNickName(jsonObject.optString("nickName"));
                teamManagerBean.setMemberLevel(jsonObject.optInt("memberLevel"));
                teamManagerBean.setNormalImage(jsonObject.optString("normalImage"));
                teamManagerBean.setTitleUrl(jsonObject.optString("titleUrl"));
                // Every member starts with showPower false; the parser never sets
                // it true.
                teamManagerBean.setShowPower(false);
                list.add(teamManagerBean);
            }
            // Skipped for an empty or missing member list, so callers must handle
            // an absent "memberList".
            hashMap.put("memberList", list);
        }

        // A new bean is built on each parse, so no group values carry over from an earlier
        // response.
        TeamPersonBean teamPersonBean = new TeamPersonBean();
        // getJSONObject throws a JSONException when "custArmyGroupInfo" is missing
        // or is not an object.
        JSONObject armyGroupInfo = dataObject.getJSONObject("custArmyGroupInfo");
        // Once the group object exists, every field is read with opt calls, so absent keys give 0
        // or an empty string instead of ending the parse.
        teamPersonBean.setAnnouncement(armyGroupInfo.optString("announcement"));
        teamPersonBean.setLevel(armyGroupInfo.optInt("level"));
        teamPersonBean.setArmyIcon(armyGroupInfo.optString("armyIcon"));
        teamPersonBean.setBadge(armyGroupInfo.optString("badge"));
        teamPersonBean.setApplyNum(armyGroupInfo.optInt("applyNum"));
        teamPersonBean.setArmyRole(armyGroupInfo.optInt("armyRole"));
        teamPersonBean.setArmyName(armyGroupInfo.optString("armyName"));
        teamPersonBean.setCreateArmyUserName(armyGroupInfo.optString("createArmyUserName"));
        teamPersonBean.setContainPerson(armyGroupInfo.optInt("containPerson"));
        teamPersonBean.setTotalPerson(armyGroupInfo.optInt("totalPerson"));
        teamPersonBean.setTotalSignIn(armyGroupInfo.optInt("totalSignIn"));
        teamPersonBean.setArmyGroupId(armyGroupInfo.optInt("armyGroupId"));
        teamPersonBean.setUserStatus(armyGroupInfo.optInt("userStatus"));
        teamPersonBean.setIsApply(armyGroupInfo.optInt("isApply"));
        teamPersonBean.setIsSign(armyGroupInfo.optInt("isSign"));
        teamPersonBean.setShowBadge(armyGroupInfo.optInt("showBadge"));
        teamPersonBean.setArmyManagerTotalNum(armyGroupInfo.optInt("armyManagerTotalNum"));
        teamPersonBean.setArmyMemberTotalNum(armyGroupInfo.optInt("armyMemberTotalNum"));
        // "teamperson" is always put when data exists, even if the member list was
        // empty.
        hashMap.put("teamperson", teamPersonBean);
    }
}

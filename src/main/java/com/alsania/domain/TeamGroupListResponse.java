/*
 * Turns a JSON array of groups into TeamGroupBean objects and stores them under "armyGroupList".
 * The array and several fields can each come from either of two key names, and the first name is
 * used whenever it is present and not null.
 */
package com.alsania.domain;

import com.alsania.show.bean.TeamGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamGroupListResponse extends DataMapResponse {

    public TeamGroupListResponse() {
        super(2, TeamGroupListResponse::readData);
    }

    private static void readData(JSONObject dataObject, HashMap<Object, Object> hashMap) throws JSONException {
        // isNull is true for an absent key or a JSON null, so "result" is preferred and
        // "armyGroupList" is used only when "result" is missing or null. For example,
        // {"armyGroupList":[…]} reads that array. If the chosen value is not an array, nothing is
        // put in the map.
        JSONArray array = dataObject.optJSONArray(dataObject.isNull("result") ? "armyGroupList" : "result");
        if (array != null && array.length() > 0) {
            List<TeamGroupBean> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                TeamGroupBean groupBean = new TeamGroupBean();
                // armyId wins over id, and with neither key present optInt gives 0.
                groupBean.setId(jsonObject.isNull("armyId") ? jsonObject.optInt("id") : jsonObject.optInt("armyId"));
                // If both armyLevel and level are absent, the setter is never called and the bean
                // keeps its own default.
                if (!jsonObject.isNull("armyLevel")) {
                    groupBean.setArmyLevel(jsonObject.optInt("armyLevel"));
                } else if (!jsonObject.isNull("level")) {
                    groupBean.setArmyLevel(jsonObject.optInt("level"));
                }
                groupBean.setArmyName(jsonObject.optString("armyName"));
                groupBean.setTotalMember(jsonObject.optInt("totalMember"));
                groupBean.setContainPerson(jsonObject.optInt("containPerson"));
                groupBean.setApplystatus(jsonObject.optInt("applystatus"));
                groupBean.setNickName(jsonObject.optString("nickName"));
                groupBean.setBadgeUrl(jsonObject.optString("badgeUrl"));
                if (!jsonObject.isNull("armyIconUrl")) {
                    groupBean.setArmyIconUrl(jsonObject.optString("armyIconUrl"));
                } else if (!jsonObject.isNull("armyIcon")) {
                    groupBean.setArmyIconUrl(jsonObject.optString("armyIcon"));
                }

                // showId is preferred, and showArmyGroupId is used only when showId is missing or
                // null.
                if (!jsonObject.isNull("showId")) {
                    groupBean.setShowId(jsonObject.optInt("showId"));
                } else if (!jsonObject.isNull("showArmyGroupId")) {
                    groupBean.setShowId(jsonObject.optInt("showArmyGroupId"));
                }

                list.add(groupBean);
            }
            // The list is stored under armyGroupList whichever key it was read from. An empty or
            // absent array adds no entry.
            hashMap.put("armyGroupList", list);
        }
    }
}

/*
 * Parses a team info response into a flat HashMap holding a connect flag and the status code and
 * message. On success it also holds up to four bean lists, two occupy counts and a team detail
 * bean. parseResponseToHashMap hands the inherited mResponse to the static parseTeamInfo, which
 * can also be called directly. A list key appears only when its JSON array is non-empty, so an
 * absent list key means an empty or missing array.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.TeamContributionBean;
import com.alsania.show.bean.TeamMassListBean;
import com.alsania.show.bean.TeamMemberListBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.show.bean.TeamProtectAnchorBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamInfoRequest extends ResponseParser {
    public TeamInfoRequest() {
        super(2);
    }
    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // The null check matters because parseTeamInfo calls equals on its argument and would
        // throw on null.
        if(mResponse != null){
            return parseTeamInfo(mResponse);
        }else{
            return null;
        }
    }
    /**
     * Gives connect 1 for the literal text "fail" and connect 0 otherwise; a JSONException is
     * printed and the map filled so far is returned, so it may hold the status but only some
     * lists.
     */
    public static HashMap<Object, Object> parseTeamInfo(String jsonStr){
        // A new map is made on each call; nothing is shared between parses.
        HashMap<Object, Object> map = new HashMap<>();
        if (jsonStr.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                // Text other than "fail" that is not valid JSON throws here and yields a map
                // holding only connect 0.
                JSONObject tabsJsonObject = new JSONObject(jsonStr);
                // getJSONObject throws JSONException when the status key is absent, which sends
                // control to the catch with only connect 0 in the map.
                JSONObject statusJsonObject = tabsJsonObject
                        .getJSONObject(STATUS_KEY);
                if (statusJsonObject == null)
                    return null;
                // statuscode is read as text and parsed, so "12" gives 12; non-numeric text raises
                // NumberFormatException, which this method does not catch.
                int code = Integer.parseInt(statusJsonObject
                        .getString("statuscode"));
                String message = statusJsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey,code);
                map.put(ApiPaths.messageKey,message);
                // For a nonzero code such as 3, the map ends with just connect, the code and the
                // message.
                if (code == 0) {
                    JSONObject dataObj = tabsJsonObject.optJSONObject(DATA_KEY);
                    JSONArray dataJsonArray;
                    // A missing or non-object data entry skips all parsing below and returns the
                    // status-only map.
                    if(dataObj != null){
                        // dataJsonArray is reused for each array in turn, and each block checks it
                        // again before iterating.
                        dataJsonArray = dataObj.optJSONArray("masslist");
                        // An empty masslist puts no key at all, the same as a missing one.
                        if (dataJsonArray != null && dataJsonArray.length() > 0) {
                            ArrayList<TeamMassListBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject massListJson = dataJsonArray.optJSONObject(i);
                                TeamMassListBean teamMassListBean = new TeamMassListBean();
                                teamMassListBean.setAvatar(massListJson.optString("avatar"));
                                teamMassListBean.setMassData(massListJson.optLong("massDate"));
                                teamMassListBean.setNickName(massListJson.optString("nickName"));
                                teamMassListBean.setRoomID(massListJson.optInt("roomId"));
                                arrayList.add(teamMassListBean);
                            }
                            map.put("masslist", arrayList);
                        }
                        dataJsonArray = dataObj.optJSONArray("contributionlist");
                        if (dataJsonArray != null && dataJsonArray.length() > 0){
                            ArrayList<TeamContributionBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                                TeamContributionBean teamContributionBean = new TeamContributionBean();
                                teamContributionBean.setUid(jsonObject.optInt("uid"));
                                teamContributionBean.setRank(jsonObject.optInt("rank"));
                                teamContributionBean.setToltalContribution(jsonObject.optInt("toltalContribution"));
                                teamContributionBean.setAvatar(jsonObject.optString("avatar"));
                                teamContributionBean.setNormalImage(jsonObject.optString("normalImage"));
                                teamContributionBean.setNickName(jsonObject.optString("nickName"));
                                arrayList.add(teamContributionBean);
                            }
                            map.put("contributionlist", arrayList);
                        }
                        dataJsonArray = dataObj.optJSONArray("memberList");
                        if (dataJsonArray != null && dataJsonArray.length() > 0){
                            ArrayList<TeamMemberListBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                // Each element becomes one bean in array order, so list positions
                                // follow the JSON order.
                                JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                                TeamMemberListBean teamMemberListBean = new TeamMemberListBean();
                                teamMemberListBean.setUid(jsonObject.optInt("uid"));
                                teamMemberListBean.setArmyRole(jsonObject.optInt("armyRole"));
                                teamMemberListBean.setGrade(jsonObject.optString("grade"));
                                teamMemberListBean.setAvatar(jsonObject.optString("avatar"));
                                teamMemberListBean.setNickName(jsonObject.optString("nickName"));
                                teamMemberListBean.setMemberLevel(jsonObject.optInt("memberLevel"));
                                teamMemberListBean.setNormalImage(jsonObject.optString("normalImage"));
                                // Member contribution totals are taken as strings, unlike the int
                                // totals in the contribution and occupy lists.
                                teamMemberListBean.setToltalContribution(jsonObject.optString("toltalContribution"));
                                arrayList.add(teamMemberListBean);
                            }
                            map.put("memberList", arrayList);
                        }
                        // The two occupy counts are put whenever data is present, with 0 when
                        // absent, so unlike the lists these keys are always there.
                        int lastWeekOccupyNum = dataObj.optInt("lastWeekOccupyNum",0);
                        map.put("lastWeekOccupyNum", lastWeekOccupyNum);
                        int nowOccupyNum = dataObj.optInt("nowOccupyNum",0);
                        map.put("nowOccupyNum", nowOccupyNum);
                        // The array is read from occupyRankList but stored under the key
                        // occupyList.
                        dataJsonArray = dataObj.optJSONArray("occupyRankList");
                        if (dataJsonArray != null && dataJsonArray.length() > 0){
                            ArrayList<TeamProtectAnchorBean> arrayList = new ArrayList<>();
                            for (int i = 0; i < dataJsonArray.length(); i++) {
                                JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                                TeamProtectAnchorBean teamProtectAnchorBean = new TeamProtectAnchorBean();
                                teamProtectAnchorBean.setRoomId(jsonObject.optInt("roomid"));
                                teamProtectAnchorBean.setNickName(jsonObject.optString("nickname"));
                                teamProtectAnchorBean.setLevelUrl(jsonObject.optString("levelUrl"));
                                // liveStatus falls back to 0 like the other optInt reads, so the
                                // explicit default does not change the result.
                                teamProtectAnchorBean.setLiveStatus(jsonObject.optInt("liveStatus",0));
                                teamProtectAnchorBean.setOccupyStatus(jsonObject.optInt("occupyStatus"));
                                // The conValue entry fills the contribution total of each ranked
                                // entry.
                                teamProtectAnchorBean.setToltalContribution(jsonObject.optInt("conValue"));
                                teamProtectAnchorBean.setAvatar(jsonObject.optString("avatar"));
                                teamProtectAnchorBean.setSn(jsonObject.optInt("sn"));
                                arrayList.add(teamProtectAnchorBean);
                            }
                            map.put("occupyList", arrayList);
                        }
                        // The bean is created before the armyGroupInfo check and is dropped when
                        // that object is missing.
                        TeamPersonBean teamPersonBean = new TeamPersonBean();
                        // When the data object lacks armyGroupInfo, the team details are left out
                        // of the map and the lists already filled are returned.
                        JSONObject jsonObject = dataObj.optJSONObject("armyGroupInfo");
                        if (jsonObject == null)
                            return map;
                        // Missing keys in armyGroupInfo give 0 for numbers and empty strings for
                        // text, so the bean is stored even when sparse.
                        teamPersonBean.setAnnouncement(jsonObject.optString("announcement"));
                        teamPersonBean.setLevel(jsonObject.optInt("level"));
                        teamPersonBean.setArmyIcon(jsonObject.optString("armyIcon"));
                        teamPersonBean.setBadge(jsonObject.optString("badge"));
                        teamPersonBean.setApplyNum(jsonObject.optInt("applyNum"));
                        teamPersonBean.setArmyRole(jsonObject.optInt("armyRole"));
                        teamPersonBean.setArmyName(jsonObject.optString("armyName"));
                        teamPersonBean.setCreateArmyUserName(jsonObject.optString("createArmyUserName"));
                        teamPersonBean.setShowArmyGroupId(jsonObject.optInt("showArmyGroupId"));
                        teamPersonBean.setContainPerson(jsonObject.optInt("containPerson"));
                        teamPersonBean.setTotalPerson(jsonObject.optInt("totalPerson"));
                        teamPersonBean.setTotalSignIn(jsonObject.optInt("totalSignIn"));
                        teamPersonBean.setArmyGroupId(jsonObject.optInt("armyGroupId"));
                        teamPersonBean.setUserStatus(jsonObject.optInt("userStatus"));
                        teamPersonBean.setIsSign(jsonObject.optInt("isSign"));
                        teamPersonBean.setIsApply(jsonObject.optInt("isApply"));
                        teamPersonBean.setShowBadge(jsonObject.optInt("showBadge"));
                        teamPersonBean.setArmyManagerTotalNum(jsonObject.optInt("armyManagerTotalNum"));
                        teamPersonBean.setArmyMemberTotalNum(jsonObject.optInt("armyMemberTotalNum"));
                        // teamperson is the last key written; its presence means every earlier
                        // step of the data section completed.
                        map.put("teamperson",teamPersonBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}

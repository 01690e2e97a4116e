/*
 * Holds one live room's display data and turns server JSON into these objects. json2Bean walks a
 * named array and builds one instance per element, choosing between snake_case and camelCase keys
 * from two flags; jsonToBean reads a single object using the camelCase and PK keys. Both parsers
 * fill the public fields directly and the private ones through setters. They attach the same
 * caller-supplied contextMap reference to every instance and build a fresh FramePic list when the
 * element carries a framePicList array. Fields a parser does not read keep Java defaults: 0, false
 * or null.
 */
package com.alsania.show.bean;

import com.alsania.image.ResourceConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowRoomInfo {
    public int roomid;
    public String media_url;
    public String title;
    public String greeting;
    public String poster;
    public int category;
    public int hot_value;
    public int live_status;
    public int dancer_status;
    public String max_num;
    public int max_operator;
    public String member_num;
    public String total_num;
    public String avatar;
    public String nickname;
    public int theme_id;
    /**
     * visittime and startDt hold the JSON value multiplied by 1000. A missing key gives 0.
     */
    public long visittime;
    public String level_url;
    public long startDt;
    public int winTimes;// 胜利次数
    public int pkGrade; // PK主播等级
    public int pkPower; //权力值
    public int pkType;
    public String pkGradeImage; // 等级对应的图片url
    public int videoPKWinTimes;// 视频PK胜利次数
    /**
     * highRecommend and recommend are ints copied straight from the JSON keys of the same names,
     * so a missing key gives 0.
     */
    private int highRecommend;
    public String cornerMarkId;//角标id

    /**
     * 关于视频播放
     * **/
    private boolean playVideo;//是否播放视频;
    private String familyAgentName;//家族代理
    private String familyName;//家族名
    private String interRoomid;//房间连接
    private int recommend;//是否推荐
    private String tag;

    /**
     * Both parsers give every room they build in one call the same map object, so a change made
     * through one room's getContextMap is seen by all of them.
     */
    private HashMap<String, String> contextMap;
    /**
     * Stays null when the JSON has no framePicList array. An empty array gives an empty list
     * instead.
     */
    private ArrayList<FramePic> framePicList;//头像挂件

    public ArrayList<FramePic> getFramePicList() {
        return framePicList;
    }

    public void setFramePicList(ArrayList<FramePic> framePicList) {
        this.framePicList = framePicList;
    }




    public HashMap<String, String> getContextMap() {
        return contextMap;
    }

    public void setContextMap(HashMap<String, String> contextMap) {
        this.contextMap = contextMap;
    }

    public String getFamilyAgentName() {
        return familyAgentName;
    }

    public void setFamilyAgentName(String familyAgentName) {
        this.familyAgentName = familyAgentName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }



    public String getInterRoomid() {
        return interRoomid;
    }

    public void setInterRoomid(String interRoomid) {
        this.interRoomid = interRoomid;
    }

    public boolean isPlayVideo() {
        return playVideo;
    }

    public void setPlayVideo(boolean playVideo) {
        this.playVideo = playVideo;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getHighRecommend() {
        return highRecommend;
    }

    public void setHighRecommend(int highRecommend) {
        this.highRecommend = highRecommend;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int is_mobile;// =1表示该用户使用手机直播

    /**
     * isList takes precedence over isPkList when picking keys. With isList true the status, member
     * count, dancer flag and level come from liveStatus, memberNum, isDancer and levelUrl. With
     * isList false and isPkList true they come from liveStatus, memberNum, isDancer and level.
     * With both false they come from live_status, member_num, is_dancer and level_url. A missing
     * or empty array yields an empty list, never null. jsonObject is dereferenced before any
     * check, so it must not be null.
     */
    public static ArrayList<ShowRoomInfo> json2Bean(JSONObject jsonObject,
                                                    String RoominfolistName, boolean isList, boolean isPkList, HashMap<String, String> contextMap) {

        ArrayList<ShowRoomInfo> roomInfoList = new ArrayList<ShowRoomInfo>();

        ShowRoomInfo roomInfo;

        // The theme id is read once from the outer object, not from each element, and is copied
        // into every room. PK lists use themeId and other lists use theme_id.
        int theme_id = isPkList ? jsonObject.optInt("themeId") : jsonObject
                .optInt("theme_id");

        JSONArray jarray = jsonObject.optJSONArray(RoominfolistName);
        if (null != jarray && jarray.length() > 0) {
            JSONObject infoJson = null;
            for (int index = 0; index < jarray.length(); ++index) {
                roomInfo = new ShowRoomInfo();
                infoJson = jarray.optJSONObject(index);

                //头像框
                JSONArray framePicArray = infoJson.optJSONArray("framePicList");
                // Each frame entry becomes a FramePic with its type and url; a missing type gives
                // 0.
                if (framePicArray != null) {
                    ArrayList<FramePic> framePicList = new ArrayList<>();
                    for (int i = 0; i < framePicArray.length(); i++) {
                        FramePic framePic = new FramePic();
                        JSONObject framePicJsonObject = framePicArray.optJSONObject(i);
                        framePic.setType(framePicJsonObject.optInt("type"));
                        framePic.setUrl(framePicJsonObject.optString("url"));
                        framePicList.add(framePic);
                    }
                    roomInfo.setFramePicList(framePicList);
                }
                roomInfo.theme_id = theme_id;
                roomInfo.roomid = infoJson.optInt("roomid");

                // PK lists store an empty string here. Other lists read media_url_android.
                roomInfo.media_url = isPkList ? ""
                        : infoJson.optString("media_url_android");

                roomInfo.title = infoJson.optString("title");
                roomInfo.category = infoJson.optInt("category");
                roomInfo.max_num = infoJson.optString("max_num");
                roomInfo.max_operator = infoJson.optInt("max_operator");
                roomInfo.poster = infoJson.optString("poster");

                roomInfo.hot_value = infoJson.optInt("hot_value");

                roomInfo.live_status = isList ? infoJson
                        .optInt("liveStatus") : infoJson
                        .optInt(isPkList ? "liveStatus" : "live_status");

                roomInfo.member_num = isList ? infoJson
                        .optString("memberNum") : infoJson
                        .optString(isPkList ? "memberNum" : "member_num");

                roomInfo.dancer_status = isList ? infoJson
                        .optInt("isDancer") : infoJson
                        .optInt(isPkList ? "isDancer" : "is_dancer");

                roomInfo.is_mobile = infoJson.optInt("is_mobile");
                roomInfo.total_num = infoJson.optString("total_num");
                roomInfo.avatar = infoJson.optString("avatar");
                roomInfo.nickname = infoJson.optString("nickname");
                roomInfo.greeting = infoJson.optString("greeting");

                // The three formats diverge most here. A list reads levelUrl, a PK list reads
                // level, and the default format reads level_url.
                roomInfo.level_url = isList ? infoJson
                        .optString("levelUrl") : infoJson
                        .optString(isPkList ? "level" : "level_url");

                // Multiplied as a long, so 1700 becomes 1700000; a missing key stays 0.
                roomInfo.visittime = infoJson.optLong("visittime") * 1000;

                roomInfo.cornerMarkId = infoJson.optString("cornerMarkId");
                // These fields are read only for PK lists. For other lists they keep their
                // defaults of 0 or null even if the JSON carries them.
                if (isPkList) {
                    roomInfo.startDt = infoJson.optLong("startDt") * 1000;
                    roomInfo.winTimes = infoJson.optInt("winTimes");
                    roomInfo.pkGrade = infoJson.optInt("pkGrade");
                    roomInfo.pkPower = infoJson.optInt("pkPower");
                    roomInfo.pkType = infoJson.optInt("pkType");
                    roomInfo.pkGradeImage = infoJson.optString("pkGradeImage");

                    roomInfo.videoPKWinTimes = infoJson.optInt("videoPKWinTimes");
                }
                roomInfo.setRecommend(infoJson.optInt("recommend"));
                roomInfo.setHighRecommend(infoJson.optInt("highRecommend"));
                roomInfo.setTag(infoJson.optString("tag"));

                roomInfo.setFamilyAgentName(infoJson.optString("familyAgentName"));
                roomInfo.setFamilyName(infoJson.optString("familyName"));
                roomInfo.setInterRoomid(infoJson.optString("interRoomid"));
                roomInfo.setContextMap(contextMap);
                roomInfoList.add(roomInfo);
            }
        }
        return roomInfoList;
    }

    /**
     * A null object gives a bean with every field at its default rather than null. Unlike
     * json2Bean, this always uses the camelCase and PK keys and leaves media_url, title, poster,
     * category, greeting and similar display fields unset.
     */
    public static ShowRoomInfo jsonToBean(JSONObject jsonObjectInfo, HashMap<String, String> contextMap) {
        ShowRoomInfo roomInfo = new ShowRoomInfo();
        if (jsonObjectInfo != null){

            roomInfo.roomid = jsonObjectInfo.optInt("roomid");
            roomInfo.level_url = jsonObjectInfo.optString("level");
            // A numeric level such as "12" is treated as a grade and replaced by the string
            // ResourceConstants.getShallUserGradeIcon returns for 12. Other values are kept
            // unchanged.
            if (NumberUtils.isNumber(roomInfo.level_url)) {
                //正确则转化为整型
                roomInfo.level_url = ResourceConstants.getShallUserGradeIcon(Integer.parseInt(roomInfo.level_url));
            }
            //头像框
            JSONArray framePicArray = jsonObjectInfo.optJSONArray("framePicList");
            if (framePicArray != null) {
                ArrayList<FramePic> framePicList = new ArrayList<>();
                for (int i = 0; i < framePicArray.length(); i++) {
                    FramePic framePic = new FramePic();
                    JSONObject framePicJsonObject = framePicArray.optJSONObject(i);
                    framePic.setType(framePicJsonObject.optInt("type"));
                    framePic.setUrl(framePicJsonObject.optString("url"));
                    framePicList.add(framePic);
                }
                roomInfo.setFramePicList(framePicList);
            }
            roomInfo.live_status = jsonObjectInfo.optInt("liveStatus");
            roomInfo.member_num = jsonObjectInfo.optString("memberNum");
            roomInfo.cornerMarkId = jsonObjectInfo.optString("cornerMarkId");
            // Scaled by 1000 as in json2Bean, so both parsers store startDt in the same unit.
            roomInfo.startDt = jsonObjectInfo.optLong("startDt") * 1000;
            roomInfo.theme_id = jsonObjectInfo.optInt("themeId");
            roomInfo.winTimes = jsonObjectInfo.optInt("winTimes");
            roomInfo.avatar = jsonObjectInfo.optString("avatar");
            roomInfo.nickname = jsonObjectInfo.optString("nickname");
            roomInfo.pkGrade = jsonObjectInfo.optInt("pkGrade");
            roomInfo.pkPower = jsonObjectInfo.optInt("pkPower");
            roomInfo.pkType = jsonObjectInfo.optInt("pkType");
            roomInfo.pkGradeImage = jsonObjectInfo.optString("pkGradeImage");
            roomInfo.videoPKWinTimes = jsonObjectInfo.optInt("videoPKWinTimes");

            roomInfo.setRecommend(jsonObjectInfo.optInt("recommend"));
            roomInfo.setHighRecommend(jsonObjectInfo.optInt("highRecommend"));
            roomInfo.setTag(jsonObjectInfo.optString("tag"));

            roomInfo.setFamilyAgentName(jsonObjectInfo.optString("familyAgentName"));
            roomInfo.setFamilyName(jsonObjectInfo.optString("familyName"));
            roomInfo.setInterRoomid(jsonObjectInfo.optString("interRoomid"));
            roomInfo.setContextMap(contextMap);
        }

        return roomInfo;
    }
}

/*
 * One class serves three kinds of home-page items: recommended anchors, followed anchors and
 * carousel banners. Each kind has a static parser that turns a JSONArray into a list. Each parser
 * sets only the fields it reads, and the rest keep their defaults of 0 or null. So a banner has no
 * roomid, and an anchor has no image. Three of the parsers also attach the caller's contextMap to
 * every item by reference. setBoxList only copies an array's elements as strings.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页推荐
 */
public class RecommendAnchorInfo {
    // 推荐主播所需属性
    private int roomid;
    private String avatar;
    private String nickname;
    private int live_status; // 主播状态 0:离线 1:在线 2:直播 3:申请终止中
    private String showid;
    private String uid;
    private String verified;
    private String location;
    private String gender;
    private String greeting;
    private int grade;
    private String level_url;
    private int member_num;
    private String show_duration;
    private String big_avatar; // 大头像
    private int replay_id; // 回放ID
    private String verified_reason;
    private int visit_count;// 观看人数
    /**
     * Read as a long by jsonToBean; 0 when the key is missing.
     */
    private long end_dt;// 结束时间

    // 关注主播专有
    private long startDt;
    // 轮播条幅所需属性
    private int id; // 轮播条幅id
    private String image; // 轮播条幅背景大图
    private String action; // 点击后执行的操作-JSON数组
    private int displayOrder; // 用于轮播条幅显示先后顺序
    private String newImage; // 轮播小图
    private String actName; // 条幅内容
    private String backImage; // 条幅小图
    /**
     * Held as a primitive long, while getStartDate and getEndDate hand it back boxed as Long.
     */
    private long startDate;
    private long endDate;
    private int status; // 状态 0:停用 1:启用
    private String backColor; // 条幅底部背景色
    private String ipad_image; // ipad大图
    private int redirect_type; // 跳转类型 0跳自带浏览器 1跳应用内浏览器
    private int app_type;

    /**
     * Shared reference: each parser gives every item from one call the same map instance.
     */
    private HashMap<String, String> contextMap;


    /**
     * Returns an empty list for a null array. Otherwise it builds one item per element with the
     * full anchor profile (showid, uid, grade, location, replay and visit data). It is the only
     * parser that fills those profile fields, and it does not set contextMap.
     */
    public static ArrayList<RecommendAnchorInfo> jsonToBean(JSONArray optJsonArray) {
        ArrayList<RecommendAnchorInfo> list = new ArrayList<>();
        if (optJsonArray != null) {
            for (int i = 0; i < optJsonArray.length(); i++) {
                // The try sits inside the loop, so an element that throws is printed and skipped
                // while the remaining elements are still parsed. One bad entry in five gives a
                // list of four.
                try {
                    RecommendAnchorInfo recommendAnchorInfo = new RecommendAnchorInfo();
                    JSONObject object = optJsonArray.optJSONObject(i);
                    recommendAnchorInfo.setRoomid(object.optInt("roomid"));
                    recommendAnchorInfo.setAvatar(object.optString("avatar"));
                    // The JSON key is camel case ("liveStatus") while the field is live_status; a
                    // key renamed on either side silently leaves 0.
                    recommendAnchorInfo.setLive_status(object.optInt("liveStatus"));
                    recommendAnchorInfo.setNickname(object.optString("nickname"));
                    recommendAnchorInfo.setShowid(object.optString("showid"));
                    recommendAnchorInfo.setVerified(object.optString("verified"));
                    recommendAnchorInfo.setLocation(object.optString("location"));
                    recommendAnchorInfo.setUid(object.optString("uid"));
                    recommendAnchorInfo.setGender(object.optString("gender"));
                    recommendAnchorInfo.setGreeting(object.optString("greeting"));
                    recommendAnchorInfo.setGrade(object.optInt("grade"));
                    recommendAnchorInfo.setLevel_url(object.optString("level_url"));
                    recommendAnchorInfo.setMember_num(object.optInt("member_num"));
                    recommendAnchorInfo.setShow_duration(object.optString("show_duration"));
                    recommendAnchorInfo.setBig_avatar(object.optString("big_avatar"));
                    recommendAnchorInfo.setReplay_id(object.optInt("replay_id"));
                    recommendAnchorInfo.setVerified_reason(object.optString("verified_reason"));
                    recommendAnchorInfo.setVisit_count(object.optInt("visit_count"));
                    // optLong gives 0 when the key is missing, so 0 here means no end time was
                    // sent.
                    recommendAnchorInfo.setEnd_dt(object.optLong("end_dt"));
                    list.add(recommendAnchorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Builds followed-anchor items: the same four basics as the recommended parser plus startDt.
     * Each item also gets the caller's contextMap. A null array gives an empty list.
     */
    public static ArrayList<RecommendAnchorInfo> jsonToFollowAnchorBean(JSONArray array, HashMap<String, String> contextMap) {
        ArrayList<RecommendAnchorInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    RecommendAnchorInfo recommendAnchorInfo = new RecommendAnchorInfo();
                    JSONObject object = array.optJSONObject(i);
                    recommendAnchorInfo.setRoomid(object.optInt("roomid"));
                    recommendAnchorInfo.setAvatar(object.optString("avatar"));
                    recommendAnchorInfo.setLive_status(object.optInt("liveStatus"));
                    recommendAnchorInfo.setNickname(object.optString("nickname"));
                    recommendAnchorInfo.setStartDt(object.optLong("startDt"));
                    // The map is stored, not copied, so a later change to contextMap shows through
                    // every item from this call.
                    recommendAnchorInfo.setContextMap(contextMap);
                    list.add(recommendAnchorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Builds carousel banner items. Only the banner fields and contextMap are set; the anchor
     * fields stay 0 or null. A null array gives an empty list.
     */
    public static ArrayList<RecommendAnchorInfo> jsonToPosterBean(JSONArray array, HashMap<String, String> contextMap) {
        ArrayList<RecommendAnchorInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    RecommendAnchorInfo recommendAnchorInfo = new RecommendAnchorInfo();
                    JSONObject object = array.optJSONObject(i);
                    recommendAnchorInfo.setId(object.optInt("id"));
                    recommendAnchorInfo.setImage(object.optString("image"));
                    // Kept as raw text. It is not parsed here, even though the field holds a JSON
                    // array, so whoever handles a tap must parse it.
                    recommendAnchorInfo.setAction(object.optString("action"));
                    // Taken as sent. The list keeps array order and is not sorted by displayOrder
                    // here.
                    recommendAnchorInfo.setDisplayOrder(object.optInt("displayOrder"));
                    recommendAnchorInfo.setNewImage(object.optString("newImage"));
                    recommendAnchorInfo.setActName(object.optString("actName"));
                    recommendAnchorInfo.setBackImage(object.optString("backImage"));
                    recommendAnchorInfo.setStartDate(object.optLong("startDate"));
                    recommendAnchorInfo.setEndDate(object.optLong("endDate"));
                    recommendAnchorInfo.setStatus(object.optInt("status"));
                    recommendAnchorInfo.setBackColor(object.optString("backColor"));
                    recommendAnchorInfo.setIpad_image(object.optString("ipad_image"));
                    recommendAnchorInfo.setApp_type(object.optInt("app_type"));
                    recommendAnchorInfo.setRedirect_type(object.optInt("redirect_type"));
                    recommendAnchorInfo.setContextMap(contextMap);
                    list.add(recommendAnchorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Lightest anchor parser: only roomid, avatar, live status and nickname, plus contextMap.
     * Unlike jsonToBean, it reads no profile fields.
     */
    public static ArrayList<RecommendAnchorInfo> jsonToRecommendAnchorBean(JSONArray array, HashMap<String, String> contextMap) {
        ArrayList<RecommendAnchorInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    RecommendAnchorInfo recommendAnchorInfo = new RecommendAnchorInfo();
                    JSONObject object = array.optJSONObject(i);
                    recommendAnchorInfo.setRoomid(object.optInt("roomid"));
                    recommendAnchorInfo.setAvatar(object.optString("avatar"));
                    recommendAnchorInfo.setLive_status(object.optInt("liveStatus"));
                    recommendAnchorInfo.setNickname(object.optString("nickname"));
                    recommendAnchorInfo.setContextMap(contextMap);
                    list.add(recommendAnchorInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Copies each element's string form into a new list, in array order. A null or empty array
     * gives an empty list. The contextMap argument is not read.
     */
    public static ArrayList<String> setBoxList(JSONArray array, HashMap<String, String> contextMap) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }


    public String getActName() {
        return actName;
    }

    public String getAction() {
        return action;
    }

    public int getApp_type() {
        return app_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getBackImage() {
        return backImage;
    }

    public String getBig_avatar() {
        return big_avatar;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public HashMap<String, String> getContextMap() {
        return contextMap;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Boxes the primitive field, so the result is never null; an unset banner gives 0.
     */
    public Long getEndDate() {
        return endDate;
    }

    public long getEnd_dt() {
        return end_dt;
    }

    public String getGender() {
        return gender;
    }

    public int getGrade() {
        return grade;
    }

    public String getGreeting() {
        return greeting;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIpad_image() {
        return ipad_image;
    }

    public String getLevel_url() {
        return level_url;
    }

    /**
     * Raw status code as parsed. The 0 to 3 meanings are those noted on the field, and nothing
     * maps them here.
     */
    public int getLive_status() {
        return live_status;
    }

    public String getLocation() {
        return location;
    }

    public int getMember_num() {
        return member_num;
    }

    public String getNewImage() {
        return newImage;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRedirect_type() {
        return redirect_type;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public int getRoomid() {
        return roomid;
    }

    public String getShow_duration() {
        return show_duration;
    }

    public String getShowid() {
        return showid;
    }

    /**
     * Boxed like getEndDate; never null, and 0 when the banner had no "startDate".
     */
    public Long getStartDate() {
        return startDate;
    }

    /**
     * Non-zero only for items from jsonToFollowAnchorBean.
     */
    public long getStartDt() {
        return startDt;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getVerified() {
        return verified;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setBackImage(String backImage) {
        this.backImage = backImage;
    }

    public void setBig_avatar(String big_avatar) {
        this.big_avatar = big_avatar;
    }

    /**
     * Keeps the reference as given, so items sharing a map also share later changes to it.
     */
    public void setContextMap(HashMap<String, String> contextMap) {
        this.contextMap = contextMap;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Takes a primitive long, while the getter returns Long.
     */
    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setEnd_dt(long end_dt) {
        this.end_dt = end_dt;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIpad_image(String ipad_image) {
        this.ipad_image = ipad_image;
    }

    public void setLevel_url(String level_url) {
        this.level_url = level_url;
    }

    /**
     * Accepts any int. Nothing checks it against the 0 to 3 states listed on the field.
     */
    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public void setNewImage(String newImage) {
        this.newImage = newImage;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Stored as given. Values other than the 0 and 1 noted on the field are not rejected.
     */
    public void setRedirect_type(int redirect_type) {
        this.redirect_type = redirect_type;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setShow_duration(String show_duration) {
        this.show_duration = show_duration;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStartDt(long startDt) {
        this.startDt = startDt;
    }

    /**
     * Accepts any int, not only the 0 and 1 noted on the field.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }

    public void setVisit_count(int visit_count) {
        this.visit_count = visit_count;
    }
}

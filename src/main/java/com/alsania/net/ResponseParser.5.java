package com.alsania.net;

import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.show.bean.ArmyCreateBean;
import com.alsania.show.bean.ArmyHomeInfoBean;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.show.bean.MassHintListBean;
import com.alsania.show.bean.RoomAudienceBean;
import com.alsania.show.bean.ShowMember;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.StageMessageBean;
import com.alsania.context.ContextStack;
import com.alsania.image.ResourceConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server replies into loosely typed maps. Each parser takes the raw reply text, which must
 * be non-null because every method starts with str.equals. The literal "fail" is the
 * transport-failure sentinel: it yields a map with "connect" set to 1 and nothing else. Any other
 * text sets "connect" to 0 and is parsed as a JSON object with a "status" object and an optional
 * "data" object.
 */
public class ResponseParser {
    public static String statusKey = "status";
    public static String dataKey = "data";

    /**
     * Builds the audience list. "count" is taken from the server and not from the list size, so
     * the two can differ. "roommembers" is only present when the array has at least one entry, so
     * callers must handle a missing key.
     */
    public static HashMap<Object, Object> parseRoomAudienceList(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    // statuscode arrives as a string and is parsed to int. A non-numeric value
                    // throws NumberFormatException, which the JSONException handler below does not
                    // catch.
                    int code = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (null != data) {
                            int count = data.optInt("count");
                            map.put("count", count);
                            // The cast assumes that "roommembers", when present, is a JSON array.
                            // A value of any other type throws ClassCastException here.
                            JSONArray roommembersJsonArr = (JSONArray) data.opt("roommembers");
                            if (roommembersJsonArr != null && roommembersJsonArr.length() > 0) {
                                final int size = roommembersJsonArr.length();
                                List<RoomAudienceBean> members = new ArrayList<>();
                                RoomAudienceBean member;
                                JSONObject jsonobject;
                                for (int i = 0; i < size; i++) {
                                    jsonobject = roommembersJsonArr.getJSONObject(i);
                                    // Null entries are skipped, so the list can be shorter than
                                    // the array.
                                    if (jsonobject != null) {
                                        member = new RoomAudienceBean();
                                        member.setUid(jsonobject.optInt("uid"));
                                        member.setAvatar(jsonobject.optString("avatar"));
                                        member.setCreditLevel(jsonobject.optInt("creditLevel"));
                                        member.setShowValue(jsonobject.optString("userShowValue"));
                                        members.add(member);
                                    }
                                }
                                map.put("roommembers", members);
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Unlike the other parsers, "history_msgs" is put whenever the code is 0, even when data or
     * its "message" array is absent. In that case it is an empty list.
     */
    public static HashMap<Object, Object> parseHistoryMessages(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        List<StageMessageBean> msgs = new ArrayList<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        JSONArray arr;
                        JSONObject obj;
                        if (data != null) {
                            if (data.has("message")) {
                                arr = data.getJSONArray("message");
                                if (arr != null) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        // optJSONObject returns null for a non-object entry, and
                                        // that null is handed to StageMessageBean.jsonToBean as
                                        // is.
                                        obj = arr.optJSONObject(i);
                                        msgs.add(StageMessageBean.jsonToBean(obj));
                                    }
                                }
                            }
                        }
                        map.put("history_msgs", msgs);
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Member statistics. The counts stay as strings exactly as optString returns them, so an
     * absent field becomes "" and not 0.
     */
    public static HashMap<Object, Object> parseRoomMemberStats(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            // When "hasNext" is absent, optInt gives 0.
                            int hasNext = data.optInt("hasNext");
                            map.put("hasNext", hasNext);
                            String admin_num = data.optString("admin_num");
                            map.put("admin_num", admin_num);
                            String noble_num = data.optString("noble_num");
                            map.put("noble_num", noble_num);
                            String wand_num = data.optString("wand_num");
                            map.put("wand_num", wand_num);
                            String visitor_avatar = data.optString("visitor_avatar");
                            map.put("visitor_avatar", visitor_avatar);
                            String guest = data.optString("guest");
                            map.put("guest", guest);
                            String vnum_plus_guest = data.optString("vnum_plus_guest");
                            map.put("vnum_plus_guest", vnum_plus_guest);
                            ShowMember member;
                            // "anchor" and "user" are only put when their arrays are non-empty.
                            // Both lists reuse the same ShowMember variable, but every element is
                            // a fresh result of json2Bean.
                            JSONArray anchorArr = data.optJSONArray("anchor");
                            if (anchorArr != null) {
                                final int size = anchorArr.length();
                                if (size > 0) {
                                    List<ShowMember> antherStat = new ArrayList<>();
                                    JSONObject anchor;
                                    for (int i = 0; i < size; i++) {
                                        anchor = anchorArr.getJSONObject(i);
                                        member = ShowMember.json2Bean(anchor);
                                        antherStat.add(member);
                                    }
                                    map.put("anchor", antherStat);
                                }
                            }
                            JSONArray memberArr = data.optJSONArray("user");
                            if (memberArr != null) {
                                final int size = memberArr.length();
                                if (size > 0) {
                                    List<ShowMember> userStat = new ArrayList<>();
                                    JSONObject userObj;

                                    for (int i = 0; i < size; i++) {
                                        userObj = memberArr.getJSONObject(i);
                                        member = ShowMember.json2Bean(userObj);
                                        userStat.add(member);
                                    }
                                    map.put("user", userStat);
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The props are keyed by their "tag" field. LinkedHashMap keeps the server's order for
     * iteration. When two entries share a tag, the later prop replaces the earlier value but keeps
     * the earlier position.
     */
    public static HashMap<Object, Object> parsePropList(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray propArr = data.optJSONArray("prop_list");
                            if (propArr != null) {
                                final int size = propArr.length();
                                if (size > 0) {
                                    Map<String, ShowProp> propList = new LinkedHashMap<>();
                                    JSONObject propObj;
                                    ShowProp prop;
                                    for (int i = 0; i < propArr.length(); i++) {
                                        propObj = propArr.optJSONObject(i);
                                        prop = ShowProp.json2Bean(propObj);
                                        // Entries without a "tag" are stored under "".
                                        propList.put(propObj.optString("tag"), prop);
                                    }
                                    map.put("prop_list", propList);
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 获取红包资源配置
     */
    public static HashMap<Object, Object> parseRedPacketConfig(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        // data comes from optJSONObject and is dereferenced without a check, so a
                        // success reply with no "data" object throws NullPointerException here.
                        JSONArray dataArray = data.optJSONArray("packetgamesConf");
                        JSONObject redPacketObject;
                        if (dataArray != null && dataArray.length() > 0) {
                            redPacketObject = dataArray.optJSONObject(0);
                            String redPacketMount = redPacketObject.optString("red_packet_mount_list");
                            int redPacketResendtime = redPacketObject.optInt("red_packet_send_display_time");
                            map.put("redPacket", redPacketMount);
                            map.put("redPacketSendTime", redPacketResendtime);
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 红包推送接口
     */
    public static HashMap<Object, Object> parseGamePushMessage(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.getJSONObject(dataKey);
                        JSONObject pushDataMessageJson = data.getJSONObject("pushDataMessage");
                        // When "gameId" is absent, optInt gives 0, and that 0 is still put into
                        // the map.
                        int gameId = pushDataMessageJson.optInt("gameId");
                        map.put("gameId", gameId);
                        if (pushDataMessageJson.optString("gameId") != null || !"".equals(pushDataMessageJson.optString("gameId"))) {
                            String avatar = pushDataMessageJson.optString("avatar");
                            map.put("avatar", avatar);
                            String name = pushDataMessageJson.optString("nickname");
                            map.put("nickname", name);
                            int subType = pushDataMessageJson.optInt("subtype");
                            map.put("subtype", subType);
                            // "dataJson" is an embedded JSON string. Single quotes are turned into
                            // double quotes so that JSONObject accepts it. For example,
                            // {'remainder':3} becomes {"remainder":3}, giving remainder 3. A quote
                            // character inside a value is replaced too.
                            String dateJsonStr = pushDataMessageJson.optString("dataJson").replace("'", "\"");
                            JSONObject dateJson = new JSONObject(dateJsonStr);
                            int count = dateJson.optInt("remainder");
                            int red_packet_display_time = dateJson.optInt("red_packet_display_time");
                            int red_packet_list_display_time = dateJson.optInt("red_packet_list_display_time");
                            map.put("remainder", count);
                            map.put("red_packet_display_time", red_packet_display_time);
                            map.put("red_packet_list_display_time", red_packet_list_display_time);
                            String password = dateJson.optString("password");
                            map.put("password", password);
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                map.put(NetConstants.statusCodeKey, -1);
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 房间列表
     */
    public static HashMap<Object, Object> parseRoomList(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        HashMap<String, String> contextMap = ContextStack.parseContext(response);
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            // "rooms" is put even when "entities" is empty, giving an empty list,
                            // but it is absent when "entities" is missing.
                            JSONArray roomsArr = data.optJSONArray("entities");
                            if (roomsArr != null) {
                                List<ShowRoomInfo> rooms = new ArrayList<>();
                                JSONObject roomObj;
                                for (int i = 0; i < roomsArr.length(); i++) {
                                    roomObj = roomsArr.getJSONObject(i);
                                    rooms.add(ShowRoomInfo.jsonToBean(roomObj, contextMap));
                                }
                                map.put("rooms", rooms);
                            }
                        }
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 获取房间信息列表
     */
    public static HashMap<Object, Object> parseRoomInfoList(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.optJSONObject(statusKey);
                if (status != null) {
                    int code = status.optInt("statuscode", -1);
                    String message = status.optString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray roomsArr = data.optJSONArray("entities");
                            if (roomsArr != null) {
                                List<ShowRoomInfo> rooms = new ArrayList<>();
                                JSONObject roomObj;
                                for (int i = 0; i < roomsArr.length(); i++) {
                                    // Non-object entries are skipped.
                                    roomObj = roomsArr.optJSONObject(i);
                                    if (roomObj != null) {
                                        ShowRoomInfo info = new ShowRoomInfo();
                                        info.avatar = roomObj.optString("avatar");
                                        info.nickname = roomObj.optString("nickname");
                                        info.roomid = roomObj.optInt("roomid");
                                        // The numeric "level" is turned into an icon URL here, so
                                        // the bean holds the URL and not the level.
                                        info.level_url = ResourceConstants.getShallUserGradeIcon(roomObj.optInt("level"));
                                        info.live_status = roomObj.optInt("liveStatus");
                                        // member_num is a string field. When "memberNum" is absent
                                        // it becomes "0".
                                        info.member_num = "" + roomObj.optInt("memberNum");
                                        info.greeting = roomObj.optString("greeting");
                                        rooms.add(info);
                                    }
                                }
                                map.put("rooms", rooms);
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 家族宣言页
     */
    public static HashMap<Object, Object> parseArmyHome(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            ArmyHomeInfoBean homeinfo = new ArmyHomeInfoBean();
                            // The bean is replaced by the jsonToBean result.
                            homeinfo = ArmyHomeInfoBean.jsonToBean(data);

                            List<ArmyListBean> armylist = new ArrayList<ArmyListBean>();
                            armylist.addAll(ArmyListBean.jsonToBean(data));
                            map.put("armylist", armylist);
                            map.put("armyhomeinfo", homeinfo);

                            if (data.optJSONObject("custArmyGuardAnchor") != null) {
                                map.put("lastweekarmy", data.optJSONObject("custArmyGuardAnchor"));
                            }


                            JSONArray massHintArr = data.optJSONArray("massHintList");
                            JSONObject massHintObj;
                            MassHintListBean mass;
                            // "massHint" is only put when the array has at least one element. A
                            // non-object element throws JSONException, which drops the whole list.
                            if (massHintArr != null && massHintArr.length() >= 1) {
                                List<MassHintListBean> massHint = new ArrayList<>();
                                for (int i = 0; i < massHintArr.length(); i++) {
                                    massHintObj = massHintArr.getJSONObject(i);
                                    mass = new MassHintListBean();
                                    mass.setText(massHintObj.optString("text"));
                                    mass.setColor(massHintObj.optString("color"));
                                    mass.setId(massHintObj.optInt("id"));
                                    massHint.add(mass);
                                }
                                map.put("massHint", massHint);
                            }

                        }
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 功能 : 创建家族
     */
    public static HashMap<Object, Object> parseArmyCreate(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            new ArmyCreateBean();

                            if (ArmyCreateBean.jsonToBean(data) != null) {
                                map.put("armycreate", ArmyCreateBean.jsonToBean(data));
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 功能: 仅解析状态
     */
    public static HashMap<Object, Object> parseStatusOnly2(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        response.optJSONObject(dataKey);
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * 功能 : 创建家族（取Json)
     */
    public static HashMap<Object, Object> parseArmyCreateInfo(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            new ArmyCreateBean();

                            if (ArmyCreateBean.jsonToBean(data) != null) {
                                map.put("armycreate", ArmyCreateBean.jsonToBean(data));
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 功能 : 家族审核
     */
    public static HashMap<Object, Object> parseArmyApproveAdd(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            new ArrayList<>();
                            if (ArmyApproveAddBean.jsonToBean(data) != null) {
                                map.put("armyapproveadd", ArmyApproveAddBean.jsonToBean(data));
                            }
                        }
                    }
                } else {
                    return null;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 功能: 家族成员贡献
     */
    public static HashMap<Object, Object> parseArmyContribution(String str) {
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.getJSONObject(statusKey);
                if (status != null) {
                    int code = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(NetConstants.statusCodeKey, code);
                    map.put(NetConstants.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        List<ArmyContributionBean> armyContribution = new ArrayList<ArmyContributionBean>();
                        armyContribution.addAll(ArmyContributionBean.jsonToContributionBean(data));
                        map.put("armyContribution", armyContribution);
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

}

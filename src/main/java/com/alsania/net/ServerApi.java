/*
 * Client for the app's HTTP services. Each request method turns its arguments into a request,
 * sends it through NetClient, hands the reply text to a parser (usually ResponseParser) and
 * normally passes the parsed map through handleResponse before returning it. Most POST calls first
 * fill a "data" JSON object with appendCommonParams (location, session id, channel and device
 * identity), add their own keys, and then post the wrapped body. Four URL builders pick the
 * target. buildHostUrl joins the current API base with skeyver. buildUrl, buildUrlWithParams and
 * buildSignedUrl start from the host URL and add the access token, version, encrypted channel and
 * tag to the query. The login methods reset the API base first, and loginAndSaveSession or
 * handleLogin then set currentUser and persist the session and key config. handleResponse clears
 * currentUser and broadcasts a session-expired intent when a reply's status code reports a broken
 * session.
 */
package com.alsania.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.alsania.domain.RedPacketGameParser;
import com.alsania.domain.StorePropsResponse;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.ChangeRecord;
import com.alsania.show.bean.GiftBean;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.alsania.utils.AppConfig;
import com.alsania.utils.HashUtils;
import com.alsania.utils.NetworkUtils;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.DebugLog;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.crypto.DesCrypto;
import com.privetro.LDNetDiagnoService.IpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance as one shared object, so currentUser is the same field for every
 * caller that logs in, polls or handles a session error.
 */
public class ServerApi {

    /**
     * Filled on the first getInstance call; the private constructor keeps other classes from
     * creating a second instance.
     */
    private static ServerApi instance;

    /**
     * Logged-in user as this class last saw it. loginAndSaveSession and handleLogin set it on a
     * status-0 reply, handleResponse sets it to null on sessionInvalidCode, getNotifications
     * reloads it from PrefsHelper when null, and loginWithWeibo writes platform open ids into it.
     * The field is public, so other classes can read or replace it directly.
     */
    public UserInfo currentUser;

    private ServerApi() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Puts one profile value into jobj and records its key in fields, which updateProfile later
     * joins into the comma list sent as "field". A non-null v1 wins. Otherwise v2 is used only
     * when it is above zero, so gender 0 or height 0 adds nothing and leaves the key out of the
     * list. If put throws JSONException, the error is printed and the key is not recorded, which
     * keeps the list in step with the keys actually present.
     */
    private void addParam(JSONObject jobj, List<String> fields, String v1, int v2,
                          String key) {
        try {
            if (v1 != null) {
                jobj.put(key, v1);
            } else if (v2 > 0) {
                jobj.put(key, v2);
            } else {
                // Neither value is usable, so return before fields.add; the server's field list
                // then names only keys that were really put.
                return;
            }
            fields.add(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only by getNotifications. When the parsed status code equals ApiPaths.lastStatus, it
     * sends the notificationNumAction broadcast through the given context. A null result sends
     * nothing. A map that lacks the status key throws NullPointerException while the Integer is
     * unboxed, so the parser must always supply one.
     */
    private void broadcastSessionStatus(HashMap<Object, Object> result,
                                        Context context) {
        if (result != null) {
            int code = (Integer) result.get(ApiPaths.statusCodeKey);
            if (ApiPaths.lastStatus == code) {
                Intent intent = new Intent();
                intent.setAction(AppConfig.notificationNumAction);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Builds a URL on ServerConfig's host URL, not on the current API base that buildHostUrl uses,
     * and tags it with session and client data. For page "coreservice/dance/list" with skey
     * version 3, the result is
     * host/coreservice/dance/list?skeyver=3&is_android=1&accessToken=<session id>, followed by
     * ver, c, subver and tag. A null page leaves just the host and "/" before the query.
     */
    public String buildUrl(String page) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerConfig.getHostUrl());
        sb.append("/");
        if (page != null) {
            sb.append(page);
        }
        // skeyver comes from the stored key config, the same value appendCommonParams puts in
        // request bodies. The PrefsHelper login user read below must exist, because getSessionId
        // is called on it directly.
        int skeVer = PrefsHelper.loadSKeyConfig(
                ShowSelfApp.getInstance().getApplicationContext())
                .getVersionCode();
        String accessToken = PrefsHelper.loadLoginUser(
                ShowSelfApp.getInstance().getApplicationContext()).getSessionId();
        // The first joiner depends on whether page already has a query. searchRecommend passes
        // "...?version=x" and gets "&skeyver=...", while a bare path gets "?skeyver=...".
        // StringBuffer.append returns the same buffer, so url is a snapshot string and sb keeps
        // growing with the later appends.
        String url = sb.toString().contains("?")
                ? sb.append("&skeyver=" + skeVer + "&is_android=1&accessToken="
                + accessToken)
                .toString()
                : sb.append("?skeyver=" + skeVer + "&is_android=1&accessToken="
                + accessToken).toString();
        String currentVersion = DeviceInfo.getInstance().getVersionName();
        // Stays empty if encryption throws, so c= is then sent with no value instead of the
        // request failing.
        String channel = "";
        try {
            // The channel id from ApiPaths.getChannel is DES-encrypted with Utils.getEncryptKey
            // before it goes into the query as c.
            channel = DesCrypto.encrypt(ApiPaths.getChannel(ShowSelfApp
                    .getInstance().getApplicationContext()), Utils.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // By this point the query has already begun with skeyver, so the version, channel and tag
        // pairs are joined with '&'. Both ver and subver carry the same version name.
        sb = url.contains("?")
                ? sb.append("&ver=" + currentVersion + "&c=" + channel + "&subver=" + currentVersion + "&tag=android_sa_appver")
                : sb.append("&ver=" + currentVersion + "&c=" + channel + "&subver=" + currentVersion + "&tag=android_sa_appver");
        DebugLog.logInfo("hostaddress：", sb.toString());
        return sb.toString();
    }

    /**
     * Same shape as buildUrl, with each params entry appended as &key=value right after the access
     * token and before ver. Keys and values are joined by plain string concatenation without URL
     * encoding, and HashMap order decides their sequence. For example, {startindex=0,
     * recordnum=20} adds &startindex=0&recordnum=20 in whatever order the map yields. params must
     * not be null, because its entrySet is read directly.
     */
    public String buildUrlWithParams(String page, HashMap<Object, Object> params) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerConfig.getHostUrl());
        sb.append("/");
        if (page != null) {
            sb.append(page);
        }
        int skeVer = PrefsHelper.loadSKeyConfig(
                ShowSelfApp.getInstance().getApplicationContext())
                .getVersionCode();
        String accessToken = PrefsHelper.loadLoginUser(
                ShowSelfApp.getInstance().getApplicationContext()).getSessionId();
        String url = sb.toString().contains("?")
                ? sb.append("&skeyver=" + skeVer + "&is_android=1&accessToken="
                + accessToken)
                .toString()
                : sb.append("?skeyver=" + skeVer + "&is_android=1&accessToken="
                + accessToken).toString();
        // Entries follow the skeyver/accessToken block, so the query has already started and '&'
        // is the right joiner for every pair.
        for (Map.Entry<Object, Object> entry : params.entrySet()) {
            sb.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        String currentVersion = DeviceInfo.getInstance().getVersionName();
        String channel = "";
        try {
            channel = DesCrypto.encrypt(ApiPaths.getChannel(ShowSelfApp
                    .getInstance().getApplicationContext()), Utils.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb = url.contains("?")
                ? sb.append("&ver=" + currentVersion + "&c=" + channel + "&subver=" + currentVersion + "&tag=android_sa_appver")
                : sb.append("&ver=" + currentVersion + "&c=" + channel + "&subver=" + currentVersion + "&tag=android_sa_appver");
        DebugLog.logInfo("hostaddress：", sb.toString());
        return sb.toString();
    }

    /**
     * Posts the common fields plus fuid to serv_getgift_detail.php and parses the reply as a gift
     * list. Any exception, including one from the parser or handleResponse, is printed, and datas
     * is returned as it stood at that moment. A failure after parsing can therefore still hand
     * back the parsed map.
     */
    public HashMap<Object, Object> getGiftDetail(int uid){
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,ShowSelfApp.getInstance());
            dataJson.put("fuid",uid);


            rootJson.put("data",dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getChatGiftInfo req", reqText);
            String url = buildHostUrl("serv_getgift_detail.php");
            // postForm sends the whole JSON text as the form payload. A null reply skips parsing
            // and leaves datas null, which handleResponse passes straight through.
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getChatGiftInfo resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseGiftList(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET request whose path carries both ids. buildSignedUrl fills the empty params map with
     * accessToken only, so the query is ?accessToken=... followed by ver, c, subver and tag. A
     * null reply yields null, because handleResponse returns null for a null map. Nothing here
     * catches exceptions, so a failure in the network call or the parser reaches the caller.
     */
    public HashMap<Object, Object> getAffinity(int anchorUid, int uid){
        HashMap<Object, Object> datas = null;
        HashMap<Object, Object> params = new HashMap<>();
        // Both ids are turned into strings before %s formatting. Anchor 10 and user 7 give
        // v2/closenessservices/users/10/closeness/7.
        String requestUrl= String.format("v2/closenessservices/users/%s/closeness/%s", anchorUid + "", uid + "");
        String url = buildSignedUrl(requestUrl, params);
        DebugLog.logInfo("getAffinity req", url);
        String respText = NetClient.get(url);
        DebugLog.logInfo("getAffinity resp", respText);
        if (respText != null) {
            datas = ResponseParser.parseAffinity(respText);
        }
        datas = handleResponse(datas, ShowSelfApp.getInstance());
        return datas;
    }

    /**
     * Fetches a page of the contribution list for rid with a GET. startindex and recordnum travel
     * in the query through buildUrlWithParams, and the parsed occupy-rank list comes back through
     * handleResponse. Any exception is printed, and datas is returned as it stood.
     */
    public HashMap<Object, Object> getArmyContribution(int rid, int startIndex, int recordNum){
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,ShowSelfApp.getInstance());

            HashMap<Object, Object> params = new HashMap<>();
            params.put("startindex", startIndex);
            params.put("recordnum", recordNum);
            rootJson.put("data",params);

            DebugLog.logInfo("getArmyContribution req", rootJson.toString());
            // rid fills the %s segment. rid 88 gives
            // armyservice/armygroupinfo/occupyanchor/88?skeyver=...&accessToken=...&startindex=...&recordnum=...
            // with the two paging pairs in map order.
            String url =   buildUrlWithParams(String.format("armyservice/armygroupinfo/occupyanchor/%s", rid),params);
            String respText = NetClient.get(url);
            DebugLog.logInfo("getArmyContribution resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseOccupyRankList(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a paged nearby-user query to ApiPaths.getNearbyPath with the caller's coordinates and
     * list type. Only JSONException is caught, so a runtime failure in NetClient or the parser
     * propagates to the caller.
     */
    public HashMap<Object, Object> getNearByUsersWithType(int type,
                                                          int startIndex, int recordNum, double longitude,
                                                          double latitude,Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            // Both coordinate flags are false, so the AppConfig2 position is left out and the
            // longitude and latitude put below are the only ones sent. The session id is still
            // included because hasSession is true.
            appendCommonParams(dataJson, false, false, true,context);
            dataJson.put("longitude", longitude);
            dataJson.put("latitude", latitude);
            dataJson.put("type", type);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getNearByUsersWithType:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getNearbyPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getNearByUsersWithType:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseNearbyUsers(respText);
            }
            datas = handleResponse(datas,context);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return datas;
    }


    /**
     * Posts the member-list query for one room to the v2 visitors path and copies the requested
     * type into the parsed stats. A caller that loads several tabs can then tell which reply
     * belongs to which tab.
     */
    public HashMap<Object, Object> getShowMembers(int anchorId, int type, int startIndex, int recordNum) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            dataJson.put("roomid", anchorId);
            dataJson.put("type", type);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getShowMembers req", reqText);
            // The path names the room and the member list's tab (type).
            String url = buildHostUrl(String.format("v2/yrooms/%d/visitors/%d", anchorId, type));
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getShowMembers resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseRoomMemberStats(respText);
                if (datas != null) {
                    // Set before handleResponse and only when the parser returned a map, so a null
                    // parse result stays null.
                    datas.put("type", type);
                }
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET for a page of dynamic-space messages. Paging and direction values (startindex,
     * recordnum, forward, lastRid) go into the query, and the path names dynspaceId first, then
     * uid. Any exception is printed, and datas is returned as it stood.
     */
    public HashMap<Object, Object> getDynSpaceMessages(int uid, int dynspaceId, int startIndex, int recordNum,int forward,int lastRid){
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject verifyJson = new JSONObject();
            appendCommonParams(verifyJson, true, true, true,ShowSelfApp.getInstance());

            HashMap<Object, Object> params = new HashMap<>();
            params.put("startindex", startIndex);
            params.put("recordnum", recordNum);
            params.put("forward",forward);
            params.put("lastRid",lastRid);
            rootJson.put("data",params);

            DebugLog.logInfo("getArmyContribution req", rootJson.toString());
            // Path order is dynspaceId, then uid: space 5 for user 42 gives
            // dynspacemsg/querydynspace/5/42.
            String url =   buildUrlWithParams(String.format("dynspacemsg/querydynspace/%d/%d",dynspaceId,uid),params);
            String respText = NetClient.get(url);
            DebugLog.logInfo("getArmyContribution resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseDynamicList(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Loads a rank board with a GET to ApiPaths.rankInfoPath, with all filters in the query. The
     * type value picks the filter set. Type 0 asks for the xc_rank board. A type above 0 adds
     * gender and area_id. A negative type sends only paging and the two category values. Any
     * exception is printed, and datas is returned as it stood.
     */
    public HashMap<Object, Object> getSingleBoard(int startIndex, int recordNum,
                                                  int gender, int category, int subcategory, int type,
                                                  int areaId, int reserved, Context context) {

        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            HashMap<Object, Object> params = new HashMap<>();
            params.put("startindex", startIndex);
            params.put("recordnum", recordNum);
            params.put("category", category);
            params.put("subcategory", subcategory);
            // Type 0 example: the query gets startindex, recordnum, category, subcategory, type=0
            // and xc_rank=1. The second subcategory put writes the same key and value again, so
            // the map still holds one entry.
            if (type == 0 ){
                params.put("type", type);
                params.put("subcategory", subcategory);
                params.put("xc_rank", 1);
            }else if (type > 0){
                params.put("type", type);
                params.put("gender",gender);
                params.put("area_id",areaId);
            }

            String url = buildUrlWithParams(ApiPaths.rankInfoPath, params);
            String respText = NetClient.get(url);
            DebugLog.logInfo("getSingleBoard:responseString", respText);

            if (respText != null) {
                datas = ResponseParser.parseItems(respText);
            }

            datas = handleResponse(datas, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a prop purchase to ApiPaths.buyPropPath and returns the status map, extended with
     * balance fields from the reply's data object. roomid and type are left out when they are -1,
     * and app_show is always sent. Note the key shift: userId goes as uid and rid goes as fuid.
     * Only JSONException is caught.
     */
    public HashMap<Object, Object> buyProp(int pid, int userId, int rid, int num, int roomid, int app_show, int type,
                                           Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("admin_pid", pid);
            dataJson.put("uid", userId);
            dataJson.put("fuid", rid);
            dataJson.put("used", num);
            if (roomid != -1) {
                dataJson.put("roomid", roomid);
            }
            if (type != -1) {
                dataJson.put("type", type);
            }
            dataJson.put("app_show", app_show);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("buyProp:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.buyPropPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("buyProp:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
                // 购买后的余额与亲密度 (WardVehicleDialog 读 money 与 event_cost)
                JSONObject buyData = respText.startsWith("{") ? new JSONObject(respText).optJSONObject(ResponseParser.dataKey) : null;
                if (datas != null && buyData != null) {
                    // optInt returns 0 for a missing key, so a reply without money still puts
                    // money=0 into the map.
                    datas.put("money", buyData.optInt("money"));
                    datas.put("event_cost", buyData.optInt("event_cost"));
                }
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Sends a gift inside a room to serv_givegift_shall.php and parses the reply here instead of
     * through ResponseParser. datas starts as an empty map. A body of exactly "fail" sets
     * connect=1. Any other body sets connect=0 and is read as JSON with status and data objects.
     * category, send_num, giftcount and gifttpl_id are left out when they are null, -1, -1 and 0.
     */
    public HashMap<Object, Object> sendShowGift(int type, int roomId,
                                                int fuid, int sendNum, int giftCount, int gifts,
                                                int giftTplId, String category, int appShow) {

        HashMap<Object, Object> datas = new HashMap<>();
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            dataJson.put("roomid", roomId);
            if (category != null) {
                dataJson.put("category", category);
            }
            if (sendNum != -1) {
                dataJson.put("send_num", sendNum);
            }
            if (giftCount != -1) {
                dataJson.put("giftcount", giftCount);
            }
            dataJson.put("type", type);
            dataJson.put("fuid", fuid);
            dataJson.put("gids", gifts);
            dataJson.put("app_show",appShow);
            if (giftTplId != 0) {
                dataJson.put("gifttpl_id", giftTplId);
            }

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("sendShowGift req", reqText);
            String url = buildHostUrl("serv_givegift_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("sendShowGift resp", respText);
            // A null body leaves datas empty, and the return below hands that empty map back as it
            // is.
            if (respText != null) {
                if (respText.equals("fail")) {
                    datas.put("connect", 1);
                } else {
                    datas.put("connect", 0);

                    JSONObject objJson = new JSONObject(respText);
                    JSONObject descrJson = objJson
                            .optJSONObject(ResponseParser.statusKey);
                    JSONObject dataJobj = objJson
                            .optJSONObject(ResponseParser.dataKey);
                    // No status object: return null straight away, which skips handleResponse and
                    // discards the connect flag already set.
                    if (descrJson == null) {
                        return null;
                    }
                    // statuscode arrives as a string. A non-numeric value throws
                    // NumberFormatException, which the outer catch takes, leaving connect=0 and no
                    // status code in datas.
                    int code = Integer.parseInt(descrJson
                            .getString("statuscode"));
                    String tips = descrJson.optString("message");
                    datas.put(ApiPaths.statusCodeKey, code);
                    datas.put(ApiPaths.messageKey, tips);
                    // Only on status 0, the balance, animation URL, flower counts, description,
                    // event cost and event type are copied into datas. A missing data object makes
                    // these reads throw NullPointerException, which is caught below with the
                    // status code already stored.
                    if (code == 0) {
                        int money = dataJobj.optInt("money");
                        String anim = dataJobj.optString("anim_url");
                        datas.put("money", money);
                        datas.put("anim", anim);
                        int flowerNum = dataJobj.optInt("flower");
                        int flowerup = dataJobj.optInt("flower_user_num");
                        String descr = dataJobj.optString("descr");
                        int flowerverifytime = dataJobj.optInt("flower_verify_time");
                        int eventCost = dataJobj.optInt("event_cost");
                        int eventTypeId = dataJobj.optInt("eventTypeId");
                        String eventSubtype = dataJobj.optString("eventSubtype");
                        datas.put("flower", flowerNum);
                        datas.put("flowernum",flowerup);
                        datas.put("descr", descr);
                        datas.put("flower_verify_time", flowerverifytime);
                        datas.put("event_cost", eventCost);
                        datas.put("eventTypeId", eventTypeId);
                        datas.put("eventSubtype", eventSubtype);
                        // gift_list becomes a LinkedHashMap from each entry's tag to its GiftBean
                        // list, keeping the server's order. A repeated tag replaces the earlier
                        // list but keeps the first position. An empty or missing array leaves
                        // gift_list out of datas.
                        JSONArray obj = dataJobj.optJSONArray("gift_list");
                        HashMap<String, Object> giftsMap = null;
                        if (obj != null && obj.length() > 0) {
                            giftsMap = new LinkedHashMap<>();
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject o = obj.optJSONObject(i);
                                String key = o.optString("tag");
                                ArrayList<GiftBean> bean = GiftBean.jsonToBean(key,o);
                                giftsMap.put(key, bean);
                            }
                            datas.put("gift_list", giftsMap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A map without a status code, as after a caught exception or a "fail" body, is returned
        // without handleResponse, because handleResponse unboxes it.
        return datas.get(ApiPaths.statusCodeKey) == null ? datas
                : handleResponse(datas, ShowSelfApp.getInstance());
    }


    /**
     * Posts a paged album query to ApiPaths.getAlbumPath and copies type into the parsed map. fuid
     * is sent only when above 0. type is sent, together with gender taken from currentSubPage,
     * only when type is above 0. Only JSONException is caught.
     */
    public HashMap<Object, Object> getUserAlbum(int fuid, int type, int currentSubPage, int startIndex, int recordNum
            , Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            if (fuid > 0) {
                dataJson.put("fuid", fuid);
            }
            if(type > 0 ){
                dataJson.put("type",type);
                dataJson.put("gender",currentSubPage);
            }

            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getUserAlbumWithUid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getAlbumPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getUserAlbumWithUid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAlbumAndMedia(respText);
                // Copies the requested type into the result so the caller knows which album tab
                // the reply was for.
                datas.put("type",type);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts the room, paging and isAnchor values to the custom song list endpoint. buildUrl
     * targets the host URL and also puts the access token in the query. The reply goes through
     * parsePointSongList, the same parser getDanceList uses.
     */
    public HashMap<Object, Object> getSongList(int roomId, int startIdx,
                                               int recordNum, int isAnchor, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", roomId);
            dataJson.put("startindex", startIdx);
            dataJson.put("recordnum", recordNum);
            dataJson.put("isAnchor", isAnchor);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getSongList:requestdate", reqText);
            String address = buildUrl("coreservice/custAnchorSong/song/custPointSongsList.do");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logInfo("getSongList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parsePointSongList(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Sends a gift outside any room to serv_sendgiftwithoutroom.php. count is not sent; it is
     * passed only to parseGiftResponse, together with giftId. category and gifttpl_id are left out
     * when they are null and 0. Any exception is printed, and datas is returned as it stood, which
     * is null if the parser never ran.
     */
    public HashMap<Object, Object> sendChatGift(int fuid, int giftId,
                                                int gifttpl_id, int count, String category) {

        HashMap<Object, Object> datas = new HashMap<>();
        try {
            JSONObject rootJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            if (category != null) {
                dataJson.put("category", category);
            }
            dataJson.put("fuid", fuid);
            dataJson.put("gids", giftId);

            if (gifttpl_id != 0) {
                dataJson.put("gifttpl_id", gifttpl_id);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("sendChatGift req", reqText);
            String url = buildHostUrl("serv_sendgiftwithoutroom.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("sendChatGift resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseGiftResponse(respText, giftId, count);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a comment or reply on an album item to ApiPaths.commentAlbumPath. auid/anickname and
     * buid/bnickname are sent as given, together with rid, type, fuid and the note text. The reply
     * is read as a plain status.
     */
    public HashMap<Object, Object> replyPhotoComment(int type, int rid, int fuid,
                                                     int auid, String anickname, int buid, String bnickname,
                                                     String note, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("rid", rid);
            dataJson.put("type", type);
            dataJson.put("auid", auid);
            dataJson.put("anickname", anickname);
            dataJson.put("buid", buid);
            dataJson.put("bnickname", bnickname);
            dataJson.put("note", note);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("replyPhotoComment:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.commentAlbumPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("replyPhotoComment:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }

            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Creates a recharge order at ApiPaths.androidRechargePath and parses the reply as a WeChat
     * pay order. vip_productid is sent only when vipid is non-zero, and cardno and password only
     * when they are non-null. Only JSONException is caught.
     */
    public HashMap<Object, Object> recharge(int fuid, int type, int category,
                                            int pId, String creditcardNum, String password, int vipid,
                                            Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("type", type);
            dataJson.put("category", category);
            dataJson.put("productid", pId);
            if (vipid != 0) {
                dataJson.put("vip_productid", vipid);
            }
            if (creditcardNum != null) {
                dataJson.put("cardno", creditcardNum);
            }
            if (password != null) {
                dataJson.put("password", password);
            }

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            // card number and password stay out of the log
            JSONObject logJson = new JSONObject(reqText);
            logJson.getJSONObject("data").remove("cardno");
            logJson.getJSONObject("data").remove("password");
            DebugLog.logInfo("recharge:requestdate", logJson.toString());
            String url = buildHostUrl(ApiPaths.androidRechargePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("recharge:responseString", respText);
            if (respText != null) {
                DebugLog.logInfo("打印充值的返回值", respText);
                datas = ResponseParser.parseWechatPayOrder(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;

    }

    /**
     * Admin variant of getSongList: the same room and paging fields without isAnchor, posted to
     * the admin song endpoint and parsed with parsePointSongInfo.
     */
    public HashMap<Object, Object> getAdminSongList(int roomId, int startIdx,
                                                    int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("roomid", roomId);
            dataJson.put("startindex", startIdx);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getSongList:requestdate", reqText);
            String address = buildUrl("coreservice/adminAnchorSong/song/getSongListByRoomid.do");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logInfo("getSongList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parsePointSongInfo(respText);
            }

            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Posts a JSON body (uid plus the common fields) with content type application/json to the
     * red-packet list of one room and game. type travels in the query. Parsing uses
     * RedPacketGameParser, and any exception is printed, with datas returned as it stood.
     */
    public HashMap<Object, Object> getRedPacketList(int uid, int gameId, int roomid, String type){
        HashMap<Object, Object> params = new HashMap<>();
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            dataJson.put("uid",uid);
            rootJson.put("data",dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getChatGiftInfo req", reqText);
            params.put("type",type);
            // Room 12 and game 3 give
            // games/redpacket/rooms/12/packetgames/3/packets?skeyver=...&accessToken=...&type=<type>&ver=...
            String url = buildUrlWithParams(String.format("games/redpacket/rooms/%s/packetgames/%s/packets",roomid + "",gameId + ""),params);

            String respText = NetClient.postBody(url, reqText,"application/json",true);
            DebugLog.logInfo("getChatGiftInfo resp", respText);
            if (respText != null) {
                datas = RedPacketGameParser.parseRedPacketGame(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET of a user's closeness list, with paging and filters in the signed query: theme goes as
     * type and value as forHomepage. buildSignedUrl adds accessToken to this map before joining,
     * so four caller entries become five query pairs.
     */
    public HashMap<Object, Object> getAffinityAnnouncement(int uid, int start,int count, String theme, int value){
        HashMap<Object, Object> params = new HashMap<>();
        params.put("type",theme);
        params.put("start",start);
        params.put("count",count);
        params.put("forHomepage",value);
        String requestUrl= String.format("v2/closenessservices/users/%s/closeness", uid + "");
        String url = buildSignedUrl(requestUrl, params);
        DebugLog.logInfo("getAffinityAnnouncement req", url);
        String respText = NetClient.get(url);
        DebugLog.logInfo("getAffinityAnnouncement resp", respText);
        HashMap<Object, Object> result = null;
        if (respText != null) {
            result = ResponseParser.parseAffinityList(respText);
        }
        return handleResponse(result, ShowSelfApp.getInstance());
    }


    /**
     * Same shape as replyPhotoComment, but keyed by activity id aid with no type field, and posted
     * to ApiPaths.commentActPath.
     */
    public HashMap<Object, Object> replyActivityComment(int aid, int fuid,
                                                        int auid, String anickname, int buid, String bnickname,
                                                        String note, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("aid", aid);
            dataJson.put("auid", auid);
            dataJson.put("anickname", anickname);
            dataJson.put("buid", buid);
            dataJson.put("bnickname", bnickname);
            dataJson.put("note", note);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("replyActivityComment:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.commentActPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("replyActivityComment:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }

            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a room interaction to serv_interact_shall.php. openid and userid are sent as note and
     * note1 when non-null. rpcFrom goes as flag unless it is -1, fuid is sent unless 0, and gameid
     * only when above 0. The action code is also handed to parseActionResult, and handleResponse
     * runs only on a non-null parse result.
     */
    public HashMap<Object, Object> sendPrivilegeRequest(int rid, int fuid,
                                                        int action, String openid, String userid, int rpcFrom,
                                                        int gameid, int defAnonymous, int appshow, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", rid);
            dataJson.put("def_anonymous", defAnonymous);

            if (fuid != 0) {
                dataJson.put("fuid", fuid);
            }
            dataJson.put("app_show", appshow);
            dataJson.put("action", action);
            if (openid != null) {
                dataJson.put("note", openid);
            }
            if (userid != null) {
                dataJson.put("note1", userid);
            }
            if (rpcFrom != -1) {
                dataJson.put("flag", rpcFrom);
            }
            if (gameid > 0) {
                dataJson.put("gameid", gameid);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            // Request and reply are written at error log level here, while most calls log at info
            // level.
            DebugLog.logError("sendPrivilegeRequest req", reqText);
            String url = buildHostUrl("serv_interact_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logError("sendPrivilegeRequest resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseActionResult(respText, action);
                if (datas != null) {
                    datas = handleResponse(datas, context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Fetches share text for one platform from serv_get_sharedetail.php. action travels as token
     * and actName as act_name, and both become "" when null or empty. pid and roomId are left out
     * when they are -1. The application context is used for the common fields and for
     * handleResponse.
     */
    public HashMap<Object, Object> getShareContent(int type, int subtype,
                                                   int pid, String platformName, String action, String anickName,
                                                   String bnickName, String actName, int roomId) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance().getApplicationContext());
            dataJson.put("type", type);
            dataJson.put("subtype", subtype);
            if (pid != -1) {
                dataJson.put("pid", pid);
            }

            dataJson.put("target", platformName);
            dataJson.put("token", TextUtils.isEmpty(action) ? "" : action);
            dataJson.put("anickname", anickName);
            dataJson.put("bnickname", bnickName);
            dataJson.put("act_name", TextUtils.isEmpty(actName) ? "" : actName);
            if (roomId != -1) {
                dataJson.put("roomid", roomId);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getShareContent req", reqText);
            String url = buildHostUrl("serv_get_sharedetail.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getShareContent resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseShareData(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance().getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts the home board query with city fixed at 0 and xc_rank fixed at 1, plus the caller's
     * gender, and parses the reply with parseHomeData.
     */
    public HashMap<Object, Object> getBoardWithGender(int type, int gender, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("gender", gender);
            dataJson.put("city", 0);
            dataJson.put("xc_rank", 1);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getBoardWithGender:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getBoardPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getBoardWithGender:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseHomeData(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts room text to the path formed from ApiPaths.flyScreenPath and the room id. Unlike most
     * calls, the common fields sit at the top level of the body instead of inside a data object,
     * and the reply is kept as raw data. Any exception is printed, and result is returned as it
     * stood.
     */
    public HashMap<Object, Object> sendRoomMessage(int roomId,int uid,String text){
        HashMap<Object, Object> result = null;
        try {
            JSONObject body = new JSONObject();
            appendCommonParams(body, true, true, true,ShowSelfApp.getInstance());
            body.put("roomid", roomId);
            body.put("uid",uid);
            body.put("text",text);

            String requestStr = body.toString();

            String url = buildUrl(String.format(ApiPaths.flyScreenPath,roomId));
            String responseStr = NetClient.postForm(url, requestStr);
            if (responseStr != null) {
                result = ResponseParser.parseRawData(responseStr);
            }
            result = handleResponse(result, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Version check as a GET. currentVersion goes as nt, imei as uid, and packageTag as
     * version_str in the query built by buildUrlWithParams. Nothing here catches exceptions.
     */
    public HashMap<Object, Object> feedBackAndCheckVersion(int currentVersion,
                                                           int imei, String packageTag, Context context) {

        HashMap<Object, Object> params = new HashMap<>();
        params.put("nt", currentVersion);
        params.put("uid", imei);
        params.put("version_str", packageTag);

        String responseStr = NetClient
                .get(buildUrlWithParams(ApiPaths.versionInfoPath, params));
        DebugLog.logInfo("feedBackAndCheckVersion:responseString", responseStr);
        HashMap<Object, Object> datas = null;
        if (responseStr != null) {
            datas = ResponseParser.parseVersionInfo(responseStr);
        }
        return handleResponse(datas,context);
    }

    /**
     * Orders a song in a room on the host URL. songId -1 means a free-text request, so pointName
     * is sent instead. Any other id sends songId and drops pointName. The reply goes to
     * parseNowMoney together with the context.
     */
    public HashMap<Object, Object> userPointSong(int rid, int uid,
                                                 String nickname, String pointName, int songId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", rid);
            dataJson.put("uid", uid);
            dataJson.put("nickname", nickname);
            // For example, songId -1 with pointName "x" sends pointName=x, while songId 57 sends
            // songId=57 and no pointName.
            if (songId == -1) {
                dataJson.put("pointName", pointName);
            } else {
                dataJson.put("songId", songId);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logError("userPointSong:requestdate", reqText);
            String address = buildUrl("coreservice/custAnchorSong/song/custPointSong.do");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logError("userPointSong:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseNowMoney(respText, context);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts the room id to the dance switch endpoint and reads the ordering permissions from the
     * reply.
     */
    public HashMap<Object, Object> getSongSwitch(int roomId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", roomId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getSongList:requestdate", reqText);
            String address = buildUrl("coreservice/dance/switch");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logInfo("getSongList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseOrderPermissions(respText);
            }

            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Places a product order at ApiPaths.legacyOrderPath. fuid and actId are nullable Integers and
     * are left out when null. money is left out when 0, and status is always sent as 0.
     */
    public HashMap<Object, Object> orderProduct(int productId, Integer fuid,
                                                Integer actId, int money, Context context) {
        JSONObject jobj = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject user = new JSONObject();
            appendCommonParams(user, true, true, true, context);
            user.put("productid", productId);
            if (fuid != null) {
                user.put("fuid", fuid.intValue());
            }
            if (actId != null) {
                user.put("actid", actId.intValue());
            }
            if (money != 0) {
                user.put("money", money);
            }
            user.put("status", 0);
            jobj.put("data", user);
            String str = jobj.toString();
            DebugLog.logInfo("orderProductWithPid:requestdate", str);
            String address = buildHostUrl(ApiPaths.legacyOrderPath);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("orderProductWithPid:responseString", result);
            if (result != null) {
                datas = ResponseParser.parseStatus(result);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * POSTs an empty JSON object to the pk-game punish path built from the user id and gift name.
     * The session travels only as accessToken in the query. buildSignedUrl puts accessToken into
     * the same map again from the same source, so the query holds it once. Nothing here catches
     * exceptions.
     */
    public HashMap<Object, Object> punishGift(int userId, String mGiftName) {
        String accessToken = PrefsHelper
                .loadLoginUser(ShowSelfApp.getAppContext()).getSessionId();
        JSONObject jobj = new JSONObject();
        String str = jobj.toString();
        HashMap<Object, Object> datas = null;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        String address = buildSignedUrl(String.format("games/pkgame/%s/punishGift/%s", userId,
                mGiftName), params);
        String result = NetClient.post(address, str);
        if (result != null) {
            datas = ResponseParser.parseStatusOnly(result);
        }
        datas = handleResponse(datas,ShowSelfApp.getInstance());
        return datas;
    }

    /**
     * Posts a room search to serv_searchroom_shall.php. A value of -1 leaves startindex, recordnum
     * or type out, and an empty or null keyword is not sent. b decides both whether uid is sent
     * and which list is read from the reply.
     */
    public HashMap<Object, Object> searchShowRooms(int type, String keyword,
                                                   int startIndex, int recordNum, int uid, boolean b) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            if (startIndex != -1) {
                dataJson.put("startindex", startIndex);
            }
            if (recordNum != -1) {
                dataJson.put("recordnum", recordNum);
            }
            if (type != -1) {
                dataJson.put("type", type);
            }
            if (!TextUtils.isEmpty(keyword)) {
                dataJson.put("keyword", keyword);
            }
            if (!b && uid != 0) {
                dataJson.put("uid", uid);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("searchShowRooms req", reqText);
            String url = buildHostUrl("serv_searchroom_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("searchShowRooms resp", respText);
            // b true reads "rooms" and skips uid. b false reads "recommend_rooms" and sends uid
            // when it is non-zero.
            String fieldName = b ? "rooms" : "recommend_rooms";
            if (respText != null) {
                datas = ResponseParser
                        .parseRoomList(respText, fieldName);
            }
            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a paged interaction-user list for userId, sent as fuid, to
     * ApiPaths.getInteractUsersPath. type is a String here, and the reply is parsed as a friend
     * list.
     */
    public HashMap<Object, Object> getMemberList(int userId, String type,
                                                 int startIndex, int recordNum, Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            dataJson.put("type", type);
            dataJson.put("fuid", userId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getMemberListWithUid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getInteractUsersPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getMemberListWithUid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseFriends(respText);
            }
            datas = handleResponse(datas,context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a QQ payment deduction to the coreservice endpoint on the buildUrl host. Each argument
     * is copied under a fixed key, e.g. amount as amt, isQqUser as isqquser and productId as
     * productid. The reply is parsed as order info.
     */
    public HashMap<Object, Object> tencentDeduct(int fuid, String orderId,
                                                 int retCode, String sessionId, int flag, String sessionType,
                                                 String openId, String openKey, String pf, String pfKey,
                                                 String payToken, int amount, int productId, int isQqUser,
                                                 Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("orderid", orderId);
            dataJson.put("retcode", retCode);
            dataJson.put("sessionId", sessionId);
            dataJson.put("sessionType", sessionType);
            dataJson.put("openid", openId);
            dataJson.put("openkey", openKey);
            dataJson.put("pf", pf);
            dataJson.put("productid", productId);
            dataJson.put("pfkey", pfKey);
            dataJson.put("paytoken", payToken);
            dataJson.put("amt", amount);
            dataJson.put("isqquser", isQqUser);
            dataJson.put("flag", flag);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("tencentDeduct:requestdate", reqText);
            String url = buildUrl("coreservice/system/qqPayment/deduct.do");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("tencentDeduct:responseString", respText);
            if (respText != null) {
                DebugLog.logInfo("打印充值的返回值", respText);
                datas = ResponseParser.parseOrderInfo(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Uploads a chat image as the "image" part, with a JSON part made only of the common fields
     * and no sessionid. If that JSON cannot be built, msg is null and the upload still goes out. A
     * null path sends a null file to uploadJson. The parsed URLs are returned with the caller's
     * message and newImageFirst flag attached.
     */
    public HashMap<Object, Object> uploadPhoto(int uid, String oldPathString, Context context, MessageInfo wrapMessage, boolean newImageFirst) {
        JSONObject jobj = new JSONObject();
        String msg;
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            // hasSession is false here; the session instead travels in the accessToken query pair
            // that buildUrlWithParams adds.
            appendCommonParams(dataJson, true, true, false, ShowSelfApp.getAppContext());
            jobj.put("data", dataJson);
            msg = jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        File pic = null;
        try {

            if (oldPathString != null) {
                pic = new File(oldPathString);
            }
            HashMap<Object, Object> params = new HashMap<>();
            params.put("platform", 1);
            params.put("isCheckDisable", false);
            // uid fills ApiPaths.uploadMsgPicPath, and platform=1 and isCheckDisable=false are
            // appended to the query.
            String url = buildUrlWithParams(String.format(ApiPaths.uploadMsgPicPath, uid), params);

            String result = NetClient.uploadJson(url, pic, "image", msg, true);
            DebugLog.logInfo("uploadPhoto:responseString", result);
            if (result != null) {
                datas = ResponseParser.parseImageUrls(result);
            }
            datas = handleResponse(datas, context);
            // Attached after handleResponse and only to a non-null map, under messageInfo and
            // newHandle, so the result carries the message it belongs to.
            if (datas != null) {
                datas.put("messageInfo", wrapMessage);
                datas.put("newHandle", newImageFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts an interaction on object paid to ApiPaths.interactPath. note is sent when non-null,
     * anchorItem goes as fuid when above 0, and itemnum goes as productid when non-zero. The reply
     * is read as a status.
     */
    public HashMap<Object, Object> interactWithObjectId(int paid, String type,
                                                        String note, int lightningfans, int anchorItem, int itemnum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);

            dataJson.put("objectid", paid);
            dataJson.put("type", type);
            if (note != null) {
                dataJson.put("note", note);
            }

            if (anchorItem > 0){
                dataJson.put("fuid",anchorItem);
            }

            if (itemnum != 0) {
                dataJson.put("productid", itemnum);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("interactWithObjectid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.interactPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("interactWithObjectid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Third-party login. type chooses both the account prefix and the endpoint: 1 uses sina, 2
     * uses qq and also sends nickname, gender and avatar, 3 uses renren, and 5, 7 and 8 send
     * openId as it is. The reply goes through loginAndSaveSession. On status 0 with a session, the
     * openId is stored on currentUser for that platform, and the login type and token are saved.
     */
    public HashMap<Object, Object> loginWithWeibo(int type, String openId,
                                                  String token, long expires_in, String nickname, String gender,
                                                  String figureurl_2, int roomId, Context context) {
        // Resets the API base to ServerConfig.apiBaseUrl before buildHostUrl runs, so this call
        // and later buildHostUrl calls use that base.
        ServerConfig.setCurrentApiUrl(ServerConfig.apiBaseUrl);
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            // hasSession is false because there is no session yet to send.
            appendCommonParams(dataJson, true, true,false, context);
            dataJson.put("type", type);
            dataJson.put("roomid", roomId);
            String url = null;
            switch (type) {
                case 2:
                    dataJson.put("account", "qq" + openId);
                    dataJson.put("nickname", nickname);
                    dataJson.put("gender", gender);
                    dataJson.put("figureurl_2", figureurl_2);
                    url = ApiPaths.loginQqPath;
                    break;
                case 5:
                    dataJson.put("account", openId);
                    url = ApiPaths.loginWeixinPath;
                    break;
                case 3:
                    dataJson.put("account", "renren" + openId);
                    url = ApiPaths.loginRenrenPath;
                    break;
                case 1:
                    dataJson.put("account", "sina" + openId);
                    url = ApiPaths.loginWeiboPath;
                    break;
                case 7:
                    dataJson.put("account", openId);
                    url = ApiPaths.loginCmpPath;
                    break;
                case 8:
                    dataJson.put("account", openId);
                    url = ApiPaths.loginDypnsPath;
                    break;
                // An unknown type leaves url null. buildHostUrl then yields the bare base plus "/"
                // and the skeyver query.
                default:
                    break;

            }
            dataJson.put("token_expire", expires_in);
            dataJson.put("token", token);
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            DebugLog.logInfo("loginWithWeibo:requestString", str);
            String address = buildHostUrl(url);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("loginWithWeibo:responseString", result);

            // loginAndSaveSession sets currentUser on status 0 and stores openId, without the
            // platform prefix, as its account.
            datas = loginAndSaveSession(result, type, openId, null, token,
                    String.valueOf(expires_in), context);

            // Integer.valueOf(0).equals avoids unboxing, so a map without a status code simply
            // skips this block.
            if (datas != null && Integer.valueOf(0).equals(datas.get(ApiPaths.statusCodeKey))
                    && currentUser != null && currentUser.getSessionId() != null) {

                switch (type) {
                    case 1:
                        currentUser.setSinaOpenId(openId);
                        break;
                    case 2:
                        currentUser.setQqOpenId(openId);
                        break;
                    case 3:
                        currentUser.setRenrenOpenId(openId);
                        break;
                    case 5:
                        currentUser.setWeixinOpenId(openId);
                        break;
                    // Type 8 saves the msisdn from the reply, together with the token, through
                    // SettingsManager, but only when msisdn is present and non-empty.
                    case 8:
                        if (datas.containsKey("msisdn") && !StringUtils.isEmpty((String) datas.get("msisdn"))) {
                            String msisdn = (String) datas.get("msisdn");
                            SettingsManager.getInstance().saveAuthInfo(8, msisdn, token, "");
                        }
                        break;
                }

                // Runs for every type that reaches this block, including 7, which has no case
                // above. currentUser is then persisted again with these values.
                currentUser.setLoginType(type);
                currentUser.setToken(token);
                PrefsHelper.saveLoginInfo(context, currentUser);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts category as type, md5 as currver and chnl as note to ApiPaths.sysSetupPath.
     * feedBackSkin uses the same path with other fields.
     */
    public HashMap<Object, Object> feedBackVersion(int category, String md5,
                                                   String chnl, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("type", category);

            dataJson.put("currver", md5);

            dataJson.put("note", chnl);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("feedBackAndCheckVersion:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.sysSetupPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("feedBackAndCheckVersion:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseResult(respText);
            }

            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Uploads media metadata to ApiPaths.uploadMediaPath, with an optional media file and cover
     * image. type is fixed at 2, vid is sent only when non-empty, and note only when non-null.
     */
    public HashMap<Object, Object> uploadVideoInfo(int aid, String tags,
                                                   String note, String path, int duration,
                                                   String frontPic, String vid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("aid", aid);
            dataJson.put("tags", tags);
            dataJson.put("type", 2);
            if (note != null) {
                dataJson.put("note", note);
            }
            dataJson.put("duration", duration);
            if (!TextUtils.isEmpty(vid)) {
                dataJson.put("vid", vid);
            }

            File audio = null;
            if (path != null) {
                audio = new File(path);
            }
            File pic = null;
            if (frontPic != null) {
                pic = new File(frontPic);
            }

            // The existence check only feeds the log line; the file is passed to the upload
            // whether or not it exists.
            if (audio != null && audio.exists()) {
                DebugLog.logInfo("audio.isexit()------------>",
                        audio.toString());
            }

            // The data object is attached only when a cover image exists or a vid is given.
            // Otherwise the JSON part is {}.
            if ((pic != null && pic.exists()) || !TextUtils.isEmpty(vid)) {
                rootJson.put("data", dataJson);
            }
            DebugLog.logInfo("uploadingVideo req",
                    rootJson.toString());
            String url = buildHostUrl(ApiPaths.uploadMediaPath);

            // Either file may be null here when its path was null. The media part is named "media"
            // and the cover part "image".
            String respText = NetClient.uploadPhotos(url, audio, pic,
                    rootJson.toString(), "media", "image");
            DebugLog.logInfo("uploadingVideo resp", respText);
            if (!TextUtils.isEmpty(respText)) {
                datas = ResponseParser.parseMediaInfo(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Quick login at ApiPaths.rapidLoginPath. Only type 2 sends location, gender and nickname. The
     * reply, null or not, goes straight to parseRapidLogin with no handleResponse step.
     */
    public HashMap<Object, Object> loginWithRapid(int type, String gender,
                                                  String nickname, String location, Context context) {

        ServerConfig.setCurrentApiUrl(ServerConfig.apiBaseUrl);
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            // The condition holds only for type 2.
            if (type != 1 && type == 2) {
                dataJson.put("location_full_str", location);
                dataJson.put("gender", gender);
                dataJson.put("nickname", nickname);
            }
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            DebugLog.logInfo("loginWithRapid", str);
            String address = buildHostUrl(ApiPaths.rapidLoginPath);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("loginWithRapid", result);
            datas = ResponseParser.parseRapidLogin(result, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Reports the result of an upload. status is sent when type is non-zero, fail_descr carries
     * reason, and the id goes under "vid" when audio is true and under "mid" otherwise. A null or
     * empty reply skips parsing.
     */
    public HashMap<Object, Object> uploadMediaStatus(int type, String reason,
                                                     String id, boolean audio, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, context);
            if (type != 0) {
                dataJson.put("status", type);
            }
            if (reason != "") {
                dataJson.put("fail_descr", reason);
            }

            // For example, audio false with id "m1" sends mid=m1.
            dataJson.put(!audio ? "mid" : "vid", id);
            rootJson.put("data", dataJson);
            DebugLog.logInfo("uploadMediaStatus req",
                    rootJson.toString());
            String url = buildHostUrl(ApiPaths.reportUploadMediaStatusPath);

            String respText = NetClient.postForm(url, rootJson.toString());
            DebugLog.logInfo("uploadMediaStatus resp", respText);
            if (!TextUtils.isEmpty(respText)) {
                datas = ResponseParser.parseDataPayload(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Builds an ad bid request and posts it to the discovery forward endpoint, which returns a bid
     * list. The request holds one impression, media info with the package name, and a device
     * block. The request id is the user id followed by an MD5 of the current time in milliseconds.
     * Any exception, including one from a missing login user, is printed, and bidList is returned
     * as it stood.
     */
    public HashMap<Object, Object> getBannerAd(Activity activity, String userAgent) {
        // This local hides the currentUser field; its value comes from PrefsHelper.getLoginUser().
        UserInfo currentUser = PrefsHelper.getLoginUser();
        HashMap<Object, Object> bidList = null;
        try {
            JSONArray impArr = new JSONArray();
            JSONObject imp = new JSONObject();
            imp.put("id", "api_new_xs_fx_dbbanner");
            impArr.put(imp);
            JSONObject media = new JSONObject();
            media.put("id", "YOUR_MEDIA_ID");
            media.put("bundle", activity.getApplication().getPackageName());
            media.put("deep_support", "2");
            JSONObject geo = new JSONObject();
            geo.put("lat", 0);
            geo.put("lon", 0);
            geo.put("coordinate_type", 1);
            JSONObject device = new JSONObject();
            // Above Android P (API 28), device_id is the Settings ANDROID_ID. On older versions it
            // is DeviceInfo's device id. deviceid_md5 hashes whichever value was chosen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                device.put("device_id", Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID));
                device.put("deviceid_md5", HashUtils.md5(Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID)));
            } else {
                device.put("device_id", DeviceInfo.getInstance().getDeviceId());
                device.put("deviceid_md5", HashUtils.md5(DeviceInfo.getInstance().getDeviceId()));
            }

            device.put("android_id", Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID));
            device.put("android_id_md5", HashUtils.md5(Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID)));
            device.put("mac", Utils.getMacAddress(activity));
            device.put("mac_md5", HashUtils.md5(Utils.getMacAddress(activity)));
            device.put("ip", IpUtils.getIpAddress(activity, 0));
            device.put("ua", userAgent);
            device.put("brand", android.os.Build.BRAND);
            device.put("os", "2");
            device.put("os_v", android.os.Build.VERSION.RELEASE);
            device.put("carrier", NetworkUtils.getCarrier(activity));
            device.put("connection_type", NetworkUtils.getConnectionType(activity));
            device.put("geo", geo);
            JSONObject json = new JSONObject();
            // uid 42 at 1000 ms gives "42" followed by HashUtils.md5 of "1000".
            json.put("id", currentUser.getUid() + HashUtils.md5(System.currentTimeMillis() + ""));
            json.put("api_version", "v.2.0");
            json.put("test", false);
            json.put("imp", impArr);
            json.put("media", media);
            json.put("device", device);
            String reqStr = json.toString();
            DebugLog.logInfo("get58BannerServer req", reqStr);
            String forwardUrl = buildUrl("v2/users/discovery/forward");
            String respStr = NetClient.postForm(forwardUrl, reqStr);
            DebugLog.logInfo("get58BannerServer resp", respStr);
            if (respStr != null) {
                bidList = ResponseParser.parseBidList(respStr);
            }
            bidList = handleResponse(bidList, ShowSelfApp.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bidList;
    }

    /**
     * Posts the common fields, session included, to ApiPaths.logoutPath and returns the status. No
     * local state such as currentUser or the saved login is changed here.
     */
    public HashMap<Object, Object> logout(Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, context);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("logout:requestString", reqText);
            String url = buildHostUrl(ApiPaths.logoutPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("logout:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts receiptOrder as opr_id to the SMS product list path. parseRecharge is called with 1
     * here, while getRechargeValues passes 2.
     */
    public HashMap<Object, Object> getSmsList(Context context, int receiptOrder) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, context);
            dataJson.put("opr_id", receiptOrder);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getsmsLIST:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.smsPayProductsPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getsmsLIST:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseRecharge(respText, 1);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Sends profile fields, and optionally an avatar, to ApiPaths.updateProfilePath. addParam adds
     * only non-null strings and positive numbers and records each key, so "field" lists exactly
     * the profile keys that were added. With an existing file at filePath the request is a
     * multipart upload; otherwise it is a plain post. Only JSONException is caught.
     */
    public HashMap<Object, Object> updateProfile(UserPageInfo user,
                                                 String pass, String oldPass, String filePath, int bufferedtype,
                                                 Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        File userdata = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            // avatar_type is sent when non-zero but stays outside the field list.
            if (bufferedtype != 0) {
                dataJson.put("avatar_type", bufferedtype);
            }
            List<String> fields = new ArrayList<String>();
            if (user != null) {
                addParam(dataJson, fields, user.getName(), 0, "username");
                addParam(dataJson, fields, user.getEmail(), 0, "email");
                addParam(dataJson, fields, null, user.getGender(), "gender");
                addParam(dataJson, fields, user.getTags(), 0, "tags");
                addParam(dataJson, fields, user.getIntro(), 0, "intro");
                addParam(dataJson, fields, user.getInterest(), 0, "interest");
                if (user.getBirthday() != null) {
                    // Birthday goes as whole seconds since the epoch: 1,000,000,123 ms becomes
                    // 1,000,000.
                    addParam(dataJson, fields, null,
                            (int) (user.getBirthday().getTime() / 1000),
                            "birthday");
                }

                addParam(dataJson, fields, user.getOccupation(), 0,
                        "occupation");
                addParam(dataJson, fields, user.getAffectiveStatus(), 0,
                        "affectivestatus");
                addParam(dataJson, fields, user.getLocation(), 0, "location");
                addParam(dataJson, fields, user.getEducation(), 0, "education");
                addParam(dataJson, fields, user.getMeasurements(), 0,
                        "measurements");
                addParam(dataJson, fields, user.getBloodtype(), 0, "bloodtype");
                addParam(dataJson, fields, null, user.getWeight(), "weight");
                addParam(dataJson, fields, user.getCompany(), 0, "company");
                addParam(dataJson, fields, user.getSalary(), 0, "salary");
                addParam(dataJson, fields, user.getSchool(), 0,
                        "graduateschool");
                addParam(dataJson, fields, null, user.getHeight(), "height");
            }
            // pass and old_pass are added even when user is null, so a password change alone still
            // produces a field list.
            addParam(dataJson, fields, pass, 0, "pass");
            addParam(dataJson, fields, oldPass, 0, "old_pass");

            StringBuffer sb = new StringBuffer();
            // Writes "key," for each recorded key; the trailing comma is cut off below.
            if (fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    sb.append(fields.get(i));
                    sb.append(",");
                }
            }
            if (filePath != null) {
                userdata = new File(filePath);
                userdata.exists();
            }
            String fieldsStr = sb.toString();
            // [username, gender] gives "username,gender". An empty list sends "".
            dataJson.put("field",
                    fieldsStr.length() > 0 ? fieldsStr.substring(0,
                            fieldsStr.length() - 1) : fieldsStr);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            // passwords stay out of the log
            JSONObject logJson = new JSONObject(reqText);
            logJson.getJSONObject("data").remove("pass");
            logJson.getJSONObject("data").remove("old_pass");
            DebugLog.logInfo("updateProfileWithUser:requestdate", logJson.toString());
            String respText = null;
            // userdata was created above whenever filePath is non-null, so exists() is called on a
            // real object here.
            if (filePath != null && userdata.exists()) {
                respText = NetClient.upload(
                        buildHostUrl(ApiPaths.updateProfilePath), userdata,
                        "image", reqText);
            } else {
                respText = NetClient.postForm(
                        buildHostUrl(ApiPaths.updateProfilePath), reqText);
            }

            DebugLog.logInfo("updateProfileWithUser:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAvatar(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }


    /**
     * Posts a paged followed-room query to serv_get_shalllist.php. type is sent only when the
     * Integer is non-null, and rooms are read from the "rooms" field.
     */
    public HashMap<Object, Object> getFollowRoomList(Integer type,
                                                     int startIndex, int recordNum) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            if (type != null) {
                dataJson.put("type", type);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getFllowRoomList req", reqText);
            String url = buildHostUrl("serv_get_shalllist.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getFllowRoomList resp", respText);
            if (respText != null) {
                datas = ResponseParser
                        .parseRoomList(respText, "rooms");
            }
            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a user search to ApiPaths.searchUserPath with type fixed at 1 and category sent as
     * subtype. keyword is left out when null, and replies are parsed as a friend list.
     */
    public HashMap<Object, Object> searchUser(String keyword, int startIndex,
                                              int recordNum, int category, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            if (keyword != null) {
                dataJson.put("keyword", keyword);
            }
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            dataJson.put("type", 1);
            dataJson.put("subtype", category);

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("seachUserWithKeyword:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.searchUserPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("seachUserWithKeyword:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseFriends(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Claims rewards at serv_rewardhalltaskext.php: rewardids and fuid are sent, and taskType goes
     * under the key days. The reply is a status.
     */
    public HashMap<Object, Object> commitAward(String rewardids, int fuid,
                                               int taskType, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            dataJson.put("fuid", fuid);
            dataJson.put("rewardids", rewardids);
            dataJson.put("days", taskType);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("commitAward req", reqText);
            String url = buildHostUrl("serv_rewardhalltaskext.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("commitAward resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a paged product query to ApiPaths.getSysProductsPath. act_id and roomid are left out
     * when -1, while category and subcategory are sent as given.
     */
    public HashMap<Object, Object> getSystemProducts(String category,
                                                     int startIndex, int recordNum, String subcategory,
                                                     int act_id, int roomid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            dataJson.put("category", category);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            dataJson.put("subcategory", subcategory);
            if (act_id != -1) {
                dataJson.put("act_id", act_id);
            }
            if (roomid != -1) {
                dataJson.put("roomid", roomid);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getSystemProductWithType:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getSysProductsPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getSystemProductWithType:responseString",
                    respText);
            if (respText != null) {
                datas = ResponseParser.parseProducts(respText);
            }

            datas = handleResponse(datas,context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts an activation event to ApiPaths.activatePath. type is sent only when non-null and
     * non-empty, and param1 only when non-zero.
     */
    public HashMap<Object, Object> activate(String type, int param1,
                                            Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            if (type != null && !"".equals(type)) {
                dataJson.put("type", type);
            }
            if (param1 != 0) {
                dataJson.put("param1", param1);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("serActivate:requestString", reqText);
            String url = buildHostUrl(ApiPaths.activatePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("serActivate:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Requests a verification code for mobile at ApiPaths.getCodePath, adding account when
     * non-null. submitIdentifyingCode later sends the same fields plus the code.
     */
    public HashMap<Object, Object> getIdentifyingCode(String mobile, int type,
                                                      String account, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            dataJson.put("type", type);
            dataJson.put("mobile", mobile);

            if (account != null) {
                dataJson.put("account", account);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getIdentifyingCode:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getCodePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getIdentifyingCode:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Sends the user's code as yz, together with mobile, type and an optional account, to
     * ApiPaths.checkCodePath and returns the status.
     */
    public HashMap<Object, Object> submitIdentifyingCode(String mobile,
                                                         int type, String account, String code, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            dataJson.put("type", type);
            dataJson.put("mobile", mobile);
            if (account != null) {
                dataJson.put("account", account);
            }
            dataJson.put("yz", code);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("submitIdentifyingCode:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.checkCodePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("submitIdentifyingCode:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Shared by account, third-party and registration logins. It parses the reply and, only on
     * status 0 with a session id, sets currentUser, records username as its account, copies
     * platform, OS and key data into DeviceInfo, and saves both. A null reply returns null. A
     * parsed map without a status code throws NullPointerException on unboxing.
     */
    public HashMap<Object, Object> loginAndSaveSession(String respText, int type,
                                                       String username, String passwd, String token, String token_expire, Context context) {
        HashMap<Object, Object> datas;
        if (respText != null) {
            datas = ResponseParser.parseLoginResponse(respText, context);
            if (datas != null) {
                int code = (Integer) datas.get(ApiPaths.statusCodeKey);
                if (code == 0) {
                    // bgswitch 0 turns light mode on, and any other value turns it off. A missing
                    // bgswitch throws on unboxing.
                    int bgswitch = (Integer) datas.get("bgswitch");
                    PrefsHelper.saveLightMode(ShowSelfApp.getAppContext(), bgswitch == 0);
                    // Runs for any status-0 reply, before the session id is checked.
                    ShowSelfApp.setEnableDialogs(false);

                    currentUser = (UserInfo) datas.get("loginresult");
                    DeviceInfo device = DeviceInfo.getInstance();
                    boolean validUser = currentUser.getSessionId() != null;
                    if (validUser) {
                        currentUser.setAccount(username);
                        // The platform id has a floor of 15: 12 becomes 15, and 20 stays 20.
                        if (currentUser.getPlatformId() > 15) {
                            device.setPlatformId(currentUser.getPlatformId());
                        } else {
                            device.setPlatformId(15);
                        }
                        // The OS type has a floor of 1: 0 becomes 1.
                        if (currentUser.getOsType() >= 1) {
                            device.setOsType(currentUser.getOsType());
                        } else {
                            device.setOsType(1);
                        }
                        // Key and key version are replaced only as a pair. A null key or a version
                        // of 0 keeps the previous DeviceInfo values, which are saved below and
                        // then read back as skeyver by the URL builders and appendCommonParams.
                        if (currentUser.getEncryptKey() != null && currentUser.getSKeyVersion() > 0) {
                            device.setEncryptKey(currentUser
                                    .getEncryptKey());
                            device.setVersionCode(currentUser
                                    .getSKeyVersion());
                        }

                        PrefsHelper.saveSKeyConfig(context, device);
                        PrefsHelper.saveLoginInfo(context, currentUser);
                    }
                }
            }
        } else {
            datas = null;
        }
        return datas;
    }


    /**
     * Posts orderId to ApiPaths.getAndroidRechargeResultPath and parses the reply with
     * parseWxPayOrder.
     */
    public HashMap<Object, Object> getRechargeResult(String orderId,
                                                     Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);

            dataJson.put("orderid", orderId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getRechargeResult:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getAndroidRechargeResultPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getRechargeResult:responseString", respText);
            if (respText != null) {
                DebugLog.logInfo("打印充值结果的返回值", respText);
                datas = ResponseParser.parseWxPayOrder(respText);
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Uploads a photo, with an optional audio clip, as a multipart request. The image part comes
     * from audioPath and the audio part from remote. mPath is sent as note and string as tags. A
     * value of -1 leaves aid, type, dynspace and showLocation out.
     */
    public HashMap<Object, Object> uploadPhotoWithAudio(String mPath,
                                                        String audioPath, int activityId, int mtype, String string,
                                                        String remote, int duration,
                                                        int dynamictype, int phonedynamic,
                                                        Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true,context);
            if (string != null) {
                dataJson.put("tags", string);
            }
            dataJson.put("duration", duration);
            if (activityId != -1) {
                dataJson.put("aid", activityId);
            }
            if (mtype != -1) {
                dataJson.put("type", mtype);
            }
            if (mPath != null) {
                dataJson.put("note", mPath);
            }
            if (dynamictype != -1) {
                dataJson.put("dynspace", dynamictype);
            }
            if (phonedynamic != -1) {
                dataJson.put("showLocation", phonedynamic);
            }
            // audioPath must be non-null. new File(null) throws NullPointerException, which the
            // JSONException catch does not handle.
            File pic = new File(audioPath);
            if (pic.exists()) {
                DebugLog.logInfo("pic.isexit()------------>", "true");
            }
            File audio = null;
            if (remote != null) {
                audio = new File(remote);
            }

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("uploadPhoto:requestdate", reqText);

            HashMap<Object, Object> params = new HashMap<>();
            params.put("isCheckDisable", false);
            params.put("fromApp", true);
            params.put("platform", 1);
            // The path is formatted with the uid of the stored login user, not with an argument.
            // isCheckDisable, fromApp and platform go into the query.
            String url = buildUrlWithParams(String.format(ApiPaths.uploadPhotoPath, PrefsHelper.getLoginUser().getUid()), params);

            String respText = NetClient.uploadMultipart(url, pic,
                    "image", audio, "audio", reqText, "data", false);
            DebugLog.logInfo("uploadPhoto:responseString", respText);
            DebugLog.logInfo("上传图片", respText);
            if (respText != null) {
                datas = ResponseParser.parsePhoto(respText);
            } else {
                datas=null;
            }
            datas = handleResponse(datas,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Password login. The account, pass, and the ttyVersion value as roomid go to
     * ApiPaths.loginPath, and loginAndSaveSession stores the session on status 0. A JSON failure
     * returns null.
     */
    public HashMap<Object, Object> loginWithAccount(String mobile,
                                                    String password, int ttyVersion, Context context) {
        ServerConfig.setCurrentApiUrl(ServerConfig.apiBaseUrl);
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,false, context);
            dataJson.put("account", mobile);
            dataJson.put("pass", password);
            dataJson.put("roomid", ttyVersion);
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            // password stays out of the log
            JSONObject logJson = new JSONObject(str);
            logJson.getJSONObject("data").remove("pass");
            DebugLog.logInfo("loginWithAccount:requestString", logJson.toString());
            String address = buildHostUrl(ApiPaths.loginPath);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("loginWithAccount:responseString", result);
            datas = loginAndSaveSession(result, 0, mobile, password, null, null, context);
        } catch (JSONException e) {
            e.printStackTrace();
            datas = null;
        }
        return datas;
    }


    /**
     * Posts value as key and field as type to ApiPaths.verifyAccountPath without a session. The
     * status map is returned without handleResponse.
     */
    public HashMap<Object, Object> checkAccountOnly(String value, String field,
                                                    Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,false, context);
            dataJson.put("key", value);
            dataJson.put("type", field);
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            DebugLog.logInfo("checkAccountOnly:requestString", str);
            String address = buildHostUrl(ApiPaths.verifyAccountPath);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("checkAccountOnly:responseString", result);
            if (result != null) {
                datas = ResponseParser.parseStatus(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts the group id and paging, all as strings, to the army contribution endpoint on the
     * buildUrl host. Any exception is printed, and datas is returned as it stood.
     */
    public HashMap<Object, Object> getArmyContributionByGroup(String armyGroupId,
                                                              String startIndex, String recordNum) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, ShowSelfApp.getInstance());
            dataJson.put("armyGroupId", armyGroupId);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getArmyContribution req", reqText);
            String GroupUrl = buildUrl("armyservice/armygroupmemberinfo/getarmygroupcontribution.do");
            String respText = NetClient.postForm(GroupUrl, reqText);

            DebugLog.logInfo("getArmyContribution resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseArmyContribution(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * The reply is parsed even when respText is null. That case is left to parseStatusOnly.
     */
    public HashMap<Object, Object> loginWithRapidChange(String account, String password, String token, Context context) {
        // Like the other login calls, this resets the API base before building the URL.
        ServerConfig.setCurrentApiUrl(ServerConfig.apiBaseUrl);
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,true, context);
            dataJson.put("account", account);
            dataJson.put("password", password);
            dataJson.put("token", token);
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            // password stays out of the log
            JSONObject logJson = new JSONObject(str);
            logJson.getJSONObject("data").remove("password");
            DebugLog.logInfo("loginWithRapidChange", logJson.toString());
            String url = buildHostUrl(ApiPaths.editPasswordPath);
            String respText = NetClient.postForm(url, str);
            DebugLog.logInfo("loginWithRapidChange", respText);
            datas = ResponseParser.parseStatusOnly(respText, context);
        } catch (JSONException e) {
            e.printStackTrace();
            datas = null;
        }
        return datas;
    }

    /**
     * Registers and logs in at once. The reply from ApiPaths.regPath goes through
     * loginAndSaveSession, with account as the stored account. With a non-empty avatar path the
     * request is a multipart upload with an image part; otherwise it is a plain post. email is
     * sent under the key type, and ttyVersion as roomid.
     */
    public HashMap<Object, Object> registerAccount(String account, String pass, String email, String nickname, int gender, Date birthday, String avatar, String location,
                                                   String showId, int ttyVersion, String promoCode, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,false, context);
            dataJson.put("account", account);
            dataJson.put("pass", pass);
            dataJson.put("roomid", ttyVersion);
            if (email != null) {
                dataJson.put("type", email);
            }
            dataJson.put("nickname", nickname);
            dataJson.put("gender", gender);
            dataJson.put("promo_code", promoCode);
            // birthday must be non-null; a null throws NullPointerException here, which the
            // JSONException catch does not handle. The value is whole seconds, so 1,000,000 ms
            // gives 1000.
            dataJson.put("birthday", (int) (birthday.getTime() / 1000));
            if (location != null) {
                dataJson.put("location_full_str", location);
            }
            if (!TextUtils.isEmpty(showId)) {
                dataJson.put("referee_showid", showId);
            }

            File pic = null;
            if (!TextUtils.isEmpty(avatar)) {
                pic = new File(avatar);
            }

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            // password stays out of the log
            JSONObject logJson = new JSONObject(reqText);
            logJson.getJSONObject("data").remove("pass");
            DebugLog.logInfo("registerAccount:requestdate", logJson.toString());
            String respText = null;
            if (pic == null) {
                respText = NetClient.postForm(buildHostUrl(ApiPaths.regPath),
                        reqText);
            } else {
                respText = NetClient.upload(buildHostUrl(ApiPaths.regPath),
                        pic, "image", reqText);
            }
            DebugLog.logInfo("registerAccount:responseString", respText);
            datas = loginAndSaveSession(respText, 0, account, pass, null, null, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Verifies the pin, sent as yz, for account and mobile with promo_code and no session. The
     * status map is returned with the token from the reply's data added when present.
     * handleResponse is not applied.
     */
    public HashMap<Object, Object> checkPin(String account, String mobile,
                                            String pin, String promoCode, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,false, context);
            dataJson.put("mobile", mobile);
            dataJson.put("account", account);
            dataJson.put("yz", pin);
            dataJson.put("promo_code", promoCode);
            rootJson.put("data", dataJson);
            String str = rootJson.toString();
            DebugLog.logInfo("checkping:requestString", str);
            String address = buildHostUrl(ApiPaths.checkPinPath);
            String result = NetClient.postForm(address, str);
            DebugLog.logInfo("checkpin:responseString", result);
            if (result != null) {
                datas = ResponseParser.parseStatus(result);
                // the token that proves the code: FindPassGetIdentifyActivity sends it with the new password
                JSONObject data = new JSONObject(result).optJSONObject("data");
                if (data != null && data.has("token")) {
                    datas.put("token", data.optString("token"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Uploads a chat video as the "videoStream" part, with the common fields (no session) as its
     * JSON part. Before handleResponse, the parsed map gets the local path, isTempFile as
     * compressed, and the message, so these keys travel with the result.
     */
    public HashMap<Object, Object> uploadVideo(String path, boolean isTempFile, Context context, MessageInfo message) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        String msg = null;

        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true,false, ShowSelfApp.getAppContext());
            rootJson.put("data", dataJson);
            msg = rootJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File video = null;
        try {

            if (path != null) {
                video = new File(path);
            }
            HashMap<Object, Object> params = new HashMap<>();
            params.put("platform", 1);
            DebugLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
            String url = buildUrlWithParams(ApiPaths.uploadMsgVideoPath, params);
            String result = NetClient.uploadJson(url, video, "videoStream", msg, true);
            DebugLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
            DebugLog.logInfo("uploadVideo:responseString", result);
            if (result != null) {
                datas = ResponseParser.parseVideoUrl(result);
                if (datas != null) {
                    datas.put("videoPath", path);
                    datas.put("compressed", isTempFile);
                    datas.put("messageInfo", message);

                }
            }
            datas = handleResponse(datas, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET of homepage tags. buildSignedUrl writes accessToken into the caller's params map, so
     * that map is changed by the call.
     */
    public HashMap<Object, Object> getHomepageTags(HashMap<Object, Object> params) {

        HashMap<Object, Object> datas = null;
        String url = buildSignedUrl("v2/homepage/tags", params);
        String respText = NetClient.get(url);
        if (respText != null) {
            datas = ResponseParser.parseTags(respText);

        }

        return handleResponse(datas, ShowSelfApp.getInstance());
    }

    // Broadcasts a session-expired event when the server reports an invalid or broken session
    public HashMap<Object, Object> handleResponse(HashMap<Object, Object> datas, Context context) {
        // A null map comes back as null; this covers both a missing reply and a parser that
        // returned nothing.
        if (datas == null) {
            return null;
        }
        // Every non-null map passed here must carry the status code; a missing one throws
        // NullPointerException on unboxing.
        int code = (Integer) datas.get(ApiPaths.statusCodeKey);
        // Invalid session: drop currentUser, then fall through to the broadcast when a context is
        // available.
        if (code == ApiPaths.sessionInvalidCode) {
            currentUser = null;
            if (context == null) {
                return datas;
            }
        } else if (code != ApiPaths.sessionErrorCode || context == null) {
            return datas;
        }
        Intent intent = new Intent();
        intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
        intent.putExtra("message", (String) datas.get(ApiPaths.messageKey));
        intent.putExtra("skip_to_page", 1);
        intent.putExtra("error_session", "error_session");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(Utils.getPackageInfo(context).packageName);
        context.getApplicationContext().sendBroadcast(intent);
        return datas;
    }

    /**
     * Polls for updates. It sends the last sync marks from SettingsManager and the pending change
     * records of the current user to ApiPaths.getNotifPath. The reply is parsed with the handler
     * and notify flag, and the parsed status only decides whether broadcastSessionStatus fires.
     * Nothing is returned.
     */
    public void getNotifications(Date date, HashMap<Object, Object> params, Context context,
                                 Handler handler, boolean shouldNotify) {
        JSONObject rootJson = new JSONObject();
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            SettingsManager settings = SettingsManager.getInstance();
            long dateline = settings.getDateline();
            ImageUrlProvider provider = ImageUrlProvider.getInstance();
            // Loads the saved user when no login has set currentUser in this process. getUid is
            // then called on it directly.
            if (currentUser == null) {
                currentUser = PrefsHelper.loadLoginUser(context);
            }
            int foxId = provider.getFoxId(currentUser.getUid());
            // dateline is narrowed from long to int. c_dateline is the current time in whole
            // seconds.
            dataJson.put("dateline", (int) dateline);
            dataJson.put("last_sync_time", settings.getLastSyncTime());
            dataJson.put("vip_current", settings.getVip());
            dataJson.put("c_dateline", System.currentTimeMillis() / 1000L);
            dataJson.put("resource_version", settings.getResourceVersion());
            dataJson.put("foxid", foxId);
            dataJson.put("pushid", 0);
            List<ChangeRecord> changes = provider.getChangeRecords(currentUser.getUid());
            JSONArray changeArray = new JSONArray();
            // Each change record becomes an object with fuid, type and num, placed at the same
            // index in the change array.
            for (int i = 0; i < changes.size(); i++) {
                JSONObject item = new JSONObject();
                ChangeRecord record = changes.get(i);
                item.put("fuid", record.getFuid());
                item.put("type", record.getType());
                item.put("num", record.getNum());
                changeArray.put(i, item);
            }
            dataJson.put("change", changeArray);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getNotifications:requestdate", reqText);
            String respText = NetClient.postForm(buildHostUrl(ApiPaths.getNotifPath), reqText);
            DebugLog.logInfo("getNotifications:responseString", respText);
            broadcastSessionStatus(respText != null
                    ? ResponseParser.parseUserDataResponse(respText, context, handler, shouldNotify)
                    : null, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills dataJson with the fields shared by almost every request: the AppConfig2 coordinates
     * when the two flags are set, the session id when hasSession is true, and the channel plus
     * device identity from the stored key config. devicetoken and macaddr are sent as empty
     * strings. A JSONException is printed and stops the filling, so the keys after it are left
     * out.
     */
    public void appendCommonParams(JSONObject dataJson, boolean longitude,
                                   boolean latitude, boolean hasSession, Context context) {
        try {

            // Device fields come from the saved key config, so they match the key version stored
            // by the last login.
            DeviceInfo deviceInfo = PrefsHelper.loadSKeyConfig(context);
            if (longitude) {
                dataJson.put("longitude", AppConfig2.longitude);
            }
            if (latitude) {
                dataJson.put("latitude", AppConfig2.latitude);
            }
            if (hasSession) {
                // The session id is read from saved prefs on each call, not from currentUser.
                dataJson.put("sessionid", PrefsHelper.loadLoginUser(context)
                        .getSessionId());
            }

            dataJson.put("channelid", ApiPaths.getChannel(context));

            dataJson.put("devicetoken", "");
            dataJson.put("terminal", deviceInfo.getClientType());
            dataJson.put("sysver", deviceInfo.getOsVersion());
            dataJson.put("appver", deviceInfo.getClientVersion());
            dataJson.put("imei", deviceInfo.getDeviceId());
            dataJson.put("imsi", deviceInfo.getSubscriberId());
            dataJson.put("idfa", deviceInfo.getIdfa());
            dataJson.put("pub_idfa", deviceInfo.getPublicIdfa());
            dataJson.put("android_appver", deviceInfo.getVersionName());
            dataJson.put("android_sa_appver", deviceInfo.getVersionName());
            dataJson.put("oaid", deviceInfo.getOaid());
            dataJson.put("androidId", deviceInfo.getAndroidId());
            dataJson.put("mainVersion", deviceInfo.getVersionName());
            dataJson.put("macaddr", "");
            dataJson.put("rawmacaddr", deviceInfo.getRawMacAddress());
            dataJson.put("baidu_userid", deviceInfo.getBaiduUserId());
            dataJson.put("baidu_channelid", deviceInfo.getBaiduChannelId());
            dataJson.put("skeyver", deviceInfo.getVersionCode());
            dataJson.put("md5", PrefsHelper.getMd5(context));
            dataJson.put("gd", deviceInfo.getModel());
            dataJson.put("nt", NetworkUtils.getNetworkType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a URL on the current API base set by the login methods, with only skeyver and
     * is_android in the query; the session travels in the body's sessionid instead. A page that
     * already holds '?' gets '&' as the joiner. The log line prints the base only.
     */
    public String buildHostUrl(String page) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerConfig.getCurrentApiUrl());
        sb.append("/");
        if (page != null) {
            sb.append(page);
        }
        int skeVer = PrefsHelper.loadSKeyConfig(
                ShowSelfApp.getInstance().getApplicationContext())
                .getVersionCode();
        String url = sb.toString().contains("?") ? sb
                .append("&skeyver=" + skeVer + "&is_android=1").toString() : sb
                .append("?skeyver=" + skeVer + "&is_android=1").toString();
        DebugLog.logInfo("hostaddress：", ServerConfig.currentApiUrl);
        return sb.toString();
    }

    /**
     * Builds a host-URL request with the caller's params plus accessToken joined as key=value
     * pairs, followed by the version, encrypted channel and tag. The '?' or '&' after page is
     * written first, so the pairs follow directly.
     */
    public String buildSignedUrl(String page, HashMap<Object, Object> params) {
        StringBuffer sb = new StringBuffer();
        sb.append(ServerConfig.getHostUrl());
        sb.append("/");
        if (page != null) {
            sb.append(page);
            sb.append(sb.toString().contains("?") ? "&" : "?");
        }
        if (params != null) {
            // Writes into the caller's map and replaces any accessToken entry it already had.
            params.put("accessToken", PrefsHelper.loadLoginUser(ShowSelfApp.getAppContext()).getSessionId());
            Iterator iter = params.entrySet().iterator();
            int len = params.size();
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // The last pair gets no trailing '&'. With three entries the output is
                // k1=v1&k2=v2&k3=v3, in HashMap order.
                sb.append(i + 1 != len ? entry.getKey() + "=" + entry.getValue() + "&" : entry.getKey() + "=" + entry.getValue());
                i++;
            }
        }
        String currentVersion = DeviceInfo.getInstance().getVersionName();
        String channel = "";
        try {
            channel = DesCrypto.encrypt(ApiPaths.getChannel(ShowSelfApp
                    .getInstance().getApplicationContext()), Utils.getEncryptKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added with a leading '&' after the last pair.
        sb = sb.append("&ver=" + currentVersion + "&c=" + channel + "&subver=" + currentVersion + "&tag=android_sa_appver");
        DebugLog.logInfo("hostaddress：", ServerConfig.currentApiUrl);
        return sb.toString();
    }


    /**
     * GET of the red-packet game settings, with only accessToken added to the signed query.
     */
    public HashMap<Object, Object> getRedPacketSettings(){
        HashMap<Object, Object> params = new HashMap<>();
        String url = buildSignedUrl("games/redpacket/gamesettings", params);
        String respText = NetClient.get(url);
        DebugLog.logInfo("getPropList resp", respText);
        HashMap<Object, Object> datas = null;
        if (respText != null) {
            datas = ResponseParser.parseRedPacketConfig(respText);
        }
        return handleResponse(datas, ShowSelfApp.getInstance());
    }

    /**
     * GET of one room's red-packet countdown. params is empty, so the query holds only the
     * standard pairs from buildUrlWithParams. The reply is parsed as a game push message.
     */
    public HashMap<Object, Object> getRedPacketCountdown(int roomId){
        HashMap<Object, Object> params = new HashMap<>();
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            rootJson.toString();
            String url = buildUrlWithParams(String.format("games/redpacket/rooms/%s/packetCountdown", roomId + ""),params);

            String respText = NetClient.get(url);
            DebugLog.logError("getChatGiftInfo resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseGamePushMessage(respText);
            }

            datas = handleResponse(datas,ShowSelfApp.getInstance());
        } catch (Exception e){
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET of one page of rooms for a theme, with version and paging in the signed query.
     */
    public HashMap<Object, Object> getThemeRooms(int startIndex, int recordNum, int themeId) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("ver", DeviceInfo.getInstance().getVersionName());
        params.put("startIndex", startIndex);
        params.put("recordNum", recordNum);
        String url = String.format("v2/homepage/rooms/theme/%s", themeId);
        url = buildSignedUrl(url, params);
        String respText = NetClient.get(url);
        HashMap<Object, Object> result = null;
        if (respText != null) {
            result = ResponseParser.parseRoomList(respText);
        }
        return handleResponse(result, ShowSelfApp.getInstance());
    }

    /**
     * Posts a visited-room history query to serv_get_visitroom_history.php. A value of -1 leaves
     * startindex, recordnum, type or roomid out. Rooms are read from the "rooms" field.
     */
    public HashMap<Object, Object> getShowHistory(int type, int roomId, int startIndex, int recordNum) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            if (startIndex != -1) {
                dataJson.put("startindex", startIndex);
            }
            if (recordNum != -1) {
                dataJson.put("recordnum", recordNum);
            }
            if (type != -1) {
                dataJson.put("type", type);
            }
            if (roomId != -1) {
                dataJson.put("roomid", roomId);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getShowHistory req", reqText);
            String url = buildHostUrl("serv_get_visitroom_history.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getShowHistory resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseRoomList(respText, "rooms");
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Same body shape as getSongList, with danceId sent under isAnchor, posted to the dance list
     * endpoint and parsed by parsePointSongList.
     */
    public HashMap<Object, Object> getDanceList(int anchorUid, int startIndex, int maxResults, int danceId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("roomid", anchorUid);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", maxResults);
            dataJson.put("isAnchor", danceId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getSongList:requestdate", reqText);
            String address = buildUrl("coreservice/dance/list");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logInfo("getSongList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parsePointSongList(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts room text with a target user (tuid) and a flag to ApiPaths.roomWhisperPath, formatted
     * with the room id. As in sendRoomMessage, the fields are top-level with no data wrapper.
     */
    public HashMap<Object, Object> sendRoomMessageWithFlag(int mShowRoomId, int mUserId, int mPromotion, int mMetion ,String content) {
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject,true,true,true,ShowSelfApp.getInstance());
            jsonObject.put("roomid",mShowRoomId);
            jsonObject.put("uid",mUserId);
            jsonObject.put("tuid",mPromotion);
            jsonObject.put("flag",mMetion);
            jsonObject.put("text",content);

            String requestStr = jsonObject.toString();
            String url = buildUrl(String.format(ApiPaths.roomWhisperPath, mShowRoomId));
            String resultStr = NetClient.postForm(url, requestStr);
            if (resultStr != null) {
                datas = ResponseParser.parseRawData(resultStr);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Same request fields as getUserAlbum, but posted to ApiPaths.getHotPath and parsed into album
     * categories. The type is not copied into the result.
     */
    public HashMap<Object, Object> getUserAlbumByType(int fuid, int type, int currentSubPage, int startIndex, int recordNum
            , Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            if (fuid > 0) {
                dataJson.put("fuid", fuid);
            }
            if (type > 0) {
                dataJson.put("type", type);
                dataJson.put("gender", currentSubPage);
            }

            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getUserAlbumWithUid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getHotPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getUserAlbumWithUid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAlbumCategories(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Admin dance list: room and paging only, parsed with parsePointSongInfo like
     * getAdminSongList.
     */
    public HashMap<Object, Object> getAdminDanceList(int anchorUid, int startIndex, int maxResults, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("roomid", anchorUid);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", maxResults);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getSongList:requestdate", reqText);
            String address = buildUrl("coreservice/admin/dance/list");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logInfo("getSongList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parsePointSongInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts fuid and category with a fixed first page (startindex 0, recordnum 10) to
     * ApiPaths.getRankDetailPath.
     */
    public HashMap<Object, Object> getProfileValue(int fuid, int category, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("category", category);
            dataJson.put("startindex", 0);
            dataJson.put("recordnum", 10);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getProfileValueWithFuid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getRankDetailPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getProfileValueWithFuid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseProfileValue(respText);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;

    }

    /**
     * Posts uid, roomId and saleKey without a session to ApiPaths.crystalSalesBuyPath on the
     * buildUrl host. datas is created first and passed to parseDataObject, whose returned object
     * is stored under "data". If the body cannot be built, reqText stays null and the post still
     * goes out.
     */
    public HashMap<Object, Object> getRechargeDialogState(int uid, int roomId, String saleKey){
        HashMap<Object, Object> datas = new HashMap<>();

        JSONObject rootJson = new JSONObject();
        String reqText = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, false,ShowSelfApp.getAppContext());
            dataJson.put("uid", uid);
            dataJson.put("roomId", roomId);
            dataJson.put("saleKey",saleKey);

            rootJson.put("data", dataJson);
            reqText = rootJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String resText = NetClient.postForm(buildUrl(ApiPaths.crystalSalesBuyPath), reqText);
        DebugLog.logInfo("getRechargeDialogState resp", resText);

        if (resText != null) {
            JSONObject dataObject = ResponseParser.parseDataObject(datas, resText);
            if (dataObject != null){
                datas.put("data",dataObject);
            }
        }

        return handleResponse(datas, ShowSelfApp.getInstance());
    }


    /**
     * Posts new intro text for an activity: uid goes as fuid and note as the text. The reply is a
     * status.
     */
    public HashMap<Object, Object> changeActivityDeclaration(int aid, int uid, String note, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("aid", aid);
            dataJson.put("fuid", uid);
            dataJson.put("note", note);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("changeActivityDeclaration:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.updateActIntroPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("changeActivityDeclaration:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Dance version of userPointSong: the same fields and the same songId -1 rule, posted to the
     * dance order endpoint.
     */
    public HashMap<Object, Object> userPointSongDance(int rid, int uid,
                                                      String nickname, String pointName, int songId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", rid);
            dataJson.put("uid", uid);
            dataJson.put("nickname", nickname);
            if (songId == -1) {
                dataJson.put("pointName", pointName);
            } else {
                dataJson.put("songId", songId);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logError("userPointSong:requestdate", reqText);
            String address = buildUrl("coreservice/dance/order");
            String respText = NetClient.postForm(address, reqText);
            DebugLog.logError("userPointSong:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseNowMoney(respText, context);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a profile lookup to ApiPaths.getProfilePath. fuid is sent only when above 0, so 0 or a
     * negative value leaves it out.
     */
    public HashMap<Object, Object> getProfileWithUid(int fuid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            if (fuid > 0) {
                dataJson.put("fuid", fuid);
            }

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getProfileWithUid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getProfilePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getProfileWithUid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseUserInfo2(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts an activity application with the pids, mids and intro strings as given, and returns
     * the status.
     */
    public HashMap<Object, Object> applyJoinActivity(int aid, String pids, String mids, String intro, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("aid", aid);
            dataJson.put("pids", pids);
            dataJson.put("mids", mids);
            dataJson.put("intro", intro);


            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("applyJoinActivity:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.applyActPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("applyJoinActivity:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Guest login at ApiPaths.regVisitorPath with the common fields and no session. JSONException
     * is declared rather than caught, and the reply goes to handleLogin with medium 4.
     */
    public HashMap<Object, Object> loginWithVisitor(Context context)
            throws JSONException {
        ServerConfig.setCurrentApiUrl(ServerConfig.apiBaseUrl);
        JSONObject rootJson = new JSONObject();

        JSONObject dataJson = new JSONObject();
        appendCommonParams(dataJson, true, true,false, context);
        rootJson.put("data", dataJson);
        String str = rootJson.toString();
        DebugLog.logInfo("loginWithVisitor:requestString", str);
        String address = buildHostUrl(ApiPaths.regVisitorPath);
        String result = NetClient.postForm(address, str);
        DebugLog.logInfo("loginWithVisitor:responseString", result);
        return handleLogin(result, 4, context);

    }


    /**
     * GET of one page of a homepage section by id, with rooms read from the "themeRooms" field. A
     * null id is formatted as "null" in the path.
     */
    public HashMap<Object, Object> getHomepageThemeRooms(Integer id, int startIndex, int recordNum) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("ver", DeviceInfo.getInstance().getVersionName());
        params.put("startIndex", startIndex);
        params.put("recordNum", recordNum);
        String url = String.format("v2/homepage/rooms/%s", id);
        url = buildSignedUrl(url, params);
        String respText = NetClient.get(url);
        HashMap<Object, Object> datas = null;
        if (respText != null) {
            datas = ResponseParser.parseThemeRoomsResponse(respText, "themeRooms");
        }
        return handleResponse(datas, ShowSelfApp.getInstance());
    }


    /**
     * Same session storage as loginAndSaveSession, without the light-mode setting or the account
     * name. On status 0 with a session id, it sets currentUser, applies the platform floor of 15,
     * the OS floor of 1 and the key pair to DeviceInfo, and saves both.
     */
    public HashMap<Object, Object> handleLogin(String respText, int loginMedium,
                                               Context context) {
        HashMap<Object, Object> datas;
        if (respText != null) {
            datas = ResponseParser.parseLoginResponse(respText, context);
            if (datas != null) {
                int code = (Integer) datas.get(ApiPaths.statusCodeKey);
                if (code == 0) {
                    ShowSelfApp.setEnableDialogs(false);

                    currentUser = (UserInfo) datas.get("loginresult");
                    DeviceInfo device = DeviceInfo.getInstance();
                    boolean validUser = currentUser.getSessionId() != null;
                    if (validUser) {
                        if (currentUser.getPlatformId() > 15) {
                            device.setPlatformId(currentUser.getPlatformId());
                        } else {
                            device.setPlatformId(15);
                        }
                        if (currentUser.getOsType() >= 1) {
                            device.setOsType(currentUser.getOsType());
                        } else {
                            device.setOsType(1);
                        }
                        if (currentUser.getEncryptKey() != null && currentUser.getSKeyVersion() > 0) {
                            device.setEncryptKey(currentUser
                                    .getEncryptKey());
                            device.setVersionCode(currentUser
                                    .getSKeyVersion());
                        }
                        PrefsHelper.saveSKeyConfig(context, device);
                        PrefsHelper.saveLoginInfo(context, currentUser);
                    }
                }
            }
        } else {
            datas = null;
        }
        return datas;
    }


    /**
     * GET of a page of room audience. %S upper-cases its argument, which leaves an int's digits as
     * they are, so room 9 gives v2/yrooms/9/displayusers.
     */
    public HashMap<Object, Object> getDisplayUsers(int roomId, int startIndex, int recordNum, Context context) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("startindex", startIndex);
        params.put("recordnum", recordNum);
        HashMap<Object, Object> datas = null;
        try {
            String respText = NetClient.get(buildUrlWithParams(String.format("v2/yrooms/%S/displayusers", roomId), params));
            DebugLog.logInfo("enterShowRoom resp", respText);
            if (respText != null) {
                DebugLog.logError("enterShowRoom resp", respText);
                datas = ResponseParser.parseRoomAudienceList(respText);
            }
            datas = handleResponse(datas, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Updates one profile field. field names the key and is also sent as "field", with input as
     * that key's value: field "intro" and input "hi" give field=intro and intro=hi. Nothing is
     * added when either is null.
     */
    public HashMap<Object, Object> updateProfileForUser(String field, String input,
                                                        Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            if (field != null && input != null) {
                dataJson.put("field", field);
                dataJson.put(field, input);
            }
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("updateProfileForUser:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.updateProfilePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("updateProfileForUser:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAvatar(respText);
            }
            datas = handleResponse(datas, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts apptype 5 to the army poster endpoint on the buildUrl host and parses the posters.
     */
    public HashMap<Object, Object> getArmyPosters() {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            dataJson.put("apptype", 5);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getArmyposter req", reqText);
            String posterUrl = buildUrl("armyservice/armyGropuActivity/getPostersByStatusAndType.do");
            String respText = NetClient.postForm(posterUrl, reqText);
            DebugLog.logInfo("getArmyposter resp", respText);
            if (respText != null) {
                datas = ResponseParser.parsePosters(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts the roomId value as anchor_uid to serv_getprop_shall.php and parses the prop list.
     */
    public HashMap<Object, Object> getPropListByAnchor(int roomId) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());
            dataJson.put("anchor_uid", roomId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getPropList req", reqText);
            String url = buildHostUrl("serv_getprop_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPropList resp", respText);
            if (respText != null) {
                datas = ResponseParser.parsePropList(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }



    /**
     * GET of a room's gift list. Type 1 uses the static path and type 2 the dynamic one, and type
     * is also passed to the parser.
     */
    public HashMap<Object, Object> getGiftNotice(int type, int anchorId, int startIndex, int recordNum) {
        HashMap<Object, Object> datas = null;
        try {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("startIndex", startIndex);
            params.put("recordNum", recordNum);

            String requestUrl = "";
            // Any other type leaves requestUrl empty, so the URL is just the host, "/" and the
            // query.
            if (type == 1) {
                requestUrl = "v2/yrooms/%d/gifts/static";
            } else if (type == 2) {
                requestUrl = "v2/yrooms/%d/gifts/dynamic";
            }
            String url = buildUrlWithParams(String.format(requestUrl, anchorId), params);

            String respText = NetClient.get(url);
            DebugLog.logInfo("getGiftNotice resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseGiftPackList(respText,type);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a paged voter list for one activity and user to ApiPaths.getActVotersPath.
     */
    public HashMap<Object, Object> getActivityVotersInfo(int aid, int fuid, int startIndex, int recordNum, int type, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("aid", aid);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            dataJson.put("type", type);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getActivityVotersInfo:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getActVotersPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getActivityVotersInfo:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseVoters(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a paged friend list of the given type for fuid to ApiPaths.getFriendsPath and parses
     * it as friends.
     */
    public HashMap<Object, Object> getFriendsWithUid(int fuid, int type, int startIndex, int recordNum, Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            dataJson.put("type", type);
            dataJson.put("fuid", fuid);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getFriendsWithUid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getFriendsPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getFriendsWithUid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseFriends(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a skin setting to ApiPaths.sysSetupPath and copies action into the parsed map, so the
     * caller gets back the action it asked for. action itself is not sent.
     */
    public HashMap<Object, Object> feedBackSkin(int type, int skinType, int action, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("skin_type", skinType);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("feedBackAndCheckVersion:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.sysSetupPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("feedBackAndCheckVersion:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseResult(respText);
            }
            if (datas != null) {
                datas.put("action",action);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts fuid and aid to ApiPaths.getActUserInfoPath and parses the user info.
     */
    public HashMap<Object, Object> getActivityUserInfo(int aid, int fuid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("aid", aid);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();

            DebugLog.logInfo("getActivityUserInfoWithAid:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getActUserInfoPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getActivityUserInfoWithAid:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseUserInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Saves a payment order at the coreservice payment endpoint: id goes as type, uid as productid
     * and openId as openid.
     */
    public HashMap<Object, Object> tencentRecharge(int id, int uid, String openId,
                                                   Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", id);
            dataJson.put("openid", openId);
            dataJson.put("productid", uid);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("tencentRecharge:requestdate", reqText);
            String url = buildUrl("coreservice/system/payment/saveOrder.do");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("tencentRecharge:responseString", respText);
            if (respText != null) {
                DebugLog.logInfo("打印充值的返回值", respText);
                datas = ResponseParser.parseOrderInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts fuid to ApiPaths.checkPpCallPath; the reply is parsed with parseAuctionDetail.
     */
    public HashMap<Object, Object> checkPrivateCallState(int fuid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("checkPrivateCallState:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.checkPpCallPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("checkPrivateCallState:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAuctionDetail(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts only the common fields to ApiPaths.ppCallPath; rates are read with parseRateInfo.
     */
    public HashMap<Object, Object> getPrivateCallDetail(Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getPrivateCallDetial:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.ppCallPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPrivateCallDetial:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseRateInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * GET of search recommendations. The version is already in the path's query, so buildUrl joins
     * its own pairs with '&'.
     */
    public HashMap<Object, Object> searchRecommend(String mVersionName) {
        HashMap<Object, Object> datas = null;

        String url = String.format("v2/homepage/searchRecommend?version=%s",mVersionName);
        url = buildUrl(url);
        String respText = NetClient.get(url);
        DebugLog.logInfo("searchShowRooms resp", respText);
        if (respText != null) {
            datas = ResponseParser.parseRoomInfoList(respText);

        }

        return handleResponse(datas, ShowSelfApp.getInstance());
    }


    /**
     * Here field is a path template formatted with the stored user's uid, not a profile key. With
     * an existing file at portraitUriString, the body goes as a multipart upload with an image
     * part; otherwise it is a plain post to the same URL.
     */
    public HashMap<Object, Object> updateProfileWithUser(String field, String portraitUriString,
                                                         Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            File portraitFile = null;
            if (portraitUriString != null) {
                portraitFile = new File(portraitUriString);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();

            HashMap<Object, Object> params = new HashMap<>();
            params.put("isCheckDisable", false);
            params.put("fromApp", true);
            params.put("platform", 1);
            String url = buildUrlWithParams(String.format(field, PrefsHelper.getLoginUser().getUid()), params);

            String respText = null;
            if (portraitUriString != null && portraitFile.exists()) {
                respText = NetClient.uploadWithSuffix(url, portraitFile,
                        "image", reqText, "data");
            } else {
                respText = NetClient.postForm(url, reqText);
            }
            DebugLog.logInfo("updateProfileWithUser:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAvatar(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET of the closeness rules, with only accessToken added to the signed query.
     */
    public HashMap<Object, Object> getAffinityRules(){
        HashMap<Object, Object> datas = null;
        HashMap<Object, Object> params = new HashMap<>();
        String url = buildSignedUrl("v2/closenessservices/rules", params);
        DebugLog.logInfo("getAffinityRules req", url);
        String respText = NetClient.get(url);
        DebugLog.logInfo("getAffinityRules resp", respText);
        if (respText != null) {
            datas = ResponseParser.parseAffinityRules(respText);
        }
        datas = handleResponse(datas, ShowSelfApp.getInstance());
        return datas;
    }


    /**
     * Exchanges currency for c_id at serv_exchangediamond.php, parsing the reply here as
     * sendShowGift does. "fail" gives connect=1. Otherwise the status is read and, on status 0,
     * money, diamonds and goldingot are copied.
     */
    public HashMap<Object, Object> convertCoin(int cid) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = new HashMap<>();
        try {
            JSONObject descrJson = new JSONObject();
            appendCommonParams(descrJson, true, true, true, ShowSelfApp.getInstance());
            descrJson.put("c_id", cid);
            rootJson.put("data", descrJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("convertCoin req", reqText);
            String url = buildHostUrl("serv_exchangediamond.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("convertCoin resp", respText);
            if (respText != null) {
                if (respText.equals("fail")) {
                    datas.put("connect", 1);
                } else {
                    datas.put("connect", 0);
                    JSONObject objJson = new JSONObject(respText);
                    JSONObject getStatusJson = objJson.optJSONObject(ResponseParser.statusKey);
                    JSONObject dataJson = objJson.optJSONObject(ResponseParser.dataKey);
                    // No status object: return null, dropping the connect flag.
                    if (getStatusJson == null) {
                        return null;
                    }
                    int status = Integer.parseInt(getStatusJson.getString("statuscode"));
                    String message = getStatusJson.optString("message");
                    datas.put(ApiPaths.statusCodeKey, status);
                    datas.put(ApiPaths.messageKey, message);
                    if (status == 0) {
                        int money = dataJson.optInt("money");
                        int diamond = dataJson.optInt("diamonds");
                        int gold = dataJson.optInt("goldingot");
                        datas.put("money", money);
                        datas.put("diamonds", diamond);
                        datas.put("goldingot", gold);
                    }
                }
            }
            // handleResponse unboxes the status code, so maps without one (null body, "fail", or a
            // parse error before the status) are returned as they are.
            if (datas.get(ApiPaths.statusCodeKey) != null) {
                datas = handleResponse(datas, ShowSelfApp.getInstance());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
    /**
     * Posts paging, type and uid to the army rank endpoint and parses the army home data.
     */
    public HashMap<Object, Object> getArmyList(int type, int recordNum, int startIndex, int uid) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject descrJson = new JSONObject();
            appendCommonParams(descrJson, true, true, true, ShowSelfApp.getInstance());
            descrJson.put("startindex", startIndex);
            descrJson.put("recordnum", recordNum);
            descrJson.put("type", type);
            descrJson.put("uid", uid);
            rootJson.put("data", descrJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getArmylist req", reqText);
            String url = buildUrl("armyservice/custarmygrouprank/getarmyrank.do");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getArmylist resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseArmyHome(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a paged comment query for one activity and user to ApiPaths.getActCommentPath, parsed
     * like photo comments.
     */
    public HashMap<Object, Object> getActivityUserComments(int aid, int fuid, int startIndex, int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("aid", aid);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getActivityUserComments:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getActCommentPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getActivityUserComments:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseMediaAndComments(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a relation change to ApiPaths.updateFriendshipPath and copies type into the status
     * map, so the caller learns which change the reply answers.
     */
    public HashMap<Object, Object> updateFriendship(int fuid, int type, int appShow, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("fuid", fuid);
            dataJson.put("type", type);
            dataJson.put("app_show", appShow);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("updateFriendship:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.updateFriendshipPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("updateFriendship:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
                datas.put("type", type);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts fuid and type to ApiPaths.manageBlacklistPath and returns the status.
     */
    public HashMap<Object, Object> setBlockState(int fuid, int type, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("fuid", fuid);
            dataJson.put("type", type);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("setBlockState:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.manageBlacklistPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("setBlockState:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts pid to ApiPaths.getGiftPackagesPath; the reply is read only as a status.
     */
    public HashMap<Object, Object> getGiftPackage(int pid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);

            dataJson.put("pid", pid);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getGiftPackage:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getGiftPackagesPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getGiftPackage:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * GET asking whether the dynamic space is shown, with only accessToken added to the signed
     * query.
     */
    public HashMap<Object, Object> getDynSpaceShow(Context context) {
        HashMap<Object, Object> params = new HashMap<>();
        String url = buildSignedUrl("dynspacemsg/isShowDynSpace", params);
        String respText = NetClient.get(url);
        HashMap<Object, Object> datas = null;
        if (respText != null) {
            datas = ResponseParser.parseIsShow(respText);
        }
        return handleResponse(datas, ShowSelfApp.getInstance());
    }

    /**
     * Posts fuid to ApiPaths.getAchievementProfilePath and parses the reply with parseDataObject2.
     */
    public HashMap<Object, Object> getCardAchievement(int fuid) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            dataJson.put("fuid", fuid);

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getCardAchivement req", reqText);
            String url = buildHostUrl(ApiPaths.getAchievementProfilePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getCardAchivement resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseDataObject2(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts aid, uid as fuid, and paging to ApiPaths.getActDetailPath and parses the activity.
     */
    public HashMap<Object, Object> getActivityDetailInfo(int aid, int startIndex, int recordNum, int uid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", uid);
            dataJson.put("aid", aid);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getActivityDetailInfo:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getActDetailPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getActivityDetailInfo:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseActivity(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts type and paging to ApiPaths.getActivitiesPath; the reply is parsed with
     * parseTurnPosters.
     */
    public HashMap<Object, Object> getActivityList(int type, int startIndex, int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getActivityList:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getActivitiesPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getActivityList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseTurnPosters(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts paging to ApiPaths.getBlacklistPath and parses the blocked users.
     */
    public HashMap<Object, Object> getBlockUserInfo(int startIndex, int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getBlockUserInfo:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getBlacklistPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getBlockUserInfo:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseBlockUsers(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts type to ApiPaths.getAndroidRechargeListPath; parseRecharge is called with 2 here.
     */
    public HashMap<Object, Object> getRechargeValues(int type,Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getRechargeValues:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getAndroidRechargeListPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getRechargeValues:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseRecharge(respText, 2);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * GET with no extra parameters to ApiPaths.productNewAppPath. Nothing here catches exceptions.
     */
    public HashMap<Object, Object> getProductInfo(Context context) {
        HashMap<Object, Object> datas = null;
        String resText = NetClient.get(buildUrl(ApiPaths.productNewAppPath));
        DebugLog.logInfo("getProductInfo resp", resText);
        if (resText != null) {
            datas = ResponseParser.parseVariableProducts(resText);
        }
        return handleResponse(datas, context);
    }
    /**
     * GET through buildSignedUrl of the ApiPaths.flyScreenPath template formatted with productId,
     * with ver and accessToken in the query. The reply is kept as raw data.
     */
    public HashMap<Object, Object> getProductDetail(int productId) {
        HashMap<Object, Object> datas = null;
        try {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("ver", DeviceInfo.getInstance().getVersionName());

            String url = buildSignedUrl(String.format(ApiPaths.flyScreenPath, productId), params);
            String respText = NetClient.get(url);
            if (respText != null) {
                datas = ResponseParser.parseRawData(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts rid, type and paging to ApiPaths.getAlbumCommentPath and parses media with comments.
     */
    public HashMap<Object, Object> getPhotoComments(int type, int rid, int startIndex, int recordNum, Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("rid", rid);
            dataJson.put("type", type);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);

            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getPhotoComments:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getAlbumCommentPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPhotoComments:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseMediaAndComments(respText);
            }

            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts type and paging to ApiPaths.userAttentionPath and parses a user list.
     */
    public HashMap<Object, Object> getMyAttention(int type, int startIndex,
                                                  int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getMyAttention:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.userAttentionPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getMyAttention:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseUsers(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts paging to serv_get_auctionlist.php and parses an auction list.
     */
    public HashMap<Object, Object> getGloryList(int startIndex, int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getGloryList:requestdate", reqText);
            String url = buildHostUrl("serv_get_auctionlist.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getGloryList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseAuctionList(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts gender to ApiPaths.getVipDetailPath and parses the VIP info.
     */
    public HashMap<Object, Object> getVipDetail(int gender, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("gender", gender);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getVIPDetial:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getVipDetailPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getVIPDetial:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseVipInfo(respText);
            }

            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts only the common fields to ApiPaths.propSortPath; the reply is parsed with parseUsers2.
     */
    public HashMap<Object, Object> getPropSort(Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getPropSort req", reqText);
            String url = buildHostUrl(ApiPaths.propSortPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPropSort resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseUsers2(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts the rid value as uid to the army member endpoint and parses the group status. Any
     * exception is printed, and datas is returned as it stood.
     */
    public HashMap<Object, Object> getArmyMemberInfo(int rid) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, ShowSelfApp.getInstance());

            dataJson.put("uid", rid);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getArmyContribution req", reqText);
            String url = buildUrl("armyservice/armygroupmemberinfo/getArmyGroupMemberInfo.do");
            String respText = NetClient.postForm(url, reqText);

            DebugLog.logInfo("getArmyContribution resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseArmyGroupStatus(respText);
            }

            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts a bid (money and addrate) for gift gid on fuid's auction. A JSON failure is printed,
     * but the request is still sent with whatever root holds. An empty or null reply skips
     * parsing.
     */
    public HashMap<Object, Object> auctionGift(int fuid, int gid, int money,
                                               int addRate, Context context) {
        JSONObject root = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("gid", gid);
            dataJson.put("money", money);
            dataJson.put("addrate", addRate);
            root.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("auction req", root.toString());
        String resStr = NetClient.postForm(
                buildHostUrl("serv_auctiongift.php"), root.toString());
        DebugLog.logInfo("auction resp", resStr);
        if (!TextUtils.isEmpty(resStr)) {
            datas = ResponseParser.parseStatus(resStr);
        }
        return handleResponse(datas, context);
    }


    /**
     * Reports a push message action: pid goes as pushid and fid as foxid.
     */
    public HashMap<Object, Object> statisticsMessage(int type, int pid, int fid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("pushid", pid);
            dataJson.put("foxid", fid);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("statisticsMessage:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.dealSysMessagePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("statisticsMessage:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts comment_id, plus type when non-zero, to ApiPaths.deleteUserCommentPath and parses the
     * detail info.
     */
    public HashMap<Object, Object> deleteComment(int type, int comment_id, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            if (type != 0) {
                dataJson.put("type", type);
            }
            dataJson.put("comment_id", comment_id);
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("deleteCommentById:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.deleteUserCommentPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("deleteCommentById:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseDetailInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts year under the key vip to ApiPaths.vipExchangeGoldPath and returns the status.
     */
    public HashMap<Object, Object> vipExchangeGold(int year, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("vip", year);

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("vipExchangeGold:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.vipExchangeGoldPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("vipExchangeGold:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * appendCommonParams is called outside the try because it catches its own JSONException.
     */
    public HashMap<Object, Object> getGridReward(Context context) {
        JSONObject rootJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        appendCommonParams(dataJson, true, true, true, context);
        try {
            rootJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String respText = NetClient.postForm(
                buildHostUrl(ApiPaths.getHallTaskExtPath), rootJson.toString());
        DebugLog.logInfo("getGridReward resp", respText);
        HashMap<Object, Object> datas = null;
        if (respText != null) {
            datas = ResponseParser.parseRewards(respText);
        }
        return handleResponse(datas, context);
    }


    /**
     * Posts fuid and type, plus paging unless a value is -1, to serv_dp_mine_get.php and parses
     * the user profile.
     */
    public HashMap<Object, Object> getDancerPartner(int fuid, int type,
                                                    int startIndex, int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("type", type);
            if (startIndex != -1)
            {
                dataJson.put("startindex", startIndex);
            }

            if (recordNum != -1) {
                dataJson.put("recordnum", recordNum);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getDancerPartner req", reqText);
            String url = buildHostUrl("serv_dp_mine_get.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getDancerPartner resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseUserProfile(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts a prop use with the same key shift as buyProp: pid as admin_pid, fuid as uid and rid
     * as fuid. The reply goes to parseLocation.
     */
    public HashMap<Object, Object> useProp(int pid, int fuid, int rid,
                                           Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("admin_pid", pid);
            dataJson.put("uid", fuid);
            dataJson.put("fuid", rid);
            rootJson.put("data", dataJson);
            String payload = rootJson.toString();
            DebugLog.logInfo("useProp:requestdate", payload);
            String url = buildHostUrl(ApiPaths.applyPropPath);
            String respText = NetClient.postForm(url, payload);
            DebugLog.logInfo("useProp:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseLocation(respText);
            }

            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts status and rateId as rateid to ApiPaths.ppCallUserSetupPath and returns the status.
     */
    public HashMap<Object, Object> changePrivateCallDetail(int status, int rateId,
                                                           Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("status", status);
            dataJson.put("rateid", rateId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("changePrivateCallDetial:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.ppCallUserSetupPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("changePrivateCallDetial:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Posts id as product_id to ApiPaths.buyVipPath and parses the VIP type.
     */
    public HashMap<Object, Object> goldExchangeVip(int id, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject, true, true, true, context);
            jsonObject.put("product_id", id);
            rootJson.put("data", jsonObject);
            String requestStr = rootJson.toString();
            DebugLog.logInfo("goldExchangeVip:requestdate", requestStr);
            String url = buildHostUrl(ApiPaths.buyVipPath);
            String responseStr = NetClient.postForm(url, requestStr);
            DebugLog.logInfo("goldExchangeVip:responseString", responseStr);
            if (responseStr != null) {
                datas = ResponseParser.parseVipType(responseStr);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts type fixed at 4 to serv_getsystags.php and parses hobbies. Only the type put is
     * guarded, because appendCommonParams catches its own errors.
     */
    public HashMap<Object, Object> getHobbies(Context context) {
        JSONObject rootJson = new JSONObject();
        JSONObject user = new JSONObject();
        appendCommonParams(user, true, true, true, context);
        try {
            user.put("type", 4);
            rootJson.put("data", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("getHobbies req", rootJson.toString());
        String respText = NetClient.postForm(
                buildHostUrl("serv_getsystags.php"), rootJson.toString());
        DebugLog.logInfo("getHobbies resp", respText);
        HashMap<Object, Object> datas = null;
        if (respText != null) {
            datas = ResponseParser.parseHobbies(respText);
        }
        return handleResponse(datas, context);
    }

    /**
     * Uses start_index and record_num with underscores, unlike the startindex and recordnum keys
     * of the other paged calls.
     */
    public HashMap<Object, Object> getPropUsageDetail(int adid, int start_index,
                                                      int recordnum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject, true, true, true, context);
            jsonObject.put("admin_pid", adid);
            jsonObject.put("start_index", start_index);
            jsonObject.put("record_num", recordnum);
            rootJson.put("data", jsonObject);
            String requestStr = rootJson.toString();
            DebugLog.logInfo("propUsageDetial:requestdate", requestStr);
            String url = buildHostUrl(ApiPaths.getPropDetailPath);
            String responseStr = NetClient.postForm(url, requestStr);
            DebugLog.logInfo("propUsageDetial:responseString", responseStr);
            if (responseStr != null) {
                datas = ResponseParser.parsePropPersons(responseStr);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts only the common fields to serv_getadlist.php. An empty or null reply skips parsing.
     */
    public HashMap<Object, Object> getIntegralWall(Context context) {
        JSONObject rootJson = new JSONObject();
        JSONObject user = new JSONObject();
        appendCommonParams(user, true, true, true, context);
        try {
            rootJson.put("data", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("getIntegralWall req", rootJson.toString());
        String resStr = NetClient.postForm(
                buildHostUrl("serv_getadlist.php"), rootJson.toString());
        DebugLog.logInfo("getIntegralWall resp", resStr);
        HashMap<Object, Object> datas = null;
        if (!TextUtils.isEmpty(resStr)) {
            datas = ResponseParser.parsePostersAndWalls(resStr);
        }
        return handleResponse(datas, context);
    }


    /**
     * Posts userId as fuid to serv_gethalltask_detail.php and parses the tasks.
     */
    public HashMap<Object, Object> getTaskList(int userId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", userId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getTaskList req", reqText);
            String url = buildHostUrl("serv_gethalltask_detail.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getTaskList resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseTasks(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts paging to ApiPaths.ppCallUserListPath and parses the call records.
     */
    public HashMap<Object, Object> getPrivateCallRecords(int startIndex,
                                                         int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("startindex", startIndex);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getPrivateCallRecords:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.ppCallUserListPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPrivateCallRecords:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseRecords(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts only the common fields to serv_fatetoday_get.php; the reply goes to parseShareQrInfo.
     */
    public HashMap<Object, Object> getTodayLuck(Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getTodayLuck req", reqText);
            String url = buildHostUrl("serv_fatetoday_get.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getTodayLuck resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseShareQrInfo(respText);
            }
            datas = handleResponse(datas, context);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Reports a share to ApiPaths.completeTaskPath with type and share_type inside data.
     */
    public HashMap<Object, Object> shareCallBack(int taskId, int type, int shareType, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("share_type", shareType);
            rootJson.put("data", dataJson);
            // task_id goes on the root object beside data, not inside it, and only when non-zero.
            if (taskId != 0)
                rootJson.put("task_id", taskId);
            String payload = rootJson.toString();
            DebugLog.logInfo("shareCallBack req", payload);
            String url = buildHostUrl(ApiPaths.completeTaskPath);
            String respText = NetClient.postForm(url, payload);
            DebugLog.logInfo("shareCallBack resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts id as pid and type as opr_id to ApiPaths.smsPayRequestPath and parses the SMS pay
     * info.
     */
    public HashMap<Object, Object> getSmsValues(int id, int type, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("pid", id);
            dataJson.put("opr_id", type);
            rootJson.put("data", dataJson);
            String requestStr = rootJson.toString();
            DebugLog.logInfo("getSMSValues:requestdate", requestStr);
            String url = buildHostUrl(ApiPaths.smsPayRequestPath);
            String responseStr = NetClient.postForm(url, requestStr);
            DebugLog.logInfo("getSMSValues:requestdate", responseStr);
            if (responseStr != null) {
                datas = ResponseParser.parseSmsPayInfo(responseStr);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts type to ApiPaths.getPropsPath and parses the props.
     */
    public HashMap<Object, Object> getPropsList(int type, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getPropsList:requestdate", reqText);
            String url = buildHostUrl(ApiPaths.getPropsPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getPropsList:responseString", respText);
            if (respText != null) {
                datas = ResponseParser.parseProps(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Posts id as category, uid as sub_category when non-zero, and pid as pushid when non-zero to
     * serv_get_specialnews.php.
     */
    public HashMap<Object, Object> getSpecialNews(int id, int uid, int pid,
                                                  Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("category", id);
            if (uid != 0)
                dataJson.put("sub_category", uid);
            if (pid != 0)
                dataJson.put("pushid", pid);
            rootJson.put("data", dataJson);
            String payload = rootJson.toString();
            DebugLog.logInfo("getSpecialnews req", payload);
            String url = buildHostUrl("serv_get_specialnews.php");
            String respText = NetClient.postForm(url, payload);
            DebugLog.logInfo("getSpecialnews resp", respText);
            if (respText != null) {
                datas = ResponseParser.parsePushData(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return datas;
    }

    /**
     * QQ variant of tencentRecharge: only type and productid are sent, to the qqPayment saveOrder
     * endpoint.
     */
    public HashMap<Object, Object> tencentRechargeSave(int type,
                                                       int productid, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", type);
            dataJson.put("productid", productid);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("tencentRecharge:requestdate", reqText);
            String url = buildUrl("coreservice/system/qqPayment/saveOrder.do");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("tencentRecharge:responseString", respText);
            if (respText != null) {
                DebugLog.logInfo("打印充值的返回值", respText);
                datas = ResponseParser.parseOrderInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts gender to serv_getstoreinfo.php. The reply is parsed by StorePropsResponse rather than
     * ResponseParser.
     */
    public HashMap<Object, Object> getStoreInfo(int gender, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject, true, true, true, context);
            jsonObject.put("gender", gender);
            rootJson.put("data", jsonObject);
            String requestStr = rootJson.toString();
            DebugLog.logInfo("getArmyContribution req", requestStr);
            String url = buildHostUrl("serv_getstoreinfo.php");
            String responseStr = NetClient.postForm(url, requestStr);
            DebugLog.logInfo("getArmyContribution resp", responseStr);
            if (responseStr != null) {
                datas = StorePropsResponse.parseResult(responseStr);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * The common fields come from the application instance, not from the passed context.
     */
    public HashMap<Object, Object> getMoneyFromServer(Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject, true, true, true, ShowSelfApp.getInstance());

            rootJson.put("data", jsonObject);
            String requestStr = rootJson.toString();
            DebugLog.logInfo("getMoneyFromServer req", requestStr);
            String url = buildHostUrl("serv_query_diamond.php");
            String responseStr = NetClient.postForm(url, requestStr);
            DebugLog.logInfo("getMoneyFromServer resp", responseStr);
            if (responseStr != null) {
                datas = ResponseParser.parseMoney(responseStr);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }


    public HashMap<Object, Object> changeDancerRelation(int fuid, int relation, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("type", relation);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("changeDancerRelation req", reqText);
            String url = buildHostUrl(ApiPaths.updateRelationPath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("changeDancerRelation resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseStatus(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts the common fields without a session to serv_get_notif_medium.php and parses the other
     * switches.
     */
    public HashMap<Object, Object> getOtherSwitch(Context context) {

        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, false, ShowSelfApp.getInstance());

            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getOtherSwitch req", reqText);
            String url = buildHostUrl("serv_get_notif_medium.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getOtherSwitch resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseOtherSwitch(respText);
            }
            datas = handleResponse(datas, ShowSelfApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts roomid, app_show, and type when non-zero to serv_enterroom_shall.php.
     */
    public HashMap<Object, Object> enterShowRoom(int roomId, int type, int appShow,
                                                 Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", roomId);
            if (type != 0) {
                dataJson.put("type", type);
            }
            dataJson.put("app_show", appShow);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("enterShowRoom req", reqText);
            String url = buildHostUrl("serv_enterroom_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("enterShowRoom resp", respText);
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts fuid and task_id to serv_rewardhalltask.php and parses medals.
     */
    public HashMap<Object, Object> getTaskAward(int fuid, int taskId, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", fuid);
            dataJson.put("task_id", taskId);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getTaskAward req", reqText);
            String url = buildHostUrl("serv_rewardhalltask.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getTaskAward resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseMedals(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts uid as fuid and gid to serv_getauctiongift.php. A JSON failure still sends the
     * request, and an empty or null reply skips parsing.
     */
    public HashMap<Object, Object> getAuctionInfo(int uid, int gid, Context context) {
        JSONObject root = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {

            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("fuid", uid);
            dataJson.put("gid", gid);
            root.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.logInfo("getAuctionInfo req", root.toString());
        String resStr = NetClient.postForm(
                buildHostUrl("serv_getauctiongift.php"), root.toString());
        DebugLog.logInfo("getAuctionInfo resp", resStr);
        if (!TextUtils.isEmpty(resStr)) {
            datas = ResponseParser.parseAuctionInfo(resStr);
        }
        return handleResponse(datas, context);
    }

    /**
     * Posts roomid, msgid and recordnum to serv_getoldmsg_shall.php and parses the history
     * messages.
     */
    public HashMap<Object, Object> getMasterHistoryMessages(int roomId, int msgId,
                                                            int recordNum, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("roomid", roomId);
            dataJson.put("msgid", msgId);
            dataJson.put("recordnum", recordNum);
            rootJson.put("data", dataJson);
            String reqText = rootJson.toString();
            DebugLog.logInfo("getMasterHistoryMessages req", reqText);
            String url = buildHostUrl("serv_getoldmsg_shall.php");
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getMasterHistoryMessages resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseHistoryMessages(respText);
            }

            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }


    /**
     * Posts uid under the key type, and id as game_id when non-zero, to
     * ApiPaths.recommendGamePath.
     */
    public HashMap<Object, Object> getGameInfo(int uid, int id, Context context) {
        JSONObject rootJson = new JSONObject();
        HashMap<Object, Object> datas = null;
        try {
            JSONObject dataJson = new JSONObject();
            appendCommonParams(dataJson, true, true, true, context);
            dataJson.put("type", uid);
            if (id != 0) {
                dataJson.put("game_id", id);
            }
            rootJson.put("data", dataJson);

            String reqText = rootJson.toString();
            DebugLog.logInfo("getGameInfo req", reqText);
            String url = buildHostUrl(ApiPaths.recommendGamePath);
            String respText = NetClient.postForm(url, reqText);
            DebugLog.logInfo("getGameInfo resp", respText);
            if (respText != null) {
                datas = ResponseParser.parseGameInfo(respText);
            }
            datas = handleResponse(datas, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Posts roomId and disable as top-level fields to the gift-track endpoint on the buildUrl
     * host. handleResponse runs only on a non-null parse result.
     */
    public HashMap<Object, Object> setGiftTrackState(int anchorId, int disable, Context context) {
        HashMap<Object, Object> datas = null;
        try {
            JSONObject jsonObject = new JSONObject();
            appendCommonParams(jsonObject, true, true, true,context);
            jsonObject.put("roomId",anchorId);
            jsonObject.put("disable",disable);

            String url = buildUrl("v2/yrooms/setGiftTrackDisable");
            String responseStr = NetClient.postForm(url, jsonObject.toString());
            DebugLog.logError("setGiftTrackState resp", responseStr);
            if (responseStr != null) {
                datas = ResponseParser.parseActivity(responseStr);
                datas = datas != null ? handleResponse(datas, context) : datas;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

}

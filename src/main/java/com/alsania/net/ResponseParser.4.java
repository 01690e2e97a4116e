package com.alsania.net;

import android.text.TextUtils;
import com.alsania.domain.WallAd;
import com.alsania.domain.ActivityBanner;
import com.alsania.domain.UserBrief;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Parsers that turn raw server response strings into maps of values.
public class ResponseParser {
    /**
     * Lookup key for the status object in every response, read by each parser except parseVideoUrl
     * and parseStatusOnly's own handling. Not final, so reassigning it changes every parser at
     * once.
     */
    public static String statusKey = "status";
    public static String dataKey = "data";
    public static HashMap<Object, Object> parseAffinityRules(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        // A null response throws NullPointerException here, since equals is called on it. The
        // literal "fail" marks a failed request and yields a map holding only "connect"=1, with no
        // status code or message.
        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                // getJSONObject throws JSONException when "status" is missing or not an object, so
                // the null check below never fires. A missing status gives a map with only
                // "connect"=0, not a null result.
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                // statuscode may be sent as a string or a number, since getString converts either.
                // A non-numeric value throws NumberFormatException, which the JSONException catch
                // below does not handle, so it reaches the caller.
                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                // Only statuscode 0 counts as success. Other codes return just connect, status
                // code and message, so callers must check the code before reading payload keys.
                if (resultCode == 0) {
                    //parse entities.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    if (dataObject == null)
                        return parsedData;

                    JSONArray entitiesObject = dataObject.optJSONArray("entities");
                    // A missing or empty "entities" array still counts as success but leaves no
                    // "entities" key, so callers must allow for its absence.
                    if (entitiesObject == null || entitiesObject.length() <= 0) {
                        return parsedData;
                    }

                    HashMap affinityRulesMap = new HashMap();
                    JSONObject objItem;
                    for (int i = 0; i < entitiesObject.length(); i++) {
                        AffinityRulesBean affinityRulesBean = new AffinityRulesBean();
                        // A non-object element gives null here and the next line throws
                        // NullPointerException, which the JSONException catch does not handle.
                        objItem = entitiesObject.optJSONObject(i);
                        int eventTypeId = objItem.optInt("eventTypeId");
                        String eventSubtype = objItem.optString("eventSubtype");
                        affinityRulesBean.setId(objItem.optInt("id"));
                        affinityRulesBean.setDesc(objItem.optString("desc"));
                        affinityRulesBean.setLimit(objItem.optInt("limit"));
                        affinityRulesBean.setDateline(objItem.optInt("dateline"));
                        affinityRulesBean.setCalculationType(objItem.optString("calculationType"));
                        affinityRulesBean.setEventTypeId(objItem.optInt("eventTypeId"));
                        affinityRulesBean.setEventSubtype(objItem.optString("eventSubtype"));
                        affinityRulesBean.setValue(objItem.optInt("value"));

                        // optString turns a JSON null into the text "null", which is why that
                        // string is checked. Keys join the type id and subtype with no separator,
                        // e.g. id 12 and subtype "3" give "123", the same key as id 1 and subtype
                        // "23". A later rule with an equal key replaces an earlier one.
                        if(eventSubtype!=null && !eventSubtype.equals("null")){
                            affinityRulesMap.put(eventTypeId+eventSubtype, affinityRulesBean);
                        }else{
                            // With no subtype the key is just the type id, e.g. "12". An empty
                            // subtype is not "null", so it takes the branch above and also gives
                            // "12".
                            affinityRulesMap.put(String.valueOf(eventTypeId), affinityRulesBean);
                        }
                    }
                    // Raw HashMap of String key to AffinityRulesBean, present only when at least
                    // one entity was read.
                    parsedData.put("entities", affinityRulesMap);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parsePosters(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse posters.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    if (dataObject == null)
                        return parsedData;

                    JSONArray posters = dataObject.optJSONArray("posters");
                    // The raw JSONArray is stored under the singular key "poster", while
                    // parsePostersAndWalls uses "posters" for a parsed list.
                    if (posters != null && posters.length() > 0) {
                        parsedData.put("poster", posters);
                    }
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseArmyGroupStatus(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        } else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null)
                    return null;

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    // optJSONObject returns null when "data" is absent, so this throws
                    // NullPointerException. The broad catch swallows it, leaving only status keys
                    // and none of isJoin, armyGroupId or role.
                    parsedData.put("isJoin", dataObject.optInt("isJoin"));
                    parsedData.put("armyGroupId", dataObject.optInt("armyGroupId"));
                    parsedData.put("role", dataObject.optInt("role"));
                }

            } catch (Exception e) {
                // Catches Exception, not just JSONException, so a non-numeric statuscode also ends
                // here instead of reaching the caller.
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseDataPayload(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    // getJSONObject throws when "data" is missing, so the null check below never
                    // fires. The result then has status keys but no "data" key.
                    JSONObject dataObject = basicObject.getJSONObject(dataKey);
                    if (dataObject == null)
                        return parsedData;

                    // Stores the whole data object under the same key name, "data", for the caller
                    // to read itself.
                    parsedData.put(dataKey, dataObject);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseWxPayOrder(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();
        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                // optJSONObject, unlike getJSONObject in most parsers, returns null when status is
                // missing, so this parser really does return null to its caller in that case.
                JSONObject statusObject = basicObject.optJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                // optString gives "" for a missing statuscode, and parseInt("") throws
                // NumberFormatException, which is not caught here.
                int resultCode = Integer.parseInt(statusObject.optString("statuscode"));
                String message = statusObject.optString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse order.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    // Each field is copied only when present and not JSON null, so callers must
                    // test for every key. Output keys are renamed to lower case or snake_case,
                    // e.g. "mchId" becomes "mch_id" and "prepayId" becomes "prepay_id", while
                    // "timeStamp" keeps its spelling.
                    if (dataObject != null) {
                        if (!dataObject.isNull("orderId"))
                            parsedData.put("orderid", dataObject.optString("orderId"));
                        if (!dataObject.isNull("ret"))
                            parsedData.put("ret", Integer.parseInt(dataObject.optString("ret")));
                        if (!dataObject.isNull("retMsg"))
                            parsedData.put("retmsg", dataObject.optString("retMsg"));
                        if (!dataObject.isNull("actionTime"))
                            parsedData.put("actiontime", dataObject.optString("actionTime"));

                        if (!dataObject.isNull("appId"))
                            parsedData.put("appid", dataObject.optString("appId"));
                        if (!dataObject.isNull("mchId"))
                            parsedData.put("mch_id", dataObject.optString("mchId"));
                        if (!dataObject.isNull("nonceStr"))
                            parsedData.put("nonce_str", dataObject.optString("nonceStr"));
                        if (!dataObject.isNull("prepayId"))
                            parsedData.put("prepay_id", dataObject.optString("prepayId"));
                        if (!dataObject.isNull("sign"))
                            parsedData.put("sign", dataObject.optString("sign"));
                        if (!dataObject.isNull("timeStamp"))
                            parsedData.put("timeStamp", dataObject.optString("timeStamp"));
                    }
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseImageUrls(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.optJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.optString("statuscode"));
                String message = statusObject.optString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse imageurls.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    if (dataObject != null) {
                        // An empty or missing "str" leaves out both image keys rather than storing
                        // empty URLs.
                        if (!TextUtils.isEmpty(dataObject.optString("str"))) {
                            // The small image is the same URL with OSS processing parameters
                            // appended, to auto-orient, scale to 50% and save at quality 80.
                            // "bigImg" is the unchanged URL.
                            parsedData.put("smallImg", dataObject.optString("str")
                                    + "?x-oss-process=image/auto-orient,1/resize,p_50/quality,q_80");
                            parsedData.put("bigImg", dataObject.optString("str"));
                        }
                    }
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseVideoUrl(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        // parseDataObject fills in parsedData and returns the data object, or null when nothing is
        // usable. In that case "videoUrl" is left out.
        JSONObject dataObject = parseDataObject(parsedData,response);
        if (dataObject != null) {
            parsedData.put("videoUrl", dataObject.optString("str"));
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseStatusOnly(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        // Unlike the other parsers, this returns early on "fail". The result is the same one-entry
        // map.
        if (response.equals("fail")) {
            parsedData.put("connect", 1);
            return parsedData;
        } else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                // This branch cannot run, because getJSONObject throws when "status" is missing.
                // That exception is caught below, so the result holds only "connect"=0.
                if (statusObject == null) {
                	parsedData.put(ApiPaths.statusCodeKey, -1);
                    parsedData.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getString(
                            R.string.network_cannot_use));
                    return parsedData;
                }

                int resultCode = Integer.parseInt(statusObject.optString("statuscode"));
                String message = statusObject.optString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parsedData;

    }

    public static HashMap<Object, Object> parsePostersAndWalls(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        // Here "fail" does not return early. It sets "connect"=1, then fails JSON parsing, which
        // the catch absorbs, so the result is again a map with only "connect".
        parsedData.put("connect", response.equals("fail") ? 1 : 0);

        try {
            JSONObject basicObject = new JSONObject(response);
            JSONObject statusObject = basicObject.optJSONObject(statusKey);
            if (statusObject == null) {
                return null;
            }

            int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
            String message = statusObject.getString("message");

            parsedData.put(ApiPaths.statusCodeKey, resultCode);
            parsedData.put(ApiPaths.messageKey, message);

            if (resultCode == 0) {
                //parse posters and walls.

                JSONObject dataObject = basicObject.getJSONObject(dataKey);
                JSONArray posters = dataObject.optJSONArray("posters");
                if (posters != null && posters.length() > 0) {
                    ArrayList<ActivityBanner> list = new ArrayList<ActivityBanner>();
                    for (int i = 0, size = posters.length(); i < size; i++) {
                        JSONObject json = posters.optJSONObject(i);
                        // Each poster is serialized back to text for ActivityBanner.parse. Entries
                        // it rejects with null are skipped, so the list can be shorter than the
                        // array, or even empty.
                        ActivityBanner banner = ActivityBanner.parse(json.toString());
                        if (banner == null) {
                            continue;
                        }

                        list.add(banner);
                    }
                    parsedData.put("posters", list);
                }

                JSONArray ads = dataObject.optJSONArray("ads");
                ArrayList<WallAd> addList = new ArrayList<WallAd>();
                if (ads != null && ads.length() > 0) {
                    for (int j = 0; j < ads.length(); j++) {
                        JSONObject addData = ads.getJSONObject(j);
                        WallAd wallAd = new WallAd(addData.optString("descr"),
                                addData.optInt("status"), addData.optInt("code"),
                                addData.optString("icon"), addData.optString("title"),
                                addData.optInt("product_id"));
                        // Only ads whose type is 101, 106 or 122 are kept. "walls" is still stored
                        // when none pass, as an empty list, but only if the "ads" array itself was
                        // non-empty.
                        if (wallAd.getType() == 101
                                || wallAd.getType() == 106
                                || wallAd.getType() == 122) {
                            addList.add(wallAd);
                        }
                    }

                    parsedData.put("walls", addList);
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseAuctionInfo(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse info.

                    JSONObject dataObject = basicObject.getJSONObject(dataKey);

                    parsedData.put("cost", dataObject.optInt("cost"));
                    parsedData.put("duration", dataObject.optLong("duration"));
                    parsedData.put("start_dt", dataObject.optLong("start_dt"));
                    parsedData.put("end_dt", dataObject.optLong("end_dt"));
                    parsedData.put("auctor", dataObject.optInt("auctor"));
                    parsedData.put("auctor_avatar", dataObject.optString("auctor_avatar"));
                    parsedData.put("auctor_nickname", dataObject.optString("auctor_nickname"));

                    // getJSONArray throws when "rate" is missing. The fields above are already
                    // stored, but "rate" is left out.
                    JSONArray rate = dataObject.getJSONArray("rate");
                    if (rate != null && rate.length() > 0) {
                        // Array slots line up with the "rate" entries by index. An entry without a
                        // "rate" field gives "".
                        String[] info = new String[rate.length()];
                        for (int i = 0, len = rate.length(); i < len; i++) {
                            JSONObject rowObj = rate.getJSONObject(i);
                            info[i] = rowObj.optString("rate");
                        }

                        parsedData.put("rate", info);
                    }

                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseShareQrInfo(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse info.

                    JSONObject dataObject = basicObject.getJSONObject(dataKey);

                    // The server field "share_2dcode_url" is stored under the shorter key
                    // "2dcode_url".
                    parsedData.put("2dcode_url", dataObject.optString("share_2dcode_url"));

                    JSONArray rate = dataObject.optJSONArray("persons");
                    if (rate != null && rate.length() > 0)
                        parsedData.put("persons", rate);

                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseUserProfile(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();
        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);
            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse info.
                    JSONObject dataObject = basicObject.getJSONObject(dataKey);
                    parsedData.put("dp_count", dataObject.optInt("dp_count"));
                    parsedData.put("avatar", dataObject.optString("avatar"));
                    parsedData.put("is_myself", dataObject.optInt("is_myself"));

                    parsedData.put("follow_relation_status", dataObject.optInt("follow_relation_status"));
                    parsedData.put("dp_relation_status", dataObject.optInt("dp_relation_status"));

                    // Defaults to "0" only when "intimate" is absent. Any value present is
                    // returned as text.
                    parsedData.put("intimate", dataObject.optString("intimate", "0"));
                    parsedData.put("category_desc", dataObject.optString("category_desc"));

                    JSONArray userBriefArray = dataObject.optJSONArray("persons");
                    List<UserBrief> list = null;
                    if (userBriefArray != null && userBriefArray.length() > 0) {
                        list = new ArrayList<UserBrief>();
                        for (int i = 0, len = userBriefArray.length(); i < len; i++) {
                            JSONObject json = userBriefArray.getJSONObject(i);
                            // Entries that UserBrief.fromJson rejects are dropped.
                            UserBrief userBrief = UserBrief.fromJson(json.toString());
                            if (userBrief != null) {
                                list.add(userBrief);
                            }
                        }
                    }

                    // "persons" is always put on success, with value null when the array is
                    // missing or empty, so containsKey cannot tell the two cases apart.
                    parsedData.put("persons", list);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parsePushData(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse info.

                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    JSONObject push = basicObject.getJSONObject(dataKey);
                    map.put("pushid", push.optInt("pushid"));
                    map.put("show_type", push.optInt("show_type"));
                    // Background and title images are passed to saveImageToCache under fixed names
                    // rather than put into the map, so each push reuses those names.
                    saveImageToCache(push.optString("bg_image"), "bg_image");
                    saveImageToCache(push.optString("title_image"), "title_image");
                    map.put("content", push.optString("content"));
                    map.put("share_image", push.optString("share_image"));
                    map.put("share_note", push.optString("share_note"));
                    map.put("share_content", push.optString("share_content"));
                    JSONArray users = push.optJSONArray("user");
                    if (users != null && users.length() > 0) {
                        // Users are kept as a JSON string, and each avatar is passed to
                        // saveImageToCache as "image" followed by its array index, e.g. image0 and
                        // image1.
                        map.put("users", users.toString());
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.optJSONObject(i);
                            // A non-object element makes user null, and this throws
                            // NullPointerException, which the JSONException catch does not handle.
                            saveImageToCache(user.optString("avatar"), "image" + i);
                        }
                    }

                    parsedData.put("allData", map);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseShareData(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put( ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse share data info.

                    HashMap<Object, Object> map = new HashMap<Object, Object>();
                    JSONObject data = basicObject.getJSONObject(dataKey);
                    JSONArray shares = data.optJSONArray("shares");
                    // "shares" is the raw JSONArray and is left out when empty, while "pic_url" is
                    // always set, defaulting to "".
                    if (shares != null && shares.length() > 0) {
                        map.put("shares", shares);
                    }

                    map.put("pic_url", data.optString("pic_url"));

                    parsedData.put("share_data", map);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    public static HashMap<Object, Object> parseGameInfo(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
        }
        else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);

                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }

                int resultCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                parsedData.put(ApiPaths.statusCodeKey, resultCode);
                parsedData.put(ApiPaths.messageKey, message);

                if (resultCode == 0) {
                    //parse game info.
                    JSONArray games = basicObject.getJSONObject(dataKey).optJSONArray("games");
                    if (games == null || games.length() <= 0)
                        return parsedData;

                    // Only the first game is read. Any further entries are ignored.
                    JSONObject game = games.getJSONObject(0);
                    parsedData.put("game_id", game.optInt("game_id"));

                    parsedData.put("prompt", game.optString("prompt"));
                    parsedData.put("download_url", game.optString("download_url"));
                    parsedData.put("package_name", game.optString("package_name"));
                    parsedData.put("action", game.optString("action"));
                    parsedData.put("category", game.optString("category"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }
}

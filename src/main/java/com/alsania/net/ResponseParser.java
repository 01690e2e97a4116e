package com.alsania.net;

import com.alsania.domain.ActivityJoinInfo;
import com.alsania.domain.ExchangeRate;
import com.alsania.domain.FeedItem;
import com.alsania.domain.FollowPhoto;
import com.alsania.domain.FriendApply;
import com.alsania.domain.OrderConfirmInfo;
import com.alsania.domain.Partner;
import com.alsania.domain.ShareInfo;
import com.alsania.domain.ShowDetail;
import com.alsania.domain.TributeRecord;
import com.alsania.domain.UserProfile;
import com.alsania.domain.UserProfile3;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw server replies into HashMaps keyed by plain strings. Every parser first stores
 * "connect" (1 when the reply is the literal "fail", else 0), then the status code and message,
 * and adds payload entries only when the status code is 0. Callers must check "connect" and the
 * status code before reading payload keys, because any of them may be absent.
 */
public class ResponseParser {

    public static String statusKey = "status";
    public static String dataKey = "data";


    /**
     * Stores the parsed ShowDetail under "user" only when statuscode is 0. A JSONException
     * anywhere leaves the map holding whatever was stored before the throw. A non-numeric
     * statuscode throws NumberFormatException, which is not caught here and reaches the caller.
     */
    public static HashMap<Object, Object> parseUserInfo(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        // "fail" is compared before any JSON parsing, so a null resp throws NullPointerException
        // at this point.
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                // Strict org.json getters such as getJSONObject and getString throw JSONException
                // on a missing key. That exception lands in the catch below, so the method still
                // returns the map with only "connect" set.
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                // The status code arrives as a string. For example, "0" becomes 0 and marks
                // success, while any other value skips the payload entirely.
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        ShowDetail userinfo = ShowDetail.fromJson(data.toString());
                        result.put("user", userinfo);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Stores the feed item under "mediainfo", the parsed msgnum under "number", and the non-null
     * comment entries under "messages". The entries are read in this order, so a failure on a
     * later key still keeps the earlier ones.
     */
    public static HashMap<Object, Object> parseMediaAndComments(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        FeedItem mediaInfo = FeedItem.fromJson(data.toString());
                        result.put("mediainfo", mediaInfo);
                    }
                    // isNull is true both for a missing key and for a JSON null, so "number" is
                    // stored only when msgnum holds a value.
                    if (!data.isNull("msgnum")) {
                        result.put("number", Integer.parseInt(data.getString("msgnum")));
                    }
                    // getJSONArray throws when "comment" is missing. In that case "mediainfo" and
                    // "number" are already stored but "messages" is not.
                    JSONArray commentJSONArray = data.getJSONArray("comment");
                    // An empty array stores nothing, so callers see a missing "messages" key
                    // rather than an empty list.
                    if (commentJSONArray != null && commentJSONArray.length() > 0) {
                        List<FriendApply> messages = new ArrayList<FriendApply>();
                        for (int i = 0; i < commentJSONArray.length(); i++) {
                            // Entries for which FriendApply.parse returns null are dropped, so the
                            // list can be shorter than the array. For example, 4 comments with 1
                            // unparsable entry give a list of size 3.
                            FriendApply message1 = FriendApply.parse(commentJSONArray.getJSONObject(i).toString());
                            if (message1 != null) {
                                messages.add(message1);
                            }
                        }
                        result.put("messages", messages);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores the parsed ActivityJoinInfo under "activity" when statuscode is 0. The value may be
     * null if parseJson returns null.
     */
    public static HashMap<Object, Object> parseActivity(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                ActivityJoinInfo activityJoinInfo = null;
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        activityJoinInfo = ActivityJoinInfo.parseJson(data.toString());
                        result.put("activity", activityJoinInfo);

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Collects non-null Partner entries from data.voters under "voters". The key is absent when
     * the array is empty or when parsing fails.
     */
    public static HashMap<Object, Object> parseVoters(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    JSONArray users = data.getJSONArray("voters");
                    if (users != null && users.length() > 0) {
                        List<Partner> voters = new ArrayList<Partner>();
                        for (int i = 0; i < users.length(); i++) {
                            Partner partner = Partner.parse(users.getJSONObject(i).toString());
                            if (partner != null) {
                                voters.add(partner);
                            }
                        }

                        result.put("voters", voters);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Reads data.users as UserProfile3 entries and stores them under "blockusers", a different key
     * from the one used by parseUsers.
     */
    public static HashMap<Object, Object> parseBlockUsers(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        JSONArray users = data.getJSONArray("users");
                        if (users != null && users.length() > 0) {
                            List<UserProfile3> profile3s = new ArrayList<UserProfile3>();
                            for (int i = 0; i < users.length(); i++) {
                                UserProfile3 profile3 = UserProfile3.fromJson(users.getJSONObject(i).toString());
                                if (profile3 != null) {
                                    profile3s.add(profile3);
                                }
                            }
                            result.put("blockusers", profile3s);
                        }

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores non-null TributeRecord entries from data.auctionlist under the same name,
     * "auctionlist".
     */
    public static HashMap<Object, Object> parseAuctionList(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    JSONArray lists = data.getJSONArray("auctionlist");
                    if (lists != null && lists.length() > 0) {
                        List<TributeRecord> tributeRecords = new ArrayList<TributeRecord>();
                        for (int i = 0; i < lists.length(); i++) {
                            TributeRecord tributeRecord = TributeRecord.fromJson(lists.getJSONObject(i).toString());
                            if (tributeRecord != null) {
                                tributeRecords.add(tributeRecord);
                            }
                        }
                        result.put("auctionlist", tributeRecords);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Stores non-null FollowPhoto entries from data.users under "users".
     */
    public static HashMap<Object, Object> parseUsers(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    JSONArray users = data.getJSONArray("users");
                    if (users != null && users.length() > 0) {
                        List<FollowPhoto> followPhotos = new ArrayList<FollowPhoto>();
                        for (int i = 0; i < users.length(); i++) {
                            FollowPhoto followPhoto = FollowPhoto.parse(users.getJSONObject(i).toString());
                            if (followPhoto != null) {
                                followPhotos.add(followPhoto);
                            }
                        }

                        result.put("users", followPhotos);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Both arrays must be present, because getJSONArray throws on a missing key. In that case
     * neither list is stored.
     */
    public static HashMap<Object, Object> parseMedals(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    JSONArray rcvMedals = data.getJSONArray("rcv_medals");
                    // This list is filled with received medals first and then has every wanted
                    // medal appended.
                    List<ShareInfo> rcvMedalinfos = new ArrayList<ShareInfo>();
                    if (rcvMedals != null && rcvMedals.length() > 0) {
                        for (int i = 0; i < rcvMedals.length(); i++) {
                            ShareInfo shareInfo = ShareInfo.fromJson(rcvMedals.getJSONObject(i).toString());
                            if (shareInfo != null) {
                                rcvMedalinfos.add(shareInfo);
                            }
                        }

                    }
                    JSONArray wantedMedals = data.getJSONArray("wanted_medals");
                    // Both "rcv_medals" and "wanted_medals" are stored only inside this branch. If
                    // wanted_medals is empty, neither key is set, even when received medals were
                    // parsed.
                    if (wantedMedals != null && wantedMedals.length() > 0) {
                        List<ShareInfo> wantedMedalList = new ArrayList<ShareInfo>();
                        for (int i = 0; i < wantedMedals.length(); i++) {
                            ShareInfo shareInfo = ShareInfo.fromJson(wantedMedals.getJSONObject(i).toString());
                            if (shareInfo != null) {
                                wantedMedalList.add(shareInfo);
                                // Each wanted medal is added to both lists. For example, 2
                                // received and 3 wanted medals give "rcv_medals" 5 entries and
                                // "wanted_medals" 3 entries.
                                rcvMedalinfos.add(shareInfo);
                            }
                        }
                        result.put("rcv_medals", rcvMedalinfos);

                        result.put("wanted_medals", wantedMedalList);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies price, max_time and notice as raw strings. Each key is stored only when the server
     * sends a non-null value, so callers must handle each one being absent.
     */
    public static HashMap<Object, Object> parseAuctionDetail(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (!data.isNull("price")) {
                        result.put("price", data.getString("price"));
                    }
                    if (!data.isNull("max_time")) {
                        result.put("max_time", data.getString("max_time"));
                    }
                    if (!data.isNull("notice")) {
                        result.put("notice", data.getString("notice"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The "status" and "myrateid" values become Integers, while myrate, mobile and the message
     * fields stay strings. A non-numeric value in either integer field throws
     * NumberFormatException out of this method.
     */
    public static HashMap<Object, Object> parseRateInfo(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    // This "status" lives inside data and is separate from the top-level status
                    // object. It is stored under the plain key "status", not under the status-code
                    // key.
                    if (!data.isNull("status")) {
                        result.put("status", Integer.parseInt(data.getString("status")));
                    }
                    if (!data.isNull("status_msg")) {
                        result.put("status_msg", data.getString("status_msg"));
                    }
                    if (!data.isNull("mobile")) {
                        result.put("mobile", data.getString("mobile"));
                    }
                    if (!data.isNull("myrate")) {
                        result.put("myrate", data.getString("myrate"));
                    }
                    if (!data.isNull("myrateid")) {
                        result.put("myrateid", Integer.parseInt(data.getString("myrateid")));
                    }
                    if (!data.isNull("sys_message")) {
                        result.put("sys_message", data.getString("sys_message"));
                    }
                    // "rate" is checked with isNull first, so a missing rate list does not abort
                    // parsing here, unlike the arrays in the other parsers.
                    if (!data.isNull("rate")) {
                        JSONArray rates = data.getJSONArray("rate");
                        if (rates != null && rates.length() > 0) {
                            List<ExchangeRate> exchangeRates = new ArrayList<ExchangeRate>();
                            for (int i = 0; i < rates.length(); i++) {
                                ExchangeRate exchangeRate = ExchangeRate.fromJson(rates.getJSONObject(i).toString());
                                if (exchangeRate != null) {
                                    exchangeRates.add(exchangeRate);
                                }
                            }
                            result.put("rate", exchangeRates);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores non-null UserProfile entries from data.record under "record". The key is absent when
     * the array is empty.
     */
    public static HashMap<Object, Object> parseRecords(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    JSONArray records = data.getJSONArray("record");
                    if (records != null && records.length() > 0) {
                        List<UserProfile> recordList = new ArrayList<UserProfile>();
                        for (int i = 0; i < records.length(); i++) {
                            UserProfile profile = UserProfile.parse(records.getJSONObject(i).toString());
                            if (profile != null) {
                                recordList.add(profile);
                            }
                        }

                        result.put("record", recordList);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Stores the OrderConfirmInfo under "sms_pay_info" only when fromJson returns a non-null
     * value.
     */
    public static HashMap<Object, Object> parseSmsPayInfo(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        OrderConfirmInfo orderConfirmInfo = OrderConfirmInfo.fromJson(data
                                .toString());
                        if (orderConfirmInfo != null) {
                            result.put("sms_pay_info", orderConfirmInfo);

                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Nothing is stored beyond the status entries unless orderid has a value. This means "istest"
     * and "url_params" appear only together with "orderid".
     */
    public static HashMap<Object, Object> parseOrderInfo(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (!data.isNull("orderid")) {
                        String orderid = data.getString("orderid");
                        // has() checks presence only, so getInt throws JSONException when istest
                        // is JSON null or not numeric. The throw happens before "url_params" and
                        // "orderid" are stored.
                        if (data.has("istest")) {
                            result.put("istest", data.getInt("istest"));

                        }
                        // optString yields an empty string when url_params is missing, so this key
                        // is always present whenever orderid is.
                        result.put("url_params",data.optString("url_params"));
                        result.put("orderid", orderid);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Renames the server's camelCase fields to the keys callers read. For example, mchId becomes
     * "mch_id", nonceStr becomes "nonce_str", prepayId becomes "prepay_id", orderId becomes
     * "orderid" and actionTime becomes "actiontime". "timeStamp", "appid" and "sign" keep their
     * names. Each key is stored only when its value is non-null.
     */
    public static HashMap<Object, Object> parseWechatPayOrder(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ResponseKeys.statusCodeKey, statuscode);
                result.put(ResponseKeys.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (!data.isNull("orderId")) {
                        result.put("orderid", data.getString("orderId"));
                    }
                    if (!data.isNull("ret")) {
                        // "ret" is stored as an Integer parsed from a string. A non-numeric value
                        // throws NumberFormatException, which this method does not catch.
                        result.put("ret", Integer.parseInt(data.getString("ret")));
                    }
                    if (!data.isNull("retmsg")) {
                        result.put("retmsg", data.getString("retmsg"));
                    }
                    if (!data.isNull("actionTime")) {
                        result.put("actiontime", data.getString("actionTime"));
                    }
                    if (!data.isNull("appid")) {
                        result.put("appid", data.getString("appid"));
                    }
                    if (!data.isNull("mchId")) {
                        result.put("mch_id", data.getString("mchId"));
                    }
                    if (!data.isNull("nonceStr")) {
                        result.put("nonce_str", data.getString("nonceStr"));
                    }
                    if (!data.isNull("prepayId")) {
                        result.put("prepay_id", data.getString("prepayId"));
                    }
                    if (!data.isNull("sign")) {
                        result.put("sign", data.getString("sign"));
                    }
                    if (!data.isNull("timeStamp")) {
                        result.put("timeStamp", data.getString("timeStamp"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}

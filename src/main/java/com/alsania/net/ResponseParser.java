/*
 * Turns the text of server responses into HashMap results that callers read by key. Several
 * parsers also write what they parse into shared settings, preferences, caches, singletons or an
 * Android Handler. Most parsers follow one envelope: the literal text "fail" gives connect = 1;
 * anything else gives connect = 0 and is parsed as a JSON object. That object's status object
 * supplies statuscode and message, stored under ApiPaths.statusCodeKey and ApiPaths.messageKey.
 * Only when statuscode is 0 is the data object read, with fields or lists added under keys
 * specific to each parser. Each parser catches and prints JSON errors, so callers get whatever
 * keys were set before a failure and must check for absent keys.
 */
package com.alsania.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.alsania.context.ContextStack;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.ActivityBanner;
import com.alsania.domain.ActivityJoinInfo;
import com.alsania.domain.AreaInfo;
import com.alsania.domain.BidCache;
import com.alsania.domain.CategoryInfo;
import com.alsania.domain.ChangeRecord;
import com.alsania.domain.DynamicPost;
import com.alsania.domain.ExchangeRate;
import com.alsania.domain.FeedItem;
import com.alsania.domain.FollowPhoto;
import com.alsania.domain.FriendApply;
import com.alsania.domain.GiftItem;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.GoodsItem;
import com.alsania.domain.GroupInfo2;
import com.alsania.domain.ItemInfo;
import com.alsania.domain.LiveCategory;
import com.alsania.domain.PersonInfo;
import com.alsania.domain.Md5CheckInfo;
import com.alsania.domain.MiscInfo;
import com.alsania.domain.NearbyUser;
import com.alsania.domain.OrderConfirmInfo;
import com.alsania.domain.Partner;
import com.alsania.domain.Permission;
import com.alsania.domain.PointSong;
import com.alsania.domain.Post;
import com.alsania.domain.ActivityInfo;
import com.alsania.domain.Product;
import com.alsania.domain.PropUserItem;
import com.alsania.domain.RankData;
import com.alsania.domain.RapidLoginInfo;
import com.alsania.domain.RechargeOption;
import com.alsania.domain.RechargeProduct;
import com.alsania.domain.ShareAction;
import com.alsania.domain.ShareInfo;
import com.alsania.domain.ShowDetail;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.Song;
import com.alsania.domain.SysResource;
import com.alsania.domain.TributeRecord;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserBrief;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.UserProfile;
import com.alsania.domain.UserProfile2;
import com.alsania.domain.UserProfile3;
import com.alsania.domain.VipInfo;
import com.alsania.domain.VipOwnInfo;
import com.alsania.domain.WallAd;
import com.alsania.domain.detail.RoomDetail;
import com.alsania.domain.detail.RoomSettings;
import com.alsania.image.ResourceConstants;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.show.bean.AffinityBean;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.show.bean.ArmyCreateBean;
import com.alsania.show.bean.ArmyHomeInfoBean;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftNotice;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.MassHintListBean;
import com.alsania.show.bean.RoomAudienceBean;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.show.bean.ShowMember;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.bean.StageMessageBean;
import com.alsania.show.bean.TeamProtectMemberBean;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppConfig;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and two static key fields; nothing is instantiated. Each parser builds
 * a new map on every call, so calls share no state apart from statusKey, dataKey and the
 * singletons and preferences some parsers write.
 */
public class ResponseParser {

    /**
     * Lookup key for the status object in every response, read by each parser except parseVideoUrl
     * and parseStatusOnly's own handling. Not final, so reassigning it changes every parser at
     * once.
     *
     * These keys are shared by every parser here, so changing either one changes how all of them
     * read the response envelope.
     */
    public static String statusKey = "status";
    /**
     * dataKey is also the output key under which parseDataPayload and parseDataObject2 store the
     * raw data object, so reassigning it moves that entry as well as the lookup.
     */
    public static String dataKey = "data";


    /**
     * Wraps the whole data object as a ShowDetail under "user". resp must not be null, because the
     * first step calls equals on it. The literal "fail" marks a network failure and skips all JSON
     * work, leaving connect = 1 as the only key.
     */
    public static HashMap<Object, Object> parseUserInfo(String resp) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (resp.equals("fail")) {
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject object = new JSONObject(resp);
                // getJSONObject throws JSONException when the status object is missing or is not
                // an object, so such a response ends in the catch below with only connect = 0 in
                // the map.
                JSONObject status = object.getJSONObject(statusKey);
                if (status == null) {
                    return null;
                }
                // statuscode arrives as text and is converted with parseInt, so "0" becomes 0.
                // Non-numeric text raises NumberFormatException, which the JSONException catch
                // here does not handle, so it reaches the caller.
                int statuscode = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                // Only a zero status reads data; for any other code the map holds just connect,
                // the code and the server's message.
                if (statuscode == 0) {
                    // data is required on success: without it getJSONObject throws and the map
                    // keeps only connect, code and message.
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
     * Reads one media item, its msgnum count and its comment list from a single data object.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        FeedItem mediaInfo = FeedItem.fromJson(data.toString());
                        result.put("mediainfo", mediaInfo);
                    }
                    // msgnum is stored as "number" only when present and non-null; it is text
                    // converted with parseInt, so "12" becomes 12.
                    if (!data.isNull("msgnum")) {
                        result.put("number", Integer.parseInt(data.getString("msgnum")));
                    }
                    // getJSONArray throws when comment is absent. Control then goes to the catch
                    // after "mediainfo" and "number" are already stored, so a caller may see those
                    // keys without "messages".
                    JSONArray commentJSONArray = data.getJSONArray("comment");
                    if (commentJSONArray != null && commentJSONArray.length() > 0) {
                        List<FriendApply> messages = new ArrayList<FriendApply>();
                        for (int i = 0; i < commentJSONArray.length(); i++) {
                            // Each comment object is reserialised and passed to FriendApply.parse.
                            // Entries it rejects with null are dropped, so the list can be shorter
                            // than the array, and the key is set only for a non-empty array.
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
     * Parses the data object into an ActivityJoinInfo stored under "activity". If parseJson
     * returns null, the key is still written and holds null.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Builds a Partner list under "voters" from data.voters and skips entries that Partner.parse
     * returns as null. An empty voters array leaves the key out instead of storing an empty list.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    // A status-0 response with no voters array throws here and returns the map
                    // holding only connect, code and message.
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
     * Collects data.users as UserProfile3 objects under "blockusers". The list appears only when
     * the array has at least one entry, and entries that fromJson rejects are skipped.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (data != null) {
                        // A missing users array throws here even though data itself was
                        // null-checked just above.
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
     * Turns data.auctionlist into TributeRecord objects stored under the same name, "auctionlist".
     * The key is written whenever the array is non-empty, even if every entry was rejected and the
     * list is empty.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Maps data.users to FollowPhoto objects under "users". parseBlockUsers and parseUsers2 read
     * an array of the same name into different types and keys, so the endpoint decides which one
     * applies.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Returns the received and wanted medals as two ShareInfo lists.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    // rcv_medals is required: getJSONArray throws without it. An empty array still
                    // yields an empty list, because the list is created before the emptiness
                    // check.
                    JSONArray rcvMedals = data.getJSONArray("rcv_medals");
                    // This list holds only the received medals.
                    List<ShareInfo> rcvMedalinfos = new ArrayList<ShareInfo>();
                    if (rcvMedals != null && rcvMedals.length() > 0) {
                        for (int i = 0; i < rcvMedals.length(); i++) {
                            ShareInfo shareInfo = ShareInfo.fromJson(rcvMedals.getJSONObject(i).toString());
                            if (shareInfo != null) {
                                rcvMedalinfos.add(shareInfo);
                            }
                        }

                    }
                    // wanted_medals is fetched before rcv_medals is stored, so a response missing
                    // wanted_medals throws here and returns neither list.
                    JSONArray wantedMedals = data.getJSONArray("wanted_medals");
                    result.put("rcv_medals", rcvMedalinfos);
                    // "wanted_medals" is stored only inside this branch, so it is not set when
                    // wanted_medals is empty.
                    if (wantedMedals != null && wantedMedals.length() > 0) {
                        List<ShareInfo> wantedMedalList = new ArrayList<ShareInfo>();
                        for (int i = 0; i < wantedMedals.length(); i++) {
                            ShareInfo shareInfo = ShareInfo.fromJson(wantedMedals.getJSONObject(i).toString());
                            if (shareInfo != null) {
                                wantedMedalList.add(shareInfo);
                            }
                        }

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
     * Copies price, max_time and notice from data as strings. Each key is added only when present
     * and non-null, and getString turns numbers into text, so 300 arrives as "300".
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Reads the exchange-rate data: the user's current rate and its id, status, mobile number, a
     * system message and the list of offered rates.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    // This "status" is a field inside data and is unrelated to the envelope's
                    // status object. It is numeric text converted with parseInt and stored as an
                    // Integer under the plain key "status".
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
                        // myrateid is stored as an Integer while myrate stays a String, so readers
                        // of the two keys must cast to different types.
                        result.put("myrateid", Integer.parseInt(data.getString("myrateid")));
                    }
                    if (!data.isNull("sys_message")) {
                        result.put("sys_message", data.getString("sys_message"));
                    }
                    if (!data.isNull("rate")) {
                        // The rate key is written whenever the array is non-empty, even if every
                        // ExchangeRate.fromJson call returned null and the list ends up empty.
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
     * Builds UserProfile objects under "record" from data.record, skipping entries that
     * UserProfile.parse rejects.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Parses the whole data object as an OrderConfirmInfo and stores it under "sms_pay_info" only
     * when fromJson returns a non-null result.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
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
     * Returns the created order's id together with its test flag and URL parameters.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    // All three keys depend on orderid: without it, neither istest nor url_params
                    // is stored. istest uses has and getInt, so a present but non-numeric value
                    // throws; url_params uses optString and becomes "" when missing.
                    if (!data.isNull("orderid")) {
                        String orderid = data.getString("orderid");
                        if (data.has("istest")) {
                            result.put("istest", data.getInt("istest"));

                        }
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
     * Copies the payment fields from data into lower-case or underscore keys: orderId becomes
     * "orderid", mchId "mch_id", nonceStr "nonce_str" and prepayId "prepay_id". Here the input
     * names are appid and retmsg; parseWxPayOrder reads appId and retMsg but writes the same
     * output keys.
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
                result.put(ApiPaths.statusCodeKey, statuscode);
                result.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = object.getJSONObject(dataKey);
                    if (!data.isNull("orderId")) {
                        result.put("orderid", data.getString("orderId"));
                    }
                    if (!data.isNull("ret")) {
                        // ret is the only numeric field. It is parsed from text, so "0" becomes
                        // Integer 0, while every other field stays a String.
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


    /**
     * Returns the envelope plus data.retmsg, which is added only when present and non-null.
     */
    public static HashMap<Object, Object> parseResult(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    JSONObject data = dd.getJSONObject(dataKey);
                    if (!data.isNull("retmsg")) {
                        String retMsg = data.getString("retmsg");
                        map.put("retmsg", retMsg);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns the balance and the list of selectable recharge options.
     */
    public static HashMap<Object, Object> parseVariableProducts(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                // optJSONObject returns null instead of throwing, so here a missing status object
                // takes the return-null path below instead of the catch.
                JSONObject jsonObject = dd.optJSONObject(statusKey);
                if (jsonObject == null) return null;
                // optString gives "" for a missing statuscode, and parseInt("") throws
                // NumberFormatException, which is not caught here.
                int statuscode = Integer.parseInt(jsonObject.optString("statuscode"));
                String message = jsonObject.optString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    JSONObject data = dd.optJSONObject(dataKey);
                    // money is read with optInt, so a missing value appears as 0 rather than as an
                    // absent key.
                    int moeny = data.optInt("money");
                    map.put("money", moeny);


                    JSONArray goodsjsonArray = data.optJSONArray("variableProductsInfos");
                    List<RechargeOption> rechargeOptionList = new ArrayList<RechargeOption>();
                    if (goodsjsonArray != null && goodsjsonArray.length() > 0) {
                        int size = goodsjsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject typeOj = goodsjsonArray.optJSONObject(i);
                            RechargeOption item = RechargeOption.parse(typeOj.toString());
                            // Options whose custom flag is true are left out, so only fixed
                            // amounts reach the list. The key is stored even when the list is
                            // empty, unlike most list keys here.
                            if (item != null && !item.custom) {
                                rechargeOptionList.add(item);
                            }
                        }

                    }
                    map.put("variableProductsInfos", rechargeOptionList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns display text, a button flag, the VIP levels the user owns and the levels on offer.
     */
    public static HashMap<Object, Object> parseVipInfo(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    JSONObject data = dd.getJSONObject(dataKey);
                    // curr_desc, info and btn_show are always written on success, as "" or 0 when
                    // absent, so callers can read them without checking for the key.
                    map.put("curr_desc", data.optString("curr_desc"));
                    map.put("info", data.optString("info"));
                    map.put("btn_show", data.optInt("btn_show"));
                    if (!data.isNull("owns")) {
                        JSONArray ownsjsonArray = data.getJSONArray("owns");
                        if (ownsjsonArray != null && ownsjsonArray.length() > 0) {
                            List<VipOwnInfo> ownInfos = new ArrayList<VipOwnInfo>();
                            int size = ownsjsonArray.length();
                            for (int i = 0; i < size; i++) {
                                // Each owned entry must carry vip, left, vimage, vdes, btn_des and
                                // alert_des. getInt and getString throw on a missing one, and the
                                // catch then abandons the rest of parsing, including vips.
                                JSONObject owns = ownsjsonArray.getJSONObject(i);
                                VipOwnInfo own = new VipOwnInfo(owns.getInt("vip"), owns.getInt("left"), owns.getString("vimage"), owns.getString("vdes"), owns.getString("btn_des"), owns.getString("alert_des"));
                                ownInfos.add(own);
                            }
                            map.put("owns", ownInfos);
                        }
                    }
                    if (!data.isNull("vips")) {
                        JSONArray vipsjsonArray = data.getJSONArray("vips");
                        if (vipsjsonArray != null && vipsjsonArray.length() > 0) {
                            List<VipInfo> vipInfos = new ArrayList<VipInfo>();
                            int size = vipsjsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject vio = vipsjsonArray.getJSONObject(i);
                                // Offered levels go through VipInfo.fromJson, and null results are
                                // skipped.
                                VipInfo type = VipInfo.fromJson(vio.toString());
                                if (type != null)
                                    vipInfos.add(type);
                            }
                            map.put("vips", vipInfos);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns type, retmsg and vip from data. Each defaults to 0 or "" through the opt getters, so
     * all three keys are present on success.
     */
    public static HashMap<Object, Object> parseVipType(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);
                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    map.put("type", data.optInt("type"));
                    map.put("retmsg", data.optString("retmsg"));
                    map.put("vip", data.optInt("vip"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Builds ItemInfo tasks field by field from data.tasks. One ItemInfo is created for every
     * array slot.
     */
    public static HashMap<Object, Object> parseTasks(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    JSONObject data = dd.getJSONObject(dataKey);
                    //-------------------task-----------------------------
                    JSONArray taskjsonArray = data.getJSONArray("tasks");
                    ArrayList<ItemInfo> infos = new ArrayList<ItemInfo>();
                    // tasks is required: getJSONArray throws if it is missing, while an empty
                    // array leaves the "tasks" key out.
                    if (taskjsonArray != null && taskjsonArray.length() > 0) {
                        for (int i = 0; i < taskjsonArray.length(); i++) {
                            ItemInfo info = new ItemInfo();

                            JSONObject jsonObject1 = taskjsonArray.optJSONObject(i);
                            // Every field uses an opt getter, so a missing value becomes "" or 0
                            // and no task is dropped for a missing field; status and task_id are
                            // ints and the rest are strings.
                            info.reward = jsonObject1.optString("reward");
                            info.descr = jsonObject1.optString("descr");
                            info.help = jsonObject1.optString("help");
                            info.task_type = jsonObject1.optString("task_type");
                            info.status = jsonObject1.optInt("status");
                            info.title = jsonObject1.optString("title");
                            info.icon = jsonObject1.optString("icon");
                            info.task_id = jsonObject1.optInt("task_id");
                            infos.add(info);
                        }
                        map.put("tasks", infos);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Copies five detail fields from data. status_code here is a data field, separate from the
     * envelope code stored under ApiPaths.statusCodeKey.
     */
    public static HashMap<Object, Object> parseDetailInfo(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    map.put("status_code", data.optInt("status_code"));
                    map.put("icon", data.optString("icon"));
                    map.put("title", data.optString("title"));
                    map.put("detail", data.optString("detail"));
                    map.put("detail_icon", data.optString("detail_icon"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns the balance, the currently selected prop id and the prop catalogue.
     */
    public static HashMap<Object, Object> parseProps(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);

            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    map.put("money", data.optInt("money"));
                    map.put("current_pid", data.optInt("current_pid"));
                    //-------------------prop-----------------------------
                    JSONArray gfjsonArray = data.getJSONArray("props");
                    // props is fetched with getJSONArray, so if it is absent the method throws
                    // after money and current_pid are already stored.
                    if (gfjsonArray != null && gfjsonArray.length() > 0) {
                        List<GoodsInfo> gfs = new ArrayList<GoodsInfo>();
                        int size = gfjsonArray.length();
                        for (int i = 0; i < size; i++) {
                            // get(i).toString() serialises each element, whatever its JSON type,
                            // before GoodsInfo.fromJson parses it again; null results are skipped.
                            String o = gfjsonArray.get(i).toString();
                            GoodsInfo gf = GoodsInfo.fromJson(o);
                            if (gf != null)
                                gfs.add(gf);
                        }
                        map.put("props", gfs);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns longitude and latitude as strings exactly as optString gives them, "" when absent,
     * so a numeric 116.4 arrives as "116.4".
     */
    public static HashMap<Object, Object> parseLocation(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);

            try {
                JSONObject dd = new JSONObject(result);

                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    String longitude = data.optString("longitude");
                    String latitude = data.optString("latitude");
                    map.put("longitude", longitude);
                    map.put("latitude", latitude);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns one prop as a GoodsInfo and the users listed with it as PropUserItem entries.
     */
    public static HashMap<Object, Object> parsePropPersons(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);
                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    // prop is required: without it getJSONObject throws, and neither "prop" nor
                    // "persons" is stored.
                    JSONObject object = data.getJSONObject("prop");
                    GoodsInfo gf = GoodsInfo.fromJson(object.toString());
                    map.put("prop", gf);
                    JSONArray jsonArray = data.getJSONArray("persons");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<PropUserItem> personList = new ArrayList<PropUserItem>();
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject persons = jsonArray.getJSONObject(i);
                            // Each person becomes a PropUserItem from fuid, nickname, valid, unit
                            // and avatar, all read through opt getters, so missing fields become 0
                            // or "".
                            PropUserItem item = new PropUserItem(persons.optInt("fuid"), persons.optString("nickname"), persons.optInt("valid"), persons.optString("unit"), persons.optString("avatar"));
                            personList.add(item);
                        }
                        map.put("persons", personList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Reads data.users but stores the result under "persons", as PropUserItem values that hold
     * only uid and wealthvalue through the two-argument constructor.
     */
    public static HashMap<Object, Object> parseUsers2(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);


            try {
                JSONObject dd = new JSONObject(result);
                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    JSONArray users = data.getJSONArray("users");
                    if (users != null && users.length() > 0) {
                        List<PropUserItem> personList = new ArrayList<PropUserItem>();
                        int size = users.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject persons = users.getJSONObject(i);
                            PropUserItem item = new PropUserItem(persons.optInt("uid"), persons.optInt("wealthvalue"));
                            personList.add(item);
                        }
                        map.put("persons", personList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns the day count and two reward lists, regular and extra.
     */
    public static HashMap<Object, Object> parseRewards(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();

        // Unlike most parsers, this one keeps parsing after "fail". new JSONObject("fail") then
        // throws, and the broad catch returns the map holding only connect = 1.
        map.put("connect", result.equals("fail") ? 1 : 0);
        try {
            JSONObject dd = new JSONObject(result);
            JSONObject jsonObject = dd.getJSONObject(statusKey);
            if (jsonObject == null) {
                return null;
            }
            int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
            String message = jsonObject.getString("message");
            map.put(ApiPaths.statusCodeKey, statuscode);
            map.put(ApiPaths.messageKey, message);
            if (statuscode == 0) {
                JSONObject data = dd.getJSONObject(dataKey);
                // The input key days is stored as "day".
                map.put("day", data.optInt("days"));
                JSONArray rewards = data.optJSONArray("rewards");
                if (null != rewards && rewards.length() > 0) {
                    // Regular and extra rewards are built the same way: rewardid, category, icon
                    // and value are copied into a GiftItem, with category going into the type
                    // field. Each list is stored only when its array is non-empty.
                    ArrayList<GiftItem> giftItems = new ArrayList<GiftItem>(rewards.length());
                    for (int i = 0; i < rewards.length(); i++) {
                        JSONObject object = rewards.getJSONObject(i);
                        GiftItem item = new GiftItem();
                        item.rewardId = object.optInt("rewardid");
                        item.type = object.optInt("category");
                        item.icon = object.optString("icon");
                        item.value = object.optInt("value");
                        giftItems.add(item);
                    }
                    map.put("rewards", giftItems);
                }
                JSONArray extraRewards = data.optJSONArray("extra_rewards");
                if (null != extraRewards && extraRewards.length() > 0) {
                    ArrayList<GiftItem> extraRewardsList = new ArrayList<GiftItem>(extraRewards.length());
                    for (int i = 0; i < extraRewards.length(); i++) {
                        JSONObject object = extraRewards.getJSONObject(i);
                        GiftItem item = new GiftItem();
                        item.rewardId = object.optInt("rewardid");
                        item.type = object.optInt("category");
                        item.icon = object.optString("icon");
                        item.value = object.optInt("value");
                        extraRewardsList.add(item);
                    }
                    map.put("extra_rewards", extraRewardsList);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Collects the title of each data.tags entry into a String list under "hobby". "fail" is
     * handled as in parseRewards and ends in the catch.
     */
    public static HashMap<Object, Object> parseHobbies(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("connect", result.equals("fail") ? 1 : 0);
        try {
            JSONObject dd = new JSONObject(result);
            JSONObject jsonObject = dd.getJSONObject(statusKey);
            if (jsonObject == null) {
                return null;
            }
            int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
            String message = jsonObject.getString("message");
            map.put(ApiPaths.statusCodeKey, statuscode);
            map.put(ApiPaths.messageKey, message);
            if (statuscode == 0) {
                JSONObject data = dd.getJSONObject(dataKey);
                JSONArray tags = data.optJSONArray("tags");
                ArrayList<String> hobby = new ArrayList<String>();
                if (null != tags && tags.length() > 0) {
                    for (int i = 0; i < tags.length(); i++) {
                        // getJSONObject(i) throws for a non-object entry. The broad catch then
                        // drops the whole hobby list, because it is stored only after the loop.
                        JSONObject object = tags.getJSONObject(i);
                        hobby.add(object.optString("title"));
                    }

                    map.put("hobby", hobby);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads only the envelope, with no "fail" check and no connect key. "fail" makes the JSON
     * constructor throw, and an empty map is returned.
     */
    public static HashMap<Object, Object> parseStatus(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        try {
            JSONObject dd = new JSONObject(result);
            JSONObject jsonObject = dd.getJSONObject(statusKey);
            if (jsonObject == null) {
                return null;
            }
            int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
            String message = jsonObject.getString("message");
            map.put(ApiPaths.statusCodeKey, statuscode);
            map.put(ApiPaths.messageKey, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Chooses between two response shapes by rechargeType: 1 reads recharge_list1 and
     * recharge_list2, and any other value reads recharge_list.
     */
    public static HashMap<Object, Object> parseRecharge(String result, int rechargeType) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);
                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) {
                    return null;
                }
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject data = dd.getJSONObject(dataKey);
                    if (rechargeType == 1) {
                        //-------------------recharge_list1-----------------------------
                        JSONArray rechargelistjsonArray = data.getJSONArray("recharge_list1");
                        // Both arrays are fetched before either is converted, so a response
                        // lacking recharge_list2 throws here and neither list is stored, even if
                        // recharge_list1 is present.
                        JSONArray rechargelistjsonArray2 = data.getJSONArray("recharge_list2");
                        if (rechargelistjsonArray != null && rechargelistjsonArray.length() > 0) {
                            List<RechargeProduct> rps = new ArrayList<RechargeProduct>();
                            for (int i = 0; i < rechargelistjsonArray.length(); i++) {
                                JSONObject jsonObject1 = rechargelistjsonArray.getJSONObject(i);
                                // In every list, products that RechargeProduct.fromJson rejects
                                // are skipped.
                                RechargeProduct product = RechargeProduct.fromJson(jsonObject1.toString());
                                if (null != product) {
                                    rps.add(product);
                                }
                            }
                            map.put("recharge_list1", rps);
                        }
                        //-------------------recharge_list2-----------------------------
                        if (rechargelistjsonArray2 != null && rechargelistjsonArray2.length() > 0) {
                            List<RechargeProduct> rps2 = new ArrayList<RechargeProduct>();
                            for (int i = 0; i < rechargelistjsonArray2.length(); i++) {
                                JSONObject jsonObject2 = rechargelistjsonArray2.getJSONObject(i);
                                RechargeProduct product = RechargeProduct.fromJson(jsonObject2.toString());

                                if (null != product) {
                                    rps2.add(product);
                                }
                            }

                            map.put("recharge_list2", rps2);
                        }
                    } else {
                        //-------------------recharge_list-----------------------------
                        JSONArray rechargelistjsonArray = data.getJSONArray("recharge_list");
                        if (rechargelistjsonArray != null && rechargelistjsonArray.length() > 0) {
                            List<RechargeProduct> rps = new ArrayList<RechargeProduct>();
                            for (int i = 0; i < rechargelistjsonArray.length(); i++) {
                                JSONObject jsonObject1 = rechargelistjsonArray.getJSONObject(i);
                                RechargeProduct product = RechargeProduct.fromJson(jsonObject1.toString());

                                if (null != product) {
                                    rps.add(product);
                                }
                            }
                            map.put("recharge_list", rps);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

  /**
   * Parses the result of sending a gift. giftid and giftcount are copied into the map unchanged,
   * next to the server's values, so one map describes the request and its outcome.
   */
  public static HashMap<Object, Object> parseGiftResponse(String result, int giftid, int giftcount) {
    HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    // A network failure returns at once with connect = 1, before any JSON work.
    if (connect == 1) {
      return statusMap;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ApiPaths.statusCodeKey, statuscode);
      statusMap.put(ApiPaths.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.optJSONObject(dataKey);
        // money, giftname and giftimage default to 0 or "". The broad catch below also receives
        // any exception from a status-0 response that carries no data object.
        int money = joData.optInt("money");
        String giftName = joData.optString("giftname");
        String giftImage = joData.optString("giftimage");
        statusMap.put("money", money);
        statusMap.put("giftname", giftName);
        statusMap.put("giftimage", giftImage);
        statusMap.put("giftid", giftid);
        statusMap.put("giftcount", giftcount);
        // lotterycount and lotterygold are always written on success, as 0 when lotteryinfo is
        // missing.
        int lotteryCount = 0, goldCount = 0;
        JSONObject joLottery = joData.optJSONObject("lotteryinfo");
        if (joLottery != null) {
          lotteryCount = joLottery.optInt("lotterycount");
          goldCount = joLottery.optInt("lotterygold");
        }
        statusMap.put("lotterycount", lotteryCount);
        statusMap.put("lotterygold", goldCount);
        JSONArray jsonArray = joData.optJSONArray("packagegifts");
        if (jsonArray != null && jsonArray.length() > 0) {
          List<GiftBean> giftBeans = new ArrayList<GiftBean>();
          GiftBean giftBean;
          JSONObject joPack;
          // Each package gift becomes a GiftBean from giftid, price, name, pic_url, gift_num and
          // note. giftid and price are stored as strings and gift_num as an int; "packagegifts"
          // appears only for a non-empty array.
          for (int index = 0; index < jsonArray.length(); index++) {
            giftBean = new GiftBean();
            joPack = jsonArray.optJSONObject(index);
            giftBean.setId(joPack.optString("giftid"));
            giftBean.setPrice(joPack.optString("price"));
            giftBean.setName(joPack.optString("name"));
            giftBean.setPic_url(joPack.optString("pic_url"));
            giftBean.setGiftNum(joPack.optInt("gift_num"));
            giftBean.setNote(joPack.optString("note"));
            giftBeans.add(giftBean);
          }
          statusMap.put("packagegifts", giftBeans);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Parses a login result and stores it as side effects: MD5 check info, feature switches and the
   * login user go into preferences, the user key into SettingsManager, and skin_type into
   * AppConfig.counter. The returned map carries the user under "loginresult" plus gift, mail,
   * token and recommended-user fields.
   */
  public static HashMap<Object, Object> parseLoginResponse(String result, Context context) {
    HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if (connect == 1) {
      return statusMap;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ApiPaths.statusCodeKey, statuscode);
      statusMap.put(ApiPaths.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.getJSONObject(dataKey);
        statusMap.put("bgswitch", joData.optInt("bgswitch"));
        UserInfo user = UserInfo.fromJson(joData.toString());
          // Md5CheckInfo is parsed from the same data object as the user and saved before the user
          // is checked, so it is persisted even when UserInfo.fromJson returns null.
          Md5CheckInfo md5Info = Md5CheckInfo.fromJson(joData.toString());
          if (md5Info != null) {
              PrefsHelper.saveMd5CheckInfo(context, md5Info);
          }
          // The six switch values are written to preferences on every successful login. The first
          // three are stored as strings and the last three as ints, with "" or 0 when absent, so a
          // missing switch overwrites an earlier stored value.
          PrefsHelper.setDiscoverySwitch(context, joData.optString("shall_discovery_switch"));
          PrefsHelper.setPrivilegeSwitch(context, joData.optString("shall_privilege_switch"));
          PrefsHelper.setAchievementSwitch(context, joData.optString("shall_achievement_switch"));
          PrefsHelper.setDynSpaceSwitch(context, joData.optInt("shall_dynspace_switch"));
          PrefsHelper.setHomeDynSpaceSwitch(context, joData.optInt("home_dynspace_switch"));
          PrefsHelper.setAchievementTask(context, joData.optInt("user_achievement_task"));
        if (user != null) {
          // The user key is set in SettingsManager before the login info is saved, and both happen
          // only for a non-null user; otherwise the "loginresult" key is absent.
          SettingsManager.getInstance().setUserKey(user.getUserKey());
          PrefsHelper.saveLoginInfo(context, user);
          statusMap.put("loginresult", user);
        }
        // skin_type is written to the global AppConfig.counter field, and is 0 when absent.
        AppConfig.counter = joData.optInt("skin_type");
          SettingsManager settings = SettingsManager.getInstance();
        // Both notification intervals are stored in SettingsManager as given, with 0 when absent.
        settings.setResourceNotifyInterval(joData.optInt("resource_notifinterval"));
        settings.setAndroidNotifyInterval(joData.optInt("android_notifinterval"));
        statusMap.put("title", joData.optString("title"));
        statusMap.put("mail_title", joData.optString("mail_title"));
        statusMap.put("mail_content", joData.optString("mail_content"));
        statusMap.put("gift_title", joData.optString("gift_title"));
        statusMap.put("gift_image", joData.optString("gift_image"));
        statusMap.put("descr", joData.optString("descr"));
        statusMap.put("gift_id", joData.optInt("gift_id"));
        statusMap.put("msisdn", joData.optString("msisdn"));

        // Token and identity fields are copied as strings; a missing one becomes "" and not an
        // absent key.
        statusMap.put("access_token", joData.optString("access_token"));
        statusMap.put("refresh_token", joData.optString("refresh_token"));
        statusMap.put("union_id", joData.optString("union_id"));
        statusMap.put("open_id", joData.optString("open_id"));

        // 解析推荐用户列表
        JSONArray jsonArray = joData.optJSONArray("recommend_users");
        // Recommended users reuse GoodsItem: uid goes to id, avatar to imageUrl, nickname to name
        // and gender to price. Readers of "recommend_users" must therefore take the gender from
        // the price getter.
        if (jsonArray != null && jsonArray.length() > 0) {
          List<GoodsItem> items = new ArrayList<GoodsItem>();
          GoodsItem item;
          JSONObject jsonObject;
          for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            item = new GoodsItem();
            item.setId(jsonObject.optInt("uid"));
            item.setImageUrl(jsonObject.optString("avatar"));
            item.setName(jsonObject.optString("nickname"));
            item.setPrice(jsonObject.optInt("gender"));
            items.add(item);
          }
          statusMap.put("recommend_users", items);
        }

        // downroom is copied as a string, "" when absent, and is the last key written for a
        // successful login.
        statusMap.put("downroom", joData.optString("downroom"));
        }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Parses the periodic user-data sync and applies most of it as side effects: settings in
   * SettingsManager, permissions and system resources through ImageUrlProvider, unread counters in
   * UnreadBadge, and signals to Handler h. There is no "fail" check and no connect key. The
   * returned map holds only the envelope and is null when the text is not JSON, since statusMap is
   * created only after the status is read.
   */
  public static HashMap<Object, Object> parseUserDataResponse(String result, Context context, Handler h, boolean friendNum) {
    HashMap<Object, Object> statusMap = null;
      ImageUrlProvider imageUrlProvider = ImageUrlProvider.getInstance();
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      SettingsManager settings = SettingsManager.getInstance();
      if (joStatus == null)
        return null;
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap = new HashMap<Object, Object>();
      statusMap.put(ApiPaths.statusCodeKey, statuscode);
      statusMap.put(ApiPaths.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.getJSONObject(dataKey);
        settings.setActivity(joData.optInt("activity"));
        settings.setMaxVideo(joData.optInt("max_video"));
        String ip = joData.optString("serv_ipaddr");
        // 服务器下发的地址形如 IPv4 时切换接口地址
        if (!TextUtils.isEmpty(ip) && ip.matches("[1-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}")) {
            // The new base URL uses https with the server's value as host and /inf as path; a
            // value that does not match leaves the current URL unchanged.
            ServerConfig.setCurrentApiUrl("https://" + ip + "/inf");
        }
        // global_pp_status, vip and sysresource_version are numeric text. Each is applied only
        // when present and non-null, so an absent key keeps the earlier setting.
        if (!joData.isNull("global_pp_status")) {
            settings.setGlobalPpStatus(Integer.parseInt(joData.optString("global_pp_status")));
        }
        if (!joData.isNull("vip"))
            settings.setVip(Integer.parseInt(joData.getString("vip")));
        if (!joData.isNull("sysresource_version"))
            settings.setSysResourceVersion(Integer.parseInt(joData.getString("sysresource_version")));
        // Every perms entry needs type and num, and num must be numeric text. Permissions are
        // saved only when at least one entry exists, so an empty array leaves the stored
        // permissions untouched.
        if (!joData.isNull("perms")) {
          List<Permission> perms = new ArrayList<Permission>();
          JSONArray sr = joData.getJSONArray("perms");
          for (int n = 0; n < sr.length(); n++) {
            JSONObject jo = sr.getJSONObject(n);
            String type = jo.getString("type");
            String num = jo.getString("num");
            perms.add(new Permission(type, Integer.parseInt(num)));
          }
          if (perms.size() > 0)
              imageUrlProvider.savePermissions(perms);
        }
        if (!joData.isNull("sync_time"))
            settings.setSyncTime(Long.parseLong(joData.getString("sync_time")));
        if (!joData.isNull("perms_left")) {
          List<ChangeRecord> records = new ArrayList<ChangeRecord>();
          JSONArray sr = joData.getJSONArray("perms_left");
          // An empty perms_left array clears the stored leftovers, and a non-empty one saves new
          // ChangeRecord entries; an absent or null key leaves them as they were. Each record is
          // built from auid, buid, type and num, with "0" as the last constructor argument.
          if (sr.length() == 0) {
              imageUrlProvider.clearPermissionsLeft();
          } else {
            for (int n = 0; n < sr.length(); n++) {
              JSONObject jo = sr.getJSONObject(n);
              String type = jo.getString("type");
              String num = jo.getString("num");
              String auid = jo.getString("auid");
              String buid = jo.getString("buid");
              records.add(new ChangeRecord(auid, buid, type, Integer.parseInt(num), "0"));
            }
            if (records.size() > 0)
                imageUrlProvider.savePermissionsLeft(records);
          }
        }
        // System resources are read with opt getters, so missing fields become 0 or "". They are
        // saved only when the array is non-empty.
        if (!joData.isNull("sys_resource")) {
          JSONArray sr = joData.getJSONArray("sys_resource");
          List<SysResource> sysResources = new ArrayList<SysResource>();
          int n = sr.length();
          for (int i = 0; i < n; i++) {
            JSONObject jo = sr.getJSONObject(i);
            int id = jo.optInt("id");
            int type = jo.optInt("type");
            int subtype = jo.optInt("subtype");
            int gender = jo.optInt("gender");
            String key = jo.optString("key");
            String content = jo.optString("content");
            sysResources.add(new SysResource(id, type, subtype, gender, key, content));
          }
          if (sysResources.size() > 0)
              imageUrlProvider.saveSysResources(sysResources);
        }
          // The stored login user is read from preferences, and its user id keys the friend count,
          // action groups, chat total and pending count below. getUserId is called on it directly,
          // so a stored user must exist before this runs.
          UserInfo logiInfo = PrefsHelper.getUserInfo(context);
          if (joData != null) {
              UnreadBadge unreadBadge = UnreadBadge.getInstance();
              if (friendNum) {
                  // With friendNum set, the text found by getSysResource with 137 and
                  // find_friend_num becomes the saved friend count, 0 when empty. The resources
                  // saved just above can already supply that text.
                  String friendNumText = imageUrlProvider.getSysResource(137, "find_friend_num");
                  PrefsHelper.setFriendNum(logiInfo.getUserId(), TextUtils.isEmpty(friendNumText) ? 0 : Integer.parseInt(friendNumText));
              }
              unreadBadge.setMassMessageCount(joData.optInt("mass_message"));
              unreadBadge.setMemberMessageCount(joData.optInt("member_message"));
              unreadBadge.setActivityCount(joData.optInt("act"));
              // From praise onwards the counters use getString, so each of these keys must be
              // present. One missing key throws and the outer catch ends the method; counters
              // already set stay in UnreadBadge, and so do the settings and saved data above.
              unreadBadge.setPraiseCount(Integer.parseInt(joData.getString("praise")));
              unreadBadge.setVisitCount(Integer.parseInt(joData.getString("visit")));
              unreadBadge.setFansCount(Integer.parseInt(joData.getString("fans")));
              unreadBadge.setGiftCount(Integer.parseInt(joData.getString("gift")));
              unreadBadge.setSupportCount(Integer.parseInt(joData.getString("support")));
              unreadBadge.setShowoffCount(Integer.parseInt(joData.getString("showoff")));
              unreadBadge.setSysCount(Integer.parseInt(joData.getString("sys")));
              // The four actions_ counters go into the nested counts object of UnreadBadge,
              // separate from the top-level gift and glory counts set beside them.
              int USOCount = Integer.parseInt(joData.getString("actions_following"));
              unreadBadge.getCounts().setFollowingCount(USOCount);
              USOCount = Integer.parseInt(joData.getString("actions_upload"));
              unreadBadge.getCounts().setUploadCount(USOCount);

              USOCount = Integer.parseInt(joData.getString("actions_gift"));
              unreadBadge.getCounts().setGiftCount(USOCount);

              USOCount = Integer.parseInt(joData.getString("actions_glory"));
              unreadBadge.getCounts().setGloryCount(USOCount);

              unreadBadge.setGloryCount(Integer.parseInt(joData.getString("glory")));
              unreadBadge.setCommentCount(Integer.parseInt(joData.getString("comment")));

              long second = Long.parseLong(joData.getString("dateline"));// 时间戳单位s
              Date date = new Date(second * 1000); // 秒转换为毫秒

              // The raw seconds go to SettingsManager. The Date, seconds times 1000 so 90 becomes
              // 90000 ms, is applied to UnreadBadge only near the end, after the push handling.
              settings.setDateline(second);
              unreadBadge.setDynamicSpaceCount(joData.optInt("my_dyn_space"));
              // display_num and cache_num are kept as text. cache_num is parsed as a number later,
              // for each saved action group.
              if (!joData.isNull("display_num")) {
                  unreadBadge.setDisplayNum(joData.getString("display_num"));
              }
              if (!joData.isNull("cache_num")) {
                  unreadBadge.setCacheNum(joData.getString("cache_num"));
              }
              // foxmessage has its own catch, so a malformed group abandons only this block and
              // parsing continues with pushmessage.
              if (!joData.isNull("foxmessage")) {
                  try {
                      JSONArray jsonArray = joData.getJSONArray("foxmessage");
                      if (jsonArray != null && jsonArray.length() > 0) {
                          List<ActionGroup> actionGroups = new ArrayList<ActionGroup>();

                          ActionGroup actionGroup;
                          List<ShareAction> actions;
                          for (int index = 0; index < jsonArray.length(); index++) {
                              JSONObject groupObject = (JSONObject) jsonArray.get(index);

                              actionGroup = new ActionGroup();
                              // foxid, foximage and action are required for each group. A group
                              // whose action array is empty is not added, and actions that
                              // ShareAction.fromJson rejects are skipped.
                              actionGroup.setFoxId(groupObject.getString("foxid"));
                              actionGroup.setFoxImage(groupObject.getString("foximage"));

                              JSONArray jsonActions = groupObject.getJSONArray("action");
                              ShareAction action;
                              if (jsonActions != null && jsonActions.length() > 0) {
                                  actions = new ArrayList<ShareAction>();
                                  for (int i = 0; i < jsonActions.length(); i++) {
                                      action = ShareAction.fromJson(((JSONObject) jsonActions.get(i)).toString());
                                      if (action != null)
                                          actions.add(action);
                                  }
                                  actionGroup.setItems(actions);

                                  actionGroups.add(actionGroup);
                              }
                          }
                          if (actionGroups.size() > 0) {
                              for (int index = 0; index < actionGroups.size(); index++) {
                                  // Each group is saved with the cache count parsed from
                                  // cache_num. If that text is not numeric, the exception is caught
                                  // above and no later group is saved.
                                  imageUrlProvider.saveActionGroup(logiInfo.getUserId(),  actionGroups.get(index),
                                          Integer.parseInt(unreadBadge.getCacheNum()));
                              }
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // pushmessage also has its own catch. A parsed push becomes the UnreadBadge owner
              // and, when a Handler is given, is posted with what = 3 and the GroupInfo2 as obj.
              if (!joData.isNull("pushmessage")) {
                  try {
                      JSONObject pushObject = joData.optJSONObject("pushmessage");
                      if (pushObject != null) {
                          GroupInfo2 message1 = new GroupInfo2();
                          // pushid and action are required here. With an empty action array the
                          // push is still stored and posted, just without items.
                          message1.setPushId(pushObject.getString("pushid"));

                          JSONArray jsonActions = pushObject.getJSONArray("action");
                          ShareAction action;
                          if (jsonActions != null && jsonActions.length() > 0) {
                              List<ShareAction> actions = new ArrayList<ShareAction>();
                              for (int i = 0; i < jsonActions.length(); i++) {
                                  action = ShareAction.fromJson(((JSONObject) jsonActions.get(i)).toString());
                                  if (action != null)
                                      actions.add(action);
                              }
                              message1.setItems(actions);
                          }
                          unreadBadge.setOwner(message1);
                          if (h != null) {
                              Message msg = Message.obtain();
                              msg.what = 3;
                              msg.obj = message1;
                              h.sendMessage(msg);
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // play_flag 为 1 时通知播放
              if (joData.optInt("play_flag") == 1) {
                  // These signals are sent only when a Handler is given: play_flag 1 posts what =
                  // 4 and get_friend 1 posts what = 7, neither with an object.
                  if (h != null) {
                      Message msgOn = h.obtainMessage();
                      msgOn.what = 4;
                      h.sendMessage(msgOn);
                  }

              }
              // get_friend 为 1 时通知
              if (joData.optInt("get_friend") == 1) {
                  if (h != null) {
                      Message msgOn = h.obtainMessage();
                      msgOn.what = 7;
                      h.sendMessage(msgOn);
                  }
              }

              unreadBadge.setDate(date);
              // The chat unread count comes from the local message store through
              // MessageServiceImpl for the stored user, not from the response.
              int num = (new MessageServiceImpl()).getMessageTotal(logiInfo.getUserId());
              unreadBadge.setChatUnreadCount(num);
          }
          // If the stored user has any pending local items, an empty what = 2 message is posted;
          // this check runs after all the other signals.
          if (imageUrlProvider.getPendingCount(logiInfo.getUserId()) > 0) {
              if (h != null) {
                  h.sendEmptyMessage(2);
              }
          }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Parses a room listing grouped into themes, plus poster arrays and tagged rooms. showType and
   * the context map are passed to ShowRoomInfo for each theme.
   */
  public static HashMap<Object, Object> parseThemeRoomsResponse(String result, String showType) {
    HashMap<Object, Object> statusMap = new HashMap<>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if (connect == 1) {
      return statusMap;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ApiPaths.statusCodeKey, statuscode);
      statusMap.put(ApiPaths.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.optJSONObject(dataKey);
        // The context map is parsed from the whole response, not from data. It is stored under
        // "contextMap" only when data exists.
        HashMap<String, String> contextMap = com.alsania.context.ContextStack.parseContext(joResult);
        if (joData != null) {
          statusMap.put("contextMap", contextMap);
          // 海报
          JSONArray jsonArray = joData.optJSONArray("posters");
          if (jsonArray != null && jsonArray.length() > 0) {
            // Poster arrays are stored as raw JSONArray values: posters under "poster" and
            // middlePosters under "posters2", each only when non-empty.
            statusMap.put("poster", jsonArray);
          }
          // 中间海报
          jsonArray = joData.optJSONArray("middlePosters");
          if (jsonArray != null && jsonArray.length() > 0) {
            statusMap.put("posters2", jsonArray);
          }
          // 主题房间列表
          jsonArray = joData.optJSONArray("themeRooms");
          List<ShowRoomThemeInfo> roomThemeInfos = new LinkedList<>();
          JSONObject jsonObject;
          if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
              if ("".equals(jsonArray.optJSONObject(i)) || null == jsonArray.optJSONObject(i)) {
                continue;
              } else {
                ShowRoomThemeInfo roomThemeInfo = new ShowRoomThemeInfo();
                jsonObject = jsonArray.optJSONObject(i);
                // theme_ranking is the array position plus one and counts skipped slots, so if
                // index 1 is not an object the next stored theme gets ranking 3.
                roomThemeInfo.theme_ranking = i + 1;
                roomThemeInfo.theme_id = jsonObject.optInt("themeId");
                roomThemeInfo.theme_title = jsonObject.optString("themeTitle");
                roomThemeInfo.title_color = jsonObject.optString("titleColor");
                roomThemeInfo.roominfolist = ShowRoomInfo.json2Bean(jsonObject, showType, false, true, contextMap);
                roomThemeInfos.add(roomThemeInfo);
              }
            }
          }
          // themelist is always stored when data exists, as an empty LinkedList when there are no
          // themes; have_content is always true in this parser.
          statusMap.put("themelist", roomThemeInfos);
          String msg = joData.optString("msg");
          statusMap.put("msg", msg);
          // 是否有内容
          statusMap.put("have_content", true);
          // 标签房间列表
          JSONArray entities = joData.optJSONArray("entities");
          if (entities != null) {
            List<ShowRoomInfo> roomInfos = new ArrayList<>();
            for (int i = 0; i < entities.length(); i++) {
              // Only object entries of entities become rooms, and other values are skipped.
              // tagRooms is stored whenever entities exists, even when empty.
              if (entities.get(i) instanceof JSONObject) {
                roomInfos.add(ShowRoomInfo.jsonToBean(entities.getJSONObject(i), contextMap));
              }
            }
            statusMap.put("tagRooms", roomInfos);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Helper that writes connect, code and message into the caller's statusMap and returns the data
   * object for a zero status, or null otherwise. The caller owns the map and reads the envelope
   * from it after the call; parseVideoUrl is the caller here.
   */
  public static JSONObject parseDataObject(HashMap<Object, Object> statusMap, String result) {
    JSONObject dataObject = null;
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if(connect == 1){
      return dataObject;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      // Both lookups use opt getters, so a missing status object returns null through the check
      // below, with connect = 0 already in the caller's map.
      JSONObject joStatus = joResult.optJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.optString("statuscode"));
      String message = joStatus.optString("message");
      statusMap.put(ApiPaths.statusCodeKey, statuscode);
      statusMap.put(ApiPaths.messageKey, message);
      if (statuscode == 0) {
        // A missing data object also yields null, which callers can tell apart from a non-zero
        // status only by reading the code from the map.
        dataObject = joResult.optJSONObject(dataKey);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObject;
  }

    // Parsers that turn raw server response strings into maps of values.
    public static HashMap<Object, Object> parseAffinityRules(String response) {

        // Builds a lookup of affinity rules keyed by event type and subtype, stored under
        // "entities". Each AffinityRulesBean copies id, desc, limit, dateline, calculationType,
        // eventTypeId, eventSubtype and value.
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
                    //parse entities.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
                    // Missing data or an empty entities array returns the map with just the
                    // envelope, without "entities".
                    if (dataObject == null)
                        return parsedData;

                    JSONArray entitiesObject = dataObject.optJSONArray("entities");
                    if (entitiesObject == null || entitiesObject.length() <= 0) {
                        return parsedData;
                    }

                    HashMap affinityRulesMap = new HashMap();
                    JSONObject objItem;
                    for (int i = 0; i < entitiesObject.length(); i++) {
                        AffinityRulesBean affinityRulesBean = new AffinityRulesBean();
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

                        // The key joins eventTypeId and eventSubtype as text, so type 3 with
                        // subtype "gift" gives "3gift". A JSON null subtype reads as the text
                        // "null" and falls back to "3", and a missing one reads as "", which also
                        // gives "3". Later rules with the same key replace earlier ones.
                        if(eventSubtype!=null && !eventSubtype.equals("null")){
                            affinityRulesMap.put(eventTypeId+eventSubtype, affinityRulesBean);
                        }else{
                            affinityRulesMap.put(String.valueOf(eventTypeId), affinityRulesBean);
                        }
                    }
                    parsedData.put("entities", affinityRulesMap);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    /**
     * Stores data.posters as a raw JSONArray under "poster", only when it is non-empty; missing
     * data returns just the envelope.
     */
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

    /**
     * Returns the user's army group membership as isJoin, armyGroupId and role, each 0 when
     * absent. The broad catch also absorbs a missing data object or a non-numeric statuscode and
     * returns whatever was stored so far.
     */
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
                    parsedData.put("isJoin", dataObject.optInt("isJoin"));
                    parsedData.put("armyGroupId", dataObject.optInt("armyGroupId"));
                    parsedData.put("role", dataObject.optInt("role"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    /**
     * Returns data unparsed, stored under the current dataKey value; readers need the same key, so
     * they should use dataKey rather than a literal if it is reassigned.
     */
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
                    JSONObject dataObject = basicObject.getJSONObject(dataKey);
                    if (dataObject == null)
                        return parsedData;

                    parsedData.put(dataKey, dataObject);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    /**
     * Payment-order parser that reads retMsg and appId in camel case and writes the same keys as
     * parseWechatPayOrder. Every lookup uses an opt getter, so a missing status returns null
     * through the check below and missing data leaves only the envelope.
     */
    public static HashMap<Object, Object> parseWxPayOrder(String response) {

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
                    //parse order.

                    JSONObject dataObject = basicObject.optJSONObject(dataKey);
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

    /**
     * Derives two URLs from data.str. "bigImg" is the URL as given, and "smallImg" appends a query
     * asking for auto-orientation, a 50 percent resize and quality 80. Nothing is stored when str
     * is empty or missing.
     */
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
                        if (!TextUtils.isEmpty(dataObject.optString("str"))) {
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

    /**
     * Passes parsedData to parseDataObject, which fills in the envelope, then adds data.str as
     * "videoUrl". For "fail" or a non-zero status only the envelope keys are present.
     */
    public static HashMap<Object, Object> parseVideoUrl(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        JSONObject dataObject = parseDataObject(parsedData,response);
        if (dataObject != null) {
            parsedData.put("videoUrl", dataObject.optString("str"));
        }

        return parsedData;
    }

    /**
     * Reads only the envelope, using optString for the code, and catches every exception. For
     * "fail" it returns at once with connect = 1.
     */
    public static HashMap<Object, Object> parseStatusOnly(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

        if (response.equals("fail")) {
            parsedData.put("connect", 1);
            return parsedData;
        } else {
            parsedData.put("connect", 0);

            try {
                JSONObject basicObject = new JSONObject(response);
                JSONObject statusObject = basicObject.getJSONObject(statusKey);
                if (statusObject == null) {
                	parsedData.put(ApiPaths.statusCodeKey, -1);
                    parsedData.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getString(
                            R.string.network_cannot_use));
                    return parsedData;
                }

                // optString gives "" for a missing statuscode; parseInt then throws, and the broad
                // catch returns the map with only connect = 0.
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

    /**
     * Returns activity banners and wall ads. As in parseRewards, "fail" is also given to the JSON
     * constructor, and the exception ends the method with only connect = 1.
     */
    public static HashMap<Object, Object> parsePostersAndWalls(String response) {

        HashMap<Object, Object> parsedData = new HashMap<Object, Object>();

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
                        // Each poster goes through ActivityBanner.parse and null results are
                        // skipped; the list is stored whenever the array is non-empty.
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
                        // A wall ad is kept only when getType() returns 101, 106 or 122. "walls"
                        // is stored whenever ads was non-empty, possibly as an empty list.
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

    /**
     * Returns an auction's cost, timing and auctioneer, and its rate strings as a String array.
     */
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
                    // duration, start_dt and end_dt are read as long values, 0 when absent; cost
                    // and auctor are ints.
                    parsedData.put("duration", dataObject.optLong("duration"));
                    parsedData.put("start_dt", dataObject.optLong("start_dt"));
                    parsedData.put("end_dt", dataObject.optLong("end_dt"));
                    parsedData.put("auctor", dataObject.optInt("auctor"));
                    parsedData.put("auctor_avatar", dataObject.optString("auctor_avatar"));
                    parsedData.put("auctor_nickname", dataObject.optString("auctor_nickname"));

                    // rate is required: without it getJSONArray throws, but the scalar keys above
                    // stay in the map.
                    JSONArray rate = dataObject.getJSONArray("rate");
                    if (rate != null && rate.length() > 0) {
                        String[] info = new String[rate.length()];
                        for (int i = 0, len = rate.length(); i < len; i++) {
                            JSONObject rowObj = rate.getJSONObject(i);
                            // Each rate object contributes its own rate field, so [{"rate":"10"}]
                            // becomes the array {"10"}, in input order.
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

    /**
     * Returns the share QR URL, renamed from share_2dcode_url to "2dcode_url", and the raw persons
     * JSONArray when it is non-empty.
     */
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

    /**
     * Returns profile counters and relation states, plus UserBrief entries under "persons".
     */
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

                    // intimate defaults to the text "0" rather than "" when absent.
                    parsedData.put("intimate", dataObject.optString("intimate", "0"));
                    parsedData.put("category_desc", dataObject.optString("category_desc"));

                    JSONArray userBriefArray = dataObject.optJSONArray("persons");
                    List<UserBrief> list = null;
                    if (userBriefArray != null && userBriefArray.length() > 0) {
                        list = new ArrayList<UserBrief>();
                        for (int i = 0, len = userBriefArray.length(); i < len; i++) {
                            JSONObject json = userBriefArray.getJSONObject(i);
                            UserBrief userBrief = UserBrief.fromJson(json.toString());
                            if (userBrief != null) {
                                list.add(userBrief);
                            }
                        }
                    }

                    // persons is always written on success and holds null when the array is
                    // missing or empty, so callers must null-check the value, not just test for
                    // the key.
                    parsedData.put("persons", list);
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return parsedData;
    }

    /**
     * Parses a push payload into a nested map under "allData" and, as a side effect, downloads its
     * images into the app cache directory. The downloads run on the calling thread one after
     * another, so the call blocks until all of them finish or fail.
     */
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
                    // bg_image and title_image are not put in the map; they are only written to
                    // cache files with those names.
                    saveImageToCache(push.optString("bg_image"), "bg_image");
                    saveImageToCache(push.optString("title_image"), "title_image");
                    map.put("content", push.optString("content"));
                    map.put("share_image", push.optString("share_image"));
                    map.put("share_note", push.optString("share_note"));
                    map.put("share_content", push.optString("share_content"));
                    JSONArray users = push.optJSONArray("user");
                    if (users != null && users.length() > 0) {
                        // The user array is stored as JSON text under "users". Each user's avatar
                        // is cached as image0, image1 and so on by array index, replacing files
                        // from earlier pushes.
                        map.put("users", users.toString());
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.optJSONObject(i);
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

    /**
     * Returns a nested map under "share_data" holding the raw shares JSONArray, only when
     * non-empty, and pic_url as text.
     */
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

    /**
     * Uses only the first element of data.games. An absent or empty games array returns just the
     * envelope.
     */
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

    /**
     * Returns the audience count and a RoomAudienceBean list built from uid, avatar, creditLevel
     * and userShowValue.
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
                    int code = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (null != data) {
                            int count = data.optInt("count");
                            map.put("count", count);
                            // roommembers is read with opt and cast, so a missing key gives null
                            // and leaves "roommembers" out of the map.
                            JSONArray roommembersJsonArr = (JSONArray) data.opt("roommembers");
                            if (roommembersJsonArr != null && roommembersJsonArr.length() > 0) {
                                final int size = roommembersJsonArr.length();
                                List<RoomAudienceBean> members = new ArrayList<>();
                                RoomAudienceBean member;
                                JSONObject jsonobject;
                                for (int i = 0; i < size; i++) {
                                    jsonobject = roommembersJsonArr.getJSONObject(i);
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
     * Returns stage messages as StageMessageBean objects under "history_msgs". On a zero status
     * the list is always stored, and is empty when data or its message array is missing.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        JSONArray arr;
                        JSONObject obj;
                        if (data != null) {
                            if (data.has("message")) {
                                arr = data.getJSONArray("message");
                                if (arr != null) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        obj = arr.optJSONObject(i);
                                        // optJSONObject yields null for a slot that is not an
                                        // object, and that null is passed to
                                        // StageMessageBean.jsonToBean as it is.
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
     * Returns member counts as strings, plus anchor and user lists built by ShowMember.json2Bean.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            int hasNext = data.optInt("hasNext");
                            map.put("hasNext", hasNext);
                            // admin_num, noble_num, wand_num, visitor_avatar, guest and
                            // vnum_plus_guest are all stored as text through optString, "" when
                            // absent; only hasNext is an int.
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
                            JSONArray anchorArr = data.optJSONArray("anchor");
                            if (anchorArr != null) {
                                final int size = anchorArr.length();
                                if (size > 0) {
                                    List<ShowMember> antherStat = new ArrayList<>();
                                    JSONObject anchor;
                                    for (int i = 0; i < size; i++) {
                                        // The anchor and user lists are each stored only when
                                        // non-empty. getJSONObject throws for a non-object entry
                                        // and ends parsing through the catch.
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
     * Groups props by tag into a LinkedHashMap under "prop_list", so iteration follows the
     * server's order. A repeated tag replaces the earlier list but keeps the first position, so
     * tags a, b, a give keys a then b, with the second a's props.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray propArr = data.optJSONArray("prop_list");
                            if (propArr != null) {
                                final int size = propArr.length();
                                if (size > 0) {
                                    Map<String, ArrayList<ShowProp>> propList = new LinkedHashMap<>();
                                    JSONObject propObj;
                                    ArrayList<ShowProp> prop;
                                    for (int i = 0; i < propArr.length(); i++) {
                                        propObj = propArr.optJSONObject(i);
                                        prop = ShowProp.json2Bean(propObj);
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
        // Reads only the first packetgamesConf entry: red_packet_mount_list as text under
        // "redPacket" and red_packet_send_display_time as an int under "redPacketSendTime".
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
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
        // Parses a game push whose details sit in a second JSON document carried as the dataJson
        // string.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.getJSONObject(dataKey);
                        JSONObject pushDataMessageJson = data.getJSONObject("pushDataMessage");
                        // gameId is stored as an int, 0 when absent, before the other fields are
                        // read.
                        int gameId = pushDataMessageJson.optInt("gameId");
                        map.put("gameId", gameId);
                        if (pushDataMessageJson.optString("gameId") != null || !"".equals(pushDataMessageJson.optString("gameId"))) {
                            String avatar = pushDataMessageJson.optString("avatar");
                            map.put("avatar", avatar);
                            String name = pushDataMessageJson.optString("nickname");
                            map.put("nickname", name);
                            int subType = pushDataMessageJson.optInt("subtype");
                            map.put("subtype", subType);
                            // dataJson uses single quotes, which are swapped for double quotes so
                            // JSONObject can parse it: {'remainder':3} becomes {"remainder":3}.
                            // Every single quote is swapped, including any inside a value.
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
                // On any JSONException, including an unparseable dataJson, the code key is
                // overwritten with -1, so the caller sees a failure even when the server's code
                // was 0.
                map.put(ApiPaths.statusCodeKey, -1);
                e.printStackTrace();
            }
        }
        return map;
    }

    /*************************************************************************
     * 房间列表
     */
    public static HashMap<Object, Object> parseRoomList(String str) {
        // Builds ShowRoomInfo rooms from data.entities using the context map parsed from the whole
        // response. "rooms" is stored whenever entities exists, even when empty.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        HashMap<String, String> contextMap = ContextStack.parseContext(response);
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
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
        // Builds lightweight ShowRoomInfo entries field by field, without ShowRoomInfo.jsonToBean,
        // and skips slots that are not objects.
        HashMap<Object, Object> map = new HashMap<>();
        if (str.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject response = new JSONObject(str);
                JSONObject status = response.optJSONObject(statusKey);
                if (status != null) {
                    // statuscode is read with optInt, which accepts a number or numeric text and
                    // yields -1 when absent or non-numeric, so no NumberFormatException can arise
                    // here.
                    int code = status.optInt("statuscode", -1);
                    String message = status.optString("message");
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            JSONArray roomsArr = data.optJSONArray("entities");
                            if (roomsArr != null) {
                                List<ShowRoomInfo> rooms = new ArrayList<>();
                                JSONObject roomObj;
                                for (int i = 0; i < roomsArr.length(); i++) {
                                    roomObj = roomsArr.optJSONObject(i);
                                    if (roomObj != null) {
                                        ShowRoomInfo info = new ShowRoomInfo();
                                        info.avatar = roomObj.optString("avatar");
                                        info.nickname = roomObj.optString("nickname");
                                        info.roomid = roomObj.optInt("roomid");
                                        // level becomes an icon URL through
                                        // ResourceConstants.getShallUserGradeIcon, and memberNum
                                        // is stored as text, so 25 becomes "25".
                                        info.level_url = ResourceConstants.getShallUserGradeIcon(roomObj.optInt("level"));
                                        info.live_status = roomObj.optInt("liveStatus");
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
        // Returns the army home page: header info, the army list, last week's custArmyGuardAnchor
        // as a raw JSONObject, and mass hints.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
                    if (code == 0) {
                        JSONObject data = response.optJSONObject(dataKey);
                        if (data != null) {
                            ArmyHomeInfoBean homeinfo = new ArmyHomeInfoBean();
                            // ArmyHomeInfoBean and ArmyListBean both read the same data object;
                            // the list is copied into a new ArrayList before it is stored.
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
                            // Mass hints are stored only when the array has at least one entry;
                            // each hint keeps text, color and id.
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
        // Stores the ArmyCreateBean built from data under "armycreate" when jsonToBean returns
        // non-null. jsonToBean runs twice, and the stored bean comes from the second call.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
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
        // Returns connect and the envelope only. As elsewhere, a missing status object throws into
        // the catch and leaves just connect.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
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
        // Produces the same "armycreate" entry as parseArmyCreate, from the same data shape.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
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
        // Stores ArmyApproveAddBean.jsonToBean(data) under "armyapproveadd" when it is non-null;
        // missing data leaves only the envelope.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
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
        // Stores the beans from ArmyContributionBean.jsonToContributionBean under
        // "armyContribution", copied into a new list. The broad catch covers any exception from
        // that conversion.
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
                    map.put(ApiPaths.statusCodeKey, code);
                    map.put(ApiPaths.messageKey, message);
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

	/*
	 * 网络响应解析
	 */
	public static HashMap<Object, Object> parseOccupyRankList(String response) {
		// Stores TeamProtectMemberBean entries from data under "occupyRankList". As in
		// parseArmyContribution, any exception from the conversion is caught and leaves just the
		// envelope.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);

				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					ArrayList<TeamProtectMemberBean> occupyRankList = new ArrayList<TeamProtectMemberBean>();
					occupyRankList.addAll(TeamProtectMemberBean.jsonToProtectMemberBean(jsData));
					map.put("occupyRankList", occupyRankList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Returns the raw data object under "dataJson", together with hasNext, updatedCount and the
	 * parsed top and normal posts.
	 */
	public static HashMap<Object, Object> parseDynamicList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);

				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					map.put("hasNext", jsData.optInt("hasNext"));

					map.put("dataJson", jsData);
					int updatedCount = jsData.optInt("updatedCount");
					map.put("updatedCount", updatedCount);

					ArrayList<DynamicPost> topList = new ArrayList<DynamicPost>();
					// topList and dynSpaceList are both parsed with DynamicPost.parseList; the
					// normal list is stored under "dynamicList", not under its input name.
					topList.addAll(DynamicPost.parseList(jsData, "topList"));
					map.put("topList", topList);

					ArrayList<DynamicPost> nomalList = new ArrayList<DynamicPost>();
					nomalList.addAll(DynamicPost.parseList(jsData, "dynSpaceList"));
					map.put("dynamicList", nomalList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 获取礼物列表
	 * */
	public static HashMap<Object, Object> parseGiftList(String response) {
		// Returns gifts grouped by tag, the gift templates and the balance.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					int money = jsData.optInt("money");
					JSONArray jsArray = jsData.optJSONArray("gift_list");
					if (jsArray != null && jsArray.length() > 0) {
						LinkedHashMap<Object, Object> gift = new LinkedHashMap<Object, Object>();
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject js = jsArray.optJSONObject(i);
							String key = js.optString("tag");
							// The tag serves both as the map key and as an argument to
							// GiftBean.jsonToBean. LinkedHashMap keeps tag order, and a repeated
							// tag replaces the earlier value in place.
							gift.put(key, GiftBean.jsonToBean(key, js));
						}
						map.put("gift_list", gift);
					}
					// gifttpls and money are stored on every successful response, after gift_list,
					// from the same data object.
					map.put("gifttpls", GiftTpls.json2Bean(jsData));
					map.put("money", money);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Copies the closeness object into one AffinityBean under "closeness". Missing data or a
	 * missing closeness object leaves the key out.
	 */
	public static HashMap<Object, Object> parseAffinity(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					if (jsData != null) {
						JSONObject jsClos = jsData.optJSONObject("closeness");
						if (jsClos != null) {
							AffinityBean affinityBean = new AffinityBean();
							affinityBean.setCurrentLevel(jsClos.optInt("currentLevel"));
							affinityBean.setNextLevel(jsClos.optInt("nextLevel"));
							affinityBean.setClosenessToUpgrade(jsClos.optInt("closenessToUpgrade"));
							affinityBean.setProgress(jsClos.optInt("progress"));
							affinityBean.setCloseness(jsClos.optInt("closeness"));
							affinityBean.setFollowingDays(jsClos.optInt("followingDays"));
							affinityBean.setRank(jsClos.optInt("rank"));
							affinityBean.setClosenessLevelName(jsClos.optString("closenessLevelName"));

							map.put("closeness", affinityBean);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		return map;
	}

	/**
	 * Returns two AffinityAnnBean lists, closeTo and closeToMe, with their counts and
	 * maxReminderForHomepage.
	 */
	public static HashMap<Object, Object> parseAffinityList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					if (jsData != null) {
						JSONArray closeToList = jsData.optJSONArray("closeTo");
						JSONArray closeToMeList = jsData.optJSONArray("closeToMe");

						int closeToCount = jsData.optInt("closeToCount");
						int closeToMeCount = jsData.optInt("closeToMeCount");
						int maxReminderForHomepage = jsData.optInt("maxReminderForHomepage");

						if (closeToList != null && closeToList.length() > 0) {
							ArrayList<AffinityAnnBean> closeToListBeans = new ArrayList<AffinityAnnBean>();
							for (int i = 0; i < closeToList.length(); i++) {
								AffinityAnnBean affinityAnnBean = new AffinityAnnBean();
								JSONObject jsonObject = closeToList.optJSONObject(i);
								affinityAnnBean.setUid(jsonObject.optInt("uid"));
								affinityAnnBean.setTargetUid(jsonObject.optInt("targetUid"));
								affinityAnnBean.setNickName(jsonObject.optString("nickname"));
								affinityAnnBean.setAvatar(jsonObject.optString("avatar"));
								affinityAnnBean.setGradeIconUrl(jsonObject.optString("gradeIconUrl"));
								affinityAnnBean.setGrade(jsonObject.optInt("grade"));
								affinityAnnBean.setCloseness(jsonObject.optInt("closeness"));
								affinityAnnBean.setClosenessLevel(jsonObject.optInt("closenessLevel"));
								affinityAnnBean.setNextLevel(jsonObject.optInt("nextLevel"));
								affinityAnnBean.setClosenessToUpgrade(jsonObject.optInt("closenessToUpgrade"));
								affinityAnnBean.setProgress(jsonObject.optInt("progress"));
								affinityAnnBean.setRank(jsonObject.optInt("rank"));
								affinityAnnBean.setRoomId(jsonObject.optInt("roomId"));
								closeToListBeans.add(affinityAnnBean);
							}
							map.put("closeTo", closeToListBeans);
						}

						// closeToMe entries are built like closeTo entries, except that roomId is
						// not read and is not set on those beans.
						if (closeToMeList != null && closeToMeList.length() > 0) {
							ArrayList<AffinityAnnBean> closeToMeListBeans = new ArrayList<AffinityAnnBean>();
							for (int j = 0; j < closeToMeList.length(); j++) {
								AffinityAnnBean affinityAnnBean = new AffinityAnnBean();
								JSONObject jsonObject = closeToMeList.optJSONObject(j);
								affinityAnnBean.setUid(jsonObject.optInt("uid"));
								affinityAnnBean.setTargetUid(jsonObject.optInt("targetUid"));
								affinityAnnBean.setNickName(jsonObject.optString("nickname"));
								affinityAnnBean.setAvatar(jsonObject.optString("avatar"));
								affinityAnnBean.setGradeIconUrl(jsonObject.optString("gradeIconUrl"));
								affinityAnnBean.setGrade(jsonObject.optInt("grade"));
								affinityAnnBean.setCloseness(jsonObject.optInt("closeness"));
								affinityAnnBean.setClosenessLevel(jsonObject.optInt("closenessLevel"));
								affinityAnnBean.setNextLevel(jsonObject.optInt("nextLevel"));
								affinityAnnBean.setClosenessToUpgrade(jsonObject.optInt("closenessToUpgrade"));
								affinityAnnBean.setProgress(jsonObject.optInt("progress"));
								affinityAnnBean.setRank(jsonObject.optInt("rank"));
								closeToMeListBeans.add(affinityAnnBean);
							}
							map.put("closeToMe", closeToMeListBeans);
						}

						// The three counts are stored whenever data exists, as 0 when absent, even
						// if both lists are empty.
						map.put("closeToMeCount", closeToMeCount);
						map.put("closeToCount", closeToCount);
						map.put("maxReminderForHomepage", maxReminderForHomepage);


					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;
	}

	/**
	 * Returns avatar, animation_message, money, flower_add_time, token and event_cost from data.
	 * data is required on success, and each field defaults to 0 or "".
	 */
	public static HashMap<Object, Object> parseFlowerEvent(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.getJSONObject(dataKey);
					String avatar = jsData.optString("avatar");
					String msgString = jsData.optString("animation_message");
					map.put("avatar", avatar);
					map.put("animation_message", msgString);
					int money = jsData.optInt("money");
					map.put("money", money);
					int flowerAddTime = jsData.optInt("flower_add_time");
					map.put("flower_add_time", flowerAddTime);
					map.put("token", jsData.optString("token"));
					map.put("event_cost", jsData.optInt("event_cost"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Parses the result of a room action; the action code is echoed under "action" and decides
	 * which data fields are read. Codes not matched below store only the envelope and the action.
	 */
	public static HashMap<Object, Object> parseActionResult(String response, int action) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		new ArrayList<Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				// action is written before the status check, so it is present even on a failed
				// request.
				map.put("action", action);
				if (code == 0) {
					// Only action 22 reads data through optJSONObject and dataKey. The other
					// branches read the literal "data" with getJSONObject, so they ignore any
					// reassignment of dataKey and throw when data is missing.
					if (action == 22) {
						JSONObject gifts = jsObject.optJSONObject(dataKey);
						map.put("online", gifts.optInt("online"));
					} else if (action == 13 || action == 14 || action == 53) {
						JSONObject gifts = jsObject.getJSONObject("data");
						int money = gifts.optInt("money");

						int eventTypeId = gifts.optInt("eventTypeId");

						int turntableTime = gifts.optInt("event_cost");

						String flyscreen_indicator = gifts.optString("flyscreen_indicator");

						gifts.optString("");

						map.put("money", money);
						map.put("eventTypeId", eventTypeId);
						map.put("event_cost", turntableTime);
						map.put("flyscreen_indicator", flyscreen_indicator);


					} else if (action == 26) {
						JSONObject gifts = jsObject.getJSONObject("data");
						// user and gifts are stored as raw JSONArray values under "userjson" and
						// "giftsJson", each only when the key exists.
						if (gifts.has("user")) {
							map.put("userjson", gifts.getJSONArray("user"));
						}
						if (gifts.has("gifts")) {
							map.put("giftsJson", gifts.getJSONArray("gifts"));
						}
					} else if (action == 32) {
						JSONObject gifts = jsObject.getJSONObject("data");
						int flowerNum = gifts.optInt("flower_num");
						map.put("flower_num", flowerNum);
					} else if (action == 33) {
						JSONObject gifts = jsObject.getJSONObject("data");
						// Action 33 builds the same tag-keyed LinkedHashMap as parseGiftList and
						// stores the balance, but reads no gift templates.
						JSONArray jsArray = gifts.optJSONArray("gift_list");
						int money = gifts.optInt("money");
						map.put("money", money);
						if (jsArray != null && jsArray.length() > 0) {
							LinkedHashMap<Object, Object> gift = new LinkedHashMap<Object, Object>();
							for (int i = 0; i < jsArray.length(); i++) {
								JSONObject js = jsArray.optJSONObject(i);
								String key = js.optString("tag");
								gift.put(key, GiftBean.jsonToBean(key, js));
							}
							map.put("gift_list", gift);
						}
					} else if (action == 30) {
						JSONObject giftMoney = jsObject.getJSONObject("data");
						String descr = giftMoney.optString("descr");
						map.put("descr", descr);
					} else if(action == 55){
						JSONObject dataobj = jsObject.getJSONObject("data");
						map.put("anonyname", dataobj.optString("anonyname"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Parses a quick-login result into a RapidLoginInfo under "rapidloginresult". There is no
	 * "fail" check or connect key, so "fail" throws in the JSON constructor and an empty map is
	 * returned.
	 */
	public static HashMap<Object, Object> parseRapidLogin(String response, Context context) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			JSONObject jsObject = new JSONObject(response);
			JSONObject jsStat = jsObject.getJSONObject(statusKey);
			if (jsStat == null)
				return null;
			int code = Integer.parseInt(jsStat.getString("statuscode"));
			String msg = jsStat.getString("message");
			map.put(ApiPaths.statusCodeKey, code);
			map.put(ApiPaths.messageKey, msg);
			if (code == 0) {
				JSONObject jsData = jsObject.getJSONObject(dataKey);
				RapidLoginInfo rapidLoginInfo = RapidLoginInfo.fromJson(jsData.toString());
				if (rapidLoginInfo != null) {
					map.put("rapidloginresult", rapidLoginInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads rooms from the data array named by key and falls back to recommend_rooms when the
	 * rooms array gives nothing. Posters, hasNext, msg and have_content come from the same data
	 * object.
	 */
	public static HashMap<Object, Object> parseRoomList(String response, String key) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		boolean have_content = true;
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null) {
					return null;
				}
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					HashMap<String, String> hashMap = ContextStack.parseContext(jsObject);
					if (jsData != null) {
						// no rooms under "rooms": fall back to the recommended rooms
						ArrayList<ShowRoomInfo> currList = ShowRoomInfo.json2Bean(jsData, "rooms", false, false,hashMap);
						// The emptiness test always uses the rooms array, whatever key was passed.
						// With empty rooms, key becomes recommend_rooms and have_content false, so
						// a request for any key returns the recommended rooms instead.
						if (currList.isEmpty()) {
							key = "recommend_rooms";
							have_content = false;
						}
						JSONArray array = jsData.optJSONArray("posters");
						if(array != null && array.length() > 0){
							map.put("poster", array);
						}
						map.put("hasNext", jsData.optInt("hasNext"));
						// The chosen array is parsed again here, so when key is "rooms" that array
						// is converted twice.
						map.put("rooms", ShowRoomInfo.json2Bean(jsData, key, false, false, hashMap));
						map.put("msg", jsData.optString("msg"));
						map.put("have_content", have_content);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Gives the same result as parseDataPayload: data is stored unparsed under dataKey.
	 */
	public static HashMap<Object, Object> parseDataObject2(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject data = jsObject.getJSONObject(dataKey);
					if (data != null) {
						map.put(dataKey, data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * giftPcakListFlag picks the bean: 2 stores a GiftNotice under "giftnotice", 1 stores a
	 * ShowGiftPack under "giftpack", and any other value stores nothing from data.
	 */
	public static HashMap<Object, Object> parseGiftPackList(String response, int giftPcakListFlag) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ApiPaths.statusCodeKey, code);
				map.put(ApiPaths.messageKey, msg);
				if (code == 0) {
					JSONObject dataJsObject = jsObject.optJSONObject(dataKey);
					if (dataJsObject != null) {
						if (giftPcakListFlag == 2) {
							map.put("giftnotice", GiftNotice.json2Bean(dataJsObject));
						} else if (giftPcakListFlag == 1) {
							map.put("giftpack", ShowGiftPack.json2Bean(dataJsObject));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Envelope only, with no "fail" check and no connect key; "fail" gives an empty map through
	 * the catch.
	 */
	public static HashMap<Object, Object> parseStatusOnly(String response, Context context) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			JSONObject jsObject = new JSONObject(response);
			JSONObject jsStat = jsObject.getJSONObject(statusKey);
			if (jsStat == null)
				return null;
			int code = Integer.parseInt(jsStat.getString("statuscode"));
			String msg = jsStat.getString("message");
			map.put(ApiPaths.statusCodeKey, code);
			map.put(ApiPaths.messageKey, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Downloads imageUrl, decodes it into a Bitmap and writes it to a file named fileName in the
	 * app cache directory, replacing any earlier file. A null or empty URL does nothing, and any
	 * exception, including a failed download or decode, is printed and ignored.
	 */
	private static void saveImageToCache(String imageUrl, String fileName) {
		if (TextUtils.isEmpty(imageUrl))
			return;

		try {
			File file = new File(ShowSelfApp.getInstance().getCacheDir(), fileName);
			FileOutputStream out = new FileOutputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
			// The format follows the URL's ending: a .png suffix in any letter case writes PNG,
			// and anything else writes JPEG, both at quality 100.
			Bitmap.CompressFormat format = imageUrl.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.close();
			// recycle frees the bitmap's pixel memory once it has been written to the file.
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 请求回调解析
	 */
	public static HashMap<Object, Object> parseHomeData(String response) {
		// Returns the home page sections: banners, area banners, live categories and area choices,
		// plus is_new_android as text.
		HashMap<Object, Object> home = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			home.put("connect", 1);	//联网失败
		} else {
			home.put("connect", 0);
			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				//状态码、消息
				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				home.put(ApiPaths.statusCodeKey, statusCode);
				home.put(ApiPaths.messageKey, message);

				// 取data数据
				if (statusCode == 0) {
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					String is_new_android = dataJSON.optString("is_new_android");
					home.put("is_new_android", is_new_android);
					// posters, 只取一个
					JSONArray postersJSONArray = dataJSON.optJSONArray("posters");
					// Only the content array of the first posters entry becomes banners. content
					// is required there, so if it is absent the method throws and skips every
					// later section.
					if(postersJSONArray != null && postersJSONArray.length() > 0) {
						//取content
						JSONArray adArray = postersJSONArray.getJSONObject(0).getJSONArray("content");
						List<Object> posters = new ArrayList<Object>();
						for (int i = 0; i < adArray.length(); i++) {
							ActivityBanner poster = ActivityBanner.parse(adArray.getJSONObject(i).toString());
							if(poster != null) {
								posters.add(poster);
							}
						}
						home.put("posters", posters);
					}

					//area_board_poster
					JSONArray area_board_posters = dataJSON.optJSONArray("area_board_poster");
					if(area_board_posters != null && area_board_posters.length() > 0) {
						List<Object> posters = new ArrayList<Object>();
						for (int i = 0; i < area_board_posters.length(); i++) {
							ActivityBanner poster = ActivityBanner.parse(area_board_posters.getJSONObject(i).toString());
							if(poster != null) {
								posters.add(poster);
							}
						}
						home.put("area_board_poster", posters);
					}

					//boards
					JSONArray boards = dataJSON.optJSONArray("boards");
					if(boards != null && boards.length() > 0) {
						List<Object> categories = new ArrayList<Object>();
						for (int i = 0; i < boards.length(); i++) {
							// Each board's position in the array is passed to
							// LiveCategory.fromJson along with its JSON; null results are skipped.
							LiveCategory category = LiveCategory.fromJson(boards.getJSONObject(i).toString(), i);
							if(category != null) {
								categories.add(category);
							}
						}
						home.put("boards", categories);
					}

					// home_area & default_area & areas
					JSONArray areasJSONArray = dataJSON.optJSONArray("areas");
					if(areasJSONArray != null && areasJSONArray.length() > 0) {
						//取第一个
						JSONObject areasJSON = areasJSONArray.getJSONObject(0);
						String home_area = areasJSON.getString("home_area");//默认地区名称
						int default_area = Integer.parseInt(areasJSON.getString("default_area"));//默认地区id
						home.put("home_area", home_area);
						home.put("default_area", default_area);

						//area_lists
						JSONArray area_lists = areasJSON.getJSONArray("area_lists");
						// home_area, default_area and area_lists are required in the first areas
						// entry. default_area is numeric text stored as an Integer, and a missing
						// area_lists throws after both defaults are stored.
						List<Object> areas = new ArrayList<Object>();
						for (int i = 0; i < area_lists.length(); i++) {
							AreaInfo areaInfo = AreaInfo.fromJson(area_lists.getJSONObject(i).toString());
							if(areaInfo != null) {
								areas.add(areaInfo);
							}
						}
						home.put("areas", areas);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return home;
	}

	/**
	 * Returns data.nowMoney under the key "newMoney", with no "fail" check and no connect key.
	 */
	public static HashMap<Object, Object> parseNowMoney(String response, Context context) {
		HashMap<Object, Object> nowMoney = new HashMap<Object, Object>();
		JSONObject commandJSON;
		try {
			commandJSON = new JSONObject(response);
			JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
			if (statusJSON == null) return null;

			int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
			String message = statusJSON.getString("message");

			nowMoney.put(ApiPaths.statusCodeKey, statusCode);
			nowMoney.put(ApiPaths.messageKey, message);

			// 取data数据
			if (statusCode == 0) {
				JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
				int money = dataJSON.optInt("nowMoney");
				nowMoney.put("newMoney", money);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nowMoney;
	}


	/**
	 * Returns tags as MiscInfo objects and saves the corner mark map to preferences.
	 */
	public static HashMap<Object, Object> parseTags(String response) {
		HashMap<Object, Object> tagsMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			tagsMap.put("connect", 1);	//联网失败
		} else {
			tagsMap.put("connect", 0);
			try {
				JSONObject commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				tagsMap.put(ApiPaths.statusCodeKey, statusCode);
				tagsMap.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					JSONArray entities = dataJSON.getJSONArray("entities");
					ArrayList<Object> tags = new ArrayList<Object>();
					if (entities != null && entities.length() > 0) {
						for (int i = 0; i < entities.length(); i++) {
							JSONObject entity = entities.getJSONObject(i);
							MiscInfo tag = new MiscInfo();
							// The MiscInfo fields are reused: id goes to type, tagName to name,
							// image to extra and unimage to value, and count is always 0.
							tag.setType(entity.optInt("id"));
							tag.setName(entity.optString("tagName"));
							tag.setCount(0);
							tag.setExtra(entity.optString("image"));
							tag.setValue(entity.optString("unimage"));
							tags.add(tag);
						} // end for
						tagsMap.put("tag", tags);
					}

					// 保存角标
					JSONObject m = dataJSON.getJSONObject("cornMarkMap");
					// cornMarkMap is required. It is saved as JSON text with the application
					// instance as context after the tags are already in the result, so a missing
					// cornMarkMap still returns the tags.
					PrefsHelper.saveAnchorTag(ShowSelfApp.getInstance(), m.toString());

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tagsMap;
	}


	/**
	 * Returns room settings for the current user and, as a side effect, pushes chat limits into
	 * SettingsManager.
	 */
	public static HashMap<Object, Object> parseRoomSettings(String response, Context context) {
		HashMap<Object, Object> room = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			room.put("connect", 1);	//联网失败
		} else {
			room.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");
				room.put(ApiPaths.statusCodeKey, statusCode);
				room.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					JSONObject dataJSON = commandJSON.optJSONObject(dataKey);
					if (dataJSON != null) {
						room.put("shall_chests_switch", dataJSON.optString("shall_chests_switch"));//开宝箱开关
						room.put("gift_rs_url", dataJSON.optString("gift_rs_url"));//房间内礼物类资源更新url
						room.put("emoji_rs_url", dataJSON.optString("emoji_rs_url"));//房间内表情类资源更新url
						room.put("desc", dataJSON.optString("descr"));

						room.put("free_flowerid", dataJSON.optInt("free_flowerid")); //免费鲜花id
						room.put("flower_add_time", dataJSON.optInt("flower_add_time"));//用户鲜花可种时间
						room.put("flower_grow_speed", dataJSON.optInt("flower_grow_speed"));//鲜花生长时间
						room.put("flower_num", dataJSON.optInt("flower_num"));	//鲜花数量
						room.put("visitor_pass", dataJSON.optString("visitor_pass"));//游客口令
						room.put("has_subscribed", dataJSON.optInt("has_subscribed"));//是否订阅了游客口令
						room.put("resource_id", dataJSON.optString("resource_id"));	//房间ID
						room.put("visitor_uid", dataJSON.optInt("visitor_uid"));//房间房主UID
						room.put("flower_total_num", dataJSON.optInt("flower_total_num"));	//花总数量
						room.put("visitor_pass", dataJSON.optString("visitor_pass"));
						room.put("is_popup", dataJSON.optInt("is_popup"));//是否展示弹幕


						//提示信息配置
						SettingsManager sm=SettingsManager.getInstance();
						// SettingsManager keeps these chat limits; missing values become 0 or ""
						// and overwrite earlier ones.
						sm.setGrade(dataJSON.optInt("grade"));		//麦上观众等级限制
						sm.setMinWealthCredit(dataJSON.optInt("min_wealth_credit"));	//群发言分组的财富最低等级
						sm.setMaxMsgLength(dataJSON.optInt("max_msglength_forlimitation"));	//最大发言限制字数
						sm.setMinSendMsgInterval(dataJSON.optInt("min_sendmsg_interval"));		//最小发言间隔
						sm.setMsgTooLongAlert(dataJSON.optString("msg_tolong_alertmessage"));	//发言长度超过最大限制提示
						sm.setMinSendMsgAlert(dataJSON.optString("min_sendmsg_alertmessage"));	//发言时间间隔低于最小间隔提示
						sm.setRepeatSendMsgAlert(dataJSON.optString("repeat_sendmsg_alertmessage"));	//重复发言提示

						//自己的等级等信息
						room.put("grade", dataJSON.optInt("grade"));	//用户等级
						room.put("wand", dataJSON.optInt("wand"));	//魔法棒
						room.put("vip", dataJSON.optInt("vip"));	//vip
						// grade is written both to SettingsManager above and to the map here.
						// roominfo is a BaseInfoInRoom parsed from the whole data object.
						room.put("roominfo", BaseInfoInRoom.jsonToBean(dataJSON.toString()));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return room;
	}

	/*
	 * 查询房间是否有效
	 */
	public static HashMap<Object, Object> parseIsShow(String response) {
		// Returns under "isShow" whether the room is valid. Any non-zero status stores false; a
		// zero status reads data.isShow, with false as the default.
		HashMap<Object, Object> isShow = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			isShow.put("connect", 1);	//联网失败
		} else {
			isShow.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if(statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				isShow.put(ApiPaths.statusCodeKey, statusCode);
				isShow.put(ApiPaths.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					isShow.put("isShow", dataJSON.optBoolean("isShow"));
				} else {
					isShow.put("isShow", false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isShow;
	}

	/*
	 * 解析排行榜数据
	 */
	public static HashMap<Object, Object> parseItems(String response) {
		// Returns ranking entries, plus optional person, board and area lists, all read from one
		// data object.
		HashMap<Object, Object> listMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			listMap.put("connect", 1);	//联网失败
		} else {
			listMap.put("connect", 0);
			JSONObject responseJSON = null;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.optString("statuscode"));
				String message = statusJSON.optString("message");

				listMap.put(ApiPaths.statusCodeKey, statusCode);
				listMap.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					if (dataJSON != null) {
						JSONArray entities = dataJSON.optJSONArray("entities");
						if (entities != null && entities.length() > 0) {
							List<Object> items = new ArrayList<Object>();
							for (int i = 0; i < entities.length(); i++) {
								JSONObject item = entities.optJSONObject(i);
								if(item != null) {
									// RankData.fromJson takes the JSONObject itself; null slots
									// and null results are skipped.
									RankData ranking = RankData.fromJson(item);
									if(ranking != null) {
										items.add(ranking);
									}

								}

							}
							listMap.put("items", items);
						}
						// The board list screens (PKActivity, RedPersonActivity) read the board's
						// persons, the boards of each gender and the areas.
						JSONArray persons = dataJSON.optJSONArray("persons");
						// persons, boards_men, boards_women and areas are each stored whenever
						// present, even when empty, and their entries are added without a null
						// check.
						if (persons != null) {
							List<Object> personList = new ArrayList<Object>();
							for (int i = 0; i < persons.length(); i++) {
								personList.add(PersonInfo.fromJson(persons.getJSONObject(i).toString()));
							}
							listMap.put("persons", personList);
						}
						for (String key : new String[]{"boards_men", "boards_women"}) {
							JSONArray boards = dataJSON.optJSONArray(key);
							if (boards != null) {
								ArrayList<LiveCategory> categories = new ArrayList<LiveCategory>();
								for (int i = 0; i < boards.length(); i++) {
									// Each gender's categories are indexed from 0 within their own
									// array.
									categories.add(LiveCategory.fromJson(boards.getJSONObject(i).toString(), i));
								}
								listMap.put(key, categories);
							}
						}
						JSONArray areas = dataJSON.optJSONArray("areas");
						if (areas != null) {
							List<Object> areaList = new ArrayList<Object>();
							for (int i = 0; i < areas.length(); i++) {
								areaList.add(AreaInfo.fromJson(areas.getJSONObject(i).toString()));
							}
							listMap.put("areas", areaList);
							// home_area, default_area and default_category are stored only when
							// areas exists.
							listMap.put("home_area", dataJSON.optString("home_area"));
							listMap.put("default_area", dataJSON.optInt("default_area"));
							listMap.put("default_category", dataJSON.optInt("default_category"));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return listMap;

	}


	/*
     * 获取用户信息
     */
	public static HashMap<Object, Object> parseUserInfo2(String response) {
		// Returns a UserPageInfo under "user", plus separate profile extras read from the same
		// data object.
		HashMap<Object, Object> userInfo = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			userInfo.put("connect", 1);	//连网失败
		} else {
			userInfo.put("connect", 0);

			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				userInfo.put(ApiPaths.statusCodeKey, statusCode);
				userInfo.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);

					UserPageInfo user = UserPageInfo.fromJson(dataJSON.toString());
					if(user != null) {
						userInfo.put("user", user);
					}
					userInfo.put("official_qq", dataJSON.optString("official_qq"));
					// vip defaults to "0" before parseInt, so a missing vip gives 0; present
					// non-numeric text throws NumberFormatException, which leaves this method.
					userInfo.put("vip_status", Integer.parseInt(dataJSON.optString("vip", "0")));
					userInfo.put("v_url", dataJSON.optString("v_url"));
					userInfo.put("beauty_propid", dataJSON.optInt("beauty_propid"));

					userInfo.put("mobile", dataJSON.optString("mobile"));	//手机号
					userInfo.put("dynamic", dataJSON.optInt("dynamic"));
					// The input key dynspace is stored as "dynamicNum".
					userInfo.put("dynamicNum", dataJSON.optInt("dynspace"));
					userInfo.put("showStatus", dataJSON.optInt("showStatus"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/*
	 * 获取照片详情
	 */
	public static HashMap<Object, Object> parsePhoto(String response) {
		// Parses data as a Post stored under "photo" when Post.parse returns non-null.
		HashMap<Object, Object> forwardQuery = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			forwardQuery.put("connect", 1);	//联网失败
		} else {
			forwardQuery.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null)  return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				forwardQuery.put(ApiPaths.statusCodeKey, statusCode);
				forwardQuery.put(ApiPaths.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					Post post = Post.parse(dataJSON.toString());
					if(post != null) {
						forwardQuery.put("photo", post);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return forwardQuery;
	}

	/*
	 * 获取视频详情
	 */
	public static HashMap<Object, Object> parseMediaInfo(String response){
		// Parses data as a FeedItem stored under "MediaInfo", with a capital M, unlike "mediainfo"
		// in parseMediaAndComments.
		HashMap<Object, Object> MediaMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			MediaMap.put("connect", 1);	//联网失败
		} else {
			MediaMap.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null)  return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				MediaMap.put(ApiPaths.statusCodeKey, statusCode);
				MediaMap.put(ApiPaths.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					FeedItem media = FeedItem.fromJson(dataJSON.toString());
					if(media != null) {
						MediaMap.put("MediaInfo", media);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return MediaMap;
	}

	/*
	 * 上传头像
	 */
	public static HashMap<Object, Object> parseAvatar(String response) {
		// Returns the uploaded avatar URL under "avatar". The field is required, so if it is
		// absent the method throws and returns only the envelope.
		HashMap<Object, Object> avatar = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			avatar.put("connect", 1);	//联网失败
		} else {
			avatar.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if(statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				avatar.put(ApiPaths.statusCodeKey, statusCode);
				avatar.put(ApiPaths.messageKey, message);
				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					if (dataJSON != null) {
						String url = dataJSON.getString("avatar");
						if(url != null ) {
							avatar.put("avatar", url);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return avatar;
	}

	/*
     * 获取好友列表
     */
	public static HashMap<Object, Object> parseFriends(String response) {
		// Returns hasNext and the friend list built with ShowInfo.fromJson from data.members,
		// skipping null results.
		HashMap<Object, Object> userInfo = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			userInfo.put("connect", 1);  //连网失败
		} else {
			userInfo.put("connect", 0);

			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				userInfo.put(ApiPaths.statusCodeKey, statusCode);
				userInfo.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					int hasNext = dataJSON.optInt("hasNext");	//是否有下一页
					userInfo.put("hasNext", hasNext);

					JSONArray members = dataJSON.optJSONArray("members");
					if(members != null && members.length() > 0) {
						List<Object> friends = new ArrayList<Object>();
						for (int i = 0; i < members.length(); i++) {
							ShowInfo friend = ShowInfo.fromJson(members.getJSONObject(i).toString());
							if(friend != null) {
								friends.add(friend);
							}
						}
						userInfo.put("friends", friends);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}


	/**
	 * Returns the recharge catalogue, balances and conversion tables.
	 */
	public static HashMap<Object, Object> parseProducts(String response) {
		HashMap<Object, Object> charge = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			charge.put("connect", 1);	//连网失败
		} else {
			charge.put("connect", 0);

			JSONObject commandJSON;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				charge.put(ApiPaths.statusCodeKey, statusCode);
				charge.put(ApiPaths.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					// Card products are parsed first because they are spliced into the other lists
					// wherever an entry of type 101 appears.
					JSONArray cards = dataJSON.optJSONArray("card_products");
					List<Object> cardProducts = new ArrayList<Object>();
					if (cards != null && cards.length() > 0) {
						int length = cards.length();
						for (int i = 0; i < length; i++) {
							Product product = Product.parse(cards.getJSONObject(i).toString());
							if(product != null) {
								cardProducts.add(product);
							}

						}
					}

					JSONArray productItems = dataJSON.optJSONArray("products");
					// In products, a type 101 entry expands into all card products and a type 100
					// entry is dropped. Entries of types 5, 101 and 100 with two cards give the
					// type 5 product followed by the two cards.
					if (productItems != null && productItems.length() > 0) {
						List<Object> products = new ArrayList<Object>();
						for (int i = 0; i < productItems.length(); i++) {
							Product product = Product.parse(productItems.getJSONObject(i).toString());
							if(product != null) {
								if(product.getType() == 101) {
									//类型101替换为卡片商品
									products.addAll(cardProducts);
								} else if(product.getType() != 100) {
									//跳过类型100
									products.add(product);
								}
							}
						}
						charge.put("products", products);
					}

					JSONArray free = dataJSON.optJSONArray("frees");
					// frees also expands type 101 into the cards but keeps type 100 entries,
					// unlike products.
					if (free != null && free.length() > 0) {
						List<Object> freeProducts = new ArrayList<Object>();
						for (int i = 0; i < free.length(); i++) {
							Product product = Product.parse(free.getJSONObject(i).toString());
							if(product != null) {
								if(product.getType() == 101) {
									//类型101替换为卡片商品
									freeProducts.addAll(cardProducts);
								} else {
									freeProducts.add(product);
								}

							}
						}
						charge.put("frees", freeProducts);
					}

					int money = dataJSON.optInt("money");
					int grade = dataJSON.optInt("wealthgrade");
					int goldingot = dataJSON.optInt("goldingot");
					String wishRefreshPrice = dataJSON.optString("jsk_desc");

					charge.put("goldingot", goldingot);//元宝
					charge.put("wealthgrade", grade);//用户财富等级
					charge.put("money", money);
					charge.put("diamond", dataJSON.optInt("diamond"));
					// convert and goldingot_convert are stored as raw JSONArray values, null when
					// absent.
					charge.put("convert", dataJSON.optJSONArray("convert"));
					charge.put("goldingot_convert", dataJSON.optJSONArray("goldingot_convert"));
					charge.put("jsk_desc", wishRefreshPrice);
					charge.put("official_qq", dataJSON.optString("official_qq"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return charge;
	}

	/*
	 * 网络请求结果解析类
	 * 
	 */
	// 其他开关
	public static HashMap<Object, Object> parseOtherSwitch(String result) {

		// Returns data.shall_other_switch as text under the same key.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject other_switch = jdata.getJSONObject(dataKey);
					if (other_switch != null) {
						data.put("shall_other_switch", other_switch.optString("shall_other_switch"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}
	
	/**
	 * 解析余额
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseMoney(String result) {

		// Returns data.money as an int under "money", 0 when absent.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject money = jdata.getJSONObject(dataKey);
					data.put("money", money.optInt("money"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * 解析RTB竞价数据
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseBidList(String result) {
		// Parses an ad bid response into RoomDetail items and caches the raw response text in
		// BidCache.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				// data is fetched before the status check, so an error response also needs a data
				// object; without one getJSONObject throws and the map holds connect, code and
				// message only.
				JSONObject res_data = jdata.getJSONObject(dataKey);
				if (res_data == null) {
					return null;
				}
				if (code == 0) {
					int result_status = Integer.parseInt(res_data.getString("result_status"));
					// result_status 0 means bids are present: every bid becomes a RoomDetail with
					// a RoomSettings built from its creative object. Any other value clears the
					// cache and replaces the message with nbr.
					if(result_status == 0) {
						List<RoomDetail> rooms = new ArrayList<>();
						JSONArray array = res_data.optJSONArray("bid");
						for (int i = 0; i < array.length(); i++){
							JSONObject jItem = array.optJSONObject(i);
							RoomDetail item = new RoomDetail();
							item.setId(jItem.optString("id"));
							item.setImpId(jItem.optString("impid"));
							item.setPrice(jItem.optInt("price"));
							item.setDspId(jItem.optString("dsp_id"));
							
							JSONObject creative = jItem.optJSONObject("creative");
							RoomSettings settings = new RoomSettings();
							settings.setId(creative.optString("id"));
							settings.setTargetUrl(creative.optString("target_url"));
							settings.setDesc(creative.optString("desc"));
							settings.setLogo(creative.optString("logo"));
							settings.setTitle(creative.optString("title"));
							settings.setSubTitle(creative.optString("sub_title"));
							settings.setDeeplinkUrl(creative.optString("deeplink_url"));
							settings.setAdType(creative.optInt("ad_type"));
							JSONArray click_url = creative.optJSONArray("click_url");
							JSONArray show_url = creative.optJSONArray("show_url");
							JSONArray picture_url = creative.optJSONArray("picture_url");
							ArrayList<String> clickurls = new ArrayList<>();
							ArrayList<String> showurls = new ArrayList<>();
							ArrayList<String> pictureurls = new ArrayList<>();
							// click_url, show_url and picture_url are copied element by element
							// into String lists, in their original order.
							for (int j = 0; j < click_url.length(); j++){
								clickurls.add(click_url.optString(j));
							}
							for (int j = 0; j < show_url.length(); j++){
								showurls.add(show_url.optString(j));
							}
							for (int j = 0; j < picture_url.length(); j++){
								pictureurls.add(picture_url.optString(j));
							}
							settings.setClickUrls(clickurls);
							settings.setShowUrls(showurls);
							settings.setPictureUrls(pictureurls);
							item.setSettings(settings);
							
							rooms.add(item);
						}
						// The whole response text, not the parsed list, is cached, and only after
						// every bid has been converted, so a failure partway leaves the earlier
						// cache in place.
						BidCache.getInstance().setBidData(result);
						data.put("bid", rooms);
					} else {
						BidCache.getInstance().setBidData((String) null);
						String nbr = res_data.getString("nbr");
						data.put(ApiPaths.messageKey, nbr);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Returns album posts, their total and media items.
	 */
	public static HashMap<Object, Object> parseAlbumAndMedia(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					JSONArray array = null;
					if (res_data.isNull("album") == false) {
						array = res_data.getJSONArray("album");
						List<Post> album_list = new ArrayList<>();
						if (null != array && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								Post album = Post.parse(optJSONObject.toString());
								if (null != album) {
									album_list.add(album);
								}
							}
						}
						data.put("album", album_list);
						// number is numeric text when present and defaults to 0 when absent or
						// null. It is stored only when album is present.
						int number = res_data.isNull("number") ? 0 : Integer
								.parseInt(res_data.getString("number"));
						data.put("number", number);
					}
					if (res_data.isNull("media") == false) {
						array = res_data.getJSONArray("media");
						// media is stored whenever the key is non-null, as a list that may be
						// empty.
						List<FeedItem> media_list = null;
						if (null != array) {
							media_list = new ArrayList<FeedItem>();
							for (int i = 0, m = array.length(); i < m; i++) {
								JSONObject item = array.getJSONObject(i);
								FeedItem media = FeedItem.fromJson(item.toString());
								if (null != media) {
									media_list.add(media);
								}
							}
						}
						data.put("media", media_list);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Adds a default category and a category list to the album and media handling of
	 * parseAlbumAndMedia.
	 */
	public static HashMap<Object, Object> parseAlbumCategories(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					JSONArray array = null;
					if (res_data.isNull("album") == false) {
						array = res_data.getJSONArray("album");
						List<Post> album_list = new ArrayList<>();
						if (null != array && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								Post album = Post.parse(optJSONObject.toString());
								if (null != album) {
									album_list.add(album);
								}
							}
						}
						data.put("album", album_list);
						int number = res_data.isNull("number") ? 0 : Integer
								.parseInt(res_data.getString("number"));
						data.put("number", number);
					}
					// default_category falls back to -1 when absent or null, and is stored on
					// every successful response.
					int default_category = res_data
							.isNull("default_category") ? -1 : Integer
							.parseInt(res_data.getString("default_category"));
					data.put("default_category", default_category);
					if (res_data.isNull("category_lists") == false) {
						array = res_data.getJSONArray("category_lists");
						List<CategoryInfo> lists = new ArrayList<CategoryInfo>();
						int count = 0;
						// count takes the array length inside the condition and bounds the loop;
						// null CategoryInfo results are skipped.
						if (null != array && (count = array.length()) > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								CategoryInfo category = CategoryInfo.fromJson(optJSONObject
										.toString());
								if (category != null)
									lists.add(category);
							}
						}
						data.put("category_lists", lists);
					}
					if (res_data.isNull("media") == false) {
						array = res_data.getJSONArray("media");
						List<FeedItem> media_list = null;
						if (null != array) {
							media_list = new ArrayList<FeedItem>();
							for (int i = 0, m = array.length(); i < m; i++) {
								JSONObject item = array.getJSONObject(i);
								FeedItem media = FeedItem.fromJson(item.toString());
								if (null != media) {
									media_list.add(media);
								}
							}
						}
						data.put("media", media_list);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Maps data.song and data.dance to the booleans canOrderSong and canOrderDance, false when
	 * absent.
	 */
	public static HashMap<Object, Object> parseOrderPermissions(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject result_data = jdata.getJSONObject(dataKey);
					data.put("canOrderSong", result_data.optBoolean("song"));
					data.put("canOrderDance", result_data.optBoolean("dance"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 点歌列表
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePointSongInfo(String result) {
		// Returns pointCoin, the song list from Song.parseList, and tips and alert as raw values
		// of whatever JSON type they hold, null when absent.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					data.put("pointCoin", res_data.optInt("pointCoin"));
					data.put("songlist", Song.parseList(res_data));
					data.put("tips", res_data.opt("tips"));
					data.put("alert", res_data.opt("alert"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * 点歌列表
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePointSongList(String result) {
		// Returns songStatus under "isclicksong" and the requested songs from PointSong.parseList.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					// songStatus must be numeric text; optString gives "" when it is absent, which
					// makes parseInt throw NumberFormatException out of this method.
					data.put("isclicksong", Integer.parseInt(res_data.optString("songStatus")));
					data.put("pointSongList", PointSong.parseList(res_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	// 获取个人资料信息
	public static HashMap<Object, Object> parseProfileValue(String result) {

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						// The whole data object is reserialised and parsed as a UserProfile2.
						String profilestr = res_data.toString();
						// "profilevalue" is stored only if UserProfile2.fromJson returns non-null, so
						// callers must handle the key being absent on success.
						UserProfile2 profilevalue = UserProfile2.fromJson(profilestr);
						if (profilevalue != null) {
							data.put("profilevalue", profilevalue);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Returns version and download fields, both as the raw data object and as separate keys.
	 */
	public static HashMap<Object, Object> parseVersionInfo(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						// SettingFragment reads the version fields from the data object itself
						data.put("data", res_data);
						data.put("appver", res_data.optString("appver"));
						data.put("appurl", res_data.optString("appurl"));
						data.put("is_new_android", res_data.optString("is_new_android"));
						// global_gamehall_status defaults to 1 rather than 0 when absent.
						data.put("global_gamehall_status", res_data.optInt("global_gamehall_status",1));
						List<String> desc = new ArrayList<>();
						data.put("ver", res_data.optString("ver"));
						data.put("dt", res_data.optString("dt"));
						data.put("sz", res_data.optString("sz"));
						data.put("url", res_data.optString("url"));
						// desc is always stored as a list, empty when missing. Each element is
						// taken with getString, so numbers become text.
						if (!res_data.isNull("desc")) {
							JSONArray descarr = res_data.optJSONArray("desc");
							if (descarr != null) {
								for (int i = 0; i < descarr.length(); i++) {
									desc.add(descarr.getString(i));
								}
							}
						}
						data.put("desc", desc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	/**
	 * 返回json内的data，没有做解析
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseRawData(String result) {

		// Returns data unparsed under "data".
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				// statuscode is read with optInt, so an absent or non-numeric code becomes 0 and
				// counts as success, which then requires a data object.
				int code = status.optInt("statuscode");
				String message = status.optString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						data.put("data", res_data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	// 附近的人
	public static HashMap<Object, Object> parseNearbyUsers(String result) {
		// Builds NearbyUser entries under "users", skipping entries that NearbyUser.parse rejects.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					// 只取 nearby 中第一组的 persons
					JSONArray persons = jdata.getJSONObject(dataKey).getJSONArray("nearby").getJSONObject(0)
							.getJSONArray("persons");
					// An empty nearby array makes getJSONObject(0) throw, and the catch returns
					// just the envelope; users are stored only when the first group has persons.
					if (persons != null && persons.length() > 0) {
						List<NearbyUser> users = new ArrayList<>();
						for (int i = 0; i < persons.length(); i++) {
							NearbyUser user = NearbyUser.parse(persons.getJSONObject(i).toString());
							if (user != null) {
								users.add(user);
							}
						}
						data.put("users", users);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	// 海报列表
	public static HashMap<Object, Object> parseTurnPosters(String result) {
		// Returns the poster rotation interval take_turn_time and the ActivityInfo posters. Once
		// data is present, posters is required, and null results are skipped.
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ApiPaths.statusCodeKey, code);
				data.put(ApiPaths.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						data.put("take_turn_time", res_data.optInt("take_turn_time"));
						JSONArray array = res_data.getJSONArray("posters");
						if (array != null && array.length() > 0) {
							List<ActivityInfo> posters = new ArrayList<>();
							for (int i = 0, m = array.length(); i < m; i++) {
								// Each element is converted back to text because
								// ActivityInfo.fromJsonString takes a JSON string.
								ActivityInfo poster = ActivityInfo.fromJsonString(array.get(i).toString());
								if (poster != null) {
									posters.add(poster);
								}
							}
							data.put("posters", posters);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}

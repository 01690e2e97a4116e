package com.alsania.net;
import com.alsania.domain.VipOwnInfo;
import com.alsania.domain.RechargeOption;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.PropUserItem;
import com.alsania.domain.RechargeProduct;
import com.alsania.domain.GiftItem;
import com.alsania.domain.ItemInfo;
import com.alsania.domain.VipInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static String statusKey = "status";

    public static String dataKey = "data";

    /**
     * Shared shape of every parser below: the literal "fail" means no response arrived, so the map
     * holds only "connect" = 1. Otherwise "connect" is 0, then the status code and message are
     * added, and payload keys follow only when the status code is 0. result must not be null,
     * because equals is called on it first.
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
                // getJSONObject throws when "status" is absent rather than returning null, so a
                // missing status block ends in the catch below, not in this return.
                if (jsonObject == null) return null;
                // The status code arrives as a JSON string and is converted here. Key 0 means
                // success; any other value leaves the payload unread.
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

    public static HashMap<Object, Object> parseVariableProducts(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                // Unlike the strict get calls in the other parsers, optJSONObject yields null for
                // a missing "status" block, so this method really can return null. Callers must
                // handle both a null result and a map.
                JSONObject jsonObject = dd.optJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.optString("statuscode"));
                String message = jsonObject.optString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    // A missing or null "data" object returns null here, and "money" below reads
                    // through it. A successful status therefore relies on "data" being present.
                    JSONObject data = dd.optJSONObject(dataKey);
                    // optInt falls back to 0 when "money" is absent or not numeric, so 0 cannot be
                    // told apart from a missing value.
                    int moeny = data.optInt("money");
                    map.put("money", moeny);


                    JSONArray goodsjsonArray = data.optJSONArray("variableProductsInfos");
                    List<RechargeOption> rechargeOptionList = new ArrayList<RechargeOption>();
                    // The list is stored even when empty or absent, so on success
                    // "variableProductsInfos" is always present. This differs from most parsers,
                    // which omit the key for an empty array.
                    if (goodsjsonArray != null && goodsjsonArray.length() > 0) {
                        int size = goodsjsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject typeOj = goodsjsonArray.optJSONObject(i);
                            RechargeOption item = RechargeOption.parse(typeOj.toString());
                            // Options flagged custom are left out. For example, 3 entries where
                            // one is custom yield a list of 2.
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

    public static HashMap<Object, Object> parseVipInfo(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject dd = new JSONObject(result);

                // Strict getters here: a missing "status" or "data" object, or a non-string field,
                // throws and leaves the map without the payload keys.
                JSONObject jsonObject = dd.getJSONObject(statusKey);
                if (jsonObject == null) return null;
                int statuscode = Integer.parseInt(jsonObject.getString("statuscode"));
                String message = jsonObject.getString("message");
                map.put(ApiPaths.statusCodeKey, statuscode);
                map.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {

                    JSONObject data = dd.getJSONObject(dataKey);
                    map.put("curr_desc", data.optString("curr_desc"));
                    map.put("info", data.optString("info"));
                    map.put("btn_show", data.optInt("btn_show"));
                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case skips "owns" entirely.
                    if (!data.isNull("owns")) {
                        JSONArray ownsjsonArray = data.getJSONArray("owns");
                        if (ownsjsonArray != null && ownsjsonArray.length() > 0) {
                            List<VipOwnInfo> ownInfos = new ArrayList<VipOwnInfo>();
                            int size = ownsjsonArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject owns = ownsjsonArray.getJSONObject(i);
                                // Every field is read with a strict getter. One element missing
                                // "vip", "left" or any string field throws and aborts the rest of
                                // the parse, including "vips". No partial "owns" list is stored.
                                VipOwnInfo own = new VipOwnInfo(owns.getInt("vip"), owns.getInt("left"), owns.getString("vimage"), owns.getString("vdes"), owns.getString("btn_des"), owns.getString("alert_des"));
                                ownInfos.add(own);
                            }
                            // "owns" is only put for a non-empty array, so an empty array and a
                            // missing key look the same to the caller.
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
                                // Each element is re-serialized and handed to VipInfo.fromJson.
                                // Elements for which it returns null are skipped, so "vips" can be
                                // shorter than the array, or even empty.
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
                    // The opt getters default to 0 or "" for absent fields, so a successful map
                    // always carries "type", "retmsg" and "vip".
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
                    if (taskjsonArray != null && taskjsonArray.length() > 0) {
                        for (int i = 0; i < taskjsonArray.length(); i++) {
                            ItemInfo info = new ItemInfo();

                            // optJSONObject gives null for an element that is not an object, and
                            // reading fields from that null would throw outside the JSONException
                            // catch. Elements are therefore expected to be objects.
                            JSONObject jsonObject1 = taskjsonArray.optJSONObject(i);
                            info.reward = jsonObject1.optString("reward");
                            info.descr = jsonObject1.optString("descr");
                            info.help = jsonObject1.optString("help");
                            info.task_type = jsonObject1.optString("task_type");
                            // Numeric fields default to 0 and text fields to "" when missing, so
                            // every entry gets a complete ItemInfo.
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
                    // All five fields use opt getters, so each key is present on success, with 0
                    // or "" standing in for absent values.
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
                    // "money" and "current_pid" are stored before "props" is read. A missing
                    // "props" array throws afterwards and leaves these two keys in the map.
                    map.put("money", data.optInt("money"));
                    map.put("current_pid", data.optInt("current_pid"));
                    //-------------------prop-----------------------------
                    JSONArray gfjsonArray = data.getJSONArray("props");
                    if (gfjsonArray != null && gfjsonArray.length() > 0) {
                        List<GoodsInfo> gfs = new ArrayList<GoodsInfo>();
                        int size = gfjsonArray.length();
                        for (int i = 0; i < size; i++) {
                            // Each element is turned back into its JSON text for
                            // GoodsInfo.fromJson. Elements it rejects with null are dropped from
                            // "props".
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
                    // Coordinates are kept as the strings the server sent, with "" for an absent
                    // value. No numeric conversion happens here.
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
                    // "prop" is required. When it is absent the exception skips "persons" as well,
                    // and the map holds only the status entries.
                    JSONObject object = data.getJSONObject("prop");
                    GoodsInfo gf = GoodsInfo.fromJson(object.toString());
                    // Whatever GoodsInfo.fromJson returns is stored as is, so "prop" may map to
                    // null.
                    map.put("prop", gf);
                    JSONArray jsonArray = data.getJSONArray("persons");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<PropUserItem> personList = new ArrayList<PropUserItem>();
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject persons = jsonArray.getJSONObject(i);
                            // Every person field uses an opt getter, so incomplete entries are
                            // kept with 0 or "" rather than dropped.
                            PropUserItem item = new PropUserItem(persons.optInt("fuid"), persons.optString("nickname"), persons.optInt("valid"), persons.optString("unit"), persons.optString("avatar"));
                            personList.add(item);
                        }
                        // The result key is "persons" even though this method reads "users", which
                        // lets the same consumer code read both parsers.
                        map.put("persons", personList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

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
                            // Only uid and wealth value are taken; the other PropUserItem fields
                            // are left to that constructor.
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

    public static HashMap<Object, Object> parseRewards(String result) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();

        // Parsing is attempted even when result is "fail". That text is not JSON, so the catch
        // below is reached and the map keeps only "connect" = 1.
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
                // The response key "days" is stored under the singular key "day".
                map.put("day", data.optInt("days"));
                JSONArray rewards = data.optJSONArray("rewards");
                if (null != rewards && rewards.length() > 0) {
                    // The list is sized to the array length; every element becomes an item, since
                    // nothing here filters entries out.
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
                // "extra_rewards" is parsed the same way as "rewards" but independently. Either
                // key can be missing from the map while the other is present.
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
                // An absent "tags" array yields null from optJSONArray and is skipped without an
                // exception. The "hobby" key is only stored for a non-empty array.
                JSONArray tags = data.optJSONArray("tags");
                ArrayList<String> hobby = new ArrayList<String>();
                if (null != tags && tags.length() > 0) {
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject object = tags.getJSONObject(i);
                        // Only each tag's title is kept, in server order. A tag without a title
                        // contributes "".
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
     * No "connect" entry and no "fail" check here. A non-JSON result ends in the catch and returns
     * an empty map.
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
                    // rechargeType 1 reads two separate lists; any other value reads the single
                    // "recharge_list".
                    if (rechargeType == 1) {
                        //-------------------recharge_list1-----------------------------
                        JSONArray rechargelistjsonArray = data.getJSONArray("recharge_list1");
                        // Both arrays are fetched before either is parsed. If "recharge_list2" is
                        // missing, the exception fires before "recharge_list1" is stored, so
                        // neither list reaches the map.
                        JSONArray rechargelistjsonArray2 = data.getJSONArray("recharge_list2");
                        if (rechargelistjsonArray != null && rechargelistjsonArray.length() > 0) {
                            List<RechargeProduct> rps = new ArrayList<RechargeProduct>();
                            for (int i = 0; i < rechargelistjsonArray.length(); i++) {
                                JSONObject jsonObject1 = rechargelistjsonArray.getJSONObject(i);
                                RechargeProduct product = RechargeProduct.fromJson(jsonObject1.toString());
                                // Products that RechargeProduct.fromJson rejects are dropped. For
                                // example, 5 entries with 1 rejected leave 4, and the key is still
                                // stored even if all are rejected.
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
                        // "recharge_list" is required in this branch. Its absence throws, and the
                        // map holds only "connect" and the status entries.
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
}

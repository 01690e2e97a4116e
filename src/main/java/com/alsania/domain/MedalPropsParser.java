/*
 * Parses a props-and-medals response into one map with a connect flag, status code and message. On
 * success it adds scalar settings, two medal lists and several PropShallBean lists, each under its
 * own key. Each JSON array is read on its own, so a missing or empty array only drops its own key.
 * The vehicle loop reads plate_props again to copy plate details onto vehicles whose related_pid
 * matches a plate's admin_pid. parseResponseToHashMap forwards the held response after a null
 * check, and parseMedalProps is static for direct calls.
 */
package com.alsania.domain;

import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalPropsParser extends ResponseParser {

    public MedalPropsParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseMedalProps(mResponse);
        }
        return null;
    }

    /**
     * Entries put before a JSONException stay in the returned map, so callers can see the status
     * keys without some or all of the lists.
     */
    public static HashMap<Object, Object> parseMedalProps(String propsJson) {
        HashMap<Object, Object> propsMap = new HashMap<>();
        // The literal response text fail signals a failed connection: connect becomes 1 and no
        // JSON is read. A null argument is not handled, since equals is called on it.
        if (propsJson.equals("fail")) {
            propsMap.put("connect", 1);
        } else {
            propsMap.put("connect", 0);
            try {
                JSONObject json = new JSONObject(propsJson);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                // statuscode is stored as an int, so it must be numeric text. Only code 0 goes on
                // to read data, and any other code returns just connect, code and message.
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");

                propsMap.put(ApiPaths.statusCodeKey, code);
                propsMap.put(ApiPaths.messageKey, message);

                if (code == 0) {
                    // optJSONObject returns null when data is missing or not an object, and then
                    // only connect, status code and message are returned.
                    JSONObject entities = json.optJSONObject(DATA_KEY);
                    if (entities != null) {

                        // ward_switch is stored for every response that has a data object, as 0
                        // when the key is missing.
                        propsMap.put("ward_switch", entities.optInt("ward_switch"));

                        // Anchor and user medals use the same field mapping into MedalListBean.
                        // Each list is stored only when its array has at least one element, and
                        // bean order follows array order.
                        JSONArray mMedalListOptions = entities.optJSONArray("anchor_medal");
                        if (mMedalListOptions != null && mMedalListOptions.length() > 0) {
                            ArrayList<MedalListBean> mMedalLists = new ArrayList<>();
                            for (int j = 0; j < mMedalListOptions.length(); j++) {
                                JSONObject object = mMedalListOptions.optJSONObject(j);
                                MedalListBean medalListBean = new MedalListBean();

                                medalListBean.setDesc(object.optString("desc"));
                                medalListBean.setMedal_url(object.optString("medal_url"));
                                // Missing numeric fields read as 0 and missing strings as empty
                                // text instead of throwing.
                                medalListBean.setValidity(object.optInt("validity"));
                                medalListBean.setIs_use(object.optInt("is_use"));
                                medalListBean.setMedal_id(object.optInt("medal_id"));
                                medalListBean.setStatus(object.optInt("status"));

                                mMedalLists.add(medalListBean);
                            }

                            propsMap.put("anchor_medal", mMedalLists);
                        }
                        // The user's own medals go to a separate user_medal list that has the same
                        // fields as the anchor medals.
                        JSONArray userMedalOptions = entities.optJSONArray("user_medal");
                        if (userMedalOptions != null && userMedalOptions.length() > 0) {
                            ArrayList<MedalListBean> userMedalLists = new ArrayList<>();
                            for (int j = 0; j < userMedalOptions.length(); j++) {
                                JSONObject object = userMedalOptions.optJSONObject(j);
                                MedalListBean medalListBean = new MedalListBean();

                                medalListBean.setDesc(object.optString("desc"));
                                medalListBean.setMedal_url(object.optString("medal_url"));
                                medalListBean.setValidity(object.optInt("validity"));
                                medalListBean.setIs_use(object.optInt("is_use"));
                                medalListBean.setMedal_id(object.optInt("medal_id"));
                                medalListBean.setStatus(object.optInt("status"));

                                userMedalLists.add(medalListBean);
                            }
                            propsMap.put("user_medal", userMedalLists);
                        }

                        // Ward props fill the widest set of PropShallBean fields, including the
                        // anchor's avatar and nickname, the room id and fuid, and are stored under
                        // wardPropsBean.
                        JSONArray wardPropsOptions = entities.optJSONArray("ward_props");
                        if (wardPropsOptions != null && wardPropsOptions.length() > 0) {
                            ArrayList<PropShallBean> wardPropsBeans = new ArrayList<>();
                            for (int j = 0; j < wardPropsOptions.length(); j++) {
                                JSONObject object = wardPropsOptions.optJSONObject(j);
                                PropShallBean propShallBean = new PropShallBean();

                                propShallBean.setAdmin_pid(object.optInt("admin_pid"));
                                propShallBean.setPrice(object.optInt("price"));
                                propShallBean.setName(object.optString("name"));
                                propShallBean.setPic_url(object.optString("pic_url"));
                                propShallBean.setAnchor_avatar(object.optString("anchor_avatar"));
                                propShallBean.setDuration(object.optString("duration"));
                                propShallBean.setDesc(object.optString("desc"));
                                propShallBean.setRemain(object.optInt("remain"));
                                propShallBean.setRoomid(object.optInt("roomid"));
                                propShallBean.setFuid(object.optInt("fuid"));
                                // Every prop list except manage rooms also records renew_pid and
                                // renew_price.
                                propShallBean.setRenew_pid(object.optInt("renew_pid"));
                                propShallBean.setRenew_price(object.optInt("renew_price"));

                                propShallBean.setAnchor_nickname(object.optString("anchor_nickname"));
                                propShallBean.setSmall_url(object.optString("small_url"));

                                wardPropsBeans.add(propShallBean);
                            }
                            propsMap.put("wardPropsBean", wardPropsBeans);
                        }


                        // Plate props reuse PropShallBean with different setters: "admin_pid" goes
                        // to productid (and admin_pid), "remain" to left, "pic_url" to v_url and
                        // "small_url" to plateBg.
                        JSONArray plateOptions = entities.optJSONArray("plate_props");
                        // The plate list is stored under plateBeans. The same array is read again
                        // below for the vehicle lookup, whether or not this list was built.
                        if (plateOptions != null && plateOptions.length() > 0) {
                            ArrayList<PropShallBean> plateBeans = new ArrayList<>();

                            for (int i = 0; i < plateOptions.length(); i++) {
                                JSONObject object = plateOptions.optJSONObject(i);

                                PropShallBean propShallBean = new PropShallBean();
                                propShallBean.setName(object.optString("name"));
                                propShallBean.setProductid(object.optInt("admin_pid"));
                                // the card's car-number row opens LuckNumMoreActivity with these, which uses admin_pid
                                propShallBean.setAdmin_pid(object.optInt("admin_pid"));
                                propShallBean.setLeft(object.optInt("remain"));
                                propShallBean.setPrice(object.optInt("price"));
                                propShallBean.setV_url(object.optString("pic_url"));
                                propShallBean.setPlateBg(object.optString("small_url"));
                                propShallBean.setNumColor(object.optString("num_color"));
                                propShallBean.setRenew_pid(object.optInt("renew_pid"));
                                propShallBean.setRenew_price(object.optInt("renew_price"));

                                plateBeans.add(propShallBean);
                            }
                            propsMap.put("plateBeans", plateBeans);
                        }


                        JSONArray rideOptions = entities.optJSONArray("vehicle_props");
                        // plate_props is fetched a second time here for the related-plate lookup,
                        // and it is checked for null and length on its own.
                        final JSONArray plateOptions_ = entities.optJSONArray("plate_props");
                        // Vehicles are stored under vehiclePropsBean only when vehicle_props has
                        // at least one element.
                        if (rideOptions != null && rideOptions.length() > 0 ) {
                            ArrayList<PropShallBean> vehicleBeans = new ArrayList<>();

                            for (int i = 0; i < rideOptions.length(); i++) {
                                JSONObject object = rideOptions.optJSONObject(i);
                                PropShallBean propShallBean = new PropShallBean();

                                propShallBean.setAdmin_pid(object.optInt("admin_pid"));
                                propShallBean.setPrice(object.optInt("price"));
                                propShallBean.setName(object.optString("name"));

                                // copy the plate details of the plate prop this vehicle is linked to
                                if (object.optInt("related_pid")>0&&plateOptions_ != null && plateOptions_.length() > 0) {

                                    // The whole plate array is scanned without stopping at a
                                    // match, so when several plates share the related admin_pid
                                    // the last one's values remain. For example, related_pid 12
                                    // with plates of admin_pid 7 and 12 copies only the second
                                    // plate's num_color, its name as the plate number and its
                                    // small_url as the background. A related_pid of 0 or less
                                    // skips the scan.
                                    for (int j = 0; j < plateOptions_.length(); j++) {
                                        JSONObject object_ = plateOptions_.optJSONObject(j);
                                        if (object.optInt("related_pid")==object_.optInt("admin_pid")) {
                                            propShallBean.setNumColor(object_.optString("num_color"));
                                            propShallBean.setPlateNum(object_.optString("name"));
                                            propShallBean.setPlateBg(object_.optString("small_url"));
                                        }
                                    }
                                }

                                // These setters do not overlap with the plate fields copied above,
                                // so the plate data is kept whatever order they run in.
                                propShallBean.setPic_url(object.optString("pic_url"));
                                propShallBean.setDuration(object.optString("duration"));
                                propShallBean.setDesc(object.optString("desc"));
                                propShallBean.setRemain(object.optInt("remain"));
                                propShallBean.setStatus(object.optInt("status"));
                                propShallBean.setRenew_pid(object.optInt("renew_pid"));
                                propShallBean.setRenew_price(object.optInt("renew_price"));
                                vehicleBeans.add(propShallBean);
                            }
                            propsMap.put("vehiclePropsBean", vehicleBeans);
                        }

                        // Luck-number props carry the number itself as text in luck_number and are
                        // stored under luckNumberPropsBean.
                        JSONArray luckNumberOptions = entities
                                .optJSONArray("luck_number_props");
                        if (luckNumberOptions != null && luckNumberOptions.length() > 0) {
                            ArrayList<PropShallBean> luckNumberBeans = new ArrayList<>();
                            for (int i = 0; i < luckNumberOptions.length(); i++) {
                                JSONObject object = luckNumberOptions
                                        .optJSONObject(i);
                                PropShallBean propShallBean = new PropShallBean();

                                propShallBean.setAdmin_pid(object.optInt("admin_pid"));
                                propShallBean.setPrice(object.optInt("price"));
                                propShallBean.setName(object.optString("name"));
                                propShallBean.setLuck_number(object.optString("luck_number"));
                                propShallBean.setDuration(object.optString("duration"));
                                propShallBean.setDesc(object.optString("desc"));
                                propShallBean.setRemain(object.optInt("remain"));
                                propShallBean.setStatus(object.optInt("status"));
                                propShallBean.setRenew_pid(object.optInt("renew_pid"));
                                propShallBean.setRenew_price(object.optInt("renew_price"));
                                luckNumberBeans.add(propShallBean);
                            }
                            propsMap.put("luckNumberPropsBean", luckNumberBeans);
                        }

                        JSONArray vipOptions = entities.optJSONArray("vips");
                        if (vipOptions != null && vipOptions.length() > 0) {
                            ArrayList<PropShallBean> vipPropBeans = new ArrayList<>();

                            for (int i = 0; i < vipOptions.length(); i++) {
                                JSONObject object = vipOptions.optJSONObject(i);

                                PropShallBean propShallBean = new PropShallBean();
                                propShallBean.setName(object.optString("name"));
                                // VIP entries read productid and left directly, where plates map
                                // them from admin_pid and remain. vip_url goes to v_url, the field
                                // that holds a plate's pic_url.
                                propShallBean.setProductid(object.optInt("productid"));
                                propShallBean.setLeft(object.optInt("left"));
                                propShallBean.setVip(object.optInt("vip"));
                                propShallBean.setPrice(object.optInt("price"));
                                propShallBean.setV_url(object.optString("vip_url"));
                                propShallBean.setRenew_pid(object.optInt("renew_pid"));
                                propShallBean.setRenew_price(object.optInt("renew_price"));
                                vipPropBeans.add(propShallBean);

                            }
                            propsMap.put("vipPropsBean", vipPropBeans);
                        }

                        // Manage-room entries reuse PropShallBean only for nickname, room id,
                        // level and avatar, with no price or renewal data, and are stored under
                        // manageRoomsBean.
                        JSONArray manageRooms = entities.optJSONArray("manage_rooms");
                        if (manageRooms != null && manageRooms.length() > 0) {
                            ArrayList<PropShallBean> manageRoomsBeans = new ArrayList<>();

                            for (int i = 0; i < manageRooms.length(); i++) {
                                JSONObject object = manageRooms.optJSONObject(i);

                                PropShallBean propShallBean = new PropShallBean();

                                propShallBean.setNickname(object.optString("nickname"));
                                propShallBean.setRoomid(object.optInt("roomid"));
                                propShallBean.setLevel_url(object.optInt("level_url"));
                                propShallBean.setAvatar(object.optString("avatar"));
                                manageRoomsBeans.add(propShallBean);

                            }
                            propsMap.put("manageRoomsBean", manageRoomsBeans);
                        }

                        // These four values are stored for any response with a data object, as
                        // empty text or 0 when absent, even if every list above was missing.
                        propsMap.put("anchor_level_url", entities.optString("anchor_level_url"));
                        propsMap.put("user_level_url", entities.optString("user_level_url"));
                        propsMap.put("anchor_medal_num", entities.optInt("anchor_medal_num"));
                        propsMap.put("user_medal_num", entities.optInt("user_medal_num"));
                    }
                }

            } catch (JSONException e1) {
                // On a JSONException the map built so far is returned, so later lists and the
                // level and medal-count values may be absent.
                e1.printStackTrace();
            }
        }
        return propsMap;
    }

}

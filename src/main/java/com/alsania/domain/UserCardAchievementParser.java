/*
 * Parses a user-card achievement response into a map with a connect flag, status code and message,
 * and on success a MemberGroup under UserCardAchievementInfo. The group collects vehicle strings
 * as names, clothing strings as ids and member avatars from userWandCredits.
 * parseUserCardAchievement is static, and parseResponseToHashMap calls it with the held response
 * when that is non-null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.domain.member.MemberAvatar;
import com.alsania.domain.member.MemberGroup;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCardAchievementParser extends ResponseParser {
    public UserCardAchievementParser() {
        super(2);
    }

    public static HashMap<Object, Object> parseUserCardAchievement(
            String userCardAchievement) {
        HashMap<Object, Object> map = new HashMap<>();
        JSONArray array = null;
        String jsonStr = null;
        // The text fail sets connect to 1 and parses nothing else.
        if (userCardAchievement.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject json = new JSONObject(userCardAchievement);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                map.put(ApiPaths.statusCodeKey, code);
                map.put(ApiPaths.messageKey, message);
                if (code == 0) {
                    JSONObject entities = json.optJSONObject(DATA_KEY);
                    // Without a data object the map is returned with only connect, status code and
                    // message.
                    if (entities == null) {
                        return map;
                    }
                    MemberGroup group = new MemberGroup();
                    // getJSONArray throws when vehicles, clothesList or userWandCredits is
                    // missing. Any one missing array sends control to the catch, so no group is
                    // stored.
                    array = entities.getJSONArray("vehicles");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is cast to String, and a non-string element throws
                            // ClassCastException, which the JSONException handler does not catch.
                            jsonStr = (String) array.get(i);
                            group.getNames().add(jsonStr);
                        }
                    }
                    array = entities.getJSONArray("clothesList");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            jsonStr = (String) array.get(i);
                            group.getIds().add(jsonStr);
                        }
                    }
                    array = entities.getJSONArray("userWandCredits");
                    group.setMembers(MemberAvatar.parseList(array));
                    map.put("UserCardAchievementInfo", group);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseUserCardAchievement(mResponse);
        }
        return null;
    }

}

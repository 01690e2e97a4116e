/*
 * Parses a profile response into a map with a connect flag, the status code and message, and on
 * success a UserProfile2 under profileInfo. parseProfile is private, so parseResponseToHashMap,
 * which passes the held response after a null check, is its only entry.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoParser extends ResponseParser {
    public ProfileInfoParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseProfile(mResponse);
        }
        return null;
    }

    private HashMap<Object, Object> parseProfile(String profileStringInfo) {
        HashMap<Object, Object> map = new HashMap<>();

        // The text fail means the request failed: connect is 1 and no JSON is read.
        if (profileStringInfo.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);

            try {
                JSONObject json = new JSONObject(profileStringInfo);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                map.put(ApiPaths.statusCodeKey, code);
                map.put(ApiPaths.messageKey, message);
                if (code == 0) {
                    // data is read with a literal key through getJSONObject, so a missing data
                    // object throws and the catch leaves the map without profileInfo.
                    JSONObject entities = json.getJSONObject("data");
                    UserProfile2 profileInfo = UserProfile2.fromJson(entities.toString());
                    // When fromJson returns null the map still carries the status but no
                    // profileInfo.
                    if (profileInfo != null) {
                        map.put("profileInfo", profileInfo);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return map;
    }
}

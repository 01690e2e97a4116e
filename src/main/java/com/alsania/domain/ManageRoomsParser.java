/*
 * Parses a managed-rooms response into a map with a connect flag, the status code and message, and
 * on success the list of LiveRoomInfo rooms and their count. The static parseManageRooms can be
 * called directly, and parseResponseToHashMap calls it with the held response once that is known
 * to be non-null.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageRoomsParser extends ResponseParser {

    public ManageRoomsParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseManageRooms(mResponse);
        }
        return null;
    }

    public static HashMap<Object, Object> parseManageRooms(String manageRoomsJson) {
        HashMap<Object, Object> lableListMap = new HashMap<>();
        // The literal text fail marks a failed connection: connect is 1 and nothing else is
        // parsed. The argument must not be null, since equals is called on it.
        if (manageRoomsJson.equals("fail")) {
            lableListMap.put("connect", 1);
        } else {
            lableListMap.put("connect", 0);
            try {
                JSONObject json = new JSONObject(manageRoomsJson);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                // statuscode arrives as text and is parsed to an int; non-numeric text throws
                // NumberFormatException, which the JSONException handler does not catch.
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");

                lableListMap.put(ApiPaths.statusCodeKey, code);
                lableListMap.put(ApiPaths.messageKey, message);

                if (code == 0) {
                    // getJSONObject throws when data is missing, so the catch runs and the map
                    // keeps only connect, status code and message.
                    JSONObject entities = json.getJSONObject(DATA_KEY);
                    JSONArray manage_rooms = entities
                        .optJSONArray("manage_rooms");
                    // An absent or empty array leaves no manage_rooms key, while manage_room_num
                    // is still stored, as 0 when missing. Elements that are not objects, or that
                    // fromJson turns into null, are skipped.
                    if (manage_rooms != null && manage_rooms.length() > 0) {
                        ArrayList<LiveRoomInfo> managerRooms = new ArrayList<>();
                        for (int i = 0; i < manage_rooms.length(); i++) {
                            JSONObject manage = manage_rooms.optJSONObject(i);
                            if (manage != null) {
                                LiveRoomInfo mLiveRoomInfo = LiveRoomInfo.fromJson(manage.toString());
                                if (mLiveRoomInfo != null) {
                                    managerRooms.add(mLiveRoomInfo);
                                }
                            }
                        }
                        lableListMap.put("manage_rooms", managerRooms);
                    }
                    lableListMap.put("manage_room_num", entities.optInt("manage_room_num"));

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return lableListMap;
    }
}

package com.alsania.utils;

import com.alsania.domain.db.MessageInfo;

import org.json.JSONObject;

public class MessageJsonBuilder {
    public static String toJson(MessageInfo messageInfo, String myName, int relation) {
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("message", messageInfo.getMessage());
            json.put("type", messageInfo.getType());
            json.put("to", messageInfo.getTo());
            // Latitude and longitude are always sent as the fixed value 33.0.
            json.put("latitude", 33.0);
            json.put("longitude", 33.0);
            json.put("name", myName);
            json.put("avatar", messageInfo.getAvatar());
            json.put("url", messageInfo.getUrl());
            // "relaton" is the key as sent, so readers must use this spelling.
            json.put("relaton", relation);
            json.put("dateline", messageInfo.getDateline());
            json.put("gender", messageInfo.getGender());
            json.put("duration", 0);
            json.put("thumburl", messageInfo.getThumbUrl());
            json.put("giftnote", "");
            json.put("_seq", messageInfo.getSeq());
            json.put("needOppositeInfo", messageInfo.getNeedOppositeInfo());

            json.put("messageKey", messageInfo.getMessageKey());

            jsonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns an empty string if building the JSON throws.
        return jsonString;
    }
}

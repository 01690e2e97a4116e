/*
 * Serializes a MessageInfo into a flat JSON string with fixed key names, returning an empty string
 * if building it throws.
 */
package com.alsania.utils;

import com.alsania.domain.db.MessageInfo;

import org.json.JSONObject;

public class MessageJsonBuilder {
    public static String toJson(MessageInfo messageInfo, String myAvatar, int relation) {
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("message", messageInfo.getContent());
            json.put("type", messageInfo.getMsgType());
            json.put("to", messageInfo.getSenderId());
            // Coordinates, duration and giftnote are fixed values, not taken from the message.
            json.put("latitude", 33.0);
            json.put("longitude", 33.0);
            // Each key is filled from the getter beside it, e.g. "name" takes getSenderAvatar and
            // "url" takes getSenderName; readers of this JSON depend on that pairing.
            json.put("name", messageInfo.getSenderAvatar());
            json.put("avatar", myAvatar);
            json.put("url", messageInfo.getSenderName());
            json.put("relaton", relation);
            json.put("dateline", messageInfo.getTimestamp());
            json.put("gender", messageInfo.getLevel());
            json.put("duration", 0);
            json.put("thumburl", messageInfo.getGiftName());
            json.put("giftnote", "");
            json.put("_seq", messageInfo.getSequence());
            json.put("needOppositeInfo", messageInfo.getRead());

            json.put("messageKey", messageInfo.getExtra());

            jsonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }
}

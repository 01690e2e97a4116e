/*
 * Parses a praise reply into a HashMap holding connect, the status code and the message. For
 * status 0 it also adds a PraiseEntry under dynamicPraiseInfo, taken from the puid, proomId and
 * pavatar fields. DynamicSpaceApi.praiseDynamic reads that entry.
 */
package com.alsania.dynamicspace.parser;

import com.alsania.domain.PraiseEntry;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条详情页点赞的请求
 *
 */

public class PraiseParser extends ResponseParser {
    public PraiseParser(){
        super(2);
    }

    public static HashMap<Object, Object> parsePraiseInfo(String response){
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        if (response.equals("fail")) {
            // A literal fail reply stores only connect 1, with no status key.
            hashMap.put("connect", 1);
        } else {
            hashMap.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONObject statusObject = jsonObject.getJSONObject(ResponseParser.STATUS_KEY);
                if (statusObject == null) return null;
                // The status code arrives as a string under statuscode and is parsed to an int.
                int statusCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");
                hashMap.put(ApiPaths.statusCodeKey, statusCode);
                hashMap.put(ApiPaths.messageKey, message);

                if (statusCode == 0) {
                    jsonObject = jsonObject.getJSONObject(ResponseParser.DATA_KEY);

                    JSONArray dataArray = jsonObject.optJSONArray("entities");
                    if (!dataArray.isNull(0))
                        for (int i = 0; i < dataArray.length(); i++) {
                            PraiseEntry praiseEntry = new PraiseEntry();
                            JSONObject dataObject = dataArray.optJSONObject(i);

                            praiseEntry.setUid(dataObject.optInt("puid"));
                            praiseEntry.setRoomId(dataObject.optInt("proomId"));
                            praiseEntry.setAvatar(dataObject.optString("pavatar"));

                            hashMap.put("dynamicPraiseInfo", praiseEntry);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // A null raw reply gives a null map.
        return (mResponse != null) ? parsePraiseInfo(mResponse) : null;
    }
}

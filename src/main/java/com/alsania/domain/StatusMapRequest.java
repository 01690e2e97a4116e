/*
 * Turns an HTTP reply into a map that holds a connect flag and, when the body is JSON, the status
 * code and message from its status object.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiPaths;
import com.alsania.http.ResponseParser;

public class StatusMapRequest extends ResponseParser {


    public StatusMapRequest() {
        super(2);
    }

    /**
     * 解析http返回的状态值
     */
    public static HashMap<Object, Object> parseStatusResponse(String res) {
        // Example: the text "fail" gives {connect=1} and returns at once. Any other text sets
        // connect=0 before parsing, so a JSONException still returns a map with connect=0 plus
        // whatever entries were already added.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (res.equals("fail")) {
            map.put("connect", 1);
            return map;
        } else {
            map.put("connect", 0);
        }
        try {
            JSONObject json = new JSONObject(res);
            // STATUS_KEY and DATA_KEY are constants inherited from the ResponseParser superclass.
            JSONObject status = json.getJSONObject(STATUS_KEY);
            if (status == null)
                return null;

            // statuscode is read as a string and then parsed, so a non-numeric value throws
            // NumberFormatException, which the JSONException handler does not catch.
            int statusCode = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            map.put(ApiPaths.statusCodeKey, statusCode);
            map.put(ApiPaths.messageKey, message);
            if (statusCode == 0) {
                JSONObject data = json.optJSONObject(DATA_KEY);
                if (data == null)
                    return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // A null response returns null here and never reaches parseStatusResponse, whose first
        // step would throw on res.equals.
        if (mResponse != null) {
            return parseStatusResponse(mResponse);
        }
        return null;
    }
}

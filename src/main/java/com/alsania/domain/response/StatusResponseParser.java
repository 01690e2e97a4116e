/*
 * Turns a raw status response into a HashMap holding a connect flag, the status code and message,
 * and, when the code is 0, the money value and a charged flag.
 */
package com.alsania.domain.response;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponseParser extends ResponseParser {

    public StatusResponseParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // With no stored response the caller gets null rather than a map.
        if (mResponse != null) {
            return parseJson(mResponse);
        }
        return null;
    }

    public HashMap<Object, Object> parseJson(String responseString) {
        HashMap<Object, Object> state = new HashMap<Object, Object>();
        // Only the exact string "fail" gives {connect=1}; any other text sets connect to 0 and is
        // parsed as JSON.
        if (responseString.equals("fail")) {
            state.put("connect", 1);
        } else {
            state.put("connect", 0);
            try {
                JSONObject respObj = new JSONObject(responseString);
                JSONObject stateobj = respObj.getJSONObject(STATUS_KEY);
                if (stateobj == null) {
                    return null;
                }
                // A non-numeric statuscode throws NumberFormatException, which the JSONException
                // catch below does not handle.
                int statusCode = Integer.parseInt(stateobj.getString("statuscode"));
                String message = stateobj.getString("message");
                state.put(ApiPaths.statusCodeKey, statusCode);
                state.put(ApiPaths.messageKey, message);
                if (statusCode == 0) {
                    JSONObject channelObj = respObj.getJSONObject("data");
                    // Missing fields read as 0, so isUserCharged is true only when the field is
                    // exactly 1.
                    state.put("money", channelObj.optInt("money"));
                    state.put("isUserCharged", channelObj.optInt("isUserCharged") == 1);
                }
            } catch (JSONException e) {
                // After a JSON error the map is still returned with whatever entries were put
                // before it.
                e.printStackTrace();
            }
        }
        return state;
    }

}

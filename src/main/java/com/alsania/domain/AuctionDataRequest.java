/*
 * Parses an auction reply into a HashMap with the connect flag, status code and message. On
 * success, the "data" object becomes an AuctionInfo stored under "auctiondata".
 * parseResponseToHashMap returns null when no response is stored.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionDataRequest extends ResponseParser {

    public AuctionDataRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseAuctionData(mResponse);
        }
        return null;
    }

    public static HashMap<Object, Object> parseAuctionData(String str) {
        HashMap<Object, Object> result = new HashMap<>();
        if (str.equals("fail")) {
            result.put("connect", 1);
            return result;
        } else {
            result.put("connect", 0);
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject status = jsonObject.getJSONObject(STATUS_KEY);

            if (status == null) {
                return null;
            }

            int code = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            result.put(ApiPaths.statusCodeKey, code);
            result.put(ApiPaths.messageKey, message);

            if (code == 0) {
                JSONObject jsonData = jsonObject.optJSONObject(DATA_KEY);
                if (jsonData != null) {
                    // The data object is turned back into text and given to AuctionInfo.fromJson.
                    // If "data" is missing, "auctiondata" is left out of the map.
                    AuctionInfo data = AuctionInfo.fromJson(jsonData.toString());
                    result.put("auctiondata", data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}

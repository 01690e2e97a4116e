/*
 * Turns a response string into the shape selected by its type: a status JSONObject, a status
 * HashMap, or the raw string. Both structured shapes read statuscode and message from the "status"
 * object. When parsing fails with a JSONException, they fall back to code -1000 with the
 * network_cannot_use message, so callers normally receive a status. publicParse is a separate
 * helper that fills a caller's map and returns only the data object.
 */
package com.alsania.http;

import com.alsania.net.ApiPaths;
import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Values accepted by the constructor; any other value makes parseResponse return null.
     */
    public static final int HTTP_PARSER_JSON_OBJ_TYPE = 1;
    public static final int HTTP_PARSER_HASH_MAP_TYPE = 2;
    public static final int HTTP_PARSER_JSON_STR_TYPE = 3;

    private int mParserType;
    public static String STATUS_KEY = "status";
    public static String DATA_KEY = "data";

    protected String mResponse;

    public ResponseParser(int type) {
        mParserType = type;
    }

    public Object parseResponse(String response) {
        // The response is kept in mResponse so the protected parse methods, which take no
        // arguments, can read it.
        this.mResponse = response;

        if (mParserType == HTTP_PARSER_JSON_OBJ_TYPE) {
            return parseResponseToJSONObj();

        }
        else if (mParserType == HTTP_PARSER_HASH_MAP_TYPE) {
            return parseResponseToHashMap();
        }
        else if (mParserType == HTTP_PARSER_JSON_STR_TYPE) {
            return mResponse;
        }

        return null;
    }

    /**
     * Example: {"status":{"statuscode":"0","message":"ok"}} gives a map with 0 and "ok" under the
     * ApiPaths keys. Invalid JSON or a missing status falls back to the -1000 map. A non-numeric
     * statuscode throws NumberFormatException, which is not caught here.
     */
    protected HashMap<Object, Object> parseResponseToHashMap() {

        HashMap<Object, Object> returnMap = new HashMap<>();

        JSONObject statusJsonObj;
        try {
            JSONObject jsonObject = new JSONObject(mResponse);

            statusJsonObj = jsonObject.getJSONObject(STATUS_KEY);


            if (statusJsonObj == null) {
                return null;
            }

            int statusCode = Integer.parseInt(statusJsonObj.getString("statuscode"));
            String msgStr = statusJsonObj.getString("message");

            returnMap.put(ApiPaths.statusCodeKey, statusCode);
            returnMap.put(ApiPaths.messageKey, msgStr);


        } catch (JSONException e) {
            e.printStackTrace();

            returnMap = null;
        }

        if (returnMap == null) {
            returnMap = new HashMap<>();
            returnMap.put(ApiPaths.statusCodeKey, -1000);
            returnMap.put(ApiPaths.messageKey, ShowSelfApp.getAppContext().getResources().getString(R.string.network_cannot_use));
        }

        return returnMap;
    }

    /**
     * Data is copied only when the status code is 0. If "data" is absent, org.json's put with a
     * null value leaves the key out. Returns null only if even the fallback JSON cannot be built.
     */
    protected JSONObject parseResponseToJSONObj() {
        JSONObject returnJson = null;
        JSONObject jsonObject;
        JSONObject statusJsonObj;

        try {
            jsonObject = new JSONObject(mResponse);

            statusJsonObj = jsonObject.getJSONObject(STATUS_KEY);


            if (statusJsonObj == null) {
                return null;
            }

            returnJson = new JSONObject();
            int statusCode = Integer.parseInt(statusJsonObj.getString("statuscode"));
            String msgStr = statusJsonObj.getString("message");
            returnJson.put(ApiPaths.statusCodeKey, statusCode);
            returnJson.put(ApiPaths.messageKey, msgStr);

            if (statusCode == 0) {
                JSONObject dataJson = jsonObject.optJSONObject(DATA_KEY);
                returnJson.put(DATA_KEY, dataJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            returnJson = null;
        }

        if (returnJson == null) {
            returnJson = new JSONObject();

            try {
                returnJson.put(ApiPaths.statusCodeKey, -1000);
                returnJson.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources().getString(R.string.network_cannot_use));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return returnJson;
    }

    /**
     * Writes connect = 1 for the literal "fail" and 0 otherwise, and records the status into
     * mapObj. Returns the data object only when statuscode is 0, and null when status is absent,
     * the code is non-zero or the JSON is invalid. A missing statuscode reads as "", so parseInt
     * throws NumberFormatException.
     */
    protected JSONObject publicParse(HashMap<Object, Object> mapObj,
                                     String front) {
        JSONObject jsonObject;
        JSONObject statusJsonObj;
        JSONObject dataJsonObj = null;

        if (front.equals("fail")) {
            mapObj.put("connect", 1); // 网络不可达
        } else {
            mapObj.put("connect", 0); // 网络可达
            try {
                jsonObject = new JSONObject(front);

                statusJsonObj = jsonObject.optJSONObject(STATUS_KEY);
                if (statusJsonObj == null) {
                    return null;
                }
                int statusCode = Integer.parseInt(statusJsonObj.optString("statuscode"));
                String msgStr = statusJsonObj.optString("message");

                mapObj.put(ApiPaths.statusCodeKey, statusCode);
                mapObj.put(ApiPaths.messageKey, msgStr);
                if (statusCode == 0) {
                    dataJsonObj = jsonObject.optJSONObject(DATA_KEY);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                dataJsonObj = null;
            }

        }

        return dataJsonObj;
    }

}

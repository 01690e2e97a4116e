package com.alsania.domain;

import com.alsania.net.ApiPaths;
import com.alsania.http.ResponseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frame the map parsers share: "connect" is 1 when the raw response is "fail" (no JSON is then
 * parsed and no status keys are set), else 0 with the status code and message; on status 0 the
 * "data" object, when present, goes to the parser's DataReader. A JSONException ends parsing with
 * what was put so far; the status code arrives as a string, and a non-numeric value throws
 * NumberFormatException, which the JSONException catch does not handle.
 */
public abstract class DataMapResponse extends ResponseParser {

    /** Puts the parser's own keys, read from the "data" object, into the map. */
    interface DataReader {
        void read(JSONObject dataObject, HashMap<Object, Object> hashMap) throws JSONException;
    }

    private final DataReader reader;

    DataMapResponse(int type, DataReader reader) {
        super(type);
        this.reader = reader;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> result = null;
        if (mResponse != null) {
            result = parseResult(mResponse, reader);
        }
        return result;
    }

    static HashMap<Object, Object> parseResult(String result, DataReader reader) {
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        if (result.equals("fail")) {
            hashMap.put("connect", 1);
        } else {
            hashMap.put("connect", 0);
            try {
                JSONObject object = new JSONObject(result);
                JSONObject statusObject = object.getJSONObject(STATUS_KEY);
                if (statusObject == null) {
                    return null;
                }
                int statuscode;
                statuscode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");
                hashMap.put(ApiPaths.statusCodeKey, statuscode);
                hashMap.put(ApiPaths.messageKey, message);
                if (statuscode == 0) {
                    JSONObject dataObject = object.optJSONObject(DATA_KEY);
                    if (dataObject != null) {
                        reader.read(dataObject, hashMap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }
}

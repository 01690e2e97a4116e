/*
 * Parses a delete reply into a HashMap holding connect and, for a reply other than fail, the
 * status code and message under the ApiPaths keys. The presenter treats status 0 as a successful
 * delete.
 */
package com.alsania.dynamicspace.parser;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条详情删除的请求
 *
 */

public class DeleteResultParser extends ResponseParser {

    public DeleteResultParser() {
        super(2);
    }

    public static HashMap<Object, Object> parseDeleteResult(String response) {
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        // A literal fail reply stores only connect 1, leaving out the status key that the
        // presenter looks for.
        if (response.equals("fail")) {
            hashMap.put("connect", 1);
        } else {
            hashMap.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject statusObject = jsonObject.getJSONObject(ResponseParser.STATUS_KEY);

                if (statusObject == null) return null;
                //头条评论网络请求的状态码是statuscode，不是statusCode。。。
                int statusCode = Integer.parseInt(statusObject.getString("statuscode"));
                String message = statusObject.getString("message");

                hashMap.put(ApiPaths.statusCodeKey, statusCode);
                hashMap.put(ApiPaths.messageKey, message);

                if (statusCode == 0) {
                    jsonObject = jsonObject.getJSONObject(ResponseParser.DATA_KEY);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        // Returns null when no raw reply is held.
        return (mResponse != null) ? parseDeleteResult(mResponse) : null;
    }
}

/*
 * Parses a reply for its status alone: the connect flag, the status code and the message, with any
 * data ignored. parseResponseToHashMap feeds it the stored response or returns null when there is
 * none.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequest extends ResponseParser{

    public StatusRequest()
    {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap()
    {
        if(mResponse!=null)
        {
            return parseStatusOnly(mResponse);
        }
        return null;
    }

    /**
     * Three outcomes: "fail" gives only connect=1, a well-formed reply gives connect=0 with the
     * code and message, and a reply whose status cannot be read gives only connect=0.
     */
    public static HashMap<Object, Object> parseStatusOnly(String str)
    {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (str.equals("fail")) {
            result.put("connect", 1);// 未联网
            return result;
        } else {
            result.put("connect", 0);
        }
        try{

            JSONObject jsonObject = new JSONObject(str);
            JSONObject status = jsonObject.getJSONObject(STATUS_KEY);

            if (status == null){
                return null;
            }

            int code = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            result.put(ApiPaths.statusCodeKey, code);
            result.put(ApiPaths.messageKey, message);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return result;
    }
}

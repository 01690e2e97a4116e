/*
 * Parses a task-award response string into a map. parseTaskResult records whether the connection
 * failed, then the status code and message. When the code is 0, it gathers dailyTask and
 * permanentTask beans into one list. parseResponseToHashMap runs it on the stored response.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.TaskAwardBean;

public class TaskAwardRequest extends ResponseParser {

    public TaskAwardRequest() {
        super(2);
    }

    public static HashMap<Object, Object> parseTaskResult(String response) {
        final HashMap<Object, Object> result = new HashMap<>();
        // The literal text fail stands for a lost connection and gives a map with only connect set
        // to 1.
        if (response.equals("fail")) {// 服务器断开
            result.put("connect", 1);
        } else {
            result.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jStatus = jsonObject.getJSONObject(STATUS_KEY);
                if (jStatus == null)
                    return null;
                // The status code arrives as a string and is parsed to an int; e.g. "0" becomes 0,
                // which lets the task list be read.
                int nCode = Integer.parseInt(jStatus.getString("statuscode"));
                String message = jStatus.getString("message");
                result.put(ApiPaths.statusCodeKey, nCode);
                result.put(ApiPaths.messageKey, message);
                if (nCode == 0) {
                    JSONObject data = jsonObject.optJSONObject(DATA_KEY);
                    if (data != null) {
                        ArrayList taskList = new ArrayList();
                        // Daily tasks come first in the combined list, then permanent ones.
                        taskList.addAll(TaskAwardBean.json2Bean(data, "dailyTask"));
                        taskList.addAll(TaskAwardBean.json2Bean(data, "permanentTask"));
                        result.put("taskaward_list", taskList);
                        result.put("isHaveTask",data.isNull("isHaveTask"));
                    }
                }
            } catch (JSONException e) {
                // After a JSONException the map keeps the keys put so far, which always include
                // connect set to 0.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        HashMap<Object, Object> results = null;
        if (mResponse != null) {
            results = parseTaskResult(mResponse);
        }
        return results;
    }
}

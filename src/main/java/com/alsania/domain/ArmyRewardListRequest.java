/*
 * Parses an army group reward list reply into a HashMap with the connect flag, the status code and
 * message, and, on success, a list built by ArmyRewardBean.jsonToBean under "rewardlist". The
 * static parseRewardList does the work, and parseResponseToHashMap feeds it the stored response or
 * returns null when there is none.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ArmyRewardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyRewardListRequest extends ResponseParser{

    public ArmyRewardListRequest()
    {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap()
    {
        if(mResponse!=null)
        {
            return parseRewardList(mResponse);
        }
        return null;
    }


    /**解析军团奖励列表
     */
    public static HashMap<Object, Object> parseRewardList(String str)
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

            if (code == 0){
                // Uses getJSONObject, so a success reply without data throws. The catch then
                // returns the map with the status code and message but no list.
                JSONObject jsonData = jsonObject.getJSONObject(DATA_KEY);
                JSONArray jsonArray = jsonData.optJSONArray("CustArmyGroupRewardlist");

                if (jsonArray != null && jsonArray.length() > 0) {
                    List<ArmyRewardBean> list = new ArrayList<ArmyRewardBean>();
                    // The empty list made above is replaced by the one jsonToBean returns.
                    list = ArmyRewardBean.jsonToBean(jsonArray);

                    result.put("rewardlist", list);
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }


        return result;
    }


}

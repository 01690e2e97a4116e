/*
 * Turns an army group's mass-message reply into a HashMap. The map holds a "connect" flag, the
 * status code and message under the ApiPaths keys, and, on success, a list of ArmyMassListBean
 * under "masslist". parseResponseToHashMap hands the stored mResponse to the static parseMassList,
 * which can also be called directly on any response string.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ArmyMassListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//军团群发列表
public class ArmyMassListRequest extends ResponseParser{


    public ArmyMassListRequest()
    {
        super(2);
    }

    /**
     * Returns null when no response has been stored; otherwise it delegates the parsing.
     */
    @Override
    protected HashMap<Object, Object> parseResponseToHashMap()
    {
        if(mResponse!=null)
        {
            return parseMassList(mResponse);
        }
        return null;
    }



    /**
     * The literal "fail" marks a failed connection, and the result then holds only connect=1. A
     * missing or non-object status makes getJSONObject throw JSONException, which is caught below,
     * so the caller gets a map with only connect=0.
     */
    public static HashMap<Object, Object> parseMassList(String str)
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

            // statuscode is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            int code = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            result.put(ApiPaths.statusCodeKey, code);
            result.put(ApiPaths.messageKey, message);

            if (code == 0){
                JSONObject jsonData = jsonObject.optJSONObject(DATA_KEY);
                if (jsonData==null){
                    return result;
                }
                JSONArray jsonArray = jsonData.optJSONArray("massDynamicList");
                // A missing or empty array leaves "masslist" out of the map rather than storing an
                // empty list.
                if (jsonArray != null && jsonArray.length() > 0){
                    List<ArmyMassListBean> list = new ArrayList<ArmyMassListBean>();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.optJSONObject(i);
                        ArmyMassListBean bean = new ArmyMassListBean();
                        bean.setRoomId(object.optInt("roomId"));
                        bean.setArmyGroupId(object.optInt("armyGroupId"));
                        bean.setSubType(object.optInt("subType"));
                        bean.setType(object.optInt("type"));
                        // massDate is copied as the raw long from the reply, with no unit
                        // conversion.
                        bean.setMassDate(object.optLong("massDate"));
                        bean.setNickName(object.optString("nickName"));
                        bean.setTitle(object.optString("title"));
                        bean.setManagerNickName(object.optString("managerNickName"));
                        bean.setMessage(object.optString("message"));
                        bean.setAvatar(object.optString("avatar"));
                        bean.setArmyName(object.optString("armyName"));

                        list.add(bean);

                    }

                    result.put("masslist", list);



                }
            }



        }catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}

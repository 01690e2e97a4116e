/*
 * Maps JSON objects describing red-packet conditions onto plain public-field beans, one at a time
 * or from a whole JSON array.
 */
package com.alsania.show.bean.redpacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketConditionInfo {


    public int conditionType;
    public boolean meet;
    public String condition;

    public String appUrl;
    /**
     * Absent keys fall back to the org.json defaults of 0, false or an empty string; any exception
     * is printed and null is returned.
     */
    public static RedPacketConditionInfo jsonToBean(JSONObject obj){
        try {
            RedPacketConditionInfo bean = new RedPacketConditionInfo();
            bean.conditionType=obj.optInt("conditionType");
            bean.meet=obj.optBoolean("meet");
            bean.condition=obj.optString("condition");
            bean.appUrl=obj.optString("appUrl");
            return bean;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Keeps one entry per array slot, so an element that is not an object becomes a null entry,
     * since optJSONObject gives null and jsonToBean catches the resulting exception.
     */
    public static ArrayList<RedPacketConditionInfo> jsonToList (JSONArray list){
        ArrayList<RedPacketConditionInfo> array = new ArrayList<RedPacketConditionInfo>();
        for(int i=0;i<list.length();i++){
            array.add(jsonToBean(list.optJSONObject(i)));
        }
        return array;
    }

}

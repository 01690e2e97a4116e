/*
 * Converts JSON into public-field roll entries, either one per object or a list built from an
 * array.
 */
package com.alsania.show.bean.redpacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketRollBean {

    public int uid;

    public String nickName;
    public int amount;
    public boolean win;

    public static RedPacketRollBean json2Bean(JSONObject obj){
        try {
            RedPacketRollBean bean = new RedPacketRollBean();
            bean.uid=obj.optInt("uid");
            bean.nickName=obj.optString("nickName");
            bean.amount=obj.optInt("amount");
            bean.win=obj.optBoolean("win");
            return bean;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The try wraps the whole loop, so the first element that is not an object ends parsing; for
     * an array of three whose second item is a string, the list holds one bean.
     */
    public static ArrayList<RedPacketRollBean> json2List(JSONArray array){
        ArrayList<RedPacketRollBean> list=new ArrayList<>();
        try {
            for(int i=0;i<array.length();i++){
                list.add(json2Bean(array.getJSONObject(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
}

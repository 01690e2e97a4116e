/*
 * Turns a JSON object describing a red-packet result into a bean with public fields.
 */
package com.alsania.show.bean.redpacket;

import org.json.JSONObject;

public class RedPacketNewResultBean {


    public int gameId;
    public int amount;
    public int contentType;
    public String contentName;
    public int redPacketType;
    public String contentUrl;



    /**
     * Absent keys leave 0 or an empty string; any exception is printed and the method returns null
     * instead of throwing.
     */
    public static RedPacketNewResultBean jsonToBean(JSONObject obj){
        try {
            RedPacketNewResultBean bean = new RedPacketNewResultBean();
            bean.gameId=obj.optInt("gameId");
            bean.amount=obj.optInt("amount");
            bean.contentType=obj.optInt("contentType");
            bean.contentName=obj.optString("contentName");
            bean.redPacketType=obj.optInt("redPacketType");
            bean.contentUrl=obj.optString("contentUrl");
            return bean;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}

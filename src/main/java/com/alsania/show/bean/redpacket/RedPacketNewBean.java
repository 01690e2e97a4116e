/*
 * Builds red-packet beans from JSON, either from a plain object or from a message whose "dataJson"
 * field holds that object as a string, resolving image keys through ResourceConstants before
 * storing them. Callers read the parsed fields through getters, and they attach the dialog and
 * countdown timer afterwards through setters; neither comes from JSON. Avatar, nickname and the
 * background key have no setters, so only the parsers fill them.
 */
package com.alsania.show.bean.redpacket;

import android.app.Dialog;

import com.alsania.image.ResourceConstants;
import com.alsania.show.utils.RedPacketNewView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketNewBean {

    private int gameId;
    private int uid;
    private int contentType;
    private int remainder;
    private String passWord;
    private String imageKey;
    private String contentImageKey;
    private String bgImageKey;//背景
    private int countDown;
    private long dateline;//时间戳
    private int redPacketType;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Holds a Dialog supplied by the caller; both parsers leave it null.
     */
    private Dialog dialog;

    public RedPacketNewView.RedPacketNewCountDown getTimer() {
        return timer;
    }

    public void setTimer(RedPacketNewView.RedPacketNewCountDown timer) {
        this.timer = timer;
    }

    /**
     * Countdown object supplied by the caller; both parsers leave it null.
     */
    private RedPacketNewView.RedPacketNewCountDown timer;

    public String getNickname() {
        return nickname;
    }

    /**
     * Filled from the JSON key "nickName", whose capital N differs from this field's name.
     */
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    private String avatar;

    /**
     * Each numeric field defaults to 0 and each text field to an empty string when its key is
     * absent; on any exception the stack trace is printed and null is returned.
     */
    public static RedPacketNewBean jsonToBean(JSONObject obj) {
        try {
            RedPacketNewBean room = new RedPacketNewBean();
            room.setUid(obj.optInt("uid"));
            room.setDateline(obj.optLong("dateline"));
            room.setGameId(obj.optInt("gameId"));
            room.setContentType(obj.optInt("contentType"));
            room.setCountDown(obj.optInt("countDown"));
            room.setRemainder(obj.optInt("remainder"));
            room.setPassWord(obj.optString("passWord"));
            room.setRedPacketType(obj.optInt("redPacketType"));
            room.setImageKey(ResourceConstants.getConstantValueByKey(obj.optString("imageKey")));
            // ".new" is appended to the raw key before lookup, so a contentImageKey of "gift" is
            // looked up as "gift.new"; an absent key is looked up as just ".new".
            room.setContentImageKey(ResourceConstants.getConstantValueByKey(obj.optString("contentImageKey")+".new"));
            // Uses getConstantByKeyAlt, unlike the other two image keys, and is assigned directly
            // because the field has no setter.
            room.bgImageKey=ResourceConstants.getConstantByKeyAlt(obj.optString("bgImageKey"));
            room.avatar=obj.optString("avatar");
            room.nickname=obj.optString("nickName");
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same mapping as jsonToBean but one level down, with the object parsed from the string in
     * "dataJson"; a new field must be added to both methods.
     */
    public static RedPacketNewBean jsonToBeanMsg(JSONObject json) {
        try {
            // If "dataJson" is absent, optString gives an empty string, the JSONObject constructor
            // throws JSONException, and the catch below makes the method return null.
            JSONObject obj = new JSONObject(json.optString("dataJson"));

            RedPacketNewBean room = new RedPacketNewBean();
            room.setUid(obj.optInt("uid"));
            room.setDateline(obj.optLong("dateline"));
            room.setGameId(obj.optInt("gameId"));
            room.setContentType(obj.optInt("contentType"));
            room.setCountDown(obj.optInt("countDown"));
            room.setRemainder(obj.optInt("remainder"));
            room.setPassWord(obj.optString("passWord"));
            room.setRedPacketType(obj.optInt("redPacketType"));
            room.setImageKey(ResourceConstants.getConstantValueByKey(obj.optString("imageKey")));
            room.setContentImageKey(ResourceConstants.getConstantValueByKey(obj.optString("contentImageKey")+".new"));
            room.bgImageKey=ResourceConstants.getConstantByKeyAlt(obj.optString("bgImageKey"));
            room.avatar=obj.optString("avatar");
            room.nickname=obj.optString("nickName");
            return room;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Goes through jsonToBean, so each element must be the bean object itself and not a message
     * wrapping it in "dataJson"; a non-object element becomes a null entry.
     */
    public static ArrayList<RedPacketNewBean> jsonToList(JSONArray list) {
        ArrayList<RedPacketNewBean> array = new ArrayList<RedPacketNewBean>();
        for (int i = 0; i < list.length(); i++) {
            array.add(jsonToBean(list.optJSONObject(i)));
        }
        return array;
    }


    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getRemainder() {
        return remainder;
    }

    public void setRemainder(int remainder) {
        this.remainder = remainder;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }


    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(int redPacketType) {
        this.redPacketType = redPacketType;
    }

    public String getContentImageKey() {
        return contentImageKey;
    }

    public void setContentImageKey(String contentImageKey) {
        this.contentImageKey = contentImageKey;
    }

    /**
     * Holds the value already resolved through getConstantByKeyAlt during parsing, not the raw
     * JSON string.
     */
    public String getBgImageKey(){
        return bgImageKey;
    }
}

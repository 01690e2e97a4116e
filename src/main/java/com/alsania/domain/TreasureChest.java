/*
 * Builds a TreasureChest from an already parsed JSONObject plus a position given by the caller.
 * parse fills the room, chest and gift fields and the bubble text, and clamps the status.
 * countdown and available are not read from JSON and keep 0 and false until their setters are
 * called.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class TreasureChest {

    private int roomId;
    private int chestId;
    private int chestStatus;
    private int chestGiftId;
    private int chestGiftPrice;
    /**
     * The gift count is kept as a string, unlike the int gift id and price.
     */
    private String chestGiftNum;
    private String chestGiftName;
    private String chestGiftPic;
    private int countdown;
    private boolean available;
    private int position;
    private int chestType;
    private String bubbleDesc;

    /**
     * Returns null for a null object. Only opt readers are used, so a missing key gives 0 or an
     * empty string and no JSONException can be thrown.
     */
    public static TreasureChest parse(JSONObject jsonObject, int position) {
        if (jsonObject != null) {
            TreasureChest treasureChest = new TreasureChest();
            treasureChest.roomId = jsonObject.optInt("roomId");
            treasureChest.chestId = jsonObject.optInt("chestId");
            treasureChest.chestType = jsonObject.optInt("chestType");
            // position is stored exactly as passed, for example a list index, and is not checked.
            treasureChest.position = position;

            // Clamps the status to 0..2: -1 becomes 0, 5 becomes 2, and 1 stays 1. A missing key
            // gives 0.
            treasureChest.chestStatus = Math.max(0, Math.min(2, jsonObject.optInt("chestStatus")));
            treasureChest.chestGiftId = jsonObject.optInt("chestGiftId");
            treasureChest.chestGiftPrice = jsonObject.optInt("chestGiftPrice");
            treasureChest.chestGiftNum = jsonObject.optString("chestGiftNum");
            treasureChest.chestGiftName = jsonObject.optString("chestGiftName");
            treasureChest.chestGiftPic = jsonObject.optString("chestGiftPic");
            treasureChest.bubbleDesc = jsonObject.optString("bubbleDesc");
            return treasureChest;
        }
        return null;

    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getChestId() {
        return chestId;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    /**
     * 取值范围 0~2
     */
    public int getChestStatus() {
        return chestStatus;
    }

    public String getChestGiftNum() {
        return chestGiftNum;
    }

    public String getChestGiftName() {
        return chestGiftName;
    }

    public int getCountdown() {
        return countdown;
    }

    public String getChestGiftPic() {
        return chestGiftPic;
    }

    public int getChestGiftId() {
        return chestGiftId;
    }

    public int getChestGiftPrice() {
        return chestGiftPrice;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getPosition() {
        return position;
    }

    public int getChestType() {
        return chestType;
    }

    public String getBubbleDesc() {
        return bubbleDesc;
    }
}

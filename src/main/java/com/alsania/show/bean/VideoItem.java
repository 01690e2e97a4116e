/*
 * Pairs a room id, name and url with a ShowRoomInfo and two positions, one in the list view and
 * one for the item; it is a plain holder with no logic of its own.
 */
package com.alsania.show.bean;

public class VideoItem {
    private int roomId;
    private String name;
    private String url;
    /**
     * setRoomInfo stores the caller's reference, so later changes to that ShowRoomInfo are visible
     * through getRoomInfo.
     */
    private ShowRoomInfo roomInfo;
    private int listViewPosition;
    private int itemPosition;

    public int getItemPosition() {
        return itemPosition;
    }

    public int getListViewPosition() {
        return listViewPosition;
    }

    public String getName() {
        return name;
    }

    public int getRoomId() {
        return roomId;
    }

    public ShowRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setListViewPosition(int listViewPosition) {
        this.listViewPosition = listViewPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomInfo(ShowRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

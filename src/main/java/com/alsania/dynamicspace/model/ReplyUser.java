package com.alsania.dynamicspace.model;

import java.io.Serializable;

/**
 * 回复者
 */

public class ReplyUser implements Serializable{
    /**
     * 回复者用户id
     */
    private int id;

    /**
     * 回复者名称
     */
    private String name;

    /**
     * 被回复者头像
     */
    private String headUrl;

    /**
     * 房间id
     */
    private int roomId;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    @Override
    public String toString() {
        return "id = " + id + "; name = " + name +"; headUrl = " + headUrl;
    }
}

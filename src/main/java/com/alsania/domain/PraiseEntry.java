/*
 * Holds one user who praised a post: uid, avatar and room number, filled by DynamicPost.parseList
 * from each praiseList element.
 */
package com.alsania.domain;

import java.io.Serializable;

public class PraiseEntry implements Serializable {
    private int uid;
    private String avatar;
    private int roomId;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }
}

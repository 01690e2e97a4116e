package com.alsania.domain.detail;

import java.io.Serializable;

/**
 * Serializable, so RoomSettings and every other field type must stay serializable as well.
 */
public class RoomDetail implements Serializable {
    private int count;
    private String name;
    private String avatar;
    private String remark;
    private RoomSettings settings;

    public RoomSettings getSettings() {
        return settings;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSettings(RoomSettings settings) {
        this.settings = settings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}

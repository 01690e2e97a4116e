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
     * 类型
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

package com.alsania.show.bean;

/**
 * 房间列表中主播头像上的挂件：type 为挂件种类 (2 头像 SVGA、3 标签 SVGA、4 预览视频、5 角标 SVGA、
 * 6 红包 SVGA)，url 为它的地址
 */
public class FramePic {
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

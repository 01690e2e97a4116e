package com.alsania.show.bean.room.box;

/**
 * 房间游戏的资源包 (资源表 gameResources 的一行)：游戏编号、名字、版本与下载地址 (au)
 */
public class GameResourceBean {
    public int code;
    public String gameName;
    public int gameVersion;
    public String au;
}

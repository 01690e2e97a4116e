/*
 * Serializable data holder for a purchasable prop. It keeps the price, renew price and several
 * product ids, image URLs, owner and anchor names and avatars, and plate-number display values
 * (number, luck number, color, background). It also keeps timing values such as the deadline text
 * and remaining minutes. It does no parsing or arithmetic: every value sits in a private field and
 * is read or written through one getter and setter pair.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class PropShallBean implements Serializable
{

    /**
     * The fixed UID keeps serialized instances tied to 1 instead of a value computed from the
     * field list.
     */
    private static final long serialVersionUID = 1L;
    private int price;
    private String small_url;
    private String name;
    private String desc;
    private int fuid;
    private String nickname;
    private String pic_url;
    /**
     * Kept as text as received, not parsed into a time; callers must format or compare it
     * themselves.
     */
    private String duration;// 活动截止时间
    private String v_url;
    private String anchor_nickname;
    private int status; // 状态（0：可购买 1：已购买）
    /**
     * One of three product ids held here. renew_pid and admin_pid below are separate values, and
     * nothing in this class links them to productid.
     */
    private int productid;
    private int renew_price;//续费价格
    private int renew_pid;//续费pid
    private int admin_pid;//管理员设置pid
    /**
     * Stored as an int, unlike the String URL fields around it.
     */
    private int level_url;
    private int vip;//守护会员
    private String avatar;//守护头像
    private int roomid;
    private String plateNum;
    private String luck_number;
    private String num_color;
    private String plateNumBg;
    private int left;
    private String anchor_avatar;
    /**
     * Whole minutes held as given. This bean never counts it down; callers must refresh it.
     */
    private int remain;//装备剩余时间（分钟）

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getAnchor_avatar() {
        return anchor_avatar;
    }

    public void setAnchor_avatar(String anchor_avatar) {
        this.anchor_avatar = anchor_avatar;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * The accessor name differs from the field, so bean-style tools see this property as
     * "plateBg", not "plateNumBg".
     */
    public String getPlateBg() {
        return plateNumBg;
    }

    public void setPlateBg(String plateNumBg) {
        this.plateNumBg = plateNumBg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getLuck_number() {
        return luck_number;
    }

    public void setLuck_number(String luck_number) {
        this.luck_number = luck_number;
    }

    /**
     * Accessor for num_color under a camel-case name, so the property is "numColor".
     */
    public String getNumColor() {
        return num_color;
    }

    public void setNumColor(String num_color) {
        this.num_color = num_color;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getAdmin_pid() {
        return admin_pid;
    }

    public void setAdmin_pid(int admin_pid) {
        this.admin_pid = admin_pid;
    }

    public int getLevel_url() {
        return level_url;
    }

    public void setLevel_url(int level_url) {
        this.level_url = level_url;
    }

    public int getRenew_pid() {
        return renew_pid;
    }

    public void setRenew_pid(int renew_pid) {
        this.renew_pid = renew_pid;
    }

    public int getRenew_price() {
        return renew_price;
    }

    public void setRenew_price(int renew_price) {
        this.renew_price = renew_price;
    }

    public String getAnchor_nickname() {
        return anchor_nickname;
    }

    public void setAnchor_nickname(String anchor_nickname) {
        this.anchor_nickname = anchor_nickname;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    /**
     * Whole number held as given; no currency or unit conversion happens here.
     */
    public int getPrice()
    {
        return price;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public String getSmall_url()
    {
        return small_url;
    }

    public void setSmall_url(String small_url)
    {
        this.small_url = small_url;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getFuid()
    {
        return fuid;
    }

    public void setFuid(int fuid)
    {
        this.fuid = fuid;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getPic_url()
    {
        return pic_url;
    }

    public void setPic_url(String pic_url)
    {
        this.pic_url = pic_url;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }


    public int getStatus()
    {
        return status;
    }

    /**
     * Stores any int. Nothing limits it to the 0 and 1 states noted on the field.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }
}

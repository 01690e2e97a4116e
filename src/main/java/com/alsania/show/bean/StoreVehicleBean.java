/*
 * Holds one store vehicle item parsed from a JSON string and can be serialized as a whole.
 * jsonToBean builds the JSONObject itself, copies each key through a setter and returns the bean.
 * The fields are also public, so callers may read them directly or through the getters. Some
 * accessor and key names differ from the field names: num_color and remain_other go through
 * setNumColor and setRemainOther, and renew_id is filled from the key renew_pid.
 */
package com.alsania.show.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class StoreVehicleBean implements Serializable {
    /**
     * Fixed at 1; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public int admin_pid;
    public String descr;
    public int duration;
    public String name;
    public String num_color;
    public String pic_url;
    public int price;
    public String remain;
    public String remain_other;
    public int renew_id;
    public int renew_price;
    public int type;
    public String unit;

    /**
     * A null string gives null. Text that is not a JSON object makes the JSONObject constructor
     * throw JSONException, which is caught and printed. The method then returns a non-null bean
     * with every field at its default. Missing keys give 0 or an empty string.
     */
    public static StoreVehicleBean jsonToBean(String jsonData) {
        StoreVehicleBean vehicleBean = null;
        if (jsonData != null){
            vehicleBean = new StoreVehicleBean();
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                vehicleBean.setAdmin_pid(jsonObject.optInt("admin_pid"));
                vehicleBean.setDescr(jsonObject.optString("descr"));
                vehicleBean.setDuration(jsonObject.optInt("duration"));
                vehicleBean.setName(jsonObject.optString("name"));
                vehicleBean.setPic_url(jsonObject.optString("pic_url"));
                vehicleBean.setPrice(jsonObject.optInt("price"));
                vehicleBean.setRemain(jsonObject.optString("remain"));
                vehicleBean.setRemainOther(jsonObject.optString("remain_other"));
                vehicleBean.setNumColor(jsonObject.optString("num_color"));
                vehicleBean.setType(jsonObject.optInt("type"));
                vehicleBean.setRenew_id(jsonObject.optInt("renew_pid"));
                vehicleBean.setRenew_price(jsonObject.optInt("renew_price"));
                vehicleBean.setUnit(jsonObject.optString("unit"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vehicleBean;
    }

    public int getAdmin_pid() {
        return admin_pid;
    }
    public String getDescr() {
        return descr;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getNumColor() {
        return num_color;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getPrice() {
        return price;
    }

    public String getRemain() {
        return remain;
    }

    public String getRemainOther() {
        return remain_other;
    }

    public int getRenew_id() {
        return renew_id;
    }

    public int getRenew_price() {
        return renew_price;
    }

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public void setAdmin_pid(int admin_pid) {
        this.admin_pid = admin_pid;
    }
    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumColor(String num_color) {
        this.num_color = num_color;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public void setRemainOther(String remain_other) {
        this.remain_other = remain_other;
    }

    public void setRenew_id(int renew_id) {
        this.renew_id = renew_id;
    }

    public void setRenew_price(int renew_price) {
        this.renew_price = renew_price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

/*
 * Serializable holder for one medal entry: description, image URL, id, status, an in-use flag and
 * a validity value. All of it is reached through plain getters and setters, with no parsing or
 * checks.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class MedalListBean implements Serializable {

    /**
     * Because the UID is fixed at 1, Java serialization does not derive one from the class shape,
     * so streams written before a field change still match this class's UID.
     */
    private static final long serialVersionUID = 1L;
    private String desc;
    private int is_use; //是否使用
    private int medal_id;
    private String medal_url;
    private int status;
    private int validity;//过期时间

    public String getDesc() {
        return desc;
    }

    public int getIs_use() {
        return is_use;
    }

    public int getMedal_id() {
        return medal_id;
    }

    public String getMedal_url() {
        return medal_url;
    }

    public int getStatus() {
        return status;
    }

    public int getValidity() {
        return validity;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIs_use(int is_use) {
        this.is_use = is_use;
    }

    public void setMedal_id(int medal_id) {
        this.medal_id = medal_id;
    }

    public void setMedal_url(String medal_url) {
        this.medal_url = medal_url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }
}

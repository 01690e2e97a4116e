package com.alsania.domain;

import java.util.List;

/**
 * A fox message: its id, its icon image and its share actions; items stays null until setItems is
 * called.
 */
public class ActionGroup {
    private String foxId;
    private String foxImage;

    private List<ShareAction> items;

    public String getFoxId() {
        return foxId;
    }

    public void setItems(List<ShareAction> items) {
        this.items = items;
    }


    public void setFoxId(String foxId) {
        this.foxId = foxId;
    }


    public String getFoxImage() {
        return foxImage;
    }

    public void setFoxImage(String foxImage) {
        this.foxImage = foxImage;
    }


    public List<ShareAction> getItems() {
        return items;
    }


}

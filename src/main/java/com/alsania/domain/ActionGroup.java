package com.alsania.domain;

import java.util.List;

/**
 * A titled group of share actions; items stays null until setItems is called.
 */
public class ActionGroup {
    private String title;
    private String subtitle;

    private List<ShareAction> items;

    public String getTitle() {
        return title;
    }

    public void setItems(List<ShareAction> items) {
        this.items = items;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public List<ShareAction> getItems() {
        return items;
    }


}

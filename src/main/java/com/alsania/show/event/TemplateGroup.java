package com.alsania.show.event;

import java.util.ArrayList;

/**
 * A titled group of chat phrases (one page of the "more" quick chat panel).
 */
public class TemplateGroup {

    private String title;
    private ArrayList<String> items;

    public TemplateGroup(String title, ArrayList<String> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}

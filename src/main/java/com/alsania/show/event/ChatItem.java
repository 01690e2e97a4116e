package com.alsania.show.event;

/**
 * A quick chat phrase with the icon shown beside it.
 */
public class ChatItem {

    private String text;
    private String iconUrl;

    public ChatItem(String text, String iconUrl) {
        this.text = text;
        this.iconUrl = iconUrl;
    }

    public String getText() {
        return text;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

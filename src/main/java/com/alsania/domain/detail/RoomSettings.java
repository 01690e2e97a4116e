package com.alsania.domain.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable. The ArrayList fields are declared by their concrete type, so stored lists stay
 * serializable.
 */
public class RoomSettings implements Serializable {
    private String frame;
    private String title;
    private String banner;
    private String bgImage;
    private String icon;
    private String badge;
    private String label;
    private int level;
    private ArrayList<String> photos;
    private ArrayList<String> tags;
    private ArrayList<String> gifts;

    public String getBgImage() {
        return bgImage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public String getFrame() {
        return frame;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getBanner() {
        return banner;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setGifts(ArrayList<String> gifts) {
        this.gifts = gifts;
    }

    public String getIcon() {
        return icon;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ArrayList<String> getGifts() {
        return gifts;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}

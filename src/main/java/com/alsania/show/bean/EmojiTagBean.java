/*
 * Holds one emoji tab, filled and read through plain accessors with no checks; the level fields
 * grade and vip are kept beside category.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

/**
 * One emoji tab: category 1 is the common emoji set, 2 needs a user level (grade), 4 a VIP level.
 * description is the note shown when the user's level is too low.
 */
public class EmojiTagBean {

    private String name;
    /**
     * Defaults to 0 until setCategory runs, and 0 is none of the listed categories.
     */
    private int category;
    private String url;
    private int wand;
    private int vip;
    private int grade;
    private String description;
    /**
     * Defaults to false. Nothing here ties it to category, so a tab of category 1 can still report
     * false.
     */
    private boolean commonEmoji;
    /**
     * Null until setEmojiBean runs. The getter hands out the stored list itself, so adding or
     * removing items through it changes this tag's list.
     */
    private ArrayList<EmojiBean> emojiBean;

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWand(int wand) {
        this.wand = wand;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCommonEmoji() {
        return commonEmoji;
    }

    public void setCommonEmoji(boolean commonEmoji) {
        this.commonEmoji = commonEmoji;
    }

    public ArrayList<EmojiBean> getEmojiBean() {
        return emojiBean;
    }

    /**
     * Stores the caller's list without copying it, so the caller and the tag share one list.
     */
    public void setEmojiBean(ArrayList<EmojiBean> emojiBean) {
        this.emojiBean = emojiBean;
    }
}

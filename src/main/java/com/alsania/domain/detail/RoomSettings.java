/*
 * Serializable display settings: description, title and subtitle text, a logo, target and deeplink
 * URLs, an int adType, and three string lists of click, show and picture URLs. Every member is a
 * plain getter or setter with no checks.
 */
package com.alsania.domain.detail;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomSettings implements Serializable {
    private String desc;
    private String id;
    private String title;
    private String targetUrl;
    private String subTitle;
    private String logo;
    private String deeplinkUrl;
    /**
     * 0 when never set.
     */
    private int adType;
    /**
     * The three lists stay null until set. The setters keep the caller's ArrayList itself and the
     * getters return it, so edits on either side are shared.
     */
    private ArrayList<String> clickUrls;
    private ArrayList<String> showUrls;
    private ArrayList<String> pictureUrls;

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClickUrls(ArrayList<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public String getDesc() {
        return desc;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShowUrls(ArrayList<String> showUrls) {
        this.showUrls = showUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPictureUrls(ArrayList<String> pictureUrls) {
        this.pictureUrls = pictureUrls;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getShowUrls() {
        return showUrls;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public ArrayList<String> getPictureUrls() {
        return pictureUrls;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

}

/*
 * Plain holder for an anchor's display data: big avatar, intro, nickname, status, level image URL,
 * room id and a list of recommended album strings. Each field has a getter and setter that do no
 * checks.
 */
package com.alsania.domain.db;

import java.util.ArrayList;

/**
 * Status and roomId are ints that default to 0 when never set.
 */
public class MessageAnchorInfo {
	
	private String bigAvatar;
    private String intro;
    private String nickname;
    private int status;
    private String levelUrl;
    private int roomId;
    /**
     * Null until setRecommendAlbum is called. The setter keeps the caller's list itself, so later
     * changes to that list show through getRecommendAlbum.
     */
    private ArrayList<String> recommendAlbum;


    public String getBigAvatar() {
        return bigAvatar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public void setRecommendAlbum(ArrayList<String> recommendAlbum) {
        this.recommendAlbum = recommendAlbum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getStatus() {
        return status;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public ArrayList<String> getRecommendAlbum() {
        return recommendAlbum;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public int getRoomId() {
        return roomId;
    }
    
}

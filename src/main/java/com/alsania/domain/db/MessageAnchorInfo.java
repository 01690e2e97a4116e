package com.alsania.domain.db;

import java.util.ArrayList;

/**
 * Gender and relation are ints that default to 0 when never set. The uid is held as a String.
 */
public class MessageAnchorInfo {
	
	private String uid;
    private String nickname;
    private String avatar;
    private int gender;
    private String location;
    private int relation;
    private ArrayList<String> tags;


    public String getUid() {
        return uid;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getLocation() {
        return location;
    }

    public int getRelation() {
        return relation;
    }
    
}

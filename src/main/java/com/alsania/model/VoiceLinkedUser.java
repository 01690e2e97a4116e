/*
 * Describes one user in the voice-link list: uid, room id, timestamp, grade, avatar, URL-decoded
 * nickname, gender and seat number. parseList turns a JSON array into these objects in array
 * order. VoiceLinkedAdapter reads the avatar, grade, nickname, gender and seat number to draw each
 * row.
 */
package com.alsania.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceLinkedUser {

    private int uid;
    private long roomId;
    private long timestamp;
    private int grade;//用户等级
    private String avatar;
    private String nickname;
    /**
     * VoiceLinkedAdapter treats 0 as no badge, 1 as male and any other value as female.
     */
    private int gender;//性别
    private int seatNumber;//麦位号

    public VoiceLinkedUser() {
    }

    /**
     * Walks the array by index and keeps its order, so an empty array gives an empty list. Absent
     * keys default to 0 or an empty string through the opt getters, so a partial record still
     * produces an entry.
     */
    public static List<VoiceLinkedUser> parseList(JSONArray jsonArray) {
        List<VoiceLinkedUser> voiceLinkedUsers = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            VoiceLinkedUser voiceLinkedUser = new VoiceLinkedUser();
            voiceLinkedUser.setRoomId(itemObj.optLong("roomId"));
            voiceLinkedUser.setUid(itemObj.optInt("uid"));
            voiceLinkedUser.setSeatNumber(itemObj.optInt("seatNumber"));
            voiceLinkedUser.setAvatar(itemObj.optString("avatar"));
            voiceLinkedUser.setGrade(itemObj.optInt("grade"));
            String nickname=itemObj.optString("nickname");
            // The nickname is URL-decoded as UTF-8, so + becomes a space; on
            // UnsupportedEncodingException the encoded text is kept as it is.
            try {
                nickname= URLDecoder.decode(nickname,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            voiceLinkedUser.setNickname(nickname);
            voiceLinkedUser.setGender(itemObj.optInt("gender"));
            voiceLinkedUser.setTimestamp(itemObj.optLong("timestamp"));

            voiceLinkedUsers.add(voiceLinkedUser);
        }
        return voiceLinkedUsers;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }
}

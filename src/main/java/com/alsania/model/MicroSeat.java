/*
 * Holds the state of one microphone seat: the seated member's uid, avatar, nickname and grade,
 * plus the seat status, seat number, coin amount, heat type and the voice and speaking flags.
 * parse builds an instance from a JSON object and fills every field except speaking. speaking
 * stays false until setSpeaking is called. The remaining members are plain getters and setters
 * that the seat adapters read.
 */
package com.alsania.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class MicroSeat {
    /**
     * GiftMicroAdapter.findSeat compares this by value and also uses it as a string key in its
     * selection list.
     */
    private int memberUid;
    private String memberAvatar;
    private String memberNickname;
    private int memberGrade;
    private int seatStatus; //1 入座 2 闭麦 3 闲置
    private int seatNumber;//麦序
    private int giftCoinAmount; //麦上爆币
    private int heatType;//0 没有热力图
    private boolean voiceOpen;//麦序开关麦 false 关麦 true 开麦
    private boolean speaking;//正在说话

    /**
     * Missing keys fall back to the defaults of optInt, optString and optBoolean, so absent fields
     * become 0, an empty string or false rather than throwing.
     */
    public static MicroSeat parse(JSONObject jsonObject) {
        MicroSeat microSeat=new MicroSeat();
        microSeat.setSeatNumber(jsonObject.optInt("seatNumber"));
        microSeat.setSeatStatus(jsonObject.optInt("seatStatus"));
        microSeat.setMemberUid(jsonObject.optInt("memberUid"));
        microSeat.setMemberAvatar(jsonObject.optString("memberAvatar"));
        String nickName= jsonObject.optString("memberNickname");
        // The nickname is URL-decoded as UTF-8, so %XX sequences become characters and + becomes a
        // space. On UnsupportedEncodingException the raw string is kept, but a malformed escape
        // throws IllegalArgumentException out of parse.
        try {
            nickName= URLDecoder.decode(nickName,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        microSeat.setMemberNickname(nickName);
        microSeat.setMemberGrade(jsonObject.optInt("memberGrade"));
        microSeat.setHeatType(jsonObject.optInt("heatType"));
        microSeat.setGiftCoinAmount(jsonObject.optInt("giftCoinAmount"));
        microSeat.setVoiceOpen(jsonObject.optBoolean("voiceOpen"));
        return microSeat;
    }

    public int getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(int memberUid) {
        this.memberUid = memberUid;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public void setVoiceOpen(boolean voiceOpen) {
        this.voiceOpen = voiceOpen;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public void setMemberGrade(int memberGrade) {
        this.memberGrade = memberGrade;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public void setSeatStatus(int seatStatus) {
        this.seatStatus = seatStatus;
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public int getSeatStatus() {
        return seatStatus;
    }

    public void setGiftCoinAmount(int giftCoinAmount) {
        this.giftCoinAmount = giftCoinAmount;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setHeatType(int heatType) {
        this.heatType = heatType;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public int getGiftCoinAmount() {
        return giftCoinAmount;
    }

    public int getHeatType() {
        return heatType;
    }
}

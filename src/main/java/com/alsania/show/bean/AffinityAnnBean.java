/*
 * Holds one row of closeness data between a user and a target user, keyed by uid, targetUid and
 * roomId, along with display fields such as avatar, nickname and grade icon. It only holds values:
 * each field has one getter and one setter, and nothing here computes or checks anything. The
 * level, progress and rank values therefore agree with each other only as far as whoever fills
 * them makes them agree. Java serialization of instances works because every field is an int or a
 * String.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityAnnBean implements Serializable {
    private String avatar;//头像
    private int closeness;//亲密值
    private int closenessLevel;//亲密度等级
    /**
     * Stored as given. The bean does not recompute it from closeness, so it can disagree with
     * closeness and nextLevel if a caller sets only some of them.
     */
    private int closenessToUpgrade;//当前等级剩余多少经验可升级(要达到下级所需要的经验值减去已有的经验值)
    private int grade;//当前经验值对应的等级
    private String gradeIconUrl;
    private int nextLevel;//下一等级
    private String nickName;
    /**
     * Stored as an int with no scaling or bounds check, so the setter accepts any value the caller
     * passes.
     */
    private int progress;//该等级过渡的进度(已有的经验值除以当前等级所需要的经验值)
    private int rank;//排行
    private int roomId;
    /**
     * targetUid and uid are separate ints with their own setters, and nothing here ties either of
     * them to roomId.
     */
    private int targetUid;
    private int uid;

    public String getAvatar() {
        return avatar;
    }

    public int getCloseness() {
        return closeness;
    }

    public int getClosenessLevel() {
        return closenessLevel;
    }

    public int getClosenessToUpgrade() {
        return closenessToUpgrade;
    }

    public int getGrade() {
        return grade;
    }

    public String getGradeIconUrl() {
        return gradeIconUrl;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public int getProgress() {
        return progress;
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getTargetUid() {
        return targetUid;
    }

    public int getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCloseness(int closeness) {
        this.closeness = closeness;
    }

    public void setClosenessLevel(int closenessLevel) {
        this.closenessLevel = closenessLevel;
    }

    public void setClosenessToUpgrade(int closenessToUpgrade) {
        this.closenessToUpgrade = closenessToUpgrade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGradeIconUrl(String gradeIconUrl) {
        this.gradeIconUrl = gradeIconUrl;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setTargetUid(int targetUid) {
        this.targetUid = targetUid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}

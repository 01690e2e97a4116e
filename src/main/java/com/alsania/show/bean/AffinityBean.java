/*
 * Carries a user's closeness standing: current and next level, points still needed to upgrade,
 * progress, total closeness, days following and rank, plus a level name. It can be built two ways:
 * the seven-argument constructor fills every numeric field at once, while the no-argument one
 * leaves them at 0 and relies on setters. closenessLevelName is not a constructor argument, so it
 * stays null until setClosenessLevelName is called.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityBean implements Serializable{
    private int currentLevel;
    private int nextLevel;
    private int closenessToUpgrade;
    private int progress;
    private int closeness;
    private int followingDays;
    private int rank;
    private String closenessLevelName;

    /**
     * Leaves every int at 0 and closenessLevelName at null, for code that fills the fields through
     * setters one by one.
     */
    public AffinityBean() {
    }

    /**
     * The order of the arguments matters. All seven are ints, so swapping two of them, for example
     * progress and closeness, still compiles but stores each value in the other's field.
     */
    public AffinityBean(int currentLevel, int nextLevel, int closenessToUpgrade, int progress, int closeness, int followingDays, int rank) {
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
        this.closenessToUpgrade = closenessToUpgrade;
        this.progress = progress;
        this.closeness = closeness;
        this.followingDays = followingDays;
        this.rank = rank;
    }
    public int getCloseness() {
        return closeness;
    }

    public String getClosenessLevelName() {
        return closenessLevelName;
    }

    public int getClosenessToUpgrade() {
        return closenessToUpgrade;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getFollowingDays() {
        return followingDays;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public int getProgress() {
        return progress;
    }

    public int getRank() {
        return rank;
    }

    public void setCloseness(int closeness) {
        this.closeness = closeness;
    }

    public void setClosenessLevelName(String closenessLevelName) {
        this.closenessLevelName = closenessLevelName;
    }

    public void setClosenessToUpgrade(int closenessToUpgrade) {
        this.closenessToUpgrade = closenessToUpgrade;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setFollowingDays(int followingDays) {
        this.followingDays = followingDays;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }


}

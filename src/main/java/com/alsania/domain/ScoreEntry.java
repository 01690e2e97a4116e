/*
 * Public-field record of one entry's level, score and rank, with display strings.
 */
package com.alsania.domain;

//用户等级信息
public class ScoreEntry {
    public int level;
    public String url;
    public int score;
    public String desc;
    public int rank;
    public String name;
    public String avatar;
}

package com.alsania.domain;

import java.util.Objects;

/**
 * 秀场等级和排名信息
 */
public class ShowRecord {

    /**
     * 显示标志位
     */
    private int flag;

    /**
     * 类型
     */
    private int type;

    /**
     * 等级
     */
    private int level;

    /**
     * 排名名次
     */
    private int rank;

    /**
     * 状态
     */
    private int status;

    /**
     * 标题
     */
    private String title;

    /**
     * 子标题
     */
    private String subtitle;

    /**
     * logo图
     */
    private String icon;

    /**
     * 分数
     */
    private int score;

    /**
     * 加成百分比
     */
    private int index;

    /**
     * Label标签
     */
    private String label;

    /**
     * 已开通的模块
     */
    private int mode;

    /**
     * 创建时间戳
     */
    private long timestamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getIcon() {
        return icon;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The parameter name differs, but the value is stored in flag, which equals and hashCode both
     * include.
     */
    public void setFlag(int isVisibility) {
        this.flag = isVisibility;
    }

    /**
     * Compares every field. The four strings are compared with Objects.equals, so a null title,
     * subtitle, icon or label on either object compares without throwing.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ShowRecord showRecord = (ShowRecord) obj;
        return type == showRecord.type && level == showRecord.level && rank == showRecord.rank
                && status == showRecord.status && score == showRecord.score && index ==
                showRecord.index && mode == showRecord.mode && flag == showRecord.flag && timestamp ==
                showRecord.timestamp && Objects.equals(title, showRecord.title) && Objects.equals
                (subtitle, showRecord.subtitle) && Objects.equals(icon, showRecord.icon) && Objects.equals(label, showRecord.label);
    }

    /**
     * Objects.hash tolerates null strings, as equals does. It uses the same fields as equals,
     * which keeps equal objects with equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, level, rank, status, title, subtitle, icon, score, index, label,
                mode, flag, timestamp);
    }
}

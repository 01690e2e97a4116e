/*
 * Pairs one PK detail with the list of anchors taking part in it. Both nested classes are plain
 * mutable holders filled through setters by callers, since nothing here parses or checks values.
 * Only getDetail and GroupDetail.getId let data be read back out; GroupMember has no getters at
 * all.
 */
package com.alsania.domain;

import java.util.List;

/**
 * PK 匹配信息：PK 详情和主播
 */

public class GroupInfo {
    /**
     * Null until setDetail is called; getDetail returns whatever was last set.
     */
    private GroupDetail detail;
    /**
     * Kept as the exact list reference passed to setMembers, with no copy made here and no getter.
     */
    private List<GroupMember> members;

    public GroupDetail getDetail() {
        return detail;
    }

    public void setDetail(GroupDetail detail) {
        this.detail = detail;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /**
     * PK 主播
     */
    public static class GroupMember {
        /**
         * Per-anchor values, including win count and PK power, are set one by one with no link
         * between fields.
         */
        private int roomId;
        private int status;
        private String nickname;
        private String avatar;
        private String levelIcon;
        private int money;
        private int coinUpdateTime;//金币更新时间
        private int pkGrade; //PK 评级
        private int winTimes;
        private int pkPower;
        /**
         * A separate id field alongside roomId; both are set independently by their own setters.
         */
        private int id;

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public void setLevelIcon(String levelIcon) {
            this.levelIcon = levelIcon;
        }

        public void setCoinUpdateTime(int coinUpdateTime) {
            this.coinUpdateTime = coinUpdateTime;
        }

        public void setPkGrade(int pkGrade) {
            this.pkGrade = pkGrade;
        }

        public void setWinTimes(int winTimes) {
            this.winTimes = winTimes;
        }

        public void setPkPower(int pkPower) {
            this.pkPower = pkPower;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * PK 详情
     */
    public static class GroupDetail {
        /**
         * The only GroupDetail field that can be read back, through getId.
         */
        private int id;
        private int roomId;
        private int status;
        private int time;
        private String name;
        private String avatar;
        private String levelIcon;
        private int pkShowTimeLength;
        private int pkType; //PK 类型
        /**
         * Kept beside pkType as its own string, and never derived from it here.
         */
        private String pkTypeName;
        private int match;
        private int recordId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setLevelIcon(String levelIcon) {
            this.levelIcon = levelIcon;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setPkTypeName(String pkTypeName) {
            this.pkTypeName = pkTypeName;
        }

        public void setPkShowTimeLength(int pkShowTimeLength) {
            this.pkShowTimeLength = pkShowTimeLength;
        }

        public void setPkType(int pkType) {
            this.pkType = pkType;
        }

        public void setMatch(int match) {
            this.match = match;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }
    }
}

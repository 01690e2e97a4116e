package com.alsania.domain;

import java.util.List;

/**
 * 组和成员的详细信息
 */

public class GroupInfo {
    private GroupDetail detail;
    private List<GroupMember> members;

    /**
     * Returns null until setDetail has been called.
     */
    public GroupDetail getDetail() {
        return detail;
    }

    public void setDetail(GroupDetail detail) {
        this.detail = detail;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through this
     * object. There is no getter for members here.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /**
     * 圈子成员
     */
    public static class GroupMember {
        private int uid;
        private int role;
        private String nickname;
        private String avatar;
        private String signature;
        private int score;
        private int rank;//等级
        /**
         * Stored as int, so it holds whatever integer the caller supplies; no unit conversion
         * happens here.
         */
        private int joinTime; //加入时间
        private int status;
        private int level;
        private int gender; //性别

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setJoinTime(int joinTime) {
            this.joinTime = joinTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }
    }

    /**
     * 圈子详情
     */
    public static class GroupDetail {
        private int id;
        private int type;
        /**
         * count and maxCount are stored independently; nothing here keeps count at or below
         * maxCount.
         */
        private int count;
        private int maxCount;
        private String name;
        private String avatar;
        private String notice;
        private int state;
        private int level; //圈子等级
        private String slogan;
        private int fans;
        private int heat;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setFans(int fans) {
            this.fans = fans;
        }

        public void setHeat(int heat) {
            this.heat = heat;
        }
    }
}

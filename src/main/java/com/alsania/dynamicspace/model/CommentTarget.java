/*
 * Describes where a comment is being written: the post's list position, the index of the comment
 * being answered, whether it is a reply or a public comment, and the user being answered.
 */
package com.alsania.dynamicspace.model;

/**
 * 评论等目标
 */
public class CommentTarget {

    /**
     * ListView位置，定位item
     */
    public int circlePosition;

    /**
     * 评论位置
     */
    public int commentPosition;

    /**
     * 评论类型
     */
    public CommentType commentType;

    /**
     * 回复对象
     */
    public ReplyUser replyUser;

    /**
     * Sent as replyId when the comment is published. toString leaves it out.
     */
    public int replyId;

    @Override
    public String toString() {
        String replyString = "";
        if (replyUser != null) {
            replyString = replyUser.toString();
        }
        return "circlePosition = " + circlePosition + "; commentPosition = " +
                commentPosition +"; commentType ＝ " + commentType + ";" +
                " replyUser = " + replyString;
    }

    /**
     * Each constant keeps a lowercase label string given at construction.
     */
    public enum CommentType {
        PUBLIC("public"),
        REPLY("reply");
        private String label;
        CommentType(String s) {
            label = s;
        }
    }
}

/*
 * Holds one comment on a post: its id, text, timestamp and two ReplyUser records, one for the
 * writer and one for the user being replied to. DynamicPost.parseList builds these from each
 * commentList element through the setters, and the getters read the values back for display.
 */
package com.alsania.domain;

import java.io.Serializable;

import com.alsania.dynamicspace.model.ReplyUser;

//评论实体
public class DynamicComment implements Serializable {
    private int commentId;
    private String text;
    private ReplyUser commenter;//评论人
    private ReplyUser replyTo;//被评论人
    private long dateline;

    public int getCommentId() {
        return commentId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCommenter(ReplyUser commenter) {
        this.commenter = commenter;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public ReplyUser getCommenter() {
        return commenter;
    }

    public void setReplyTo(ReplyUser replyTo) {
        this.replyTo = replyTo;
    }

    public ReplyUser getReplyTo() {
        return replyTo;
    }

    public long getDateline() {
        return dateline;
    }

    public String getText() {
        return text;
    }
}

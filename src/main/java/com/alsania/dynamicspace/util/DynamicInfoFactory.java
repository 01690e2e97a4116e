/*
 * Builds praise and comment entries for the list from plain values; the reply overload of
 * createComment builds a direct comment first and then sets its reply target, so both kinds are
 * filled the same way.
 */
package com.alsania.dynamicspace.util;

import com.alsania.domain.DynamicComment;
import com.alsania.domain.PraiseEntry;
import com.alsania.dynamicspace.model.ReplyUser;

/**
 * 把服务器返回的赞和评论转成列表里显示的条目
 */
public class DynamicInfoFactory {

    /**
     * Sets uid, roomId and avatar only; other PraiseEntry state is left as its constructor made
     * it.
     */
    public static PraiseEntry createPraiseEntry(int uid, int roomId, String avatar) {
        PraiseEntry entry = new PraiseEntry();
        entry.setUid(uid);
        entry.setRoomId(roomId);
        entry.setAvatar(avatar);
        return entry;
    }

    /**
     * 直接评论动态
     */
    public static DynamicComment createComment(int commentId, String text, ReplyUser commenter, long dateline) {
        DynamicComment comment = new DynamicComment();
        comment.setCommentId(commentId);
        comment.setText(text);
        comment.setCommenter(commenter);
        comment.setDateline(dateline);
        return comment;
    }

    /**
     * 回复某条评论
     */
    public static DynamicComment createComment(int commentId, String text, ReplyUser commenter, ReplyUser replyTo, long dateline) {
        DynamicComment comment = createComment(commentId, text, commenter, dateline);
        comment.setReplyTo(replyTo);
        return comment;
    }
}

/*
 * Groups the callbacks a screen implements so the presenter can report deletions, praises, opened
 * replies and comment results. The presenter checks for a detached listener before each call, so
 * none fire after it is cleared.
 */
package com.alsania.dynamicspace.mvp.contract;

import com.alsania.domain.DynamicComment;
import com.alsania.domain.PraiseEntry;
import com.alsania.dynamicspace.model.CommentTarget;

/**
 * 头条详情页监听器
 *
 */
public interface DynamicSpaceListeners {

    public interface DynamicSpaceListener{
        /*删除成功时回调*/
        public void onDeleted(int commentId);
        /*打开回复时回调*/
        public void onReplyOpened(int commentId);
        /*当发布评论时回调*/
        public void onCommentPublished(int commentId, CommentTarget target);
        /*当点赞时回调*/
        public void onPraised(int commentId, PraiseEntry praiseEntry);
        /*发布评论的请求返回时回调，失败时评论为null*/
        public void onCommentAdded(int commentId, DynamicComment dynamicComment, String message);
    }

}

/*
 * Turns view actions into DynamicSpaceApi calls and turns their results into DynamicSpaceListener
 * events. It holds one API instance and one listener, and every callback checks the listener for
 * null first, so after detach() late network replies are dropped. Delete success is judged by a
 * status of 0, while praise and comment success use ApiPaths.lastStatus. sendComment and openReply
 * make no request and only forward to the listener.
 */
package com.alsania.dynamicspace.mvp.presenter;

import com.alsania.domain.DynamicComment;
import com.alsania.domain.PraiseEntry;
import com.alsania.dynamicspace.callback.ResultCallback;
import com.alsania.dynamicspace.model.CommentTarget;
import com.alsania.dynamicspace.mvp.contract.DynamicSpaceListeners;
import com.alsania.dynamicspace.mvp.model.DynamicSpaceApi;
import com.alsania.dynamicspace.util.DynamicInfoFactory;
import com.alsania.net.ApiPaths;

import java.util.HashMap;

/**
 * 动态空间的请求处理，结果通过listener回调
 *
 */

public class DynamicSpacePresenter {

    private DynamicSpaceApi api;
    /**
     * May be null. It is cleared by detach() and set only in the constructor, so a detached
     * presenter cannot be reattached.
     */
    private DynamicSpaceListeners.DynamicSpaceListener listener;

    public DynamicSpacePresenter(DynamicSpaceListeners.DynamicSpaceListener listener) {
        this.api = new DynamicSpaceApi();
        this.listener = listener;
    }

    /*将listener置null*/
    public void detach(){
        listener = null;
    }

    /*删除动态*/
    public void deleteDynamic(final int dynamicId){
        api.deleteComment(dynamicId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                // A "fail" response has no status key and counts as a failure.
                Object status = map.get(ApiPaths.statusCodeKey);
                if (status != null && (int) status == 0) {
                    if (listener != null) {
                        listener.onDeleted(dynamicId);
                    }
                }
            }
        });
    }

    public void praiseDynamic(final int dynamicId, final int praiseId) {
        api.praiseDynamic(dynamicId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    // Only non-null entries reach here, since the API already filtered on status.
                    // A fresh PraiseEntry is built from uid, roomId and avatar, and the event is
                    // keyed by praiseId rather than dynamicId.
                    PraiseEntry pe = (PraiseEntry) result;
                    PraiseEntry praiseEntry = DynamicInfoFactory.createPraiseEntry(pe.getUid(), pe.getRoomId(),
                            pe.getAvatar());

                    if (listener != null) {
                        listener.onPraised(praiseId, praiseEntry);
                    }
                }
            }
        });
    }

    /*发表评论*/
    public void publishComment(int ridType, String comment, int commentId, int praiseId, final CommentTarget target){
        // A null target sends no request, because the reply is reported by target.circlePosition
        // and shaped by the target's comment type.
        if (target == null) return;
        api.postComment(ridType, comment, commentId, praiseId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result != null) {
                    HashMap<Object, Object> rs = (HashMap<Object, Object>) result;
                    Object status = rs.get(ApiPaths.statusCodeKey);
                    String mssage = (String) rs.get(ApiPaths.messageKey);
                    // There are three outcomes. Success with a comment reports it, failure reports
                    // null plus the server message, and success without dynamicCommentInfo reports
                    // nothing.
                    if (status != null && (int) status == ApiPaths.lastStatus) {
                        if (rs.get("dynamicCommentInfo") != null) {
                            DynamicComment cmm = (DynamicComment) rs.get("dynamicCommentInfo");
                            DynamicComment dynamicComment = cmm;
                            // PUBLIC rebuilds the comment without its reply target, REPLY keeps
                            // the replyTo user, and any other type passes the parsed comment
                            // through unchanged.
                            if (target.commentType == CommentTarget.CommentType.PUBLIC) {
                                dynamicComment = DynamicInfoFactory.createComment(cmm.getCommentId(),
                                        cmm.getText(), cmm.getCommenter(), cmm.getDateline());
                            }else if (target.commentType == CommentTarget.CommentType.REPLY) {
                                dynamicComment = DynamicInfoFactory.createComment(cmm.getCommentId(),
                                        cmm.getText(), cmm.getCommenter(), cmm.getReplyTo(), cmm.getDateline());
                            }

                            if (listener != null) {
                                // circlePosition is passed in the slot the listener names
                                // commentId.
                                listener.onCommentAdded(target.circlePosition, dynamicComment, mssage);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onCommentAdded(target.circlePosition, null, mssage);
                        }
                    }
                }
            }
        });
    }

    public void sendComment(CommentTarget target) {
        //发布评论
        if (listener != null) {
            // Makes no request and only relays the target to the listener, with 0 in the id slot.
            listener.onCommentPublished(0, target);
        }
    }


    public void openReply(int id) {
        if (listener != null) {
            listener.onReplyOpened(id);
        }
    }
}

/*
 * Caches the subviews of one feed item so binding code can set them without repeated view lookups.
 * Every field is public and is filled exactly once, in the constructor, from the item's root view.
 * The holder keeps no state beyond these references, and nothing here binds data or sets
 * listeners.
 */
package com.alsania.dynamicspace.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.dynamicspace.widgets.CommentListView;
import com.alsania.dynamicspace.widgets.PraiseListView;
import com.alsania.view.GifView;
import com.bradavio.ui.R;

/**
 * view holder
 */

public class DynamicItemHolder {
    public ImageView headImage;// 头像
    public ImageView headBackground;//头像背景
    public TextView nameText;// 名字
    public TextView roomIdText;// id
    public ImageView gradeImage;// 等级图
    public TextView locationText;// 位置
    public ImageView locationIcon;// 位置
    public TextView commentNumText;// 回复
    public TextView praiseNumText;// 赞
    public GifView avatarView;// 头像（主播）
    public TextView contentText;// 说话内容
    public TextView timeText;// 时间
    public TextView deleteButton;// 删除按钮

    /**
     * The layout, icon and text make up the private message control; each is looked up on its own,
     * so any one of them can be null if the item layout lacks its id.
     */
    public LinearLayout sendMessageLayout;//私信布局
    public ImageView sendMessageIcon;//私信图标
    public TextView sendMessageText;//私信文本

    public LinearLayout praiseLayout; // 赞布局
    public LinearLayout commentLayout; // 回复布局
    public LinearLayout nickNameLayout;// 点击昵称布局
    public ImageView liveStatusIcon;// 直播状态图标
    public TextView relationText;//关注（粉丝）
    public PraiseListView praiseListView;// 赞listview
    public RelativeLayout praiseContainer;// 点赞框
    public RelativeLayout commentContainer;// 评论框
    public RelativeLayout itemContentContainer;// 说话内容容器
    public LinearLayout digCommentBody;// 点赞评论容器
    public ImageView triangleIcon;//三角图标
    public TextView triangleLine;// 三角线
    public CommentListView commentList;
    public LinearLayout dynamicTitleLayout;
    public RelativeLayout cardSpace;
    public TextView dayText;
    public TextView monthText;
    public TextView titleLineText;
    public ImageView praiseIcon;
    /**
     * digLayout, divideView and dividerLine are held as plain View, so the layout may use any view
     * class for them without breaking the constructor.
     */
    public View digLayout;
    public RelativeLayout dynamicStatusLayout;
    public View divideView;
    public View dividerLine;

    /**
     * Each lookup searches only inside the given view. An id missing from that layout leaves its
     * field null, and a view whose class differs from the cast throws ClassCastException here, at
     * construction, rather than later during binding.
     */
    public DynamicItemHolder(View view) {
        headImage = (ImageView) view.findViewById(R.id.headIv);
        headBackground = (ImageView) view.findViewById(R.id.headIvBackground);
        nameText = (TextView) view.findViewById(R.id.nameTv);
        roomIdText = (TextView) view.findViewById(R.id.roomIDTv);
        gradeImage = (ImageView) view.findViewById(R.id.gradeImgIv);
        locationText = (TextView) view.findViewById(R.id.locationTv);
        locationIcon = (ImageView) view.findViewById(R.id.locationIcon);
        commentNumText = (TextView) view.findViewById(R.id.commentNumTv);
        praiseNumText = (TextView) view.findViewById(R.id.praiseNumTv);
        // The big avatar must be declared as a GifView in the item layout, or this cast fails.
        avatarView = (GifView) view.findViewById(R.id.iv_anchor_big_avatar);
        contentText = (TextView) view.findViewById(R.id.contentTv);
        timeText = (TextView) view.findViewById(R.id.timeTv);
        deleteButton = (TextView) view.findViewById(R.id.deleteBtn);

        sendMessageLayout = (LinearLayout) view.findViewById(R.id.sendMessageLl);
        sendMessageIcon = (ImageView) view.findViewById(R.id.sendMessageIv);
        sendMessageText = (TextView) view.findViewById(R.id.sendMessageTv);

        praiseLayout = (LinearLayout) view.findViewById(R.id.praiseLl);
        commentLayout = (LinearLayout) view.findViewById(R.id.commentLl);
        nickNameLayout = (LinearLayout) view.findViewById(R.id.NickNameLl);
        liveStatusIcon = (ImageView) view.findViewById(R.id.iv_live_status);
        // The id ends in Iv, but the view is cast to TextView, so the layout must declare a
        // TextView under relationIv.
        relationText = (TextView) view.findViewById(R.id.relationIv);
        // praiseListView and commentList are custom widgets, so their layout entries must use
        // those exact classes.
        praiseListView = (PraiseListView) view.findViewById(R.id.praiseListView);
        praiseContainer = (RelativeLayout) view.findViewById(R.id.praiseRl);
        commentContainer = (RelativeLayout) view.findViewById(R.id.commentRl);
        itemContentContainer = (RelativeLayout) view.findViewById(R.id.itemContentRl);
        digCommentBody = (LinearLayout) view.findViewById(R.id.digCommentBody);
        triangleIcon = (ImageView) view.findViewById(R.id.triangleIv);
        triangleLine = (TextView) view.findViewById(R.id.triangleLine);
        commentList = (CommentListView) view.findViewById(R.id.commentList);
        dynamicTitleLayout = (LinearLayout) view.findViewById(R.id.dynamicTitle);
        cardSpace = (RelativeLayout) view.findViewById(R.id.cardSpace);
        dayText = (TextView) view.findViewById(R.id.tv_day);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        digLayout = view.findViewById(R.id.lin_dig);
        titleLineText = (TextView) view.findViewById(R.id.titleLine);
        praiseIcon = (ImageView) view.findViewById(R.id.praiseIv);
        dynamicStatusLayout = (RelativeLayout) view.findViewById(R.id.dynamicStatus);
        divideView = view.findViewById(R.id.divideView);
        dividerLine = view.findViewById(R.id.divider_line);
    }
}

/*
 * Builds the rows of an anchor ranking list below the top three, where list position 0 is
 * displayed as rank 4. Each row is bound from the RankUserInfo returned by the RankData's
 * getMyRank. Avatar and level icon load through ImageLoader2, and a room number appears only for
 * role type 1. A click listener attached on every bind opens the user's card page for role type 2,
 * after a login check, or the room's live stream for role type 1. Each path first sends a click
 * event tagged with the subtype and rankTypeId given to the constructor.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankData;
import com.alsania.domain.RankUserInfo;
import com.alsania.image.ImageLoader2;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.image.ActivityLauncher;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 主播排行榜，三名之外
 */

public class AnchorRankAdapter extends BaseAdapter {

    /**
     * Serves as the context for image loading and resources, and for starting the card and stream
     * screens.
     */
    private Activity activity;
    private LayoutInflater inflater;//得到一个LayoutInfalter对象用来导入布局

    /**
     * subtype and rankTypeId are only read as parameters of the click tracking events.
     */
    private int subtype;
    private int rankTypeId;
    private List<RankData> anchorList;
    /**
     * anchorList must not be null, because getCount and getView use it without a check.
     */
    public AnchorRankAdapter(Activity activity, List<RankData> anchorList, int subtype, int rankTypeId) {
        super();
        this.activity = activity;
        this.anchorList = anchorList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.subtype = subtype;
        this.rankTypeId = rankTypeId;
    }

    /**
     * Replaces the list and refreshes; slist must also be non-null for the same reason.
     */
    public void setAnchorList(List<RankData> slist) {
        anchorList = slist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return anchorList.size();//数据量
    }

    @Override
    public Object getItem(int position) {
        return anchorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reports a room click on the ranking page with the room id of the clicked entry.
     */
    private void trackRoomClick(RankUserInfo rankUserInfo) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Ranking")
                .withPage("RankingList")
                .withAction("Room")
                .withType(EventType.Click)
                .withParam("rankTypeId", rankTypeId)
                .withParam("subtype",subtype)
                .withParam("roomId", rankUserInfo.getRoomId())
                .build());
    }

    /**
     * Reports a user click on the ranking page with the uid of the clicked entry.
     */
    private void trackUserClick(RankUserInfo rankUserInfo) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Ranking")
                .withPage("RankingList")
                .withAction("User")
                .withType(EventType.Click)
                .withParam("rankTypeId", rankTypeId)
                .withParam("subtype",subtype)
                .withParam("uid",rankUserInfo.getUid())
                .build());
    }

    @Override
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        AnchorRankHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AnchorRankHolder();
            // With a null parent, the root's own layout_ attributes from the layout file are not
            // applied.
            convertView = inflater.inflate(R.layout.anchorrankadapter_layout,
                    null);
            viewHolder.avatarView = (ImageView) convertView
                    .findViewById(R.id.iv_anchor_rank_img);// 主播头像
            viewHolder.giftView = (TextView) convertView
                    .findViewById(R.id.iv_anchor_rank_gift);// 主播礼物
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.iv_anchor_rank_name);// 主播名字
            viewHolder.levelIconView = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_lev);// 主播等级
            viewHolder.roomInfoView = (TextView) convertView.findViewById(R.id.iv_anchor_room_info);//主播房间号
            viewHolder.roomView = (TextView) convertView.findViewById(R.id.iv_anchor_room);//房间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnchorRankHolder) convertView.getTag();
        }
        // All displayed data comes from the nested RankUserInfo, not from RankData itself.
        final RankUserInfo rankUserInfo = anchorList.get(position).getMyRank();
        // Background and text are cleared before the rank is written, so a reused row shows only
        // the computed number. The number is position + 4, so position 0 reads 4 and position 6
        // reads 10.
        viewHolder.giftView.setBackgroundDrawable(null);
        viewHolder.giftView.setText("");
        viewHolder.giftView.setText("" + (position + 4));
        // The gray text color is set on every bind, so every row's number ends with the same
        // color.
        viewHolder.giftView.setTextColor(Color.parseColor("#999999"));
        ImageLoader2.loadImage(activity, rankUserInfo.getAvatar(), viewHolder.avatarView);//主播头像图片
        ImageLoader2.loadImage(activity, rankUserInfo.getCreditUrl(), viewHolder.levelIconView);    //主播等级
        // Level icon width depends on role: 34dp for role type 2 and 32dp otherwise, with height
        // fixed at 15dp. The params are written back on every bind because a recycled row may
        // still have the other width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.levelIconView.getLayoutParams();      //获取图标布局参数
        //根据身份 改变 图标显示大小
        layoutParams.width = DensityUtils.dpToPxGlobal(rankUserInfo.getRoleType() == 2 ? 34.0F : 32.0F);
        layoutParams.height = DensityUtils.dpToPxGlobal(15.0F);
        viewHolder.levelIconView.setLayoutParams(layoutParams);

        viewHolder.nameView.setText(rankUserInfo.getNickname());//主播昵称
        if (rankUserInfo.getRoleType() == 1) {//为主播状态
            viewHolder.roomInfoView.setVisibility(View.VISIBLE);
            viewHolder.roomView.setVisibility(View.VISIBLE);

            //主播状态展示房间号
            viewHolder.roomView.setText(activity.getResources().getString(R.string.tex_room_no));
            viewHolder.roomInfoView.setText("" + rankUserInfo.getRoomId());
        } else {
            // Both room views are hidden for every other role, so a reused anchor row does not
            // leave them visible.
            viewHolder.roomView.setVisibility(View.GONE);
            viewHolder.roomInfoView.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, replacing the one from the view's previous row,
        // so it acts on this position's rankUserInfo.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Role types other than 1 and 2 make the click do nothing.
                if (rankUserInfo.getRoleType() == 2) {
                    // If showLoginIfNeeded returns true the click stops here, with no tracking and
                    // no navigation.
                    if (LoginListDialogActivity.showLoginIfNeeded(activity)) {
                        return;
                    }

                    trackUserClick(rankUserInfo);
                    Intent intent;
                    intent = new Intent();
                    intent.setClass(activity, CardActivity.class);
                    Bundle bundles = new Bundle();                          //进入用户个人信息页面
                    // The card page receives the uid under the key "id".
                    bundles.putInt("id", rankUserInfo.getUid());
                    intent.putExtras(bundles);
                    activity.startActivity(intent);
                } else if (rankUserInfo.getRoleType() == 1) {           //为主播状态
                    //主播状态直接进入观播页
                    trackRoomClick(rankUserInfo);
                    // Opens the stream with the room id and the Android media URL from the entry.
                    ActivityLauncher.openPullStream(activity, rankUserInfo.getRoomId(), rankUserInfo.getMediaUrlAndroid());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views on the convert view's tag.
     */
    private class AnchorRankHolder {
        ImageView avatarView;
        TextView nameView;
        ImageView levelIconView;
        TextView giftView;
        TextView roomInfoView;
        TextView roomView;
    }
}

/*
 * One row of a room list showing up to two room cards side by side. bindRoomList computes a square
 * card size from the screen width and the gap, binds each card or hides it when there is no room
 * for it, and attaches a click listener that logs an analytics event and opens the room's stream.
 * bindCard fills avatar, level, nickname, member count and corner mark, then reads the room's
 * frame pictures by type to show SVGA pendants. For a preview video it records a VideoItem and may
 * hand the card's TextureView to playVideoListener. The setters must be called before binding for
 * videos, playback and click tracking to use them.
 */
package com.alsania.view.hall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.FramePic;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.VideoItem;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表的一行：并排两个房间卡片 (头像、等级、昵称、人数、角标与头像挂件)。点卡片进入房间；
 * 有预览视频的房间记入 videoItems，并把卡片的 TextureView 交给 playVideoListener 播放。
 * functionType 为所在列表 (1 大厅与标签，2 发现，4 房间列表页)，随点击上报。
 */
public class RoomThemeItemNew extends LinearLayout {

    /**
     * One container id for each of the two columns.
     */
    private static final int[] CARD_IDS = {R.id.room_theme_rl1, R.id.room_theme_rl2};

    private int functionType;
    private Activity activity;
    private RoomThemeAdapter.PlayVideoListener playVideoListener;
    private ArrayList<VideoItem> videoItems;

    public RoomThemeItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlayVideoListener(RoomThemeAdapter.PlayVideoListener playVideoListener) {
        this.playVideoListener = playVideoListener;
    }

    public void setVideoItemList(ArrayList<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    /**
     * 绑定一行的房间 (最多两个)；left 为卡片间距，position 为这一行在列表中的位置。
     * 一个主题的最后一行 (isLastInRow) 底部多留一个间距。
     */
    public void bindRoomList(List<ShowRoomInfo> rooms, int left, int type, boolean isLastInRow, int position) {
        // Example: screen width 1080 and gap 20 give (1080 - 60) / 2 + 20 = 530; each card adds 20
        // px left padding, leaving a 510 px square for its content.
        int width = (getResources().getDisplayMetrics().widthPixels - left * 3) / 2 + left;
        for (int i = 0; i < CARD_IDS.length; i++) {
            RelativeLayout card = (RelativeLayout) findViewById(CARD_IDS[i]);
            // A missing room makes the card INVISIBLE rather than GONE, so a row with one room
            // still leaves the right half empty instead of stretching the left card.
            if (rooms == null || i >= rooms.size()) {
                card.setVisibility(View.INVISIBLE);
                continue;
            }
            card.setVisibility(View.VISIBLE);
            ShowRoomInfo room = rooms.get(i);
            bindCard(card, room, width, left, i, position);
            card.setOnClickListener(new RoomClickListener(room, type));
            card.setTag(room);
        }
        // Right padding supplies the third gap after the second card; only the last row of a theme
        // also gets bottom padding.
        setPadding(0, 0, left, isLastInRow ? left : 0);
    }

    private void bindCard(RelativeLayout card, ShowRoomInfo item, int width, int left, int itemPosition, int listViewPosition) {
        card.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        card.setPadding(left, left, 0, 0);
        // Side length of the avatar square, after the card's left padding.
        int side = width - left;

        ImageView avatar = (ImageView) card.findViewById(R.id.iv_room_list_anchor_avatar);
        avatar.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
        // The same default image serves as placeholder and as error image.
        ImageLoader2.loadImageWithPlaceholder(getContext(), item.avatar, R.drawable.hall_default_bg, R.drawable.hall_default_bg, avatar);

        ImageView grade = (ImageView) card.findViewById(R.id.iv_room_list_anchor_grade);
        ImageLoader2.loadImage(getContext(), item.level_url, grade);
        ((TextView) card.findViewById(R.id.iv_room_list_anchor_nickname)).setText(item.nickname);
        ((TextView) card.findViewById(R.id.iv_room_list_anchor_member_num)).setText(item.member_num);

        ImageView label = (ImageView) card.findViewById(R.id.iv_rooms_anchor_lable);
        String labelUrl = ResourceConstants.getCornMark(item.cornerMarkId);
        // An empty corner-mark URL hides the label while keeping its space.
        if (labelUrl.isEmpty()) {
            label.setVisibility(View.INVISIBLE);
        } else {
            label.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(getContext(), labelUrl, label);
        }
        ((RCRelativeLayout) card.findViewById(R.id.rc_helper_layout)).setRadius(DensityUtils.dip2px(4));

        SVGAImageView svgaAvatar = (SVGAImageView) card.findViewById(R.id.iv_svga_avatar);
        SVGAImageView svgaLabel = (SVGAImageView) card.findViewById(R.id.iv_svga_label);
        SVGAImageView svgaTag = (SVGAImageView) card.findViewById(R.id.iv_svga_tag);
        SVGAImageView svgaRedPacket = (SVGAImageView) card.findViewById(R.id.iv_svga_red_packet);
        TextureView texture = (TextureView) card.findViewById(R.id.recommend_texture);
        // Every pendant and the video surface are hidden first, so a card bound again for another
        // room shows nothing left over from the earlier one.
        svgaAvatar.setVisibility(View.GONE);
        svgaLabel.setVisibility(View.GONE);
        svgaTag.setVisibility(View.GONE);
        svgaRedPacket.setVisibility(View.GONE);
        texture.setVisibility(View.GONE);
        // Without a frame-picture list the card keeps only its basic fields.
        if (item.getFramePicList() == null) {
            return;
        }
        // 挂件：2 头像 SVGA，3 标签 SVGA，4 预览视频，5 角标 SVGA，6 红包 SVGA
        for (FramePic pic : item.getFramePicList()) {
            switch (pic.getType()) {
                case 2:
                    showSvga(svgaAvatar, pic.getUrl());
                    break;
                case 3:
                    showSvga(svgaLabel, pic.getUrl());
                    break;
                case 4:
                    addVideoItem(item, pic.getUrl(), itemPosition, listViewPosition);
                    // The video is always recorded, but playback is requested only when the room
                    // is marked for it and a listener is set; the texture is handed over in its
                    // GONE state.
                    if (item.isPlayVideo() && playVideoListener != null) {
                        playVideoListener.onPlayVideo(texture, item, pic.getUrl());
                    }
                    break;
                case 5:
                    showSvga(svgaTag, pic.getUrl());
                    break;
                case 6:
                    showSvga(svgaRedPacket, pic.getUrl());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Makes the view visible before loading, so it takes its place while the animation downloads.
     */
    private void showSvga(SVGAImageView view, String url) {
        view.setVisibility(View.VISIBLE);
        ImageLoader2.loadSvgaFromNetwork(getContext(), url, view);
    }

    /** 每个房间只记一次 */
    private void addVideoItem(ShowRoomInfo item, String url, int itemPosition, int listViewPosition) {
        // Without a shared list set through setVideoItemList, no video is recorded.
        if (videoItems == null) {
            return;
        }
        for (VideoItem videoItem : videoItems) {
            // Rooms are matched by id, so binding the same room again does not add a second entry.
            if (videoItem.getRoomId() == item.getRoomid()) {
                return;
            }
        }
        VideoItem videoItem = new VideoItem();
        videoItem.setItemPosition(itemPosition);
        videoItem.setListViewPosition(listViewPosition);
        videoItem.setRoomId(item.getRoomid());
        videoItem.setUrl(url);
        videoItem.setRoomInfo(item);
        videoItem.setName(item.nickname);
        videoItems.add(videoItem);
    }

    private class RoomClickListener implements OnClickListener {
        private final ShowRoomInfo info;
        private final int type;

        RoomClickListener(ShowRoomInfo info, int type) {
            this.info = info;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Logs the click with the room id, the type given to bindRoomList as category, and
            // functionType as tabName.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("Room")
                    .withType(EventType.Click)
                    .withParam("roomId", info.roomid)
                    .withParam("category", type)
                    .withParam("tabName", functionType)
                    .build());
            // The activity is used when one was set, otherwise the view's own context.
            ActivityLauncher.openPullStreamWithParams(activity != null ? activity : getContext(), info.roomid,
                    info.media_url, false, info.getContextMap());
        }
    }
}

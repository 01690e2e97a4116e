/*
 * Fills a recommendation row of up to three room tiles. bindRooms sizes each slot from the screen
 * width and hands it to bindItem, which loads the avatar, grade, corner mark and animated
 * overlays; bindRoomLabels then fills the text labels. Tapping a tile logs a click event and opens
 * that room's stream. Video frames found while binding are appended to the list given to
 * setVideoItemList, and playback goes through the listener given to setPlayVideoListener. Both
 * setters must be called before bindRooms for those steps to run.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.bean.VideoItem;
import com.alsania.utils.DefaultHeightImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RCRelativeLayout;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

public class RoomThemeRecommendItem extends RelativeLayout {

    private Context context;
    private ImageLoader imageLoader;

    /**
     * Ids of the three tile slots in the inflated layout; the array index is the slot order
     * bindRooms walks and passes on as itemPosition.
     */
    private int[] itemIds = {R.id.room_theme_rl1, R.id.room_theme_rl2, R.id.room_theme_rl3};

    private RoomThemeAdapter.PlayVideoListener playVideoListener;
    /**
     * List owned by the caller that bindItem appends to in place; while it is null, video frames
     * are not registered.
     */
    private ArrayList<VideoItem> videoItems;

    public RoomThemeRecommendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeRecommendItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.room_theme_recommend_item, this, true);
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * rooms must be non-null; only its first three entries are shown, and position is the row's
     * index in the enclosing list, stored on any registered video item.
     */
    public void bindRooms(List<ShowRoomInfo> rooms, ShowRoomThemeInfo themeInfo, int position) {
        // Gap between tiles in pixels, used both for padding and for the size math below; if
        // dip2px yields 15, that is the gap.
        int left = DensityUtils.dip2px(context, 5);
        int width = getResources().getDisplayMetrics().widthPixels;
        int r1H = 0;
        // Every slot is revisited on each bind, so a reused row hides tiles left over from an
        // earlier, longer list by setting them GONE and skipping them.
        for (int i = 0; i < 3; i++) {
            View item = findViewById(itemIds[i]);
            if (i < rooms.size()) {
                item.setVisibility(View.VISIBLE);
            }
            else {
                item.setVisibility(View.GONE);
                continue;
            }
            final ShowRoomInfo room = rooms.get(i);
            // A numeric level_url is replaced in place with the grade icon URL, so the room object
            // itself changes and a later bind sees the URL rather than the number.
            if (NumberUtils.isNumber(room.level_url)) {
                room.level_url = ResourceConstants.getShallUserGradeIcon(Integer.parseInt(room.level_url));
            }
            RelativeLayout linearLayout;
            // Worked example with a 1080 px screen and a 15 px gap: the first tile gets
            // (1080-45)*229/343 = 691, plus 15, giving a 706 x 706 square. Each other tile gets
            // (1080-45)*114/343 = 343, plus 15, giving 358 wide and 706/2 = 353 high, so two
            // stacked small tiles match the big one.
            if (i == 0) {
                int r1Width = width - left * 3;
                r1Width = r1Width * 229 / 343;
                r1H = r1Width + left;
                linearLayout = bindItem(itemIds[i], room, r1H, r1H, left, i, position);
            } else {
                int r2Width = (width - left * 3) * 114 / 343;
                r2Width = r2Width + left;
                // r1H is only set while binding slot 0, so the small tiles rely on slot 0 being
                // bound first in the same call.
                linearLayout = bindItem(itemIds[i], room, r2Width, r1H/2, left, i, position);
            }
            // The listener and tag are replaced on every bind so a recycled tile always points at
            // its current room.
            linearLayout.setOnClickListener(new RoomClickListener(room));
            linearLayout.setTag(room);
        }
    }

    /**
     * Stored for bindItem, which calls it only for rooms flagged to play video.
     */
    public void setPlayVideoListener(RoomThemeAdapter.PlayVideoListener playVideoListener) {
        this.playVideoListener = playVideoListener;
    }

    /**
     * The list is kept by reference and grows as bindItem finds video frames, so the caller sees
     * the additions.
     */
    public void setVideoItemList(ArrayList<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    /**
     * Sizes and pads one tile, loads its images, resets and reapplies the overlays from the room's
     * frame list, then fills its labels; returns the tile so the caller can attach click handling.
     */
    private RelativeLayout bindItem(int id, ShowRoomInfo item, int width, int height, int left,
                          int itemPosition, int listViewPostion) {
        RelativeLayout linearLayout = (RelativeLayout) findViewById(id);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(linearLayoutParams);
        // Padding only on the left and top makes the gap between neighbouring tiles without adding
        // space on the right or bottom.
        linearLayout.setPadding(left, left, 0, 0);

        ImageView ivRoom = (ImageView) linearLayout.findViewById(R.id.iv_room_list_anchor_avatar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        ivRoom.setLayoutParams(layoutParams);

        ImageView ivGrade = (ImageView) linearLayout.findViewById(R.id.iv_room_list_anchor_grade);
        TextView tvRoomNum = (TextView) linearLayout.findViewById(R.id.iv_room_list_anchor_member_num);
        // The font is created from assets on every call rather than kept between binds.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/OSWALDREGULAR.TTF");
        tvRoomNum.setTypeface(font);
        TextView tvRoomName = (TextView) linearLayout.findViewById(R.id.iv_room_list_anchor_nickname);
        ImageView ivBottomBg = (ImageView) linearLayout.findViewById(R.id.iv_bottom_bg);
        ImageView ivLable = (ImageView) linearLayout.findViewById(R.id.iv_rooms_anchor_lable);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ivBottomBg.getLayoutParams();
        // Places the bottom shade so its top sits 39 dp above the tile's bottom; with height 706
        // and 39 dp = 117 px, the top margin is 589.
        layoutParams2.topMargin = height - DensityUtils.dip2px(39);
        ivBottomBg.setLayoutParams(layoutParams2);

        RCRelativeLayout helperLayout = (RCRelativeLayout) linearLayout.findViewById(R.id.rc_helper_layout);
        helperLayout.setRadius(DensityUtils.dip2px(4));

        // INVISIBLE keeps the label's space in the layout when no corner mark URL comes back,
        // unlike GONE.
        String url = ResourceConstants.getCornMark(item.cornerMarkId);
        if (!TextUtils.isEmpty(url)) {
            ivLable.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, url, ivLable);
        } else {
            ivLable.setVisibility(View.INVISIBLE);
        }

        // hall_default_bg is passed as both the placeholder and the error image, so the tile never
        // shows empty while the avatar loads or after it fails.
        ImageLoader2.loadImageWithPlaceholder(context, item.avatar,R.drawable.hall_default_bg,R.drawable.hall_default_bg, ivRoom);

        // The grade icon is requested through both ImageLoader2 and the shared imageLoader; the
        // second call passes a listener built with the view and a 13 dp height.
        ImageLoader2.loadImage(this.context, item.level_url, ivGrade);
        imageLoader.displayImage(item.level_url, ivGrade, new DefaultHeightImageListener(ivGrade, DensityUtils.dip2px(13)));
        tvRoomName.setText(item.nickname);
        tvRoomNum.setText(item.member_num);

        SVGAImageView ivSvgaAvatar = (SVGAImageView) linearLayout.findViewById(R.id.iv_svga_avatar);
        SVGAImageView ivSvgaTag = (SVGAImageView) linearLayout.findViewById(R.id.iv_svga_tag);
        SVGAImageView ivSvgaLabel = (SVGAImageView) linearLayout.findViewById(R.id.iv_svga_label);
        SVGAImageView ivSvgaRedPacket = (SVGAImageView) linearLayout.findViewById(R.id.iv_svga_red_packet);
        // All four overlays are reset to GONE before the frame list is read, because the tile may
        // still show overlays from a room it was bound to earlier.
        ivSvgaAvatar.setVisibility(View.GONE);
        ivSvgaTag.setVisibility(View.GONE);
        ivSvgaLabel.setVisibility(View.GONE);
        ivSvgaRedPacket.setVisibility(View.GONE);

        TextureView mTextureView = (TextureView) linearLayout.findViewById(R.id.recommend_texture);
        // This method never makes the texture view visible; it is only passed to the play listener
        // below.
        mTextureView.setVisibility(View.GONE);
        // Frame type picks the target: 2 avatar, 3 label, 4 video, 5 tag, 6 red packet. Type 1 and
        // unknown types change nothing, and a later entry of the same type loads over an earlier
        // one.
        if (item.getFramePicList() != null && item.getFramePicList().size() > 0) {
            for (int i = 0; i < item.getFramePicList().size(); i++) {
                if (item.getFramePicList().get(i).getType() == 1) {

                } else if (item.getFramePicList().get(i).getType() == 2) {
                    ivSvgaAvatar.setVisibility(View.VISIBLE);
                    ImageLoader2.loadSvgaFromNetwork(context, item.getFramePicList().get(i).getUrl(), ivSvgaAvatar);
                } else if (item.getFramePicList().get(i).getType() == 3) {
                    ivSvgaLabel.setVisibility(View.VISIBLE);
                    ImageLoader2.loadSvgaFromNetwork(context, item.getFramePicList().get(i).getUrl(), ivSvgaLabel);
                } else if (item.getFramePicList().get(i).getType() == 4) {
                    // A room is registered at most once, found by matching room id, together with
                    // its slot and row positions so the caller can locate the tile later.
                    if (videoItems != null) {
                        boolean isExist = false;
                        for (int j = 0; j < videoItems.size(); j++) {
                            if (videoItems.get(j).getRoomId() == item.getRoomid()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            VideoItem videoItem = new VideoItem();
                            videoItem.setItemPosition(itemPosition);
                            videoItem.setListViewPosition(listViewPostion);
                            videoItem.setRoomId(item.getRoomid());
                            videoItem.setUrl(item.getFramePicList().get(i).getUrl());
                            videoItem.setRoomInfo(item);
                            videoItem.setName(item.nickname);
                            videoItems.add(videoItem);
                        }
                    }
                    // Playback is requested only when the room is flagged to play and a listener
                    // has been set.
                    if (item.isPlayVideo()) {
                        if (playVideoListener != null) {
                            playVideoListener.onPlayVideo(mTextureView, item, item.getFramePicList().get(i).getUrl());
                        }
                    }
                } else if (item.getFramePicList().get(i).getType() == 5) {
                    ivSvgaTag.setVisibility(View.VISIBLE);
                    ImageLoader2.loadSvgaFromNetwork(context, item.getFramePicList().get(i).getUrl(), ivSvgaTag);
                } else if (item.getFramePicList().get(i).getType() == 6) {
                    ivSvgaRedPacket.setVisibility(View.VISIBLE);
                    ImageLoader2.loadSvgaFromNetwork(context, item.getFramePicList().get(i).getUrl(), ivSvgaRedPacket);
                }
            }
        } else {
            mTextureView.setVisibility(View.GONE);
            ivSvgaAvatar.setVisibility(View.GONE);
            ivSvgaTag.setVisibility(View.GONE);
            ivSvgaLabel.setVisibility(View.GONE);
            ivSvgaRedPacket.setVisibility(View.GONE);
        }
        bindRoomLabels(linearLayout, item);
        return linearLayout;
    }

    /**
     * Holds the room a tile was bound to so the click reports and opens that room.
     */
    private class RoomClickListener implements OnClickListener {
        private ShowRoomInfo info;

        public RoomClickListener(ShowRoomInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The click event is tracked before the stream screen opens, using the room id, the
            // theme id as category and a fixed tabName of 1.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("Room")
                    .withType(EventType.Click)
                    .withParam("roomId", info.roomid)
                    .withParam("category", info.theme_id)
                    .withParam("tabName", 1)
                    .build());
            ActivityLauncher.openPullStreamWithParams(context, info.roomid, info.media_url, false, info.getContextMap());
        }
    }

    /**
     * Fills three text labels from the room's flags, tag and family fields; empty fields are
     * skipped instead of adding blank separators.
     */
    private void bindRoomLabels(RelativeLayout linearLayout, ShowRoomInfo item) {
        TextView recommendType = (TextView) linearLayout.findViewById(R.id.tv_recommende_type);
        TextView topicTag = (TextView) linearLayout.findViewById(R.id.tv_tag);
        TextView household = (TextView) linearLayout.findViewById(R.id.tv_room_family);

        StringBuilder recommendTypeStr = new StringBuilder();
        // The first label is added when getRecommend() is 1 and the second when getHighRecommend()
        // is 1, each followed by a space. With both flags the text holds both in that order; with
        // neither it is empty.
        if (item.getRecommend() == 1) {
            recommendTypeStr.append("推荐 ");
        }
        if (item.getHighRecommend() == 1) {
            recommendTypeStr.append("优推 ");
        }
        recommendType.setText(recommendTypeStr.toString());
        topicTag.setText(item.getTag());

        // Example: inter room id "12", empty family name and agent name "A" give "12 A". Only a
        // family name "F" gives "F " with a trailing space.
        StringBuilder householdStr = new StringBuilder();
        if (!TextUtils.isEmpty(item.getInterRoomid())) {
            householdStr.append(item.getInterRoomid() + " ");
        }
        if (!TextUtils.isEmpty(item.getFamilyName())) {
            householdStr.append(item.getFamilyName() + " ");
        }
        if (!TextUtils.isEmpty(item.getFamilyAgentName())) {
            householdStr.append(item.getFamilyAgentName());
        }
        household.setText(householdStr.toString());
    }
}

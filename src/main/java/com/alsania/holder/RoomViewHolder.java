/*
 * Binds one room row and makes the whole row clickable. It shows the avatar, level badge,
 * nickname, room number and an online marker. A click reads the room back from the row's tag, logs
 * an analytics event and opens the room's stream. The flags and rank stored by bind only shape
 * that event, so the listener uses the values from the latest bind.
 */
package com.alsania.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.DefaultHeightImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

public class RoomViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;
    private View itemView;
    private ImageView ivPhoto;
    private ImageView ivLevel;
    private TextView tvName, tvRoomId;
    private View viewOnline;

    private ImageLoader imageLoader;
    //以下字段仅用于点击统计
    private boolean recommend;
    private boolean assume;
    /**
     * Sent as cal_rank, but only when recommend is false.
     */
    private int calRank;

    private View.OnClickListener roomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowRoomInfo room = (ShowRoomInfo) v.getTag();
            EventBuilder eventBuilder;
            // There are three cases. Recommend with assume logs AssumeRoom. Recommend without
            // assume logs RoomSearch with type Default. Otherwise it logs RoomSearch with
            // cal_rank. For example, bind(room, 3) clears both flags, so a click sends cal_rank
            // "3" plus the roomId.
            if (recommend) {
                if (assume) {
                    eventBuilder = EventBuilder.create()
                            .withCategory("AssumeRoom")
                            .withPage("Search")
                            .withAction("Room")
                            .withType(EventType.Click);
                } else {
                    eventBuilder = EventBuilder.create()
                            .withCategory("RoomSearch")
                            .withPage("Search")
                            .withAction("Room")
                            .withType(EventType.Click)
                            .withParam("type", "Default");
                }

            } else {
                eventBuilder = EventBuilder.create()
                        .withCategory("RoomSearch")
                        .withPage("Search")
                        .withAction("Room")
                        .withType(EventType.Click)
                        .withParam("cal_rank", String.valueOf(calRank));
            }
            Tracker.getInstance().track(eventBuilder.withParam("roomId", room.roomid).build());
            ActivityLauncher.openRoomStream(activity, room.roomid);
        }
    };

    public RoomViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(this.activity);
        this.itemView = itemView;
        ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
        ivLevel = (ImageView) itemView.findViewById(R.id.iv_level);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvRoomId = (TextView) itemView.findViewById(R.id.tv_roomid);
        viewOnline = itemView.findViewById(R.id.view_online);
    }

    public void bind(ShowRoomInfo roomInfo, int calRank) {
        // The short form passes false for both flags, so only calRank shapes the click event.
        bind(roomInfo, calRank, false, false);
    }

    public void bind(ShowRoomInfo roomInfo, int calRank, boolean recommend, boolean assume) {
        this.recommend = recommend;
        this.assume = assume;
        this.calRank = calRank;
        imageLoader.displayImage(roomInfo.avatar, ivPhoto, new ScaledImageListener(ivPhoto));
        // The level badge gets a listener with a 12dp default height, converted to pixels for the
        // current screen density.
        imageLoader.displayImage(roomInfo.level_url, ivLevel, new DefaultHeightImageListener(ivLevel, DensityUtils.dpToPx(12.0F)));
        tvName.setText(roomInfo.nickname);
        // Only live_status 1 shows the online marker. Every other value hides it, which also
        // clears a marker left on a recycled row.
        viewOnline.setVisibility(roomInfo.live_status == 1 ? View.VISIBLE : View.GONE);
        // The shared listener reads this tag on click, so every bind must set it. The listener
        // instance is the same across all binds of this holder.
        itemView.setTag(roomInfo);
        itemView.setOnClickListener(roomClickListener);

        tvRoomId.setText("房间号："+roomInfo.roomid);
    }
}

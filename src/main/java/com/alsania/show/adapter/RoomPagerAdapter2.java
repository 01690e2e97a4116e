/*
 * Pages through a list of rooms, with each page showing the room's label loaded through Glide as a
 * blurred image. Views of destroyed pages are pooled and reused for later pages. The first time
 * page 0 is instantiated, the listener receives that page's view so the room can be set up inside
 * it. Each page view's id becomes its position and its tag becomes its CodeLabel.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.alsania.domain.CodeLabel;
import com.alsania.net.glide.BlurTransformation;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 直播间分页适配器，页面显示模糊的房间封面，第一页创建时通知初始化房间
 */
public class RoomPagerAdapter2 extends PagerAdapter {
    /**
     * This pool has no size limit: destroyItem appends to it and instantiateItem takes from the
     * front.
     */
    private ArrayList<View> recycledViews = new ArrayList<>();
    private List<CodeLabel> rooms;
    private Context context;
    private boolean firstInit = true;
    private OnInitRoomListener listener;

    public RoomPagerAdapter2(Context context, List<CodeLabel> rooms, OnInitRoomListener listener) {
        this.context = context;
        this.rooms = rooms;
        this.listener = listener;
        // A null listener throws at construction, so onInitRoom can be called without a check.
        Objects.requireNonNull(this.listener);
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        final View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = recycledViews.size() > 0 ? recycledViews.remove(0) :
                LayoutInflater.from(context).inflate(R.layout.room_vertical_view_pager_item, null);
        container.addView(view);
        // firstInit is cleared only here, so onInitRoom runs at most once per adapter, even if
        // page 0 is destroyed and recreated.
        if (firstInit && position == 0) {
            firstInit = false;
            listener.onInitRoom((ViewGroup) view);
        }
        ImageView avatarView = (ImageView) view.findViewById(R.id.iv_room_big_avatar);
        // The fallback image shows when the label is null and the error image when loading fails.
        // The blur is applied as a Glide transformation.
        Glide.with(context)
                .load(rooms.get(position).getLabel())
                .fallback(R.drawable.normal_room_load_bg)
                .error(R.drawable.normal_room_load_bg)
                .transform(new BlurTransformation(5, 8))
                .into(avatarView);
        // A page's view can be found by its position id, and its tag gives the room it shows.
        view.setId(position);
        view.setTag(rooms.get(position));
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public interface OnInitRoomListener {
        void onInitRoom(ViewGroup parent);
    }
}

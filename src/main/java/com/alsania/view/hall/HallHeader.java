/*
 * A poster carousel sized to 16:9 of the screen width, fed from a JSONArray of poster objects.
 * setPosters keeps only the object entries, hides the view when none remain, installs a fresh
 * adapter and starts far into a very long virtual page range so paging works both ways. Each
 * virtual position maps to a poster by modulo. Page changes report the poster's color to the
 * listener. A tap turns the poster's action into an Intent through SchemeIntentFactory and
 * launches it, carrying contextMap when there is one. start, stop and release forward to the
 * pager's auto-scroll and teardown.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.image.ImageLoader;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大厅列表顶部的海报轮播。每张海报 {image, action, color}：图片到来之前显示它的底色，翻到一张海报时
 * 报告它的底色 (color，缺省白色)；点一张海报打开它的 action (showself:// 链接：房间、网页或页面)。
 */
public class HallHeader extends FrameLayout {

    public interface OnPosterScrollListener {
        void onPosterColorChanged(int color);
    }

    /**
     * Interval in ms between automatic page turns, passed to the pager.
     */
    private static final int TURN_MS = 4000;

    private final ShowPosterScrollableViewPager pager;
    private final ArrayList<JSONObject> posters = new ArrayList<>();
    private OnPosterScrollListener listener;
    private HashMap<String, String> contextMap;

    public HallHeader(Context context) {
        super(context);
        pager = new ShowPosterScrollableViewPager(context);
        // Height is 9/16 of the screen width; for example, 1080 px wide gives 607 px.
        int height = Utils.getScreenWidth() * 9 / 16;
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        pager.setTime(TURN_MS);
        pager.setOnPageChangeListener(new ShowPosterScrollableViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reportColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnPosterScrollListener(OnPosterScrollListener listener) {
        this.listener = listener;
    }

    public void setPosters(JSONArray array, HashMap<String, String> contextMap) {
        this.contextMap = contextMap;
        posters.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject poster = array.optJSONObject(i);
                if (poster != null) {
                    posters.add(poster);
                }
            }
        }
        // With no poster the whole header is hidden.
        setVisibility(posters.isEmpty() ? GONE : VISIBLE);
        pager.setAdapter(new PosterAdapter());
        // 多张海报时从中间开始，两个方向都能一直翻
        int start = posters.size() > 1 ? posters.size() * 500 : 0;
        // With 3 posters the start page is 1500, and 1500 % 3 = 0, so the first poster shows with
        // hundreds of pages available in either direction.
        pager.setCurrentPage(start, 1);
        // Reports the starting poster's color immediately rather than waiting for a page change.
        reportColor(start);
    }

    public void start() {
        // A single poster does not auto-scroll.
        if (posters.size() > 1) {
            pager.startAutoScroll();
        }
    }

    public void stop() {
        pager.stopAutoScroll();
    }

    public void release() {
        pager.destroy();
    }

    private void reportColor(int position) {
        // The empty check also avoids a modulo by zero below.
        if (listener == null || posters.isEmpty()) {
            return;
        }
        listener.onPosterColorChanged(colorOf(posters.get(position % posters.size())));
    }

    /**
     * A missing, empty or unparseable color falls back to white.
     */
    private static int colorOf(JSONObject poster) {
        String color = poster.optString("color");
        int value = Color.WHITE;
        if (!TextUtils.isEmpty(color)) {
            try {
                value = Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
                // 不是颜色：按白色
            }
        }
        return value;
    }

    private class PosterAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With two or more posters the count is Integer.MAX_VALUE to make a virtual loop; with
            // zero or one it is the real count, so one poster cannot be paged.
            return posters.size() > 1 ? Integer.MAX_VALUE : posters.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final JSONObject poster = posters.get(position % posters.size());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(colorOf(poster));
            ImageLoader.getInstance(getContext()).displayImage(poster.optString("image"), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is sent to launchFromIntent even when it is null; contextMap is
                    // attached only to a non-null intent and only when the map is not empty.
                    Intent intent = SchemeIntentFactory.buildIntentForType(poster.optString("action"), getContext(), 1);
                    if (intent != null && contextMap != null && !contextMap.isEmpty()) {
                        intent.putExtra("contextMap", contextMap);
                    }
                    SchemeIntentFactory.launchFromIntent(getContext(), intent);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager discards are removed from the container, so only pages near the
            // current one are kept as views.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

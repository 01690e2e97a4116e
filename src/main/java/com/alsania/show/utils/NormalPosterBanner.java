/*
 * Builds an auto-scrolling pager of poster images for the room screen and opens a poster's link
 * when it is tapped. createView inflates the pager and must run before setPosters or setVisible,
 * since both use the pager it stores; the pager starts hidden. setPosters rebuilds every page from
 * a list of ActivityInfo and tags each image with its entry, so the one shared click listener can
 * read it back.
 */
package com.alsania.show.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.ActivityInfo;
import com.alsania.show.adapter.PosterPagerAdapter;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NormalPosterBanner implements GlobalMsgObserver {

    private AudioShowActivity activity;
    private PosterClickListener clickListener;
    private List<View> posterViews;
    private PosterPagerAdapter adapter;
    private ShowPosterScrollableViewPager viewPager;

    public NormalPosterBanner(AudioShowActivity activity) {
        this.activity = activity;
        this.clickListener = new PosterClickListener();
        register();
    }

    public View createView() {
        viewPager = (ShowPosterScrollableViewPager) View.inflate(activity,
                R.layout.room_poster_normal_layout, null);
        viewPager.setVisibility(View.GONE);
        return viewPager;
    }

    /**
     * 设置普通海报
     */
    public void setPosters(List<ActivityInfo> posters, int takeTurnTime) {
        // The turn time is multiplied by 1000 before it reaches the pager; the fallback of 90 from
        // PosterManager becomes 90000.
        viewPager.setTime(takeTurnTime * 1000);
        posterViews = new ArrayList<>();
        // The old adapter is detached and the old pages removed before the new list is built, so
        // no page from an earlier call remains.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        if (posters != null && posters.size() > 0) {
            int size = posters.size();
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(activity.getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(clickListener);
                // The click listener reads this tag back, so each image must carry its own
                // ActivityInfo.
                imageView.setTag(posters.get(i));
                // A placeholder colour is set only when the entry has an image URL; an empty URL
                // leaves no background (resource 0).
                imageView.setBackgroundResource(TextUtils.isEmpty(posters.get(i).getImage()) ? 0 : R.color.room_poster_placeholder);
                ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(posters.get(i).getImage(), imageView);
                posterViews.add(imageView);
            }

            // The poster set is added a second time only when there are at least two posters, so
            // one poster stays a single page; with 3 posters the list holds 6 views.
            if (posterViews.size() > 1) {
                //创建第二屏海报View
                for (int i = 0; i < size; i++) {
                    ImageView secondPosterView = new ImageView(activity.getApplicationContext());
                    secondPosterView.setOnClickListener(clickListener);
                    secondPosterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    secondPosterView.setTag(posters.get(i));
                    secondPosterView.setBackgroundResource(TextUtils.isEmpty(posters.get(i).getImage()) ? 0 : R.color.room_poster_placeholder);
                    ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(posters.get(i).getImage(), secondPosterView);
                    posterViews.add(secondPosterView);
                }
            }
        }

        adapter = new PosterPagerAdapter(posterViews);
        viewPager.setAdapter(adapter);
        // The starting page is 500 times the view count, an exact multiple of it: with 6 views
        // that is page 3000, which is 0 modulo 6. An empty list gives page 0.
        viewPager.setCurrentPage(posterViews.size() * 500, 1);
        viewPager.startAutoScroll();
    }

    public void setVisible(boolean visible) {
        viewPager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        if (viewPager != null) {
            viewPager.destroy();
        }
    }

    private class PosterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When Utils.isFastDoubleClick() returns true the tap is ignored before any tracking
            // or navigation.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            ActivityInfo info = (ActivityInfo) v.getTag();
            // Logged with postType 1, while taps on the room banner's images log postType 2.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Banner").withPage("RoomHome").withAction("Poster").withType(EventType.Click)
                    .withParam("url", info.getRefBannerHtml()).withParam("posterId", info.getId())
                    .withParam("postType", 1).build());
            // Any exception from playUrl is printed and swallowed, so it does not leave the click
            // handler.
            try {
                activity.playUrl(info.getRefBannerHtml());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

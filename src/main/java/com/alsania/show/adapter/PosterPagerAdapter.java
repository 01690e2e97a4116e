/*
 * Shows a fixed list of poster views in a ShowPosterScrollableViewPager. With two or more views it
 * reports a near-endless page count and wraps positions onto the list by modulo, so swiping
 * appears never to end. It uses the View-container overloads of PagerAdapter and casts the
 * container to the poster pager.
 */
package com.alsania.show.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.view.ShowPosterScrollableViewPager;

import java.util.List;

public class PosterPagerAdapter extends PagerAdapter {

    private List<View> views;

    public PosterPagerAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ShowPosterScrollableViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        if (views == null || views.size() == 0) {
            return 0;
        } else if (views.size() == 1) {
            return 1;
        } else {
            // Combined with the modulo in instantiateItem, 3 posters map position 7 to poster 1.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Positions 0 and 1 yield no view unless the list has exactly one poster.
        if (position == 0 || position == 1) {
            if (views.size() != 1) {
                return null;
            }
        }
        position = position % views.size();
        if (position >= views.size()) {
            return null;
        }
        View view = views.get(position);
        // Several positions map to the same view, so it is detached from any earlier parent first,
        // because a view can have only one parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ShowPosterScrollableViewPager) container).addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}

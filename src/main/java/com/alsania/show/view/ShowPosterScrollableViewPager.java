package com.alsania.show.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Poster pager that turns by itself: every setTime milliseconds it moves on by the step given to
 * setCurrentPage, until stopAutoScroll or destroy.
 */
public class ShowPosterScrollableViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long time = 3000;
    private int step = 1;
    private boolean autoScroll;
    private OnPageChangeListener pageChangeListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll || getAdapter() == null || getAdapter().getCount() <= 1) {
                return;
            }
            setCurrentItem(getCurrentItem() + step, true);
            handler.postDelayed(this, time);
        }
    };

    public ShowPosterScrollableViewPager(Context context) {
        super(context);
    }

    public ShowPosterScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Shows page item at once; the automatic turns then move on by step pages. */
    public void setCurrentPage(int item, int step) {
        this.step = step;
        setCurrentItem(item, false);
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(turn);
        if (time > 0) {
            handler.postDelayed(turn, time);
        }
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turn);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void destroy() {
        stopAutoScroll();
        clearOnPageChangeListeners();
        pageChangeListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            startAutoScroll();
        }
    }
}

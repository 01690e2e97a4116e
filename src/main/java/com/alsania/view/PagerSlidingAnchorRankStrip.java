/*
 * Draws a horizontally scrolling row of text tabs built from a ViewPager's adapter, with an
 * underline beneath the current tab. setViewPager registers the inner PageListener and builds the
 * tabs. Scroll callbacks update currentPosition and currentOffset, which onDraw uses to slide the
 * underline between neighboring tabs; page selection also restyles the tab text. Every callback is
 * then passed on to the optional delegate listener. The style setters restyle existing tabs, but
 * containerWidth is read only while tabs are built, so it must be set before setViewPager.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle), with a line
 * under the selected one. Tapping a tab shows its page; page changes are passed on to the listener
 * given with setOnPageChangeListener.
 */
public class PagerSlidingAnchorRankStrip extends HorizontalScrollView {

    /**
     * Holds one TextView per page, and a child's index equals its page index; updateTabStyles and
     * onDraw rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Read only in notifyDataSetChanged; for example, 900 px with 3 pages gives each tab 300 px.
     */
    private int containerWidth;
    /**
     * During a scroll this is the page at the left edge, and currentOffset is the fraction (0 up
     * to but not including 1) toward the next page; onDraw interpolates the underline with both.
     */
    private int currentPosition;
    private float currentOffset;
    /**
     * 2 dp converted to pixels in the constructor.
     */
    private int indicatorHeight;
    private int textColor = Color.BLACK;
    private int indicatorColor = Color.RED;
    /**
     * Sizes in sp, applied with COMPLEX_UNIT_SP in updateTabStyles.
     */
    private int textSize = 14;
    private int selectedTextSize = 14;

    public PagerSlidingAnchorRankStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingAnchorRankStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport makes the container at least as wide as this view, so weighted tabs
        // have width to share. setWillNotDraw(false) is needed because ViewGroups skip onDraw by
        // default, and onDraw paints the underline.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(indicatorColor);
    }

    /** Width the tabs share equally; 0 lets each tab take its text's width. */
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public void setIndicatorColor(int color) {
        // The selected tab's text also uses indicatorColor, so the tabs are restyled as well.
        indicatorColor = color;
        indicatorPaint.setColor(color);
        updateTabStyles();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    /** Text size in sp of the other tabs and of the selected one. */
    public void setTabTextSize(int size, int selectedSize) {
        textSize = size;
        selectedTextSize = selectedSize;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * Each call adds one more PageListener to the pager, so call it once per pager.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Taking the current item before the tabs are built lets the updateTabStyles call at the
        // end of notifyDataSetChanged highlight the right tab.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A missing adapter yields no tabs, and with zero pages the loop body, including the
        // division by count, never runs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The loop index is copied into a final local so that each click handler keeps its own
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // When containerWidth is 0 or less, each tab gets weight 1 and a zero base width, so
            // the tabs split the container's width equally rather than sizing to their text.
            LinearLayout.LayoutParams params = containerWidth > 0
                    ? new LinearLayout.LayoutParams(containerWidth / count, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            tabsContainer.addView(tab, params);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Styling follows currentPosition, which also moves during scrolls, but styles are
            // refreshed only from page selection and the setters.
            boolean selected = i == currentPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : textSize);
            tab.setTextColor(selected ? indicatorColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Worked example: tab 0 spans 0 to 200 and tab 1 spans 200 to 350, so an offset of 0.5
        // gives an underline from 100 to 275. The last tab has no neighbor, so it is never
        // interpolated.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // The underline fills the bottom indicatorHeight pixels of this view.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    /**
     * Updates the strip's state first and then passes each callback on unchanged.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Zeroing the offset keeps the underline on the selected tab until the next scroll
            // callback.
            currentOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}

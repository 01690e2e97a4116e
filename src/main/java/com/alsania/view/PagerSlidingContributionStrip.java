/*
 * Builds a tab strip tied to a ViewPager that marks the selected tab with larger bold text and a
 * short, fixed-width bar centered beneath it. setViewPager requires an adapter, registers an
 * anonymous page listener and builds the tabs through notifyDataSetChanged. Two positions are kept
 * apart: currentPosition and currentPositionOffset follow scrolling and move the bar, while
 * selectedPosition changes only on page selection and drives the text style. Tapping a tab
 * switches the page and reports to the OnTabChangeListener given to setChangeRefresh; swipes never
 * reach that listener.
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
 * 与 ViewPager 联动的标签条：标签文字取自适配器的 getPageTitle，选中的标签用大字号和指示条
 * 标出；点击标签切到对应页面并通知 OnTabChangeListener。
 */
public class PagerSlidingContributionStrip extends HorizontalScrollView {

    /**
     * Called only from tab taps, right after the pager is asked to show that page.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private OnTabChangeListener tabChangeListener;
    /**
     * Fixed tab width in pixels. At 0 or less, each tab gets weight 1 so the tabs share the width.
     * Read only when tabs are built.
     */
    private int tabWidth;
    private int normalTextSize = 13;
    private int selectedTextSize = 15;
    private int normalTextColor = Color.parseColor("#999999");
    private int selectedTextColor = Color.parseColor("#333333");
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Only this index decides which tab gets the selected size, color and bold text; the bar
     * follows currentPosition instead.
     */
    private int selectedPosition;
    /**
     * These are 3 dp and 15 dp in pixels, truncated; for example, a density of 2.0 gives 6 px by
     * 30 px.
     */
    private final int indicatorHeight;
    private final int indicatorWidth;

    public PagerSlidingContributionStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingContributionStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Centers the tabs when fixed widths leave spare room.
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        indicatorWidth = (int) (15 * density);
        // The bar starts in the selected text color until setIndicatorColor changes it.
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setIndicatorColor(int color) {
        // Only the bar's color changes; the tab text colors stay as they are.
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabWidth(int width) {
        // Takes effect at the next notifyDataSetChanged.
        this.tabWidth = width;
    }

    public void setTextSizes(int normal, int selected) {
        this.normalTextSize = normal;
        this.selectedTextSize = selected;
        updateTabStyles();
    }

    public void setChangeRefresh(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The check runs before any listener is added, so a pager without an adapter is rejected,
        // although the pager field has already been set.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Each call adds one more listener to the pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition is left to onPageScrolled; only the text styles change here.
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Public so that callers can rebuild the tabs after the adapter's pages change; it reads
     * pager, so setViewPager must come first.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes empty text.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                    // Called even when the tapped tab is already the current page.
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = tabWidth > 0
                    ? new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tabsContainer.addView(tab, params);
        }
        // Both positions are resynced after a rebuild so that the bar and the styles match the
        // pager's page.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
            tab.setTextColor(selected ? selectedTextColor : normalTextColor);
            // Setting fake bold on the TextView's own paint emboldens the selected tab without a
            // bold font.
            tab.getPaint().setFakeBoldText(selected);
        }
        // Redraws so the bar is repainted along with the new styles.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or when there are no tabs.
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        // Clamping keeps the index within the tabs if the reported position is past the last one.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float center = current.getLeft() + current.getWidth() / 2f;
        // Example: centers at 50 and 150 with an offset of 0.25 give 75, so a 30 px bar spans 60
        // to 90.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center = center + (nextCenter - center) * currentPositionOffset;
        }
        int bottom = getHeight();
        canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight,
                center + indicatorWidth / 2f, bottom, indicatorPaint);
    }
}

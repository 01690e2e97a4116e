/*
 * Horizontal tab strip that builds one TextView tab per page name, keeps it in step with a
 * ViewPager and draws a bitmap underline under the current tab. setViewPager fills the container,
 * makes each tab click move the pager and registers a single page listener. That listener's scroll
 * callback stores the page position and fraction, scrolls the strip and redraws, while page
 * selection restyles the old and new tabs. onDraw reads the stored position and fraction to slide
 * the underline between two tabs during a swipe.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.MiscInfo;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class PagerSlidTab extends HorizontalScrollView {
    private LinearLayout tabContainer;    // 标签所在的容器
    /**
     * Horizontal padding on each side of every tab, and also the gap left before the scrolled-to
     * position in scrollToTab.
     */
    private int scrollOffset = DensityUtils.dp(15);
    private Paint paint;
    /**
     * Index of the tab styled as selected; selectTab returns this tab to the normal style before
     * switching.
     */
    private int selectedIndex = 0;    // 当前选中
    private int currentPosition;    // 当前位置
    private float positionOffset;    // 当前移动到页面的百分比，用于计算两个tab之间的分割线移动位置
    /**
     * Sizes in sp, as TextView.setTextSize(float) takes them.
     */
    private int normalTextSize = 14, selectedTextSize = 15;
    /**
     * Normal and selected colours start from the same resource; setTextColor and
     * setSelectTextColor replace them.
     */
    private int normalTextColor = getResources().getColor(R.color.home_page_tab);
    private int selectedTextColor = getResources().getColor(R.color.home_page_tab);
    private PageChangeListener pageChangeListener;
    private RectF indicatorRect;
    /**
     * onDraw subtracts half of this width from a tab's centre to centre the underline bitmap.
     */
    private int indicatorWidth = DensityUtils.dp(25);
    /**
     * onDraw places the bitmap's top this height plus indicatorBottomMargin above the strip's
     * bottom.
     */
    private int indicatorHeight = DensityUtils.dp(2);
    private int indicatorBottomMargin = DensityUtils.dp(6);
    /**
     * Fixed tab width in pixels; zero or less lets each tab wrap its text. It applies only to tabs
     * built by later setViewPager calls.
     */
    private int tabWidth;


    public PagerSlidTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidTab(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to at least the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        // Container views skip drawing by default, so this is needed for onDraw to paint the
        // underline.
        setWillNotDraw(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        initTabContainer(context);
        initPaint();
        // A single listener instance, so setViewPager can remove it before adding it again.
        pageChangeListener = new PageChangeListener();
    }

    /**
     * 初始化画笔和指示器矩形
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtils.dp(20));
        indicatorRect = new RectF();
    }

    /**
     * Restyling happens only when the child at selectedIndex is a TextView (no child gives null,
     * so nothing changes), but selectedIndex always moves to position.
     */
    private void selectTab(int position) {
        if (tabContainer.getChildAt(selectedIndex) instanceof TextView) {
            TextView preTab = (TextView) tabContainer.getChildAt(selectedIndex);
            preTab.setTextColor(normalTextColor);
            preTab.setTextSize(normalTextSize);
            preTab.getPaint().setFakeBoldText(false);

            TextView currentTab = (TextView) tabContainer.getChildAt(position);
            currentTab.setTextColor(selectedTextColor);
            currentTab.setTextSize(selectedTextSize);
            currentTab.getPaint().setFakeBoldText(true);
        }
        selectedIndex = position;
    }

    /**
     * 滚动到选中的tab
     */
    private void scrollToTab(int position, int offset) {
        int tabCount = tabContainer.getChildCount();
        int newScrollX = 0;
        if (tabCount == 0) {
            return;
        }

        // Brings the tab before position to the left edge, moved on by the swipe offset; e.g.
        // previous tab left 120 and offset 40 give 160, then scrollOffset is subtracted.
        if (position >= 1) {
            newScrollX = tabContainer.getChildAt(position - 1).getLeft() + offset;
        }
        // At position 0 with no swipe the strip rests at 0; HorizontalScrollView.scrollTo clamps a
        // negative result to 0.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    /**
     * 初始化标签容器
     */
    private void initTabContainer(Context context) {
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView is a FrameLayout, so the inherited LayoutParams name here is
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(params);
        addView(tabContainer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns in the layout editor and when there are no tabs, since getChildAt would return
        // null.
        if (isInEditMode() || tabContainer.getChildCount() == 0) {
            return;
        }
        float left;
        View currentTab = tabContainer.getChildAt(currentPosition);
        // During a swipe toward the next tab, blends the two tab centres by the fraction; e.g.
        // centres 100 and 220 at 0.25 give 130, then half the indicator width is subtracted.
        if (positionOffset > 0f && currentPosition < tabContainer.getChildCount() - 1) {
            View nextTab = tabContainer.getChildAt(currentPosition + 1);
            float nextTabLeft = nextTab.getLeft();
            left = (positionOffset * nextTabLeft + (1f - positionOffset) * currentTab.getLeft() +
                    positionOffset * nextTab.getMeasuredWidth() / 2 + (1f - positionOffset) * currentTab.getMeasuredWidth() / 2 - indicatorWidth/2);
        } else {
            // On the last tab or with no swipe, the underline is centred under the current tab;
            // integer division of the widths can drop half a pixel.
            left = currentTab.getLeft()+currentTab.getMeasuredWidth() / 2 - indicatorWidth/2 ;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.hall_tab_red_bottom_line);
        // The bitmap's own size decides how far it extends right and down from this top-left
        // point.
        canvas.drawBitmap(bitmap,left, getMeasuredHeight() - indicatorHeight - indicatorBottomMargin, null);
    }

    public void setSelectIconColor(int colorId) {
        paint.setColor(colorId);
    }

    /**
     * 设置TabContainer的TabWidth
     */

    public void setTabWidth(int mTabWidth) {
        this.tabWidth = mTabWidth;
    }

    /**
     * 按页面名称生成标签，点击标签切换到对应页面
     */
    public void setViewPager(final ViewPager viewPager, ArrayList<MiscInfo> pages) {
        // Existing tabs are removed, so each call rebuilds the strip from pages.
        tabContainer.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pages.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(normalTextColor);
            tab.setTextSize(normalTextSize);
            tab.setPadding(scrollOffset, 0, scrollOffset, 0);
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Removing first keeps a single registration when setViewPager runs again for the same
        // pager.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The old selectedIndex may exceed the new tab count, so it is reset to 0, a tab that is
        // already in the normal style, before the pager's current page is selected.
        if (tabContainer.getChildCount() > 0) {
            selectedIndex = 0;
            selectTab(viewPager.getCurrentItem());
        }
    }

    public void setTextColor(int color) {
        normalTextColor = color;
        // The selected tab is skipped so it keeps selectedTextColor.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            if (i != selectedIndex && tabContainer.getChildAt(i) instanceof TextView) {
                ((TextView) tabContainer.getChildAt(i)).setTextColor(color);
            }
        }
    }

    public void setSelectTextColor(int color) {
        selectedTextColor = color;
        if (tabContainer.getChildAt(selectedIndex) instanceof TextView) {
            ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(color);
        }
    }

    /**
     * 深色背景上标签栏透明，浅色背景上按 alpha 过渡为白底
     */
    public void setDarkStyle(boolean darkBg, float alpha) {
        // Alpha 0 on dark backgrounds; otherwise e.g. alpha 0.5 gives 127 of 255, a half-opaque
        // white.
        setBackgroundColor(Color.argb(darkBg ? 0 : (int) (255 * alpha), 255, 255, 255));
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions that have no tab, such as a pager with more pages than tabs.
            if (tabContainer.getChildCount() <= 0 || tabContainer.getChildAt(position) == null) {
                return;
            }
            currentPosition = position;
            PagerSlidTab.this.positionOffset = positionOffset;
            // The share of the current tab's width matching the swipe fraction, truncated; e.g.
            // width 80 at 0.5 gives 40.
            int offset = (int) (positionOffset * tabContainer.getChildAt(position).getWidth());
            scrollToTab(position, offset);
            // Schedules onDraw so the underline moves using the values just stored.
            postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Also fires after a tab click, because the click calls setCurrentItem.
            selectTab(position);
        }
    }
}

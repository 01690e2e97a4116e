/*
 * Horizontal tab strip inside a scroll view, with an indicator image that slides under the
 * selected tab. Tabs are found in the container by their integer tag, and each holds a text view
 * that turns black when selected and gray otherwise. selectTab keeps selectedIndex and drives both
 * the color change and the slide, and taps report the new index to an optional listener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.ui.R;

public class EnCustomTabView extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private ImageView selectorImage;
    private String[] tabTitles = null;
    /**
     * -1 means no tab is selected yet, so the first selection has no previous tab to reset.
     */
    private int selectedIndex = -1;
    private OnTabSelectedListener tabListener = null;
    private int itemWidth;

    public EnCustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public EnCustomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Runs in the constructor so the lookups below find the inflated children before any
        // selection.
        this.setBackgroundResource(R.drawable.second_nav_bg);
        LayoutInflater.from(getContext()).inflate(R.layout.en_custom_tab_view_layout, this, true);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_en_custom_tab_view_scroll);
        tabContainer = (LinearLayout) findViewById(R.id.ll_en_custom_tab_view_container);
        selectorImage = (ImageView) findViewById(R.id.iv_en_custom_tab_view_sel);
    }


    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // Tapping the current tab is ignored and not reported.
            if (index == selectedIndex) {
                return;
            }
            // Selection and animation happen before the listener is called, so it sees the updated
            // state.
            selectTab(index, true);

            if (tabListener != null) {
                tabListener.onTabSelected(EnCustomTabView.this, index);
            }
        }
    };

    private void selectTab(int index, boolean animated) {
        if (index < 0) {
            return;
        }
        // With no previous selection the slide starts from offset 0.
        int lastslect = 0;
        if (selectedIndex >= 0) {
            TextView tv = (TextView) ((FrameLayout) tabContainer.findViewWithTag(selectedIndex)).findViewById(R.id.tv_custom_tab_view_item_text);
            tv.setTextColor(Color.GRAY);// 重置该控件的字色
            lastslect = selectedIndex;
        }
        selectedIndex = index;
        TextView tv = (TextView) ((FrameLayout) tabContainer.findViewWithTag(index)).findViewById(R.id.tv_custom_tab_view_item_text);
        tv.setTextColor(Color.BLACK);

        // Positions assume equal-width tabs, e.g. itemWidth 120 moving from tab 1 to tab 3 slides
        // 120 to 360 pixels; itemWidth is taken from the selected tab's laid-out width.
        itemWidth = tabContainer.findViewWithTag(index).getWidth();
        int start = lastslect * itemWidth;
        int end = selectedIndex * itemWidth;
        Animation translateAnimation = new TranslateAnimation(start, end, 0, 0);
        if (animated) {
            translateAnimation.setDuration(150);
        } else {
            // 不要动画效果了
            translateAnimation.setDuration(0);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Without animation, a tab whose left edge lies past the screen width is scrolled into
            // view, e.g. screen 1080, itemWidth 200, index 6: end 1200, so scrollTo(1200 - 1080 +
            // 200 = 320).
            if (end > width) {
                scrollView.scrollTo(end - width + itemWidth, 0);
            }
        }
        // Fill-after keeps the indicator at the end offset once the animation finishes; the next
        // slide starts from the previous tab's computed offset.
        translateAnimation.setFillAfter(true);
        selectorImage.startAnimation(translateAnimation);
    }

    public interface OnTabSelectedListener {
        public void onTabSelected(EnCustomTabView host, int index);
    }

    public OnTabSelectedListener getTabListener() {
        return tabListener;
    }

    /**
     * 设置tab监听器
     */
    public void setTabListener(OnTabSelectedListener tabListener) {
        this.tabListener = tabListener;
    }
}

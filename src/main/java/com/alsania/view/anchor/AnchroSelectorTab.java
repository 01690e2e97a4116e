/*
 * A horizontally scrolling tab strip tied to a ViewPager. setUpPager builds one equally weighted
 * TextView per adapter page, titled from getPageTitle; a tap on a tab moves the pager there. A
 * page-change listener and the initial call both go through selectTab, which recolors the old and
 * new tabs and scrolls the strip. Tabs reflect the adapter's page count when setUpPager runs, so
 * it must follow setAdapter.
 */
package com.alsania.view.anchor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

/**
 * 榜单的标签条：每页一个标签，文字取自 ViewPager 适配器的 getPageTitle。点标签翻到该页，翻页时选中对应标签。
 */
public class AnchroSelectorTab extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Index of the highlighted tab; -1 means none, and it is reset whenever the tabs are rebuilt.
     */
    private int selectedIndex = -1;
    private int normalTextColor = Color.GRAY;
    private int selectedTextColor = getResources().getColor(R.color.anchro_tab_text_selected);

    public AnchroSelectorTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to at least the strip's width, so weighted tabs
        // share the full width when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 按适配器当前的页数建标签，须在 setAdapter 之后调用
     */
    public void setUpPager(ViewPager pager) {
        viewPager = pager;
        tabContainer.removeAllViews();
        selectedIndex = -1;
        PagerAdapter adapter = pager.getAdapter();
        // Without an adapter no tabs are built, and the selectTab call at the end returns early.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = DensityUtils.dp(getContext(), 12);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setTextColor(normalTextColor);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the container.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the highlight in step when the user swipes pages instead of tapping tabs.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Highlights the page the pager already shows, so a pager that starts on a later page is
        // matched.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Ignores indexes outside the tabs, restores the normal color on the previous tab and
     * highlights the new one. It then scrolls so that one tab's width to the left stays visible: a
     * tab at left 300 and width 100 scrolls to 200, while a first tab clamps to 0.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= tabContainer.getChildCount()) {
            return;
        }
        // The old index is checked against the current child count because the tabs may have been
        // rebuilt since it was set.
        if (selectedIndex >= 0 && selectedIndex < tabContainer.getChildCount()) {
            ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(normalTextColor);
        }
        selectedIndex = index;
        TextView tab = (TextView) tabContainer.getChildAt(index);
        tab.setTextColor(selectedTextColor);
        // 选中的标签滚到可见处
        smoothScrollTo(Math.max(0, tab.getLeft() - tab.getWidth()), 0);
    }
}

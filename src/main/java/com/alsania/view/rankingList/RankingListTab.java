/*
 * A tab strip for the ranking boards that extends AnchroSelectorTab and passes the given pager to
 * setUpPager to build its tabs.
 */
package com.alsania.view.rankingList;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.ItemCategory;
import com.alsania.view.anchor.AnchroSelectorTab;

import java.util.ArrayList;

/**
 * 排行榜顶部的榜单标签条，每个榜单 (ItemCategory) 一个标签
 */
public class RankingListTab extends AnchroSelectorTab {

    /**
     * Constructor used when the view is inflated from XML; the attributes go straight to
     * AnchroSelectorTab.
     */
    public RankingListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 标签文字由 pager 的适配器给出 (榜单名)，boards 即适配器所用的榜单列表
     */
    public void bindTabsWithPager(ViewPager pager, ArrayList<ItemCategory> boards) {
        setUpPager(pager);
    }
}

package com.alsania.army;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.UnreadBadge;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.title.SelectableTextView;
import com.bradavio.ui.R;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

/**
 * Square tab: two pages, Dynamic and Guard, with a tab indicator. The title bar changes depending
 * on which page is selected.
 */
public class SquareFragment extends BaseFragment{
    private ViewPager viewPager;
    public  View floatButton;
    private View statusBarView;
    private boolean initialized = false;
    private DynamicSpaceFragment trendsFragment;
    private ArmyMainFragment guardFragment;
    private RelativeLayout sendDynamicLayout;
    public RelativeLayout armyTitleLayout;
    public ImageView armyTitleIcon;
    public ImageView armyTitleTag;
    private TabAdapter tabAdapter;
    @SuppressLint("InflateParams")
    @Override
    protected View createView() {
        return LayoutInflater.from(getTaskHost()).inflate(R.layout.square_layout,null);
    }

    @Override
    protected void initViews() {
        statusBarView = findView(R.id.v_find_layout_status_bar);
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        MagicIndicator indicator = (MagicIndicator) findView(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(getActivity());
        tabAdapter = new TabAdapter();
        navigator.setAdapter(tabAdapter);
        indicator.setNavigator(navigator);
        viewPager = (ViewPager) findView(R.id.vp_square);
        viewPager.setAdapter(new SquarePagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The child fragments are created after the pager adapter is set. getItem reads these
        // fields, so they must exist before the pager first asks for a page.
        trendsFragment = new DynamicSpaceFragment();
        guardFragment = new ArmyMainFragment();
        sendDynamicLayout = (RelativeLayout) findView(R.id.rl_send_dynamic);
        floatButton = findView(R.id.v_float_btn);
        armyTitleLayout = (RelativeLayout) findView(R.id.layout_army_title_right);
        armyTitleIcon = (ImageView) findView(R.id.imageView_army_title_right);
        armyTitleTag = (ImageView) findView(R.id.textView_army_title_right_tag);
        ViewPagerHelper.bind(indicator, viewPager);
        initialized = true;
    }

    @Override
    public void loadData() {

    }
    public void refreshTrends() {
        trendsFragment.refreshAllTabs();
    }

    public void onReshow() {
        if (!initialized) {
            return;
        }
        if (statusBarView == null) {
            return;
        }
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
    }
    /**
     * 根据未读数显示或隐藏两个标签上的红点
     */
    public void refreshBadges() {
        if(tabAdapter == null){
            return;
        }
        ArrayList<BadgePagerTitleView> list = tabAdapter.getBadgeViews();
        if(list.size() <2){
            return;
        }
        BadgePagerTitleView trendsTab = list.get(0);
        BadgePagerTitleView guardTab = list.get(1);
        if (UnreadBadge.getInstance().getDynamicSpaceCount() > 0) {
            trendsTab.getBadgeView().setVisibility(View.VISIBLE);
        } else {
            trendsTab.getBadgeView().setVisibility(View.INVISIBLE);
        }
        if (UnreadBadge.getInstance().getTotalCount() > 0) {
            guardTab.getBadgeView().setVisibility(View.VISIBLE);
        } else {
            guardTab.getBadgeView().setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (trendsFragment != null) {
            trendsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadges();
    }
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int position) {
            // Page 0 shows the send-dynamic entry; every other page shows the army title area
            // instead.
            if(position ==0){
                sendDynamicLayout.setVisibility(View.VISIBLE);
                armyTitleLayout.setVisibility(View.GONE);
            }else {
                sendDynamicLayout.setVisibility(View.GONE);
                armyTitleLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class SquarePagerAdapter extends FragmentPagerAdapter {
        SquarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                return trendsFragment;
            }
            return guardFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
    private class TabAdapter extends CommonNavigatorAdapter{
        /**
         * Title views are collected in position order as the navigator builds them. refreshBadges
         * depends on index 0 being the Dynamic tab and index 1 the Guard tab.
         */
        private final ArrayList<BadgePagerTitleView> badgeViews = new ArrayList<>();
        public TabAdapter() {
            badgeViews.clear();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(2);
            // The dp values give a rounded underline 3 dp thick and 15 dp wide, sitting 4 dp off
            // the bottom edge.
            indicator.setRoundRadius(dpToPx(3.0F));
            indicator.setLineHeight(dpToPx(3.0F));
            indicator.setLineWidth(dpToPx(15.0F));
            indicator.setYOffset(UIUtil.dip2px(context, 4.0));
            indicator.setColors(getColorValue(R.color.square_indicator_start),getColorValue(R.color.square_indicator_end));
            return indicator;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, int position) {
            BadgePagerTitleView pagerTitle = new BadgePagerTitleView(context);
            SelectableTextView textView = new SelectableTextView(context);
            textView.setNormalColor(getColorValue(R.color.hall_header_text_grey));
            textView.setSelectedColor(getColorValue(R.color.text2));
            textView.setText(position == 0 ? "动态" : "护卫队");
            textView.setTitleTextSize(14);
            textView.setSelectedTextSize(20);
            textView.setOnClickListener(view -> selectPage(position, view));
            pagerTitle.setInnerPagerTitleView(textView);
            pagerTitle.setBadgeView(LayoutInflater.from(context).inflate(R.layout.tab_red_dot_layout,null));
            pagerTitle.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT,0));
            pagerTitle.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP,0));
            // Badges stay visible after a tab is selected. Only refreshBadges hides them.
            pagerTitle.setAutoCancelBadge(false);
            badgeViews.add(pagerTitle);
            return pagerTitle;
        }

        @Override
        public int getCount() {
            return 2;
        }

        private void selectPage(int position, View title) {
            viewPager.setCurrentItem(position);
        }
        public ArrayList<BadgePagerTitleView> getBadgeViews(){
            return badgeViews;
        }
    }

}

package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.show.adapter.QuickChatPagerAdapter;
import com.alsania.show.event.TemplateGroup;
import com.alsania.show.listener.ChatListener;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

/**
 * The "more" quick chat panel of the private chat: one tab per template group and, under it, a
 * page with that group's phrases; a tapped phrase goes to the listener with its group title.
 */
public class QuickChatMoreView extends LinearLayout {
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ChatListener listener;

    public QuickChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(HORIZONTAL);
        tabScroll.addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(40)));
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(40)));
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    public void updateItems(ArrayList<TemplateGroup> groups) {
        QuickChatPagerAdapter adapter = new QuickChatPagerAdapter(getContext(), groups);
        adapter.setListener(listener);
        viewPager.setAdapter(adapter);
        tabLayout.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(groups.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#333333")
                    : Color.parseColor("#999999"));
        }
    }
}

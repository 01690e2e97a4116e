/*
 * Shows a user's medals in tabs: a user-medal page is always shown, and an anchor-medal page is
 * added only when the isAnchor extra is true. onCreate reads the id, level URLs, counts and medal
 * lists from the intent. init then builds one MedalMoreFragment per page, with type 0 for user
 * medals and 1 for anchor medals, keeping titles and fragments in matching order. Without the
 * anchor page, the tab strip is collapsed to zero height and the title names the user tab.
 */
package com.alsania.ui.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.show.bean.MedalListBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.usercard.MedalMoreFragment;
import com.alsania.view.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 勋章更多显示页面
 */
public class CardMedalMoreActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private Button backButton;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    private MedalPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private List<String> titles;

    private int userId;
    private int medalType;
    private String userLevelUrl, anchorLevelUrl;
    private int userMedalNum, anchorMedalNum;
    /**
     * Lists read from the intent as Serializable, left null when the extra is missing and passed
     * on as they are.
     */
    private ArrayList<MedalListBean> userMedals, anchorMedals;


    private boolean isAnchor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_medal_more);
        Intent intent = getIntent();
        // Each missing extra falls back to 0, false or null.
        userId = intent.getIntExtra("id", 0);
        isAnchor = intent.getBooleanExtra("isAnchor", false);
        userLevelUrl = intent.getStringExtra("user_level_url");
        userMedalNum = intent.getIntExtra("user_medal_num", 0);
        medalType = intent.getIntExtra("mType", 0);

        anchorLevelUrl = intent.getStringExtra("anchor_level_url");
        anchorMedalNum = intent.getIntExtra("anchor_medal_num", 0);
        userMedals = (ArrayList<MedalListBean>) intent.getSerializableExtra("user_list");
        anchorMedals = (ArrayList<MedalListBean>) intent.getSerializableExtra("anchor_list");
        init();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void init() {
        titleView = findViewById(R.id.tv_nav_title);
        backButton = findViewById(R.id.btn_nav_left);
        tabLayout = findViewById(R.id.card_medal_more_tab);
        viewPager = findViewById(R.id.card_medal_more_viewpager);

        titleView.setText("勋章");
        backButton.setOnClickListener(this);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        titles.add("用户勋章");
        fragments.add(MedalMoreFragment.newInstance(userId, 0, userLevelUrl, userMedalNum, userMedals, medalType));
        // titles and fragments are filled in the same order, so index i of one matches index i of
        // the other.
        if (isAnchor) {
            titles.add("主播勋章");
            fragments.add(MedalMoreFragment.newInstance(userId, 1, anchorLevelUrl, anchorMedalNum, anchorMedals, medalType));
        } else {
            titleView.setText("用户勋章");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
            // Zero height hides the tab strip while it stays bound to the pager below.
            params.height = 0;
            tabLayout.setLayoutParams(params);
        }
        pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nav_left) {
            finish();
        }
    }

    /**
     * Serves fragments and titles by position from the lists it is given. It keeps references to
     * those lists, so they must stay the same length.
     */
    private class MedalPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pageFragments;
        private List<String> pageTitles;

        public MedalPagerAdapter(@NonNull FragmentManager fm, List<Fragment> pageFragments, List<String> pageTitles) {
            super(fm);
            this.pageFragments = pageFragments;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}

/*
 * Hosts a tab strip over a ViewPager with one UserRankFragment per sub-board of a category. The
 * category and sub-board list travel in the arguments set by newInstance and are read back in
 * onCreate, before initViews builds the pager, so the fragment expects to be created through
 * newInstance.
 */
package com.alsania.army;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.CategoryItem;
import com.alsania.show.fragment.UserRankFragment;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.anchor.AnchroSelectorTab;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class SubBoardFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
    private AnchroSelectorTab tabs;
    private ViewPager pager;
    private int category = -1;
    private ArrayList<CategoryItem> subBoards;
    private SubBoardPagerAdapter pagerAdapter;
    private Drawable indicatorDrawable = null;
    private int indicatorColor = 0xffff0000;
    private int scrollOffset = 0;

    /**
     * One page per sub-board, each a UserRankFragment built from the category and the item's id
     * and titled with the item's name; it needs subBoards to be non-null.
     */
    public class SubBoardPagerAdapter extends FragmentPagerAdapter {
        public SubBoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return subBoards.size();
        }

        @Override
        public Fragment getItem(int position) {
            return UserRankFragment.newInstance(category, subBoards.get(position).getItemId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subBoards.get(position).getItemName();
        }
    }

    /**
     * Fragment arguments are kept by the framework when the fragment is recreated; the list is
     * stored as Serializable.
     */
    public static SubBoardFragment newInstance(int category, ArrayList<CategoryItem> subBoards) {
        SubBoardFragment fragment = new SubBoardFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putSerializable("subBoards", subBoards);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.follow_notifications,null);
    }

    @Override
    protected void initViews() {
        tabs = (AnchroSelectorTab) findView(R.id.tab);
        pager = (ViewPager) findView(R.id.pagers);
        pagerAdapter = new SubBoardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Converts 4dp to pixels for the current display density.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setUpPager(pager);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Overwrites the -1 default with the value from the arguments, before super.onCreate runs.
        category = args.getInt("category");
        subBoards = (ArrayList<CategoryItem>) args.getSerializable("subBoards");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }
}

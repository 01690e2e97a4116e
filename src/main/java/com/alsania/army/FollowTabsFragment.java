/*
 * Hosts a ViewPager with one AnchorListFragment page per entry in subBoards, using
 * AnchroSelectorTab as its tab strip. newInstance stores category and subBoards as arguments.
 * onCreate reads them back so the pager adapter has data once views are built. BoardPagerAdapter
 * builds each page from category and that board's item id, and titles it with the board's name.
 * loadData and onHeaderRefresh do nothing.
 */
package com.alsania.army;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.CategoryItem;
import com.alsania.show.fragment.AnchorListFragment;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.anchor.AnchroSelectorTab;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class FollowTabsFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
	private AnchroSelectorTab tabSelector;
	private ViewPager viewPager;
	private BoardPagerAdapter pagerAdapter;
	/**
	 * Stays -1 until onCreate reads the argument.
	 */
	private int category = -1;
	private ArrayList<CategoryItem> subBoards;
	public static FollowTabsFragment newInstance(int category, ArrayList<CategoryItem> subBoards) {
		FollowTabsFragment instance = new FollowTabsFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		// Stored as Serializable, so CategoryItem must be serializable for the Bundle to be saved.
		args.putSerializable("subBoards", subBoards);
		instance.setArguments(args);
		return instance;
	}
	@Override
	protected View createView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.follow_notifications, null);
	}

	@Override
	protected void initViews() {
		tabSelector = (AnchroSelectorTab) findView(R.id.tab);
		viewPager = (ViewPager) findView(R.id.pagers);
		// The child fragment manager makes the pages children of this fragment, so they follow its
		// lifecycle.
		pagerAdapter = new BoardPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 4 dp converted to pixels for the current screen; at density 2.0 this is 8 px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// Linked after the adapter is set, so the tab strip can read page count and titles.
		tabSelector.setUpPager(viewPager);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		category = args.getInt("category");
		// Read before super.onCreate, so subBoards is set before any view or pager setup uses it.
		subBoards = (ArrayList<CategoryItem>) args.getSerializable("subBoards");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}
	public class BoardPagerAdapter extends FragmentPagerAdapter {
		BoardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The same list, indexed by pos, supplies the page count, each page and each title, so
			// all three stay in step.
			return subBoards.size();
		}

		@Override
		public Fragment getItem(int pos) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			return AnchorListFragment.newInstance(category, subBoards.get(pos).getItemId());
		}


		@Override
		public CharSequence getPageTitle(int pos) {
			return subBoards.get(pos).getItemName();
		}
	}
}

/*
 * Shows ranking categories as tabs over a ViewPager, or, when a rank content value is configured,
 * one loaded image in their place. In the tab case, initViews looks up the tab strip and pager
 * first and then requests the category list. A successful reply is stored in rankingTabs, and
 * setupPager builds one child fragment per category, picked by its style type. The first page and
 * every later page change are reported to the analytics tracker with the category id. The "show"
 * argument makes a close button visible, and clicking it finishes the task host.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.army.FollowTabsFragment;
import com.alsania.army.SubBoardFragment;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.domain.BoardListRequest;
import com.alsania.domain.CategoryItem;
import com.alsania.domain.ItemCategory;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.utils.ScreenMetrics;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.rankingList.RankingListTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RankingListFragment extends BaseFragment implements View.OnClickListener {
	private RankingListTab tabs;
	private RankingPagerAdapter pagerAdapter;
	private ViewPager pager;
	private ArrayList<ItemCategory> rankingTabs;
	/**
	 * Set while a list request is in flight, so a second requestRankingList call returns at once;
	 * cleared when the reply arrives.
	 */
	private boolean requesting = false;
    /**
     * Becomes true only in setupTabs. In the image branch of initViews it stays false, so
     * showCloseButton and refreshStatusBar do nothing there.
     */
    private boolean viewReady = false;

	/**
	 * The flag is stored under "show" and read by setupTabs once the views exist.
	 */
	public static RankingListFragment newInstance(boolean showCloseButton) {
		RankingListFragment f = new RankingListFragment();
		Bundle b=new Bundle();
		b.putBoolean("show", showCloseButton);
		f.setArguments(b);
		return f;
	}

	private ImageView closeButton;

	private class RankingPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Reads the category at the same index from rankingTabs, so that list must be the one the
		 * adapter was built from.
		 */
		@Override
		public void onPageSelected(int position) {
			Tracker.getInstance().track(EventBuilder.create().withCategory("Ranking")
					.withPage("RankingList").withAction("ComboboxItem").withType(EventType.Click)
					.withParam("rankTypeId", rankingTabs.get(position).getCategoryId()).build());
		}
	}

	/**
	 * Only a reply whose status equals ApiPaths.lastStatus replaces rankingTabs and rebuilds the
	 * pager; any other status shows the server message as a toast. A null reply changes nothing.
	 * The progress dialog is dismissed in every case.
	 */
	private void handleResponse(HashMap<Object, Object> jo) {
		requesting = false;
		if (jo != null) {
			int statusCode = (Integer) jo.get(ApiPaths.statusCodeKey);
			String msg = (String) jo.get(ApiPaths.messageKey);
			if (statusCode == ApiPaths.lastStatus) {
				rankingTabs = (ArrayList<ItemCategory>) jo.get("boards");
				setupPager();
			} else {
				Utils.showToast(getActivity(), msg);
			}
		}
		Utils.dismissProgressDialog(getActivity());
	}

	private void requestRankingList() {
		if (requesting) {
			return;
		}
		requesting = true;
		RequestParams requestParams = new RequestParams();
		// The path is signed before the request object is built around it.
		String path = HttpRequest.sign(ApiPaths.rankDefPath, 1);
		BoardListRequest request = new BoardListRequest();
		HttpRequest httpRequest = new HttpRequest(path, requestParams, request, getTaskHost());
		httpRequest.get(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object object) {
				requesting = false;
				HashMap<Object, Object> jo = (HashMap<Object, Object>) object;
				handleResponse(jo);
			}
		});
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.activity_rankinglistactivity, null);
	}

	@Override
	protected void initViews() {
		String rankContent = ResourceConstants.getRankContent();
		final ImageView emptyView = (ImageView) findView(R.id.iv_rank_list_empty);

		// a configured image replaces the ranking list
		if (!StringUtils.isEmpty(rankContent)) {
			// The spacer view is sized to the status bar height, so the image starts below it.
			View v = findView(R.id.v_fragment_rank_list_status_bar);
			v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
			StatusBarUtils.setStatusBarBackground(getActivity(), v, R.color.transparent, true);

			emptyView.setVisibility(View.VISIBLE);
			// Posting defers the image load to a later pass of this thread's message queue instead
			// of running it inside initViews.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ImageLoader2.loadImage(getContext(), rankContent, emptyView);
				}
			});
		} else {
			emptyView.setVisibility(View.GONE);
			// setupTabs must run before the request, because setupPager, called from the reply,
			// uses the pager and tab strip it looks up.
			setupTabs();
			requestRankingList();
		}
	}
	@Override
	public void loadData() {
		
	}

	public void setupTabs() {
		ScreenMetrics.init(getActivity());
		tabs = (RankingListTab) findView(R.id.tabs);
		pager = (ViewPager) findView(R.id.pager);

		View v = findView(R.id.v_fragment_rank_list_status_bar);
		// Sizes the status bar spacer as the image branch does, but colors it with the selected
		// tab color and a different icon setting.
		v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
		StatusBarUtils.setStatusBarBackgroundWithIcons(getActivity(), v, R.color.anchro_tab_text_selected, false);
		// Set before the close-button check so showCloseButton does not return early.
		viewReady = true;

		if(getArguments().getBoolean("show"))
			showCloseButton();
	}

	public void showCloseButton() {

		if(!viewReady)
			return;

		// Clicks on this button go to onClick, which finishes the host.
		closeButton = (ImageView) findView(R.id.v_room_rank_close);
		closeButton.setOnClickListener(this);

		if (closeButton != null) {
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-applies the tab-colored status bar background. It has no effect before setupTabs has run
	 * or when the spacer view is absent.
	 */
	public void refreshStatusBar(){
		if(!viewReady)
			return;

		View v = findView(R.id.v_fragment_rank_list_status_bar);
		if(v==null)
			return;
		StatusBarUtils.setStatusBarBackgroundWithIcons(getActivity(), v, R.color.anchro_tab_text_selected, false);
	}

	/**
	 * Builds a new adapter over the current rankingTabs on each call.
	 */
	public void setupPager() {
		pagerAdapter = new RankingPagerAdapter(getChildFragmentManager(), rankingTabs);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new RankingPageListener());
		// The page listener reports only changes of page, so the first tab's category is logged
		// here. An empty list logs nothing.
		if (rankingTabs.size() > 0)
			Tracker.getInstance().track(
					EventBuilder.create().withCategory("Ranking").withPage("RankingList")
							.withAction("ComboboxItem").withType(EventType.Click)
							.withParam("rankTypeId", rankingTabs.get(0).getCategoryId()).build());
		tabs.bindTabsWithPager(pager, rankingTabs);
	}

	/**
	 * Keeps the list it was given, not a copy, and maps each index to a child fragment and a
	 * title.
	 */
	public class RankingPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<ItemCategory> tabs;

		RankingPagerAdapter(FragmentManager fm, ArrayList<ItemCategory> ts) {
			super(fm);
			tabs = ts;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		/**
		 * Style type 1 yields a FollowTabsFragment and style type 2 a SubBoardFragment, each given
		 * the category id and its items. For example, a tab with style 2 and id 7 gives
		 * SubBoardFragment.newInstance(7, items). Any other style type returns null.
		 */
		@Override
		public Fragment getItem(int position) {
			ItemCategory tab = tabs.get(position);
			int styleType = tab.getStyleType();
			int type = tab.getCategoryId();
			ArrayList<CategoryItem> list = tab.getItems();
			switch (styleType) {
			case 1:
				return FollowTabsFragment.newInstance(type, list);
			case 2:
				return SubBoardFragment.newInstance(type, list);
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getCategoryName();
		}
	}
	@Override
    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.v_room_rank_close:
               getTaskHost().finish();
               break;
       }
    }
}

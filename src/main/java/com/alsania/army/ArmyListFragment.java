/*
 * Shows a paged ranking list of armies, with a poster carousel in the list header and a load-more
 * footer. Both requests go through the host activity's task queue as ServiceTask objects (20020
 * for a list page, 20024 for posters), and results come back through the handler, which passes
 * them to handleResponse by action code. A list page starts at loadedCount: onResume and
 * pull-to-refresh reset it to 0 so the next response rebuilds the adapter, and scrolling to the
 * last row asks for the following page. The loading flag keeps list requests one at a time, and
 * the ArmyMainFragment given at creation receives the summary data from each page.
 */
package com.alsania.army;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.ArmyRankAdapter;
import com.alsania.adapter.PosterAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.ArmyHomeInfoBean;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyListFragment extends BaseFragment implements View.OnClickListener,
AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	/**
	 * Sent as the request's type; armyType - 1 is what the adapter receives.
	 */
	private int armyType;
	public ArmyRankAdapter adapter;
	private ArrayList<ArmyListBean> armyList;
	/**
	 * Rows received since the last reset, sent as startindex of the next page; 0 means the next
	 * list response replaces the adapter.
	 */
	private int loadedCount = 0;
	private UserInfo user;
	/**
	 * A page shorter than this ends paging.
	 */
	private static int PAGE_SIZE = 20;
	private LoadMoreView footerView;
	private boolean canLoadMore = true;
	/**
	 * Set by each list response and used only to pick the footer state.
	 */
	private boolean hasMore;
	/**
	 * True from sending a list request until any response is handled, poster responses included.
	 */
	private boolean loading = false;
	private ArmyMainFragment header;
	private PullToRefreshView refreshView;

	// header pager
	private View headerLayout;
	/**
	 * Pages of the poster pager; with two or three posters each poster appears twice, so this
	 * holds 4 or 6 views.
	 */
	private ArrayList<View> posterViews = new ArrayList<View>();
	private RelativeLayout posterLayout;
	private ShowPosterScrollableViewPager posterPager;
	private Button closeButton;
	private RadioGroup dotGroup;
	/**
	 * Built once and shared by every dot.
	 */
	private RadioGroup.LayoutParams dotParams;
	// header pager end
	private View footerLayout;
	private Context context;

	/**
	 * Each poster view carries its actUrl as its tag, which is turned into an intent and launched;
	 * fast double clicks are ignored, and if building throws, launchFromIntent receives a null
	 * intent.
	 */
	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			String actionUrl = (String) view.getTag();
			Intent i = null;
			try {
				i = SchemeIntentFactory.buildIntent(actionUrl, getActivity().getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			SchemeIntentFactory.launchFromIntent(getActivity(), i);
		}
	};
	/**
	 * Last state from onScrollStateChanged; 0 is AbsListView's idle state, and onScroll ignores
	 * calls made in it.
	 */
	private int scrollState;

	public static ArmyListFragment newInstance(int i, ArmyMainFragment head) {
		ArmyListFragment f = new ArmyListFragment();
		f.setParams(i, head);

		return f;
	}

	/**
	 * While a request is pending, a second call sends nothing and only stops the pull-to-refresh
	 * spinner so it does not hang.
	 */
	private void requestArmyList(int type, int startIndex, int recordNum) {
		if (!loading) {
			loading = true;
			user = PrefsHelper.loadLoginUser(getActivity());
			HashMap<Object, Object> parames = new HashMap<Object, Object>();
			parames.put("type", type);
			parames.put("startindex", startIndex);
			parames.put("uid", user.getUserId());
			parames.put("recordnum", recordNum);
			ServiceTask task = new ServiceTask(20020, parames);
			getTaskHost().addTask(task, getTaskHost(), handler);

			// The header's title-right area stays unclickable until the 20020 response re-enables
			// it.
			if (null != header && null != header.titleRightLayout) {
				header.titleRightLayout.setClickable(false);
			}
		} else {
			this.refreshView.stopHeaderRefresh();
		}
	}

	@SuppressWarnings("deprecation")
	private void showPosters(JSONArray array) {
		posterPager.setAdapter(null);
		posterPager.removeAllViews();
		posterViews.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			View view = View.inflate(getActivity(),
					R.layout.area_board_poster, null);
			ImageView bg = (ImageView) view.findViewById(R.id.iv_poster_bg);
			bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance(getActivity()).displayImage(
					obj.optString("image"), bg, R.drawable.viewpager_image);
			view.setOnClickListener(posterClickListener);
			view.setTag(obj.optString("actUrl"));
			posterViews.add(view);
		}
		// two or three posters are added a second time
		if (posterViews.size() == 2 || posterViews.size() == 3) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				View view = View.inflate(getActivity(),
						R.layout.area_board_poster, null);
				ImageView bg = (ImageView) view.findViewById(R.id.iv_poster_bg);
				bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance(getActivity()).displayImage(
						obj.optString("image"), bg, R.drawable.viewpager_image);
				view.setOnClickListener(posterClickListener);
				view.setTag(obj.optString("actUrl"));
				posterViews.add(view);
			}
		}
		dotGroup.removeAllViews();
		if (dotParams == null) {
			dotParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context,
					8), DensityUtils.dip2px(context, 8));
		}
		dotParams.rightMargin = DensityUtils.dip2px(context, 4);
		// Dots follow the poster count, not posterViews: with 3 posters there are 6 pages but 3
		// dots.
		int count = array.length();
		for (int i = 0; i < count; i++) {
			RadioButton dot = new RadioButton(context);
			dot.setButtonDrawable(new BitmapDrawable());
			dot.setBackgroundResource(R.drawable.ridao_state);
			dot.setLayoutParams(dotParams);
			dotGroup.addView(dot);
		}
		// The only caller passes a non-empty array, so dot 0 exists.
		RadioButton dot = (RadioButton) dotGroup.getChildAt(0);
		dot.setChecked(true);
		posterPager.setOnPageChangeListener(new ShowPosterScrollableViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position onto posterViews; with 2 posters (4 views) position 2002
				// gives 2002 % 4 = 2, which has no dot, so the null check skips it.
				if (dotGroup.getChildAt(position % posterViews.size()) != null) {
					RadioButton dot = (RadioButton) dotGroup.getChildAt(position
							% posterViews.size());
					dot.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		PosterAdapter posterAdapter = new PosterAdapter(getActivity(), posterViews);
		posterPager.setAdapter(posterAdapter);
		// Starts at a large multiple of the page count so the first poster shows with room to
		// scroll both ways: 3 posters give 6 views and page 3000, and 3000 % 6 = 0.
		posterPager.setCurrentPage(500 * posterViews.size(), 1);
		posterPager.startAutoScroll();
	}

	/**
	 * Left empty; list loading is driven by onResume, pull-to-refresh and scrolling.
	 */
	@Override
	public void loadData() {

	}

	/**
	 * Packs the action code, result map and arg1 into an array for handleResponse; anything thrown
	 * while handling is printed and dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (handler == null) {
				return;
			}

			try {
				Object[] responseArgs = new Object[] { msg.what, msg.obj,
						msg.arg1 };
				handleResponse(responseArgs);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * args[0] is the action code and args[1] the result map; the spinner and loading flag are
	 * reset before the null check, so a null map still frees the next request.
	 */
	private void handleResponse(Object... args) {
		refreshView.stopHeaderRefresh();
		loading = false;
		int actionType = (Integer) args[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> params = (HashMap<Object, Object>) args[1];
		if (null == params) {
			return;
		}

		// Re-applies the hidden poster state after the close button has cleared the app-wide flag.
		if (!ShowSelfApp.enableNotify) {
			posterLayout.getLayoutParams().height = 0;
			posterLayout.setVisibility(View.GONE);
		}

		// A map without a status code throws while unboxing, which the handler's catch absorbs.
		int statusCode = (Integer) params.get(ApiPaths.statusCodeKey);
		String messageString = (String) params.get(ApiPaths.messageKey);

		switch (actionType) {
		// army list
		case 20020:

			if (statusCode == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<ArmyListBean> appendList = (ArrayList<ArmyListBean>) params
						.get("armylist");

				// First page after a reset: the list is emptied and a fresh adapter attached, then
				// filled below through updateData.
				if (loadedCount == 0) {
					armyList.clear();
					adapter = new ArmyRankAdapter(context, appendList, armyType - 1);
					listView.setAdapter(adapter);
				}

				if (null == appendList || appendList.isEmpty()) {
					hasMore = false;
				} else {
					armyList.addAll(appendList);
					// A full page means there may be more: 20 rows keep paging open, 13 end it.
					hasMore = (appendList.size() >= PAGE_SIZE);
					loadedCount += appendList.size();
				}

				// footer state 0: more to load, 2: nothing more
				if (hasMore) {
					footerView.setFooterState(0);
				} else {
					footerView.setFooterState(2);
				}
				adapter.updateData(armyList, armyType - 1);
				ArrayList massHintInfos = (ArrayList) params
						.get("massHint");
				ArmyHomeInfoBean armyHomeInfoBean = (ArmyHomeInfoBean) params
						.get("armyhomeinfo");
				header.bindArmyInfo(massHintInfos, armyHomeInfoBean);
			} else {
				Utils.showToast(context, messageString);
			}
			// Re-enabled whether or not the request succeeded.
			header.titleRightLayout.setClickable(true);
			break;

		// posters
		case 20024:
			if (statusCode == 0) {
				JSONArray array = (JSONArray) params.get("poster");

				// Posters show only for a non-empty array while the app-wide flag is set, at 60dp
				// height.
				if (array != null && array.length() > 0) {
					if (ShowSelfApp.enableNotify) {
						posterLayout.getLayoutParams().height = DensityUtils.dip2px(
								context, 60);
						showPosters(array);
					}
				}
			} else {
				Utils.showToast(getActivity(), messageString);
			}
			break;
		}

	}

	private void setParams(int type, ArmyMainFragment head) {
		this.armyType = type;
		this.header = head;
	}

	/**
	 * The poster request sends no parameters.
	 */
	private void requestPosters() {
		HashMap<Object, Object> parames = new HashMap<Object, Object>();
		ServiceTask task = new ServiceTask(20024, parames);
		getTaskHost().addTask(task, getTaskHost(), handler);
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.army_list, null);
	}

	@Override
	protected void initViews() {
		context = getActivity();
		armyList = new ArrayList<ArmyListBean>();
		// Placeholder adapter over the empty list; the first list response replaces it.
		adapter = new ArmyRankAdapter(context, armyList, 0);
		listView = findView(R.id.viewPager_army_list);

		headerLayout = View.inflate(getActivity(),
				R.layout.army_fragment_pager_and_tab_list_head, null);
		posterLayout = (RelativeLayout) headerLayout
				.findViewById(R.id.rl_poster);
		posterPager = (ShowPosterScrollableViewPager) headerLayout
				.findViewById(R.id.viewpager_army);
		closeButton = (Button) headerLayout
				.findViewById(R.id.imageButton_army_image_close);
		dotGroup = (RadioGroup) headerLayout.findViewById(R.id.radioGroup);
		closeButton.setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerLayout);

		listView.setAdapter(adapter);
		if (!ShowSelfApp.enableNotify) {
			posterLayout.getLayoutParams().height = 0;
			posterLayout.setVisibility(View.GONE);
		}
		requestPosters();
		footerView = new LoadMoreView((Activity) context);
		footerLayout = footerView.createView();
		listView.addFooterView(footerLayout);
		listView.setOnScrollListener(this);
		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow_army);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageButton_army_image_close) {
			// Clearing the app-wide flag keeps posters hidden in later responses and in views set
			// up afterwards.
			ShowSelfApp.enableNotify = false;
			posterLayout.getLayoutParams().height = 0;
			posterLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes the response rebuild the list from the first page.
		loadedCount = 0;
		requestArmyList(armyType, loadedCount, PAGE_SIZE);
	}

	@Override
	public void onResume() {
		// Every resume reloads the first page.
		super.onResume();
		loadedCount = 0;
		requestArmyList(armyType, loadedCount, PAGE_SIZE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == 0) {
			return;
		}
		// Index of the last visible item, header and footer included: with a header, 20 rows and a
		// footer (22 items), rows 15 to 21 visible give 15 + 7 - 1 = 21, the last index, and the
		// next page is asked for.
		int i= firstVisibleItem + visibleItemCount - 1;
		if (i == (totalItemCount - 1)) {
			if (canLoadMore && !loading) {
				requestArmyList(armyType, loadedCount, PAGE_SIZE);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}

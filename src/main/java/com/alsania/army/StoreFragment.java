/*
 * A store screen with five tabbed pages, all filled from one server reply. onCreate reads the
 * starting tab from the arguments, adds the five tab titles and loads the saved login user.
 * initViews sets up the nav buttons and tab strip, logs a view event for tab 0 and calls
 * loadGoods, which sends request 200025 with the user's gender. The reply comes through the
 * handler into handleResult. That method shows the balance, takes five lists, builds one page per
 * list, and only then attaches the pager adapter, links the tab strip, colours the indicator and
 * jumps to the stored tab. The pages list and titles must stay in the same order, because the
 * adapter indexes both by position.
 */
package com.alsania.army;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VipInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.StorePropBean;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.MyGoodsBoxActivity;
import com.alsania.ui.fragment.ItemListFragment;
import com.alsania.ui.fragment.VehicleBalanceFragment;
import com.alsania.ui.fragment.VehicleListFragment;
import com.alsania.ui.fragment.VipFragment;
import com.alsania.ui.fragment.WardFragment;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.PagerSlidingAnchorRankStrip;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商店
 */
public class StoreFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private Context context;
	private BaseActivity activity;

	private Button navLeftButton;

	public TextView moneyText;
	private PagerSlidingAnchorRankStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Starting tab from the newInstance arguments; it is applied only after the pages are built in
	 * handleResult.
	 */
	private int currentItem;
	private TextView notificationNum;
	private StorePagerAdapter pagerAdapter;
	/**
	 * Filled with five titles in onCreate; their order sets the tab order and the mapping in
	 * trackTab.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private int indicatorColor = Color.RED;
	/**
	 * Pages built in handleResult. StorePagerAdapter returns fragments.get(position) against
	 * titles.get(position), so index i here must be the page for title i.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Background from the previous applyIndicatorColor call. While it is null the new layer is
	 * only stored; once set, the next call cross-fades from it.
	 */
	private Drawable background = null;
	/** 用户信息 */
	private UserInfo userProfile;

	private List<GoodsInfo> props = new ArrayList<GoodsInfo>();
	private List<StoreVehicleBean> vehicles = new ArrayList<StoreVehicleBean>();
	private List<StoreVehicleBean> plates = new ArrayList<StoreVehicleBean>();
	private List<StorePropBean> wardProps = new ArrayList<StorePropBean>();
	private List<VipInfo> vips = new ArrayList<VipInfo>();

	/**
	 * Stores the starting tab in the arguments Bundle for onCreate to read. For example,
	 * newInstance(2) opens the tab at titles index 2, store_tab_vip.
	 */
	public static StoreFragment newInstance(int currentItem) {
		StoreFragment storeFragment = new StoreFragment();
		Bundle args = new Bundle();
		args.putInt("currentItem", currentItem);
		storeFragment.setArguments(args);
		return storeFragment;
	}

	/**
	 * 点击监听器
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The left button closes the hosting activity; the right button opens
			// MyGoodsBoxActivity.
			if (id == R.id.btn_nav_left) {
				activity.finish();
			} else if (id == R.id.btn_nav_right) {//我的道具
				Intent intent = new Intent(getActivity(), MyGoodsBoxActivity.class);
				startActivity(intent);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy clears handler, so a reply that comes after the fragment is gone stops here.
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			default:
				handleResult(msg.what, msg.obj, msg.arg1);
				break;
			}
		};
	};

	@Override
	protected View createView() {

		return LayoutInflater.from(this.context).inflate(R.layout.store_content, null);
	}

	/**
	 * 处理网络返回结果
	 */
	public void handleResult(Object... object) {
		// object[0] is the request code and object[1] the response map; object[2] is not read
		// here.
		int statusCode = (Integer) object[0];
		HashMap<String, Object> rootMap = (HashMap<String, Object>) object[1];
		if (rootMap == null) {
			return;
		}
		Integer retCode = (Integer) rootMap.get(ApiPaths.statusCodeKey);
		String retMsg = (String) rootMap.get(ApiPaths.messageKey);

		switch (statusCode) {
		case 200025: {//获取goodsList
			// On a non-zero code the five lists keep their current values, which are the empty
			// lists from construction on a first load.
			if (retCode == 0) {
				int money = (Integer) rootMap.get("money");
				moneyText.setText(money + "");
				props = (List<GoodsInfo>) rootMap.get("props");
				vehicles = (List<StoreVehicleBean>) rootMap.get("vehiclePropsBean");
				plates = (List<StoreVehicleBean>) rootMap.get("platesBean");
				vips = (List<VipInfo>) rootMap.get("vips");
				wardProps = (List<StorePropBean>) rootMap.get("wardPropsBean");

			} else {
				Utils.showToast(context, retMsg);
			}
			// Built after the success/failure branch, so the tabs appear either way. Each page
			// gets its list and a reference to this fragment.
			VehicleBalanceFragment vehicleBalanceFragment = new VehicleBalanceFragment(vehicles, this);
			VehicleListFragment vehicleListFragment = new VehicleListFragment(plates, this);
			VipFragment vipFragment = new VipFragment(vips, this);
			ItemListFragment propFragment = new ItemListFragment(props, this);
			WardFragment wardFragment = new WardFragment(wardProps, this);

			fragments.add(vehicleBalanceFragment);
			fragments.add(vehicleListFragment);
			fragments.add(vipFragment);
			fragments.add(wardFragment);
			fragments.add(propFragment);

			// titles was filled in onCreate, so this holds once onCreate has run. The adapter's
			// count is titles.size(), which is five.
			if (titles.size() > 0) {

				// Uses the child fragment manager because the pages live inside this fragment.
				pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), titles);
				viewPager.setAdapter(pagerAdapter);
				// 设置Page间间距
				int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
				viewPager.setPageMargin(pageMargin);
				// 将ViewPager与PagerSlidingAnchorRankStrip联系起来
				tabStrip.setViewPager(viewPager);
				// 将lineColor变成传递过来的rgb颜色值
				applyIndicatorColor(indicatorColor);
				// 跳转到用户指定的某一页
				viewPager.setCurrentItem(currentItem);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 控件初始化
	 */
	@Override
	protected void initViews() {
		notificationNum = (TextView) findView(R.id.tv_notification_num);
		navLeftButton = (Button) findView(R.id.btn_nav_left);
		moneyText = (TextView) findView(R.id.textView_store_my_money);
		TextView title = (TextView) findView(R.id.tv_nav_title);
		title.setText(getResources().getString(R.string.store_title_right));//设置标题
		
		Button rightButton = (Button) findView(R.id.btn_nav_right);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText(R.string.store_title_right_button);
		rightButton.setTextSize(13.0F);
		rightButton.setTextColor(getResources().getColor(R.color.PaleBlackTextColor));
		rightButton.setOnClickListener(tabClickListener);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(tabClickListener);
		navLeftButton.setOnClickListener(tabClickListener);
		
		tabStrip = (PagerSlidingAnchorRankStrip) findView(R.id.tab);
		viewPager = (ViewPager) findView(R.id.viewpager);
		// Set before any pages exist; handleResult later passes it to applyIndicatorColor.
		indicatorColor = Color.parseColor("#e32b59");
		//设置切换栏文字大小
		tabStrip.setTabTextSize(14,15);
		tabStrip.setTextColor(getResources().getColor(R.color.PaleBlackTextColor));
		tabStrip.setOnPageChangeListener(this);
		// Logs the view event for the first tab up front; later tab changes are logged from
		// onPageSelected.
		trackTab(0);
		loadGoods();
	}

	/**
	 * Before the goods reply arrives, the pager has no adapter to move through.
	 */
	public void setCurrentPage(int position){
		viewPager.setCurrentItem(position);
	}


	/**
	 * 加载界面数据
	 */
	@Override
	public void loadData() {
		String notificationNumStr = UnreadBadge.getInstance().getBadgeText();
		if (notificationNumStr == null) {
			notificationNum.setVisibility(View.GONE);
		} else {
			notificationNum.setText(notificationNumStr);
			notificationNum.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Expects arguments set by newInstance; the position defaults to 0 if the key is absent.
		currentItem = getArguments().getInt("currentItem", 0);
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		titles.add(getResources().getString(R.string.store_tab_cars));
		titles.add(getResources().getString(R.string.store_tab_plate));
		titles.add(getResources().getString(R.string.store_tab_vip));
		titles.add(getResources().getString(R.string.store_tab_guard));
		titles.add(getResources().getString(R.string.store_tab_prop));
		// Its gender is sent by loadGoods, so this must yield a user before initViews runs.
		userProfile = PrefsHelper.loadLoginUser(context);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 市场
	 */
	private void loadGoods() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("gender", userProfile.getGender());
		ServiceTask task = new ServiceTask(200025, params);
		activity.addTask(task, context, handler);
	}

	/**
	 * The count comes from titles, but the pages come from the outer fragments list, so the two
	 * must be the same length.
	 */
	public class StorePagerAdapter extends FragmentPagerAdapter {

		private ArrayList<String> titles = new ArrayList<String>();

		public StorePagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

	}

	@SuppressLint("NewApi")
	private void applyIndicatorColor(int color) {
		tabStrip.setIndicatorColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ColorDrawable colorDrawable = new ColorDrawable(color);
			ColorDrawable bottomDrawable = new ColorDrawable(R.drawable.actionbar_bottom);
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
			if (background == null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Below JELLY_BEAN_MR1 the drawable gets drawableCallback, so its scheduled
					// frames run through this fragment's handler.
					layerDrawable.setCallback(drawableCallback);
				}
			} else {
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { background, layerDrawable });
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					transitionDrawable.setCallback(drawableCallback);
				}
				transitionDrawable.startTransition(200);
			}
			background = layerDrawable;
		}
		indicatorColor = color;
	}

	/**
	 * Routes drawable frame scheduling to handler: scheduleDrawable posts at the given uptime and
	 * unscheduleDrawable removes it. Invalidation is ignored.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void invalidateDrawable(Drawable who) {
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//当滑动监听
	}

	@Override
	public void onPageSelected(int position) {
		//当停留在某一页时
		trackTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void trackTab(int position) {

		// Positions past the title list are ignored.
		if (position >= titles.size()) {
			return;
		}
		String page= "";
		// Matches the tab by its title text: cars maps to Mall, plate to CarList, vip to vip and
		// guard to ward. The prop tab returns with no event.
		if(getResources().getString(R.string.store_tab_cars).equals(titles.get(position))){
			page ="Mall";

		}else if(getResources().getString(R.string.store_tab_plate).equals(titles.get(position))){
			page = "CarList";
		}else if(getResources().getString(R.string.store_tab_vip).equals(titles.get(position))){
			page = "vip";
		}else if(getResources().getString(R.string.store_tab_guard).equals(titles.get(position))){
			page = "ward";
		}else if(getResources().getString(R.string.store_tab_prop).equals(titles.get(position))){
			return;
		}

		// Logs a View event under category Me and page MallHomePage, with the tab's mapped name as
		// the action.
		Tracker.getInstance().track(
				EventBuilder.create()
						.withCategory("Me")
						.withPage("MallHomePage")
						.withAction(page)
						.withType(EventType.View).build());
	}

	@Override
	public void onDestroy() {
		// handler is nulled so late replies stop in handleMessage, and the pager's child views are
		// removed before super.onDestroy.
		handler = null;
		viewPager.removeAllViews();
		super.onDestroy();
	}

}

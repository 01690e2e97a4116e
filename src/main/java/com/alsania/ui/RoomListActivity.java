/*
 * Lists the rooms of one theme in pages of 20 (task 20018), with a poster header, a load-more
 * footer and pull-to-refresh. createIntent puts the theme id and title in the extras that onCreate
 * reads. Each onResume starts a header refresh. The refreshing flag decides whether the next reply
 * replaces the list and sends a tracking event, or is added to the end. Replies arrive in refresh,
 * and the Handler also forwards its messages there until onDestroy sets it to null.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.RoomListAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RoomListActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private RoomListAdapter adapter;
	private LoadMoreView footerLoader;
	private View footerView;
	private int scrollState;
	private int offset = 0;
	/**
	 * Stays false until a reply shows a full page, so scrolling cannot ask for more before the
	 * first load.
	 */
	private boolean hasMore = false;
	private boolean loading = false;
	private int themeId = 0;
	private String themeTitle;
	private ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
	/**
	 * True means the next reply replaces the list; a load-more from onScroll sets it false so the
	 * reply is added to the end.
	 */
	private boolean refreshing = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the field, which onDestroy sets to null, so messages still queued after
			// destroy are dropped.
			if (handler == null)
				return;
			try {
				// Passes what, obj and arg1 as params; refresh reads only the first two, as task
				// id and reply map.
				refresh(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static Intent createIntent(Context context, int id, String title){
		Intent intent = new Intent(context, RoomListActivity.class);
		intent.putExtra("theme_id", id);
		intent.putExtra("theme_title", title);
		return intent;
	}

	/**
	 * One request at a time; each asks for 20 records starting at offset.
	 */
	private void loadRooms() {
		if (!loading) {
			loading = true;
			footerLoader.setFooterState(1);
			HashMap<Object, Object> params = new HashMap<>();
			params.put("startIndex", offset);
			params.put("recordNum", 20);
			params.put("theme_id", themeId);
			ServiceTask task = new ServiceTask(20018, params);
			this.addTask(task, this);
		}
	}

	private void reportRoomList(ArrayList<ShowRoomInfo> rooms) {
		JSONArray arr = new JSONArray();
		if (rooms != null && rooms.size() > 0) {
			for (int i = 0; i < rooms.size(); i++) {
				// Only room ids are collected, so three rooms report a JSON array of their three
				// ids.
				arr.put(rooms.get(i).roomid);
			}
		}
		Tracker.getInstance().track(EventBuilder.create().withCategory("Navigation").withPage("MoreRoom")
				.withAction("RoomList").withType(EventType.View)
				.withParam("category", Integer.valueOf(themeId))
				.withParam("rooms", arr.toString()).build());
	}

	private View headerView;//直播间滚动海报

	@Override
	public void init() {
		headerView = View.inflate(this, R.layout.live_room_pager, null);//直播间滚动海报
		closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSelfApp.enableAudio = false;
				// The poster header is collapsed to height 0 but stays in the list, and the audio
				// flag is turned off.
				headerView.getLayoutParams().height = 0;
				closeButton.setVisibility(View.GONE);
			}
		});
		viewPager = (ShowPosterScrollableViewPager) headerView.findViewById(R.id.viewpager);
		refreshView = (PullToRefreshView)findViewById(R.id.refresh_activity);
		listView = (ListView)findViewById(R.id.lv_store_content);
		footerLoader = new LoadMoreView(this);
		footerView = footerLoader.createView();
		// The adapter starts empty; refresh gives it the rooms through setRooms.
		adapter = new RoomListAdapter(this, new ArrayList<>());
		adapter.setFunctionType(4);
		// Header and footer are added before setAdapter so the list wraps them with the adapter.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list_layout);
		themeId = getIntent().getIntExtra("theme_id", 0);
		themeTitle = getIntent().getStringExtra("theme_title");
		hasMore = false;
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(themeTitle);
		findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nav_right).setVisibility(View.GONE);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}

	@Override
	public void onDestroy() {
		// Set to null before super.onDestroy so later handler messages no longer reach refresh.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Starts again from offset 0, and the reply replaces the current rooms.
		refreshing = true;
		offset = 0;
		loadRooms();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, not just the first.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs when scrolling reaches the last row, footer included, and loads more only if
		// another page is expected and none is in flight.
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				refreshing = false;
				loadRooms();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void refresh(Object... params) {
		// The spinner is hidden, header refresh stopped and loading cleared before the reply is
		// read, so a null map still lets new loads start.
		Utils.hideProgress((Context) null);
		refreshView.stopHeaderRefresh();
		loading = false;
		int key = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hash = (HashMap<String, Object>) params[1];
		if (hash != null) {
			int status = (Integer) hash.get(ApiPaths.statusCodeKey);
			String txt = (String) hash.get(ApiPaths.messageKey);
			switch (key) {
			case 20018:
				// Success is checked against 0 here rather than
				// ApiPaths.lastStatus.
				if (status == 0) {
					ArrayList<ShowRoomInfo> list = (ArrayList<ShowRoomInfo>) hash.get("rooms");
					JSONArray poster = (JSONArray) hash.get("poster");

					if (list != null && !list.isEmpty()) {
						if(refreshing){
							// Only a refresh reply sends the room-list event, so load-more pages
							// are not reported.
							reportRoomList(list);
							rooms.clear();
						}
						rooms.addAll(list);
						// A full page of 20 keeps paging and moves offset to 20; a page of 12 sets
						// hasMore false and footer state 2.
						hasMore = (list.size() < 20) ? false : true;
						offset += list.size();
					} else {
						// An empty reply to a refresh empties the list; an empty load-more reply
						// only ends paging.
						if (refreshing) {
							rooms.clear();
						}
						hasMore = false;
					}
					if (hasMore) {
						footerLoader.setFooterState(0);
					} else {
						footerLoader.setFooterState(2);
					}
					adapter.setRooms(rooms, 0);
					adapter.notifyDataSetChanged();
				} else {
					Utils.showMessage(this, txt);
				}
				break;
			default:
				break;
			}
		}
	}

	private ArrayList<View> headerViews = new ArrayList<View>();
	//直播间滚动海报
	private ShowPosterScrollableViewPager viewPager;//海报容器
	private ImageView closeButton;//直播间滚动海报关闭按钮
	/**
	 * Poster views carry their target URL as the tag. Quick repeat taps are ignored, and if
	 * buildIntent throws, the trace is printed and intent stays null.
	 */
	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Utils.isFastClick())
				return;
			Intent intent = null;
			String url = (String) view.getTag();
			try {
				intent = SchemeIntentFactory.buildIntent(url, getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			SchemeIntentFactory.launchFromIntent(RoomListActivity.this, intent);
		}
	};
}

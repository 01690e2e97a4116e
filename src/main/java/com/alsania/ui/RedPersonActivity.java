/*
 * Shows a paged list of people from task 1002, with pull-to-refresh at the top and load-more when
 * scrolled to the end. The loading flag allows one request at a time. A pull made during a request
 * is remembered in refreshPending and replayed when that request's reply arrives, and the reply
 * itself is dropped. startIndex moves forward by the number of records received, and a page
 * shorter than pageSize ends paging.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PersonAdapter;
import com.alsania.domain.PersonInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedPersonActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private PersonAdapter adapter;
	private LoadMoreView footerLoader;
	private View footerView;
	private int scrollState;
	ArrayList<ImageView> imageViews=new ArrayList<ImageView>();
	private List<PersonInfo> persons = new ArrayList<PersonInfo>();
	private boolean loading = false;
	private int gender = 2;
	private int areaId = 0;
	private int category = 6;
	private boolean hasMore = true;
	/**
	 * Set when a header refresh arrives during a load; refresh then restarts from index 0 instead
	 * of using the stale reply.
	 */
	private boolean refreshPending = false;
	private int startIndex = 0;
	private int pageSize = 20;

	private void loadPersons() {
		if (!loading && hasMore) {
			loading = true;
			// Footer state 0 is used for the first page and 1 for later pages; updateListView sets
			// 2 once hasMore is false.
			if (startIndex == 0) {
				footerLoader.setFooterState(0);
			} else {
				footerLoader.setFooterState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			params.put("gender", gender);
			params.put("category", category);
			params.put("area_id", areaId);
			params.put("city", 1);
			params.put("type", 1);
			ServiceTask task = new ServiceTask(1002, params);
			this.addTask(task, this);
		}
	}

	private void updateListView() {
		if (hasMore) {
			footerLoader.setFooterState(0);
		} else {
			footerLoader.setFooterState(2);
		}
		adapter.setItems(persons);
	}

	@Override
	public void init() {
		String title = getIntent().getStringExtra("title");
		TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText(title);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		footerLoader = new LoadMoreView(this);
		footerView = footerLoader.createView();
		refreshView = (PullToRefreshView)findViewById(R.id.refresh_activity_red);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_activity_red);
		listView.addFooterView(footerView);
		adapter = new PersonAdapter(this, persons);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last visible position equals the last item index, footer included,
				// while the user is scrolling. For example, first 10, visible 8, total 18 gives 17
				// == 17. loadPersons itself ignores the call if a load is running or hasMore is
				// false.
				if (scrollState != SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					loadPersons();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				RedPersonActivity.this.scrollState = scrollState;
			}
		});

		refreshView.startHeaderRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_party);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView mPullToRefreshView) {
		// Requests are not stacked: the refresh is deferred until the running load answers.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		hasMore = true;
		loadPersons();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void refresh(Object... params) {
		RequestCenter.unregisterUi(this);
		loading = false;
		// The reply to the earlier load is dropped, and the first page is requested again.
		if (refreshPending) {
			refreshPending = false;
			startIndex = 0;
			hasMore = true;
			loadPersons();
			return;
		}
		refreshView.stopHeaderRefresh();
		int key = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hash = (HashMap<String, Object>) params[1];
		if (hash != null) {
			int status = (Integer) hash.get(ApiPaths.statusCodeKey);
			String txt = (String) hash.get(ApiPaths.messageKey);
			switch (key) {
			case 1002:
				if (status == ApiPaths.lastStatus) {
					List list = (List) hash.get("persons");
					if (list != null && list.size() > 0) {
						// When startIndex is 0 the new page replaces the list instead of being
						// appended.
						if (startIndex == 0) {
							persons.clear();
						}
						persons.addAll(list);
						startIndex += list.size();
						// A full page of 20 keeps paging with startIndex at 20; a page of 7 sets
						// hasMore false.
						hasMore = (list.size() >= pageSize) ? true : false;
					} else {
						hasMore = false;
					}
				} else {
					Utils.showMessage(this, txt);
				}
				// Runs for error replies too, so the footer still leaves its loading state.
				updateListView();
				break;
			default:
				break;
			}
		}
	}
}

/*
 * Shows a paged list of Partner voters for one activity, switchable between two vote types with
 * the two tab buttons. Paging state lives in startIndex, hasMore and loading. onHeaderRefresh
 * resets to the first page, loadVoters sends a ServiceTask carrying type, aid, fuid, startindex
 * and recordnum, and refresh takes the result, replaces or extends the list and updates the
 * footer. Scrolling to the last row while the list is moving asks for the next page, and a reload
 * asked for while a page is in flight is queued and run when that page returns.
 */
package com.alsania.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alsania.adapter.VoterAdapter;
import com.alsania.domain.Partner;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.R;
import com.alsania.utils.AppConfig;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityVoterActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Offset of the next page to request. It grows by the size of each returned page and drops
	 * back to 0 on a header refresh.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	private int activityId = 0;
	private int userId;
	/**
	 * Cleared once a page comes back shorter than pageSize or without a voters list; loadVoters
	 * does nothing while it is false.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	// A tab switch or refresh that came while a page was loading; it reloads when that page returns.
	private boolean reloadPending = false;
	/**
	 * Last value from onScrollStateChanged. onScroll only pages in when this is not
	 * SCROLL_STATE_IDLE (0), so layout passes at rest trigger no loads.
	 */
	private int scrollState;
	
	private Button leftButton;
	private Button allButton;
	private Button lastButton;
	
	private List<Partner> voters = new ArrayList<Partner>(); // 成员集合
	/**
	 * 1 selects the "all" tab and 2 the "last" tab, and the value is sent as the request's type
	 * parameter.
	 */
	private int voteType = 1;

	private PullToRefreshView refreshView;
	private View footerView;
	private LoadMoreView footer;
	private ListView listView;
	private VoterAdapter voterAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voters_act);

		// The intent must carry extras, since the bundle is used without a null check; a missing
		// aid or fuid leaves that id at 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("aid")) {
			activityId = bundle.getInt("aid");
		}
		if (bundle.containsKey("fuid")) {
			this.userId = bundle.getInt("fuid");
		}
		
		// init must run before updateTabs, because updateTabs uses the buttons and refreshView
		// that init looks up.
		this.init();
		this.updateTabs();
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_activity_voters_all:
				// Tapping the tab that is already selected does nothing; only a real change
				// restyles the tabs and starts a refresh.
				if (voteType != 1) {
					voteType = 1;
					updateTabs();
				}
				break;
			case R.id.btn_activity_voters_last:
				if (voteType != 2) {
					voteType = 2;
					updateTabs();
				}
				break;

			case R.id.btn_activity_voters_left:
				ActivityVoterActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Gives the selected tab the primary colour and the other one white text, then starts a header
	 * refresh on refreshView, whose listener (set in init) is onHeaderRefresh.
	 */
	private void updateTabs() {
		if (voteType == 1) {
			allButton.setBackgroundResource(R.drawable.top_item_left_select);
			allButton.setTextColor(AppConfig.colorPrimary);
			lastButton
					.setBackgroundResource(R.drawable.top_item_right_deselect);
			lastButton.setTextColor(Color.WHITE);
		} else {
			allButton.setBackgroundResource(R.drawable.top_item_left_deselect);
			allButton.setTextColor(Color.WHITE);
			lastButton.setBackgroundResource(R.drawable.top_item_right_select);
			lastButton.setTextColor(AppConfig.colorPrimary);
		}
		refreshView.startHeaderRefresh();
	}
	
	/**
	 * Runs after every result. It stops the header spinner, sets the footer to state 0 while more
	 * pages remain or 2 once the list is exhausted, and redraws the adapter, which shares the
	 * voters list.
	 */
	private void finishLoading() {
		refreshView.stopHeaderRefresh();
		if (hasMore) {
			footer.setFooterState(0);
		} else {
			footer.setFooterState(2);
		}
		
		voterAdapter.notifyDataSetChanged();
	}
	
	private void loadVoters() {
		if (hasMore && !loading) {
			loading = true;
			// The footer takes state 0 for the first page and 1 for later pages.
			if (startIndex == 0) {
				footer.setFooterState(0);
			} else {
				footer.setFooterState(1);
			}

			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type", voteType);
			map.put("aid", activityId);
			map.put("fuid", this.userId);
			map.put("startindex", startIndex);
			map.put("recordnum", pageSize);

			ServiceTask task = new ServiceTask(10044, map);
			this.addTask(task, this);
		}
	}

	@Override
	public void addTask(ServiceTask task, Context context) {
		super.addTask(task, context);
	}

	@Override
	public void refresh(Object... params) {
		// Cleared first so the queued reload below passes the loading checks in onHeaderRefresh
		// and loadVoters.
		loading = false;
		// A page that arrives while a reload is pending is thrown away, and the list restarts from
		// index 0 with the current voteType.
		if (reloadPending) {
			reloadPending = false;
			onHeaderRefresh(refreshView);
			return;
		}
		int taskId = (Integer) params[0];
		HashMap data = (HashMap) params[1];
		if (data != null) {
			int code = (Integer) data.get(ApiPaths.statusCodeKey);
			String msg = (String) data.get(ApiPaths.messageKey);
			if (taskId == 10044) {
				if (code == ApiPaths.lastStatus) {
					// A first page replaces the list; later pages are appended.
					if (startIndex == 0) {
						this.voters.clear();
					}

					List<Partner> temp = (List<Partner>) data.get("voters");
					if (temp != null) {
						this.voters.addAll(temp);
						// Example with pageSize 20: a page of 20 keeps hasMore true and moves
						// startIndex from 0 to 20, and a following page of 7 moves it to 27 and
						// clears hasMore.
						this.hasMore = temp.size() >= pageSize;
						startIndex += temp.size();
					} else {
						this.hasMore = false;
					}
				} else {
					// A non-success code leaves the list and paging state unchanged and shows the
					// server message.
					Utils.showToast(this, msg);
				}
			}
		}
		this.finishLoading();
		RequestCenter.unregisterUi(this);
	}

	@Override
	public void init() {

		leftButton = (Button) this.findViewById(R.id.btn_activity_voters_left);
		allButton = (Button) this.findViewById(R.id.btn_activity_voters_all);
		lastButton = (Button) this.findViewById(R.id.btn_activity_voters_last);
		
		leftButton.setOnClickListener(this.tabClickListener);
		allButton.setOnClickListener(this.tabClickListener);
		lastButton.setOnClickListener(this.tabClickListener);

		this.footer = new LoadMoreView(this);
		this.footerView = this.footer.createView();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_voter);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_activity_voter);
		listView.addFooterView(this.footerView);

		voterAdapter = new VoterAdapter(this, this.voters);
		listView.setAdapter(voterAdapter);
		listView.setOnItemClickListener(new VoterItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ActivityVoterActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState != 0) {
					// True when the last adapter row, footer included, is visible. For example,
					// first 35 plus 6 visible minus 1 gives 40, the last index of 41 rows.
					if (((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1))) {
						ActivityVoterActivity.this.loadVoters();
					}
				}
			}
		});
	}

	private class VoterItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer sits at position voters.size(), so this check keeps a tap on it from
			// indexing past the list.
			if (position < ActivityVoterActivity.this.voters.size()) {
				Partner partner = ActivityVoterActivity.this.voters
						.get(position);
				Intent intent = new Intent();
				intent.setClass(ActivityVoterActivity.this, CardActivity.class);
				intent.putExtra("id", partner.getPartnerId());
				ActivityVoterActivity.this.startActivity(intent);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (loading) {
			reloadPending = true;
			return;
		}
		startIndex = 0;
		hasMore = true;
		this.loadVoters();
	}

}

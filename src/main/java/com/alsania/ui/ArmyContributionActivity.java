/*
 * Shows a paged ranking of member contributions for the group whose id and name come from the
 * intent extras "jid" and "jname". Each load queues a ServiceTask with key 20023 through addTask,
 * and the handler turns each message into refresh(what, obj, arg1), which parses the reply,
 * appends rows, advances startIndex and updates the footer. A header refresh resets the offset to
 * 0, and scrolling onto the footer while not idle requests the next page while hasMore holds.
 * Tapping a row opens CardActivity with the uid of the entry two places further on in
 * contributions.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.ArmyContributionAdapter;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ArmyContributionBean;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

// 兵团贡献榜
public class ArmyContributionActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * The offset and the group id belong to each instance; init sets the group id from the
	 * intent.
	 */
	private static int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private int startIndex = 0;
	private int groupId;
	private String groupName;
	private int scrollState;

	private Button backButton;

	private TextView titleView;

	private PullToRefreshView refreshView;

	private ListView listView;

	private View footerView;

	private LoadMoreView footerLoader;

	private ArmyContributionAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets the field to null, so messages that arrive afterwards are dropped.
			if (handler == null) {
				return;
			}
			// Failures while parsing a reply, such as a bad cast, are printed rather than thrown
			// on the main thread.
			try {
				refresh(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ArrayList<ArmyContributionBean> contributions = new ArrayList<ArmyContributionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_contribution);
		init();
	}

	@Override
	public void init() {
		groupId = getIntent().getIntExtra("jid", 0);
		groupName = getIntent().getStringExtra("jname");
		backButton = (Button) findViewById(R.id.btn_nav_left_contribution);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_nav_title_contribution);
		// A missing "jname" extra makes the title begin with the text "null".
		titleView.setText(groupName+getResources().getString(R.string.title_army_contribution));
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_armycontribution);
		listView = (ListView) findViewById(R.id.lv_activity_contribution);
		adapter = new ArmyContributionAdapter(this);
		listView.setAdapter(adapter);
		footerLoader = new LoadMoreView(this);
		footerView = footerLoader.createView();
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new ContributionClickListener());
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left_contribution:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	public class ContributionClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			Intent intent = null;
			if (contributions != null) {
				intent = new Intent(ArmyContributionActivity.this,
						CardActivity.class);
				// Example: with 10 entries, position 0 opens the uid of contributions.get(2),
				// positions 8 and 9 open nothing, and with 3 or fewer entries no tap opens
				// anything.
				if (contributions.size() > 3&&position < contributions.size()-2) {
					int userUid = contributions.get(position+2).getUid();
					intent.putExtra("id", userUid);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Only the offset is reset here; the rows are cleared in refresh when the reply for offset
		// 0 arrives.
		startIndex = 0;
		loadContributions(groupId, startIndex, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == SCROLL_STATE_IDLE)
			return;
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		// Same footer check as the approve screen: lastIndex reaches totalItemCount - 1 only when
		// the footer row is visible.
		if (lastIndex == totalItemCount - 1) {
			if (!hasMore)
				return;
			loadContributions(groupId, startIndex, pageSize);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 载入兵团贡献榜数据
	 */
	private void loadContributions(int groupId, int startindex, int recordnum) {
		if (loading) {
			return;
		}
		loading = true;
		if (startindex == 0) {
			footerLoader.setFooterState(0);
		} else {
			footerLoader.setFooterState(1);
		}
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("armyGroupId", groupId);
		params.put("startindex", startindex);
		params.put("recordnum", recordnum);
		ServiceTask request = new ServiceTask(
				20023, params);
		addTask(request, this, handler);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		// Stopping the header and clearing the flag before the null check keeps a failed load from
		// blocking the next one.
		refreshView.stopHeaderRefresh();
		loading = false;
		// param[0] is the message's what and param[1] its obj, as passed by the handler.
		int key = (Integer) param[0];
		HashMap<Object, Object> responseData = (HashMap<Object, Object>) param[1];
		if (responseData == null) {
			return;
		}
		int flag = (Integer) responseData.get(ApiPaths.statusCodeKey);
		String message = (String) responseData.get(ApiPaths.messageKey);
		switch (key) {
		case 20023:
			// On this screen success is status 0 rather than ApiPaths.lastStatus.
			if (flag == 0) { 
				ArrayList<ArmyContributionBean> newData = (ArrayList<ArmyContributionBean>) responseData
						.get("armyContribution");
				if (startIndex == 0) {
					contributions.clear();
				}
				if (newData == null) {
					footerLoader.setFooterState(2);
					return;
				}
				// Example: 20 rows leave hasMore true and move startIndex from 0 to 20; 5 rows set
				// hasMore false and startIndex 25.
				if (newData.size() < pageSize) {
					hasMore = false;
					footerLoader.setFooterState(2);
				} else {
					footerLoader.setFooterState(0);
					hasMore = true;
				}
				startIndex += newData.size();
				contributions.addAll(newData);
				adapter.setContributions(contributions);
			} else { // 处理各种错误
				Utils.showToast(this, message);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a paged list of activity posters with pull-to-refresh at the top and load-more at the
 * bottom. Each page is requested through parentActivity.addTask, and the reply comes back through
 * the Handler to onTaskResult. onTaskResult appends the items, advances startIndex and decides
 * hasMore. The loading flag keeps only one request in flight. A refresh that arrives mid-load sets
 * refreshPending, so the pending reply is thrown away and page one is requested again. Tapping a
 * row opens that poster's HTML page.
 */
package com.alsania.army;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PosterListAdapter;
import com.alsania.domain.ActivityInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.ListUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityListFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener { 	
    private BaseActivity parentActivity;
	private Context appContext;
	private ListView listView;
	private LoadMoreView loadingFooter;
	private View footerView;
	private PullToRefreshView refreshView;
	Button backButton;
	private TextView notificationView;
	private PosterListAdapter adapter;
	private static final Map<String, String> defaultParams = new HashMap<String, String>();
	
	/**
	 * Sent as the "type" request parameter; no code here changes it from 1.
	 */
	private int type = 1;
	private List<ActivityInfo> items = new ArrayList<ActivityInfo>();
	/**
	 * Offset of the next page, equal to the number of items received since the last reset to 0; a
	 * value of 0 makes the next successful reply replace the list rather than extend it.
	 */
	private int startIndex = 0; // 用于加载数据的起始位置
	private int pageSize = 20; // 用于控制每次加载数据的条数
	/**
	 * Becomes false once a page returns fewer than pageSize items or no list at all, which stops
	 * scroll-triggered loading.
	 */
	private boolean hasMore = true; // 有没有更多数据
	private boolean loading = false;	// 是否正在加载
	/**
	 * Set by onHeaderRefresh while a request is pending; onTaskResult then discards that reply and
	 * reloads from offset 0.
	 */
	private boolean refreshPending = false;	// 加载中收到的刷新请求
	/**
	 * Replies from tasks added with this handler arrive here; what, obj and arg1 are forwarded as
	 * response[0], [1] and [2].
	 */
	private Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls the handler field, so any reply delivered after destruction is
			// dropped here instead of touching released views.
			if (handler == null)
				return;
			int what = msg.what;
			onTaskResult(msg.what,msg.obj, msg.arg1);
		}
	};
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The load-more footer is also a list row, so with 20 items a tap at position 20 is
			// the footer and is ignored.
			if (pos >= items.size())
				return;
			ActivityInfo item = items.get(pos);
			Intent intent = new Intent(appContext,
					HtmlDisplayActivity.class);
			intent.putExtra("title", item.getTitle());
			intent.putExtra("url", item.getRefHtml());
			intent.putExtra("showShare", true);
			startActivity(intent);
		}
	}
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads only while a scroll is in progress and the last visible row is the last row.
			// Example: first 15, visible 6, total 21 (20 items plus footer) gives 15+6-1 = 20 =
			// 21-1, so the next page is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					|| (firstVisibleItem + visibleItemCount - 1) != (totalItemCount - 1)) {
                return;
            }
            if (hasMore && !loading)
            	loadNextPage();
		}
		
		// Latest state reported by onScrollStateChanged; it starts idle, so no load can fire
		// before the user actually scrolls.
		private int scrollState = SCROLL_STATE_IDLE;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the back button is routed here; it closes the hosting activity.
			switch (v.getId()) {
			case R.id.btn_activity_list_left:
				parentActivity.finish();
				break;
			}
		}
	};
	
	/**
	 * Runs after every reply except a discarded one. It stops the header animation, sets footer
	 * state 0 while more pages remain and 2 when none do, and redraws the list.
	 */
	private void updateViews() {
		refreshView.stopHeaderRefresh();
		loadingFooter.setFooterState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}
	
	private void loadNextPage() {
		if (loading)
			return;
		loading = true;
		// The footer shows state 0 for a first-page request and state 1 for a later page.
		if (startIndex == 0) {
			loadingFooter.setFooterState(0);
		} else {
			loadingFooter.setFooterState(1);
		}
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("type", type);
		map.put("startindex", startIndex);
		map.put("recordnum", pageSize);
		// Request code 10040 is the one onTaskResult matches in its switch.
		ServiceTask serviceTask = new ServiceTask(10040, map);
		parentActivity.addTask(serviceTask, appContext, handler);
	}
	
	@Override
	protected View createView() {
		return LayoutInflater.from(appContext).inflate(R.layout.activity_list_content, null);
	}

	/**
	 * Receives the service code, the result map (possibly null) and an unused arg1.
	 */
	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... response) {
		// Cleared before the refreshPending check so that the loadNextPage call below is not
		// blocked by its own guard.
		loading = false;
		// This reply belongs to a superseded request. updateViews is skipped, so the header keeps
		// refreshing until the new first page arrives.
		if (refreshPending) {
			refreshPending = false;
			startIndex = 0;
			loadNextPage();
			return;
		}
		int serviceCode = (Integer) response[0];
		HashMap<String, Object> result = (HashMap<String, Object>) response[1];
		// A null result skips parsing but still reaches updateViews, so the refresh indicator
		// always stops.
		if(result != null){
			int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
			String message = "";
			message = (String) result.get(ApiPaths.messageKey);
			switch (serviceCode) {
			case 10040:
				if (statusCode == ApiPaths.lastStatus) {
					// Offset 0 means this is a first-page reply, so it replaces any older items.
					if (startIndex == 0)
						items.clear();
					List<ActivityInfo> listPartItems = (List<ActivityInfo>) result.get("posters");
					if (listPartItems != null) {
						items.addAll(listPartItems);
						// Example with pageSize 20: a full page moves startIndex 0 to 20 and keeps
						// hasMore true; a next page of 7 moves it to 27 and sets hasMore false.
						startIndex += listPartItems.size();
						hasMore = listPartItems.size() >= pageSize;
					} else {
						hasMore = false;
					}
				} else {
					// On a non-success status the server message is shown; items, startIndex and
					// hasMore stay as they were.
					Utils.showToast(appContext, message);
				}
				break;
			}
		}
		updateViews();
	}
	
	@Override
	protected void initViews() {
		backButton = (Button) findView(R.id.btn_activity_list_left);
		notificationView = (TextView) findView(R.id.tv_activity_list_notification_num);
		backButton.setOnClickListener(backClickListener);
		// The footer view is created and attached before the adapter is set, so it always trails
		// the poster rows.
		loadingFooter = new LoadMoreView(parentActivity);
		footerView = loadingFooter.createView();
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity_list);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findView(R.id.lv_activity_list);
		listView.addFooterView(footerView);
		adapter = new PosterListAdapter(appContext, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(onScrollListener);
		// Starts the header refresh 200 ms after setup. No other code here issues the first
		// request, so the initial page depends on this refresh reaching onHeaderRefresh.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshView.startHeaderRefresh();
			}
		},200);
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so base-class code reached from there
		// can already use them.
		parentActivity = (BaseActivity) getActivity();
		appContext = parentActivity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		// Nulling the handler makes handleMessage drop late replies.
		handler = null;
		ListUtils.release(items);
		super.onDestroy();
	}

	@Override
	public void loadData() {
		// A null badge text hides the counter; any other text is shown as is.
		String txt = UnreadBadge.getInstance().getBadgeText();
		if (txt == null) {
			notificationView.setVisibility(View.GONE);
		} else {
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(txt);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The offset is reset even when a load is running, so whichever reply is kept starts the
		// list over.
		startIndex = 0;
		if (loading) {
			refreshPending = true;
			return;
		}
		loadNextPage();
	}

}

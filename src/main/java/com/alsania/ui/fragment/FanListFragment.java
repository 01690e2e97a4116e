/*
 * Shows a paged list of users for the uid passed in the arguments, requested as task 10015 with
 * type 2, with pull-to-refresh and load-more on scroll. Requests go through BaseActivity.addTask
 * with this fragment's handler, and replies come back to handleResult with the action code as
 * msg.what and a result map as msg.obj. The offset, hasMore, loading and refreshPending fields
 * ensure only one page request runs at a time, and a refresh asked for during a load is replayed
 * once that load returns. Follow actions (task 10052) change an item's relation locally when the
 * server reply arrives.
 */
package com.alsania.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.ui.callback.FollowClickListener;
import com.alsania.adapter.RelationPraseAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 粉丝列表界面
 * 
 */

public class FanListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, FollowClickListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private int scrollState;
	private LoadMoreView footer;
	private View footerView;
	private List<ShowInfo> items = new ArrayList<ShowInfo>();
	private RelationPraseAdapter adapter;
	private int userId;
	/**
	 * Serves both as the next startindex and as the first-page flag: when a reply arrives while it
	 * is 0, the old items are cleared.
	 */
	private int offset = 0;// 分页，初始值为0；
	private int pageSize = 20;
	private boolean hasMore = true;// 加载更多，初始值为true；
	private int hasNext = 1;
	private boolean loading = false;
	/**
	 * Set when a refresh is requested while a page is loading; the reply to that load is then
	 * dropped and page one is requested again.
	 */
	private boolean refreshPending = false;
	private BaseActivity activity;
	private int itemPosition;
	private int actionType;

	public static FanListFragment newInstance(int userId) {
		FanListFragment instance = new FanListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fuid", userId);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 * Footer state 0 is used while more pages remain and 2 once none do. The adapter is notified
	 * here as well, so item changes from handleResult appear on screen.
	 */
	private void updateFooterState() {
		int state;
		if (hasMore)
			state = 0;
		else
			state = 2;
		footer.setFooterState(state);
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void handleResult(Object... result) {
		loading = false;
		// A list reply that arrives after a deferred refresh is discarded without touching items,
		// and the refresh runs in its place from offset 0.
		if ((Integer) result[0] == 10015 && refreshPending) {
			refreshPending = false;
			RequestCenter.unregisterUi(activity);
			onHeaderRefresh(refreshView);
			return;
		}
		refreshView.stopHeaderRefresh();
		RequestCenter.unregisterUi(activity);
		int action = (Integer) result[0];
		HashMap<String, Object> hashMap = (HashMap<String, Object>) result[1];
		if (hashMap != null) {
			int code = (Integer) hashMap.get(ApiPaths.statusCodeKey);
			String msg = (String) hashMap.get(ApiPaths.messageKey);
			switch (action) {
			case 10015:
				if (code == ApiPaths.lastStatus) {
					// Example: offset is 0 and 20 friends arrive, so items becomes those 20 and
					// offset becomes 20, and the next page asks for startindex 20. hasNext is read
					// before the list is checked for null.
					if (offset == 0) {
						items.clear();
					}
					List<ShowInfo> list = (List<ShowInfo>) hashMap.get("friends");
					hasNext = (Integer) hashMap.get("hasNext");
					if (list != null) {
						items.addAll(list);
						hasMore = hasNext != 0 ? true : false;
						offset += list.size();
					} else {
						hasMore = false;
					}

				} else {
					Utils.showMessage(activity, msg);
				}
				break;
			case 10052:
				// Success, or code -770, updates the clicked row's relation. With action type 1,
				// relation 1 becomes 3 and 0 becomes 2; type 2 reverses this. Any other value is
				// kept as it is. The server message is shown in every case.
				if(code == ApiPaths.lastStatus || code == -770) {	
					int relaction = items.get(itemPosition).getRelation();
					switch (actionType) {
					case 1:
						if(relaction == 1){
							relaction = 3;
						}else if(relaction == 0){
							relaction = 2;
						}
						break;
					case 2:
						if(relaction == 3){
							relaction = 1;
						}else if(relaction == 2){
							relaction = 0;
						}
						break;
					default:
						break;
					}
					items.get(itemPosition).setRelation(relaction);				
				}
				Utils.showMessage(activity, msg);				
				break;
			default:
				break;
			}
		}
		updateFooterState();
	}

	private void loadFanList(int userId, int offset, int count) {

		// Both guards make this a no-op when the last page has been reached or a request is
		// already in flight; onHeaderRefresh resets hasMore first so a refresh still gets through.
		if (!hasMore) {
			return;
		}
		if (loading) {
			return;
		}
		loading = true;

		// Footer state 0 is used for the first page and 1 for later pages.
		if (offset == 0)
			footer.setFooterState(0);
		else
			footer.setFooterState(1);

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fuid", userId);
		parameters.put("type", 2);
		parameters.put("startindex", offset);
		parameters.put("recordnum", count);
		ServiceTask serviceTask = new ServiceTask(10015, parameters);
		activity.addTask(serviceTask, activity, handler);
	}

	/**
	 * 关注或解除关注
	 */
	public void requestFriendAction(int actionType, int followUserId, int position) {
		// Position and action type are stored before the loading check because the 10052 reply is
		// applied to items at itemPosition. While a page is loading, the action is skipped but
		// these fields are still overwritten.
		this.itemPosition = position;
		this.actionType = actionType;
		if (loading)
			return;

		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fuid", followUserId);
		parameters.put("type", actionType);
		ServiceTask serviceTask = new ServiceTask(10052, parameters);
		activity.addTask(serviceTask, activity, handler);
	}

	/**
	 * The Handler is created with the fragment on the main thread's looper. The null check reads
	 * the outer field, which onDestroy clears, so replies that arrive afterwards are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (handler == null)
				return;
			handleResult(msg.what, msg.obj, msg.arg1);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userId = getArguments().getInt("fuid");
		View rootView = inflater.inflate(R.layout.refresh_layout, null,
				false);
		refreshView = rootView
				.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);

		listView = rootView
				.findViewById(R.id.lv_store_content);
		// The adapter is told whether the listed uid is the logged-in user's own uid.
		if (PrefsHelper.loadLoginUser(activity).getUid() == userId) {
			adapter = new RelationPraseAdapter(activity, items, this, true);
		} else {
			adapter = new RelationPraseAdapter(activity, items, this, false);
		}
		footer = new LoadMoreView(activity);
		footerView = footer.createView();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FanItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (scrollState != SCROLL_STATE_IDLE) {
					// Loads when the last row, which is the footer, becomes visible during a
					// scroll. Example: first 15, visible 6, total 21 gives 20 == 20. Idle layout
					// passes never trigger a load.
					if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {
						loadFanList(userId, offset, pageSize);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				FanListFragment.this.scrollState = scrollState;
			}
		});

		// The first page is requested by starting the header refresh 200 ms after the view is
		// built, with this fragment registered as the refresh listener.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.startHeaderRefresh();
			}
		}, 200);

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Clearing the field makes the handler drop any reply that arrives after destruction.
		handler = null;
		super.onDestroy();
	}

	private class FanItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The size check filters out the footer row, whose position equals items.size().
			if (items != null && items.size() > 0 && position < items.size()) {
				ShowInfo info = items.get(position);
				Intent detialIntent = new Intent(activity, CardActivity.class);
				detialIntent.putExtra("id", info.getId());
				startActivity(detialIntent);
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (loading) {
			refreshPending = true;
			return;
		}
		// Resetting offset and hasMore makes the next reply replace the list instead of appending
		// to it.
		offset = 0;
		hasMore = true;
		loadFanList(userId, 0, pageSize);
	}
}

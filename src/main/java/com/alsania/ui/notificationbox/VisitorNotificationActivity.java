/*
 * Shows the paged visitor list of the user whose id arrives in the id extra. Pull-to-refresh
 * resets startIndex and calls loadMore, which requests service 10018 with a page of pageSize
 * records; scrolling to the last row requests the next page. Replies pass through the handler into
 * refresh, which clears the loading flag and stops the header. refresh then merges the page, or
 * for service 10052 updates one row's relation, and redraws the footer. Row actions are shown only
 * when the id is the logged-in user's, and tapping a row opens CardActivity for that visitor.
 */
package com.alsania.ui.notificationbox;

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

import com.alsania.adapter.FriendNotificationAdapter;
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
 * 访客通知界面
 *
 */
public class VisitorNotificationActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {

	private TextView titleView;
	private ListView listView;
	private Button backButton;

	private PullToRefreshView refreshView;
	private View footerView;
	private LoadMoreView loadMoreFooter;
	private FriendNotificationAdapter adapter;
	private List<ShowInfo> items = new ArrayList<ShowInfo>();

	private int currentType;
    private int pageSize = 20;
	/**
	 * Offset of the next page; it grows by each page's row count, and a reset to 0 makes the next
	 * reply replace the list.
	 */
	private int startIndex = 0;
	private int scrollState;// listview的滑动状态
	/**
	 * sendFriendAction records the position and type so that refresh knows which row to update for
	 * a 10052 reply and in which direction.
	 */
	private int clickedPosition;
	private int requestType;
	private int userId;

	private boolean hasMoreFlag = true; // 是否有更多数据
	private boolean loading = false; // 是否正在获取数据
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			// An exception thrown while a reply is applied is printed and dropped.
			try {
				refresh(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 刷新脚
	 */
	private void refreshFooter() {
		// Footer state 0 is used while more pages may exist and 2 when none do;
		// notifyDataSetChanged also shows the rows merged by refresh.
		if (hasMoreFlag) {
			loadMoreFooter.setFooterState(0);
		} else {
			loadMoreFooter.setFooterState(2);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// The loading flag blocks overlapping requests from repeated onScroll calls until refresh
		// clears it. The first page uses footer state 0 and later pages use state 1.
		if (hasMoreFlag && !loading) {
			loading = true;
			if (startIndex == 0) {
				loadMoreFooter.setFooterState(0);
			} else {
				loadMoreFooter.setFooterState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			// Requests pageSize records from startIndex; for example, the third page asks for
			// startindex 40 and recordnum 20.
			params.put("fuid", userId);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			params.put("type", "visit");
			addTask(new ServiceTask(10018,
					params), VisitorNotificationActivity.this, handler);
		}
	}

	public void sendFriendAction(int type, int uid, int position) {
		clickedPosition = position;
		requestType = type;// 设置当前请求类型
		// Returns without sending while a page load is running, but the position and type are
		// recorded first.
		if (loading)
			return;
		HashMap<Object, Object> params = new HashMap<Object, Object>();

		params.put("fuid", uid);
		params.put("type", type);

        // refresh handles the 10052 reply using clickedPosition and requestType.
        addTask(new ServiceTask(10052,
                params), getApplicationContext());
	}

	/** 初始化视图 */
	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		// Comparing the logged-in id with userId sets the title here and the adapter's action flag
		// below: the user's own list gets the resource title and actions, and any other list gets
		// the literal title without actions.
		if (PrefsHelper.loadLoginUser(this).getUserId() == userId) {
            titleView
                    .setText(getResources().getString(R.string.visitor_notification_act_title));
        } else {
            titleView.setText("访客");
        }
		backButton.setOnClickListener(backListener);

		loadMoreFooter = new LoadMoreView(this);
		footerView = loadMoreFooter.createView();

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_system_notification);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		// 初始化适配器
		adapter = new FriendNotificationAdapter(VisitorNotificationActivity.this,
				items, 2);
		if (PrefsHelper.loadLoginUser(this).getUserId() == userId) {
            adapter.setShowAction(true);
        } else {
            adapter.setShowAction(false);
        }
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The condition is firstVisibleItem + visibleItemCount == totalItemCount,
					// meaning the last row (the footer counts) is on screen; for example first 15,
					// visible 6, total 21.
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						loadMore();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				VisitorNotificationActivity.this.scrollState = scrollState;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		Bundle bt = getIntent().getExtras();
		// getExtras must be non-null and carry id; currentType is optional.
		if (bt.containsKey("currentType")) {
			currentType = bt.getInt("currentType");
		}
		userId = bt.getInt("id");
		init();
		refreshView.startHeaderRefresh();
	}

	/**
	 * 下拉刷新动作
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting both flags lets loadMore run again even after the list has ended, and the
		// reply then replaces items because startIndex is 0.
		startIndex = 0;
		hasMoreFlag = true;
		loadMore();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Each reply, whatever its outcome, clears loading, unregisters the page and stops the
		// header before the reply is parsed.
		loading = false;
		// 注销页面监听
		RequestCenter.unregisterUi(VisitorNotificationActivity.this);
		// 停止刷新
		refreshView.stopHeaderRefresh();

		// params[0] is the service id and params[1] the reply map, matching how handleMessage
		// passes msg.what and msg.obj.
		final int serviceId = (Integer) params[0];
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];

        if (data != null) {
            final int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
            String message = (String) data.get(ApiPaths.messageKey);
            switch (serviceId) {
                case 10052:
                    // Status -770 is treated like success. Request type 1 moves relation 1 to 3
                    // and 0 to 2, type 2 moves 3 to 1 and 2 to 0, and any other pair is left
                    // unchanged; the server message is shown as a toast in every case.
                    if (statusCode == ApiPaths.lastStatus ||
                            statusCode == -770) {
                        int oldFlags = items.get(clickedPosition).getRelation();
                        int newFlags = oldFlags;
                        switch (requestType) {
                            case 1:
                                switch (oldFlags) {
                                    case 1:
                                        newFlags = 3;
                                        break;
                                    case 0:
                                        newFlags = 2;
                                        break;
                                }
                                break;
                            case 2:
                                switch (oldFlags) {
                                    case 3:
                                        newFlags = 1;
                                        break;
                                    case 2:
                                        newFlags = 0;
                                        break;
                                }
                                break;
                        }
                        items.get(clickedPosition).setRelation(newFlags);
                    }
                    Utils.showToast(this, message);
                    break;
                case 10018:
                    if (statusCode == ApiPaths.lastStatus) {
                        // A reply to the first page replaces the list, and later pages are
                        // appended.
                        if (startIndex == 0) {
                            items.clear();
                        }

                        List<ShowInfo> tmp = (List<ShowInfo>) data.get("friends");

                        if (tmp != null) {
                            items.addAll(tmp);
                            // A full page means more may follow: 20 rows keep paging on, while 7
                            // rows end it and advance startIndex by 7. A missing list also ends
                            // paging.
                            hasMoreFlag = tmp.size() >= pageSize;
                            startIndex += tmp.size();
                        } else {
                            hasMoreFlag = false;
                        }

                    } else {
                        Utils.showToast(VisitorNotificationActivity.this, message);
                    }
                    break;
            }
		}
		// Runs for every reply, so the footer and the list are redrawn even after a failure.
		refreshFooter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { // parent就是adapterview ，position点击的item在listview里的位置
			// The footer's position equals items.size(), so this check ignores taps on the
			// load-more footer.
			if (items == null || items.size() <= 0 || position >= items.size()) {
				return;
			}
			ShowInfo showInfo = items.get(position);
			Intent intent = new Intent();
			intent.setClass(VisitorNotificationActivity.this, CardActivity.class);
			intent.putExtra("id", showInfo.getUid());
			startActivity(intent);
		}
	}

}

/*
 * Lists the rooms an anchor manages, 20 per page, with pull-to-refresh and a load-more footer. A
 * header refresh resets offset and loads the first page, and scrolling to the end while hasMore is
 * set loads the next page. The loading flag allows only one request at a time. handleRoomList
 * replaces roomList at offset 0 and appends otherwise, then sets hasMore, the footer and the empty
 * view. Row buttons either open a room's stream, with a warning first when Wi-Fi is off, or send a
 * dismiss request whose success reloads from the first page.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PropManageAdapter;
import com.alsania.domain.ManageRoomsParser;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageMoreActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Last state from onScrollStateChanged; onScroll only loads more while this is not idle.
	 */
	private int scrollState;
	/**
	 * hasMore becomes true only after a full page of 20; loading blocks another loadRooms until
	 * handleRoomList runs.
	 */
	private boolean hasMore, loading = false;// 是否还有更多数据、是否正在加载
	/**
	 * Start index of the next page; handleRoomList also reads it to choose between replacing (0)
	 * and appending.
	 */
	private int offset;
	private PullToRefreshView refreshView;//下拉刷新控件
	private Button backButton;// 顶部导航栏左边按钮
	private TextView titleView;// 顶部导航标题
	private ClickHandler clickListener;// 父控件点击事件处理
	private ListView listView;// 列表视图
	private View emptyView;// 列表无数据时的view

	private View footerView;
	private LoadMoreView footer;// 表脚view

	private ArrayList<PropShallBean> roomList = new ArrayList<PropShallBean>();
	private PropManageAdapter adapter;
	private int anchorId;
	private int ownerMode = 0;

	private UserInfo currentUser;// 保存登录用户的信息

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_more_layout);

		Intent intent = getIntent();
		roomList = (ArrayList<PropShallBean>) intent
				.getSerializableExtra("list");
		anchorId = intent.getIntExtra("id", 0);
		currentUser = PrefsHelper.loadLoginUser(this);
		clickListener = new ClickHandler();
        init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("场控");
		titleView.setSelected(true);
		backButton.setOnClickListener(clickListener);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_glory_user);
		// currentUser must be non-null here because its id is read directly.
		if (anchorId == currentUser.getUserId()) {
			ownerMode = 1;
		}
		// The footer is created before updateEmptyView runs, because that method toggles
		// footerView.
		footer = new LoadMoreView(this);
		footerView = footer.createView();
		listView.addFooterView(footerView);
		adapter = new PropManageAdapter(this, ownerMode, clickListener);
		listView.setAdapter(adapter);
		adapter.setData(roomList);
		listView.setOnScrollListener(this);
		// The listener is set before startHeaderRefresh, so a refresh started here can reach
		// onHeaderRefresh.
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startHeaderRefresh();

		updateEmptyView();
	}

	@Override
	public void finish() {
		// Every call to finish, including the one from the back button, returns RESULT_OK to the
		// caller.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refresh(Object... params) {
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				// Dismissal is sent at once, without a confirmation dialog.
				PropShallBean prop = (PropShallBean) v.getTag();
				dismissRoom(prop);
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				PropShallBean b = (PropShallBean) v.getTag();
				enterRoom(b);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The field is reset before loading because handleRoomList uses it to decide between
		// replace and append.
		offset = 0;
		loadRooms(offset);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer included, is visible; for example, first 15 plus 6
		// visible minus 1 is 20, which is the last index when the total is 21.
		if (scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
				&& hasMore) {
			loadRooms(offset);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	private void updateEmptyView() {
		if (emptyView == null) {
			emptyView = findViewById(R.id.ll_empty_view_root);
			TextView view = (TextView) emptyView
					.findViewById(R.id.tv_empty_view_prompt);
			view.setText(R.string.no_more_manage_room);
		}
		if (roomList != null && roomList.size() > 0) {
			emptyView.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
		}
	}
	/**
	 * The argument only sets startindex; the response handler reads the offset field instead.
	 */
	private void loadRooms(int offset) {
		// onScroll fires many times near the end of the list, so repeat calls are dropped until
		// the reply is handled.
		if (loading) {
			return;
		}
		loading = true;
		RequestParams params = new RequestParams();
		params.put("anchor_uid", anchorId);
		params.put("type", 2);
		params.put("startindex", offset);
		params.put("recordnum", 20);
		String url = HttpRequest.sign("serv_getprop_shall.php", 0);
		MedalPropsParser parser = new MedalPropsParser();
		HttpRequest request = new HttpRequest(url, params, parser, this);
		request.sendAsync(new OnRequestFinishListener() {
			public void onRequestFinish(HttpRequest request, Object object) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleRoomList(map);
			}
		});
	}

	
	private void enterRoom(final PropShallBean bean) {
		// Off Wi-Fi, the stream opens only if the user picks the positive button; the negative
		// button just closes the dialog.
		if (!Utils.isWifiConnected((Context) ManageMoreActivity.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.show_not_found_wifi);
			builder.setPositiveButton("继续观看", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityLauncher.openRoomStream(ManageMoreActivity.this, bean.getRoomid());
				}
			});
			builder.setNegativeButton("暂不观看", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		} else {
			ActivityLauncher.openRoomStream(ManageMoreActivity.this, bean.getRoomid());
		}
	}

	private void dismissRoom(PropShallBean bean) {
		RequestParams params = new RequestParams();
		// A single room id is sent as a comma-terminated list, for example 123 becomes "123,".
		String str = bean.getRoomid() + ",";
		params.put("roomid_arr", str);
		params.put("roomid", bean.getRoomid());
		params.put("action", 45);
		String url = HttpRequest.sign("serv_interact_shall.php", 0);
		ManageRoomsParser parser = new ManageRoomsParser();
		HttpRequest request = new HttpRequest(url, params, parser, this);
		request.sendAsync(new OnRequestFinishListener() {
			public void onRequestFinish(HttpRequest request, Object object) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleLoadResponse(map);
			}
		});
	}

	private void handleRoomList(HashMap<Object, Object> map) {
		// loading is cleared before the map is checked, so a null or failed reply still allows the
		// next load.
		refreshView.stopHeaderRefresh();
		loading = false;
		refreshView.stopHeaderRefresh();
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (statusCode == ApiPaths.lastStatus) {
				ArrayList<PropShallBean> roomlist = (ArrayList<PropShallBean>) map
						.get("manageRoomsBean");
				// A missing list counts as an empty page, which ends paging below.
				if (roomlist == null) {
					roomlist = new ArrayList<PropShallBean>();
				}
				// At offset 0 the page replaces the list, otherwise it is appended to the rows
				// already loaded.
				if (offset == 0) {
					roomList = roomlist;
				} else {
					if (roomList == null) {
						roomList = new ArrayList<PropShallBean>();
					}
					roomList.addAll(roomlist);
				}

				// Only a full page moves the offset forward: pages of 20, 20 and 7 leave the
				// offset at 40 with hasMore false.
				if (roomlist != null
						&& roomlist.size() == 20) {
					offset += roomlist.size();
					hasMore = true;
				} else {
					hasMore = false;
				}
				footer.setFooterState(hasMore ? 0 : 2);
				updateEmptyView();
				adapter.setData(roomList);
			} else {
				Utils.showToast(this, message);
			}
		}
	}

	protected void handleLoadResponse(HashMap<Object, Object> map) {
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// Only status 0 reloads; any other code leaves the list as it is and toasts the server
			// message.
			if (statusCode == 0) {
				// The offset field is reset as well, so handleRoomList replaces the current list
				// with the first page.
				offset = 0;
				loadRooms(0);
			}else {
				Utils.showToast(this, message);
			}
		}
	}

}

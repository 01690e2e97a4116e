/*
 * User search screen that fetches matches for a keyword in pages of pageSize through task 1007 and
 * shows them in a list. Tapping a user opens CardActivity with that user's id. The IME search
 * action, the right nav button and pull-to-refresh each reset startIndex to 0 and call
 * requestUsers. Scrolling to the last row calls it without a reset to load the next page. Replies
 * reach refresh through the handler, which rebuilds users and sets hasMore and the footer state.
 * The loading and restartPending fields keep requests from overlapping.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.SearchUserAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户搜索结果页面
 * 
 * @功能要求：
 *       1.搜索关键词不能为空<br>
 *       2.返回类型为List
 *       3.服务器返回值：用户<br>
 *
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener {
	private EditText searchInput;
	private TextView searchTab;
	private PullToRefreshView refreshView;
	private SearchUserAdapter adapter;
	private ListView userList;
	private LoadMoreView footer;
	private View footerView;
	private ArrayList<ShowInfo> users = new ArrayList<ShowInfo>();
	/**
	 * startIndex is the offset of the next page and equals the number of users loaded since the
	 * last reset.
	 */
	private int pageSize = 20, startIndex = 0;
	/**
	 * hasMore starts true, so the first scroll to the end can request a page; refresh sets it from
	 * each reply.
	 */
	private boolean hasMore = true, loading = false;
	// A new search that came while a page was loading; it runs when that page returns.
	private boolean restartPending = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	private void requestUsers() {
		// A request made while one is loading is remembered instead of sent; refresh restarts from
		// offset 0 when the reply comes.
		if (loading) {
			restartPending = true;
			return;
		}
		// The keyword is trimmed, so input of only spaces counts as empty.
		String keyword = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			Utils.showToastRes(this, R.string.content_cannot_benull);
			// Stops the header spinner in case this request came from a pull-to-refresh.
			refreshView.stopHeaderRefresh();
			return;
		}
		if (startIndex == 0) {
			footer.setFooterState(0);
		} else {
			footer.setFooterState(1);
		}
		loading = true;
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		ServiceTask code = new ServiceTask(1007, map);
		map.put("recordnum", pageSize);
		map.put("startindex", startIndex);
		map.put("keyword", keyword);
		addTask(code, this, handler);
	}

	@Override
	public void init() {
		searchInput = (EditText) findViewById(R.id.et_search_key);
		searchInput.setHint(R.string.search_hint_user);
		searchTab = (TextView) findViewById(R.id.tv_search_tab);
		this.findViewById(R.id.btn_nav_left).setOnClickListener(this);
		this.findViewById(R.id.btn_nav_right).setOnClickListener(this);
		this.findViewById(R.id.search_edit_close).setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
		userList = (ListView) findViewById(R.id.lv_search_content);
		footer = new LoadMoreView(this);
		footerView = footer.createView();
		((TextView) footerView.findViewById(R.id.tv_search_no_hint))
				.setText(R.string.search_not_find_user);
		userList.addFooterView(footerView);
		adapter = new SearchUserAdapter(this, users);
		userList.setAdapter(adapter);
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions past the user list, such as the footer row, are ignored.
				if (users == null || users.size() <= 0 || arg2 >= users.size()){
					return;
				}                
				ShowInfo user = users.get(arg2);
				int uid = user.getUserId(); 
				Intent intent = new Intent();
                intent.putExtra("id", uid);
                intent.setClass(SearchUserActivity.this, CardActivity.class);
                startActivity(intent);			
			}
		});

		userList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at 0, which equals SCROLL_STATE_IDLE, so onScroll does nothing until the user
			// has scrolled.
			int scrollState;

			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}
				// Fires when the last visible position is the last adapter position, footer
				// included. Example: first 8, visible 12, total 20 gives 19 == 19.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore
						&& !loading) {
					requestUsers();
				}
			}
		});

		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 搜索按钮监听
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) 
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							startIndex = 0;
							requestUsers();
							return true;
						}
						return false;
					}
				});
		refreshView.setOnHeaderRefreshListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... arg) {
		// The spinner and the loading flag are released for every reply, including a null result.
		refreshView.stopHeaderRefresh();
		loading=false;
		// With a newer search pending, this reply is dropped unread and the search runs again from
		// offset 0.
		if (restartPending) {
			restartPending = false;
			startIndex = 0;
			requestUsers();
			return;
		}
		int id = (int) arg[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) arg[1];
		if (map != null) {
			int statusCode = (int) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			switch (id) {
			case 1007:
                if (statusCode == 0) {
                    searchTab.setVisibility(View.VISIBLE);
                    searchTab.setText("搜索结果");
                    List<ShowInfo> dataList = ((List<ShowInfo>) map.get("friends"));
                    // A reply to a request from offset 0 replaces the list rather than extending
                    // it.
                    if (startIndex == 0) {
                        users.clear();
                    }
                    if (dataList == null || dataList.isEmpty()) {
                        hasMore = false;
                    }else{
                        users.addAll(dataList);
                        // Example with pageSize 20: a first page of 20 sets hasMore true and
                        // startIndex 20; a following page of 5 sets hasMore false and startIndex
                        // 25.
                        hasMore = dataList.size() < pageSize ? false : true;
                        startIndex += dataList.size();
                    }
                    // Footer state 0 means more pages are expected and 2 means the end of a
                    // non-empty list. An empty result hides the tab and uses state 4, whose footer
                    // text init set to the user-not-found message.
                    if(hasMore){
                        footer.setFooterState(0);
                    }else if(users != null && users.size() > 0){
                        footer.setFooterState(2);
                    }else{
                        searchTab.setVisibility(View.GONE);
                        footer.setFooterState(4);
                    }
                    adapter.setUsers(users);
                } else {
                    // On failure the server message is shown and the current list is kept.
                    Utils.showToastText(this, message);
                }
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if(Utils.isFastDoubleClick())
			return;
		switch (arg0.getId()) {
		case R.id.btn_nav_left:
			Utils.hideKeyboard(this);
			this.onBackPressed();
			break;
		case R.id.btn_nav_right:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(arg0.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			startIndex = 0;
			requestUsers();
			break;
		case R.id.search_edit_close:
			searchInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		init();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		requestUsers();
	}
}

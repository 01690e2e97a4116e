/*
 * Shows a paged list of army groups: a default list (searchtype 0, 10 per request) until the
 * search button is pressed, then keyword results (searchtype 1, 20 per request). Pull-to-refresh,
 * the search button and scrolling to the last row all call requestArmyList. It sends one async
 * request built from startIndex, searchMode and the input text. The callback hands the parsed map
 * to handleSearchResult, which replaces or extends armyList, advances startIndex and sets hasMore
 * and the footer state. The loading flag keeps a second request from starting while one is in
 * flight.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.SearchArmyAdapter;
import com.alsania.domain.SearchArmyParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.SearchArmyBean;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 搜索军团界面
 *
 */
public class SearchArmyActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private EditText searchInput;
	private TextView closeButton;
	private TextView searchTipView;
	private TextView noResultTipView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadMoreView footer;
	private View footerView;
	private SearchArmyAdapter adapter;
	private UserInfo userInfo;
	/**
	 * Offset of the next page; after each successful page it equals the number of items loaded
	 * into armyList since the last reset to 0.
	 */
	private int startIndex = 0;
	/**
	 * True only when the last page returned at least 20 items; gates loading more from onScroll.
	 */
	private boolean hasMore = false;
	private boolean loading = false;
	private ArrayList<SearchArmyBean> armyList = new ArrayList<SearchArmyBean>();
	/**
	 * Set by the search button and never cleared here, so later pull-to-refresh requests repeat
	 * the keyword search.
	 */
	private boolean searchMode = false;
	/**
	 * Last state reported by onScrollStateChanged; onScroll ignores calls made while the list is
	 * idle.
	 */
	private int scrollState;

	// 向服务器请求搜索或者加载军团列表
	private void requestArmyList() {
		// An empty keyword in search mode ends here, before loading is set, and stops the header
		// spinner so it does not keep spinning.
		if (searchMode) {
			if ((searchInput.getText().toString() == null)
					|| ("".equals(searchInput.getText().toString()))) {
				Utils.showToast(this.getResources().getString(R.string.input_keyword_text_search_tip));
				refreshView.stopHeaderRefresh();
				return;
			}
		}
		if (loading) {
			return;
		}
		loading = true;
		// A first page and a later page put the footer in different states.
		if (startIndex == 0) {
			footer.setFooterState(0);
		} else {
			footer.setFooterState(1);
		}
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("startindex", startIndex);
		// The input text is sent in both modes, even though only searchtype 1 is a keyword search.
		params.put("searchtext", searchInput.getText().toString());
		if (!searchMode) {
			params.put("recordnum", 10);
			params.put("searchtype", 0);
		} else {
			params.put("recordnum", 20);
			params.put("searchtype", 1);
		}

		String url = HttpRequest.sign(
				"armyservice/armygroupinfo/searcharmygroup.do", 1);
		SearchArmyParser parser = new SearchArmyParser();
		HttpRequest request = new HttpRequest(url, params, parser, this);
		request.sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleSearchResult(data);
			}
		});
	}

	// 处理搜索结果
	private void handleSearchResult(HashMap<Object, Object> data) {
		// The spinner is stopped and loading is cleared before any check on data, so a null result
		// still lets the next request run.
		refreshView.stopHeaderRefresh();
		loading = false;
		if (searchMode) {
			searchTipView.setText(this.getResources().getString(
					R.string.search_result));
		} else {
			searchTipView.setText(this.getResources().getString(
					R.string.hot_army));
		}
		noResultTipView.setVisibility(View.GONE);
		searchTipView.setVisibility(View.VISIBLE);
		if (data != null) {
			int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
			String message = (String) data.get(ApiPaths.messageKey);
			if (statusCode == ApiPaths.lastStatus) {
				ArrayList<SearchArmyBean> arrayList = (ArrayList<SearchArmyBean>) data
						.get("searchArmy");
				// A page fetched from offset 0 replaces the list instead of appending to it.
				if (startIndex == 0) {
					armyList.clear();
				}
				if (arrayList != null && !arrayList.isEmpty()) {
					armyList.addAll(arrayList);
					// Example: a first page of 20 gives hasMore true and startIndex 20; a next
					// page of 7 gives hasMore false and startIndex 27.
					if (arrayList.size() < 20) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex += arrayList.size();
				} else {
					hasMore = false;
				}

				if (hasMore)
					footer.setFooterState(0);
				else
					footer.setFooterState(2);

			}  else if(statusCode == -4100){
				noResultTipView.setText(message);
				noResultTipView.setVisibility(View.VISIBLE);
				searchTipView.setVisibility(View.GONE);
				armyList.clear();
			}else {
				// Any other status only toasts and returns, so the adapter keeps showing the
				// previous list.
				Utils.showToast(message);
				return;
			}
			// The adapter receives the armyList instance itself.
			adapter.setArmies(armyList);
		}
	}

	@Override
	public void init() {
		this.findViewById(R.id.btn_nav_left).setOnClickListener(this);
		this.findViewById(R.id.btn_nav_right).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search_army);
		closeButton = (TextView) findViewById(R.id.search_army_close);
		closeButton.setOnClickListener(this);
		searchTipView = (TextView) findViewById(R.id.tv_search_army_tip);
		noResultTipView = (TextView) findViewById(R.id.tv_search_no_army_tip);
		noResultTipView.setVisibility(View.GONE);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		footer = new LoadMoreView(this);
		footerView = footer.createView();
		listView.addFooterView(footerView);
		adapter = new SearchArmyAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// The header-refresh listener is registered above before this call.
		refreshView.startHeaderRefresh();
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_nav_left:
			Utils.hideKeyboard(this);
			this.finish();
			break;
		case R.id.btn_nav_right:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(arg0.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// A search restarts from offset 0 in search mode.
			searchMode = true;
			startIndex = 0;
			requestArmyList();
			break;
		case R.id.search_army_close:
			searchInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_army_layout);
		userInfo = PrefsHelper.loadLoginUser(this);
		init();
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-to-refresh reloads from offset 0 in whichever mode is current.
		startIndex = 0;
		requestArmyList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// True when the last visible position equals the last adapter position, the footer
		// included. Example: first 5, visible 10, total 15 gives 14 == 14.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
				&& hasMore && !loading) {
			requestArmyList();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listview, int state) {
		scrollState = state;
	}
}

/*
 * Lists army groups the user can join, 20 at a time, with pull-to-refresh, load-more on scroll, a
 * search box and a join action on each row. loadGroups builds a list or search request from
 * startIndex and the searching flag. onGroupListLoaded merges the reply into groups and sets
 * hasMore and the footer state. requestSeq tags each request so only the newest reply is applied.
 * A row's join button sends an apply request, and its status is shown as a toast.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.TeamGroupAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.StatusRequest;
import com.alsania.domain.TeamGroupListResponse;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.TeamGroupBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinTeamGroupActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private View footerView;
	private TeamGroupAdapter adapter;
	private LoadMoreView loadFooter;
	private int startIndex = 0; // 开始位置
	private boolean hasMore = false; // 是否还有更多军团
	private boolean loading = false;// 加载中
	/**
	 * Incremented for every list request. A reply whose captured number no longer matches is
	 * dropped, so a refresh or search started mid-load wins.
	 */
	private int requestSeq = 0;
	private ArrayList<TeamGroupBean> groups = new ArrayList<TeamGroupBean>();// 军团列表
	/**
	 * Last scroll state, kept so that onScroll loads more only while the list is scrolling.
	 */
	private int scrollState;
	private UserInfo user;
	private TextView searchButton;
	private EditText searchInput;
	/**
	 * Once a search runs, this stays on. Later refreshes and paging reuse the search endpoint with
	 * the current input text.
	 */
	private boolean searching = false;
	private RelativeLayout searchLayout;
	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nav_title)).setText(getResources()
				.getString(R.string.join_team));
		TextView button = (TextView) findViewById(R.id.tv_nav_right);
		button.setTextSize(13);
		button.setText(R.string.found_army);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		loadFooter = new LoadMoreView(this);
		footerView = loadFooter.createView();
		listView.addFooterView(footerView);
		adapter = new TeamGroupAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startHeaderRefresh();
		
		searchButton = (TextView) findViewById(R.id.tv_army_search_right);
		searchButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search_key);
		searchLayout = (RelativeLayout) findViewById(R.id.rlv_search_army_bg);
		searchLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.lv_search_army_bg).setBackgroundColor(0xffffffff);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_nav_left) {
			Utils.dismissProgressDialog(this);
			finish();
		} else if (id == R.id.tv_nav_right) {
			startActivity(new Intent(this, ArmyCreateActivity.class));
		} else if(id == R.id.tv_team_group_join){
			// The join view's tag holds its TeamGroupBean.
			TeamGroupBean group = (TeamGroupBean) v.getTag();
			Tracker.getInstance().track(
            		EventBuilder.create()
            			.withCategory("Army")
            			.withPage("JoinArmyList")
            			.withAction("Join")
            			.withType(EventType.Click)
            			.withParam("army",group.getId())
            			.build());
			applyToGroup(group.getId());
		} else if(id == R.id.tv_army_search_right){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(v.getWindowToken(),
		              InputMethodManager.HIDE_NOT_ALWAYS);
			// A search restarts paging at 0 and clears loading, so it runs even while another load
			// is pending; requestSeq then discards the older reply.
			searching = true;
			startIndex =0;
			loading = false;
			loadGroups();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_manager_layout);
		// loadGroups and applyToGroup both read this user's uid.
		user = PrefsHelper.loadLoginUser(this);
		init();
		Tracker.getInstance().track(
            	EventBuilder.create()
            		.withCategory("Army")
            		.withPage("ArmyRankList")
            		.withAction("ArmyList")
            		.withType(EventType.View)
            		.build());
	}

	/**
	 * Does nothing while loading is set. The footer shows state 0 for a first page and 1 for later
	 * pages; onGroupListLoaded then sets 0 or 2.
	 */
	private void loadGroups() {
		if (!loading) {
			loading = true;
			final int seq = ++requestSeq;
			if (startIndex == 0) {
				loadFooter.setFooterState(0);
			} else {
				loadFooter.setFooterState(1);
			}
			RequestParams params = new RequestParams();
			params.put("uid", user.getUid());
			params.put("startindex", startIndex);
			params.put("recordnum", 20);
			TeamGroupListResponse response = new TeamGroupListResponse();
			String url = "armyservice/armygroupinfo/getarmygrouplist.do";
			if(!searching){
				url = HttpRequest.sign(url, 1);
			}else{
				params.put("searchtype", 1);
				url = "armyservice/armygroupinfo/searcharmygroup.do";
				url = HttpRequest.sign(url, 1);
				String searchText = searchInput.getText().toString();
				// The search text is cut to its first two characters, so abcd is sent as ab.
				if(!TextUtils.isEmpty(searchText) && searchText.length()>2){
					searchText = searchText.substring(0, 2);
				}
				params.put("searchtext", searchText);
			}
			HttpRequest request = new HttpRequest(url, params, response, this);
			request.sendAsync(new OnRequestFinishListener() {
				@Override
				public void onRequestFinish(HttpRequest request, Object data) {
					HashMap<Object, Object> map = (HashMap<Object, Object>) data;
					// Replies from superseded requests are ignored, and loading stays set until
					// the current one returns.
					if (seq != requestSeq) {
						return;
					}
					onGroupListLoaded(map);
				}
			});
		}
	}
	private void applyToGroup(int groupId){
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", groupId);
		String url = "armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do";
		url = HttpRequest.sign(url, 1);
		StatusRequest response = new StatusRequest();
		HttpRequest request = new HttpRequest(url, params, response, this);
		request.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object data) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) data;
				onApplyResult(map);
			}
		});
	}
	/**
	 * Status 0 replaces the server message with a local success tip; any other status shows the
	 * server message. A null map shows nothing.
	 */
	private void onApplyResult(HashMap<Object, Object> map){
		if (map != null) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if(status == 0){
				message = getResources().getString(R.string.army_team_apply_success_tip);
			}
			Utils.showToast(message);
		}
	}
	private void onGroupListLoaded(HashMap<Object, Object> map) {
		// The header refresh stops and loading is cleared on every reply, including null or failed
		// ones, so later loads can run.
		refreshView.stopHeaderRefresh();
		loading = false;
		if (map != null) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (ApiPaths.lastStatus == status) {
				ArrayList<TeamGroupBean> TeamGroupBeans = (ArrayList<TeamGroupBean>) map
						.get("armyGroupList");

				// A first-page reply replaces the list; later pages append to it.
				if (startIndex == 0) {
					groups.clear();
				}
				if (TeamGroupBeans != null && !TeamGroupBeans.isEmpty()) {
					groups.addAll(TeamGroupBeans);
					// A full page of 20 means more may remain. For example, 20 items move
					// startIndex from 0 to 20 and keep hasMore true, while 7 items end paging.
					hasMore = TeamGroupBeans.size() >= 20;
					startIndex += TeamGroupBeans.size();
				} else {
					hasMore = false;
				}
				loadFooter
						.setFooterState(hasMore ? 0 : 2);
				adapter.setTeamGroups(groups);
			} else {
				Utils.showToast(message);
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull to refresh resets paging and forces a new request even if one is pending.
		startIndex = 0;
		loading = false;
		loadGroups();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page when the last item, the footer, is visible during a scroll, more
			// groups remain and no load is pending.
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			if (lastVisibleItem == totalItemCount - 1 && hasMore && !loading) {
				loadGroups();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}

/*
 * Shows the pending requests to join the army group whose id comes from the intent extra "jid",
 * and lets the logged-in user accept or reject each one. A header refresh, or a scroll that
 * reaches the list footer, calls loadApplies, which posts the user id, group id, offset and page
 * size; onApplyListResult then appends the rows, advances startIndex and sets the footer state.
 * Row buttons call back into onClick, updateApplyStatus posts status 1 or 2, and a successful
 * reply starts a header refresh so the list reloads from offset 0. The loading flag and requestSeq
 * together let one list request run at a time and apply only the newest reply.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.ArmyApproveAdapter;
import com.alsania.domain.HashMapRequest;
import com.alsania.domain.StatusOnlyRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理员审核入队申请
 */
public class ArmyApproveAdd extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * The read offset belongs to each instance of this screen and is reset to 0 by a header
	 * refresh.
	 */
	private static int pageSize = 20;
	private int startIndex = 0;

	private boolean loading = false;
	/**
	 * Incremented for every list request; a reply is applied only when the number it captured
	 * still equals this value.
	 */
	private int requestSeq = 0;
	/**
	 * Set false after a short page; from then on onScroll stops asking for more until a full page
	 * arrives again.
	 */
	private boolean hasMore = true;

	/**
	 * Falls back to 0 when the intent carries no "jid".
	 */
	private int groupId;
	private UserInfo user;// 登陆用户

	private PullToRefreshView refreshView;
	private ListView listView;
	private TextView titleView;
	private Button backButton;

	private ArrayList<ArmyApproveAddBean> applies = new ArrayList<ArmyApproveAddBean>();
	private ArmyApproveAdapter adapter;
	private Context context;

	private int scrollState;
	private View footerView;
	private LoadMoreView footerLoader;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_approveadd);
		user = PrefsHelper.loadLoginUser(this);
		context = this;
		groupId = getIntent().getIntExtra("jid", 0);
		// The activity is passed as the click listener, so the accept and reject buttons in each
		// row arrive at onClick below.
		adapter = new ArmyApproveAdapter(context, applies, this);
		init();
	}

	@Override
	public void init() {
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_army_approveadd);
		listView = (ListView) findViewById(R.id.listView_army_approveadd);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.army_approved_title));
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		listView.setAdapter(adapter);
		footerLoader = new LoadMoreView(this);
		footerView = footerLoader.createView();
		// The footer counts in the adapter's item total, so the last visible index reaches
		// totalItemCount - 1 only when the footer is on screen.
		listView.addFooterView(footerView);
		refreshView.setOnHeaderRefreshListener(this);
		listView.setOnScrollListener(this);
		// This is the only initial trigger for loading; loadApplies is otherwise reached only from
		// onHeaderRefresh and onScroll.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onClick( View v) {
		switch (v.getId()) {

		case R.id.btn_nav_left:
			finish();
			break;
		// The button tag must hold the row's ArmyApproveAddBean, otherwise the cast throws; 2 is
		// sent for reject and 1 for accept.
		case R.id.button_item_army_approveadd_no:
			// 拒绝入队申请
			updateApplyStatus(((ArmyApproveAddBean) v.getTag()).getUserUid(), 2);
			break;
		case R.id.button_item_army_approveadd_yes:
			// 接受入队申请
			updateApplyStatus(((ArmyApproveAddBean) v.getTag()).getUserUid(), 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh( PullToRefreshView view) {
		startIndex = 0;
		// Clearing the flag lets the refresh go out even while a page request is pending; that
		// older reply is later dropped by the sequence check.
		loading = false;
		loadApplies(startIndex, groupId);
	}

	@Override
	public void onScroll( AbsListView view,  int firstVisibleItem,  int visibleItemCount,  int totalItemCount) {
		// Callbacks that arrive while the list is idle, such as those after new data is laid out,
		// must not start paging.
		if (scrollState == SCROLL_STATE_IDLE)
			return;
		// Example: firstVisibleItem 10 and visibleItemCount 11 give lastIndex 20; with 20 rows
		// plus the footer, totalItemCount is 21, so the next page is requested.
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		if (lastIndex == totalItemCount - 1) {

			if (!hasMore)
				return;

			loadApplies(startIndex, groupId);
		}
	}

	@Override
	public void onScrollStateChanged( AbsListView view,  int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * 加载申请界面
	 * 
	 * @param startindex
	 *            起始位置
	 * @param armyGroupId
	 *            兵团ID
	 */
	private void loadApplies( int startindex,  int armyGroupId) {
		// Only one list request is in flight at a time; the flag is cleared when the response
		// handler runs or when a header refresh supersedes the pending request.
		if (loading) {
			return;
		}
		loading = true;
		// Captured as final so the anonymous listener can compare it with requestSeq when the
		// reply arrives.
		final int seq = ++requestSeq;
		if (startindex == 0) {
			footerLoader.setFooterState(0);
		} else {
			footerLoader.setFooterState(1);
		}
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", armyGroupId);
		params.put("startindex", startindex);
		params.put("recordnum", pageSize);
		String url = ServerApi.getInstance().buildUrl("armyservice/custarmygroupmemberapply/armyGroupMemberApply.do");
		OnRequestFinishListener listener = new OnRequestFinishListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish( HttpRequest request,
					Object responseData) {
				// A reply superseded by a newer request is ignored; the newer request clears the
				// loading flag itself.
				if (seq == requestSeq)
					onApplyListResult((HashMap<Object, Object>) responseData);
			}
		};
		HttpRequest request = new HttpRequest(url, params,
				new HashMapRequest(), this);
		request.sendAsync(listener);
	}

	/**
	 * 处理申请列表
	 */
	@SuppressWarnings("unchecked")
	private void onApplyListResult( HashMap<Object, Object> responseData) {
		// The header is stopped and the flag cleared before the null check, so a failed request
		// does not lock out later loads.
		refreshView.stopHeaderRefresh();
		loading = false;
		if (responseData == null)
			return;
		// Unboxing assumes the reply always carries an Integer status code.
		int statusCode = (Integer) responseData.get(ApiPaths.statusCodeKey);
		String message = (String) responseData.get(ApiPaths.messageKey);
		if (statusCode == ApiPaths.lastStatus) {
			ArrayList<ArmyApproveAddBean> newData = (ArrayList<ArmyApproveAddBean>) responseData
					.get("armyapproveadd");
			// A refresh resets the offset to 0, so its reply replaces the rows.
			if (startIndex == 0) {
				applies.clear();
			}
			// On a refresh the rows are already cleared here, so a null list leaves the screen
			// empty.
			if (newData == null) {
				footerLoader.setFooterState(2);
				return;
			}
			// Example: 20 rows give hasMore true and startIndex 0 to 20; a following page of 7
			// rows gives hasMore false and startIndex 27.
			if (newData.size() < pageSize) {
				hasMore = false;
				footerLoader.setFooterState(2);
			} else {
				footerLoader.setFooterState(0);
				hasMore = true;
			}
			startIndex += newData.size();
			applies.addAll(newData);
			adapter.updateData(applies);
		} else {
			Utils.showToast(this, message);
		}
	}

	/**
	 * 更新申请状态
	 */
	private void updateApplyStatus( int userUid,  int connect) {

		RequestParams params = new RequestParams();
		params.put("armyGroupId", groupId);
		// A single uid is sent under the key "uids".
		params.put("uids", userUid);
		params.put("status", connect);
		params.put("disposeUid", user.getUid());

		String url = ServerApi.getInstance().buildUrl(
				"armyservice/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do");

		OnRequestFinishListener listener = new OnRequestFinishListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish( HttpRequest request,
					Object responseData) {
				onUpdateStatusResult((HashMap<Object, Object>) responseData);
			}
		};
		HttpRequest request = new HttpRequest(url, params,
				new StatusOnlyRequest(), context);
		request.sendAsync(listener);
	}

	/**
	 * 处理更新申请状态返回结果
	 */
	private void onUpdateStatusResult( HashMap<Object, Object> responseData) {
		if (responseData == null)
			return;
		int statusCode = (Integer) responseData.get(ApiPaths.statusCodeKey);
		String message = (String) responseData.get(ApiPaths.messageKey);
		if (statusCode == ApiPaths.lastStatus) {
			// Reloads the list from offset 0, which resets startIndex and replaces all rows.
			refreshView.startHeaderRefresh();
			Utils.showToast(context, getResources()
					.getString(R.string.army_team_update_success_tip));
		} else {
			Utils.showToast(context, message);
		}
	}

	/**
	 * Left empty; replies on this screen arrive through the request listeners instead.
	 */
	@Override
	public void refresh(Object... obj) {
	}
}

/*
 * Lists nearby users in pages of recordNum rows, sorted by the chosen filter type and sent with
 * the stored coordinates. A pull-down header refresh restarts from index 0, and scrolling to the
 * end fetches the next page while hasMore holds. Requests go through the host BaseActivity's task
 * queue and come back on the handler into onRequestResult. The loading and refreshPending flags
 * keep at most one request in flight and make a refresh that comes mid-request replace the
 * outstanding reply. A bottom dialog opened from the activity's right nav button changes the
 * filter type and refreshes.
 */
package com.alsania.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.NearbyUserAdapter;
import com.alsania.domain.NearbyUser;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.StoreActivity;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.DialogHelper;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyUsersFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private Context context;
	private ListView listView;
	private NearbyUserAdapter adapter;
	private int scrollState;
	private Button rightButton;
	private PullToRefreshView refreshView;
	private List<NearbyUser> users = new ArrayList<NearbyUser>();
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Set by onHeaderRefresh when a request is already in flight, so the reply that then arrives
	 * is discarded.
	 */
	private boolean refreshPending = false;
	private LoadMoreView footerController;
	private View footerView;
	private int type = 3;
	/**
	 * Offset of the next page; it grows by the size of each page received and is reset to 0 by
	 * onHeaderRefresh.
	 */
	private int startIndex = 0;
	private int recordNum = 40;
	private BaseActivity activity;
	private double longitude;
	private double latitude;

	private void updateList() {
		refreshView.stopHeaderRefresh();
		//提示对话框
		if (System.currentTimeMillis() - PrefsHelper.getNearByDate() > 24 * 60 * 60 * 100 || PrefsHelper.getNearByDate() == 0) {
			showLocationDialog();
			PrefsHelper.saveNearByDate();
		}
		// Footer state 2 is used once no more pages are expected, 0 otherwise.
		if (hasMore) {
			footerController.setFooterState(0);
		} else {
			footerController.setFooterState(2);
		}
		adapter.notifyDataSetChanged();
	}

	private void showLocationDialog() {
		// The positive button opens StoreActivity; the negative one only closes the dialog.
		new AlertDialog.Builder(activity).setNegativeButton(R.string.negative, null).setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context.getApplicationContext(), StoreActivity.class);
						startActivity(intent);
					}
				}).setMessage(R.string.nearby_alert).show();
	}

	private void showTipDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(R.string.nearby_alert2).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void requestUsers() {
		// Stops a second request while one is in flight and stops paging once a short page has
		// arrived.
		if (!hasMore || loading) {
			return;
		}
		loading = true;
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("type", type);
		parameters.put("startIndex", startIndex);
		parameters.put("recordNum", recordNum);
		parameters.put("longitude", longitude);
		parameters.put("latitude", latitude);
		// The reply reaches handler, which passes msg.what, msg.obj and msg.arg1 to
		// onRequestResult.
		ServiceTask task = new ServiceTask(10056, parameters);
		activity.addTask(task, context, handler);
	}

	public void showFilterDialog() {
		DialogHelper dialogHelper = new DialogHelper();
		View view = LayoutInflater.from(context).inflate(R.layout.nearbyusers_dialog, null);
		Button btn1 = (Button) view.findViewById(R.id.btn_one);
		Button btn2 = (Button) view.findViewById(R.id.btn_two);
		Button btn3 = (Button) view.findViewById(R.id.btn_three);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		dialogHelper.setTouchOutsideCancelable(true);
		dialogHelper.showDialog(activity, view, 1.0F, Gravity.BOTTOM);
		// Each button carries the dialog helper as its tag, so the shared onClick can close the
		// dialog that owns it.
		btn1.setTag(dialogHelper);
		btn2.setTag(dialogHelper);
		btn3.setTag(dialogHelper);
		btnCancel.setTag(dialogHelper);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// handler is set to null in onDestroy, so replies arriving after that are dropped.
			if (handler == null) {
				return;
			}
			onRequestResult(msg.what, msg.obj, msg.arg1);
		}
	};

	public void onRequestResult(Object... vals) {
		// loading is cleared before the isAdded check, so a reply to a detached fragment still
		// frees the guard.
		loading = false;
		if (!isAdded()) {
			return;
		}
		// A refresh asked for while this reply was outstanding supersedes it.
		if (refreshPending) {
			refreshPending = false;
			requestUsers();
			return;
		}
		// vals[1] is the message object; a null result skips parsing but still updates the list.
		HashMap<String, Object> resultCode = (HashMap<String, Object>) vals[1];
		if (resultCode != null) {
			Integer statusCode = (Integer) resultCode.get(ApiPaths.statusCodeKey);
			String message = (String) resultCode.get(ApiPaths.messageKey);
			if (statusCode == 0) { //返回值的状态为0，说明请求到了数据
				// The first page replaces the list, and later pages append to it.
				if (startIndex == 0) {
					users.clear();
				}
				List<NearbyUser> datas = (List<NearbyUser>) resultCode.get("users");
				if (datas != null) {
					users.addAll(datas);// 数据添加到users当中
					// Worked example: 40 rows received with recordNum 40 keeps hasMore true and
					// moves startIndex to 40; 25 rows sets hasMore false and moves it to 65.
					hasMore = datas.size() >= recordNum;
					startIndex += datas.size();
				} else {
					hasMore = false;
				}
			} else {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
		updateList();
	}

	@Override
	public void onClick(View v) {
		DialogHelper dialogHelper;
		// Only dialog buttons carry a tag, so dialogHelper is null for the nav button, whose case
		// never uses it.
		if (v.getTag() != null && v.getTag() instanceof DialogHelper) {
			dialogHelper = (com.alsania.view.DialogHelper) v.getTag();
		} else {
			dialogHelper = null;
		}
		switch (v.getId()) {
			case R.id.btn_cancel:
				dialogHelper.dismissIfAttached();
				break;
			case R.id.btn_one:
				// Types 2, 1 and 3 go with the girl, boy and all labels; each clears the list at
				// once and starts a header refresh that reloads from index 0.
				type = 2;
				users.clear();
				adapter.notifyDataSetChanged();
				rightButton.setText(R.string.select_gender_girl);
				dialogHelper.dismissIfAttached();
				refreshView.startHeaderRefresh();// 从头刷新
				break;
			case R.id.btn_two:
				type = 1;
				users.clear();
				adapter.notifyDataSetChanged();
				rightButton.setText(R.string.select_gender_boy);
				dialogHelper.dismissIfAttached();
				refreshView.startHeaderRefresh();
				break;
			case R.id.btn_three:
				type = 3;
				users.clear();
				adapter.notifyDataSetChanged();
				rightButton.setText(R.string.select_gender_all);
				dialogHelper.dismissIfAttached();
				refreshView.startHeaderRefresh();
				break;
			case R.id.btn_nav_right:
				showFilterDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		// The application context is kept for toasts, views and the task queue, while dialogs use
		// the activity.
		context = activity.getApplicationContext();
		longitude = AppConfig2.longitude;
		latitude = AppConfig2.latitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.refresh_layout, null, false);
		listView = (ListView) root.findViewById(R.id.lv_store_content);
		refreshView = (com.alsania.view.PullToRefreshView) root.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		adapter = new NearbyUserAdapter(activity, users);
		footerController = new LoadMoreView(activity);
		footerView = footerController.createView();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				NearbyUsersFragment.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging only triggers while the user is scrolling, not from layout passes in the
				// idle state.
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}
				// The footer row counts in totalItemCount, so this is true when the footer is
				// visible; for example 30 + 11 - 1 equals 41 - 1.
				boolean lastItemVisible = (firstVisibleItem + visibleItemCount - 1) == totalItemCount - 1;
				if (lastItemVisible) {
					if (hasMore) {
						requestUsers();
						footerController.setFooterState(1);//项目底部加载动画
					}
				}
			}
		});
		// The right button belongs to the activity, not to this fragment's layout, so onResume
		// makes it visible again.
		rightButton = (Button) activity.findViewById(R.id.btn_nav_right);
		rightButton.setText(R.string.select_gender_all);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		// Both coordinates at 0 are taken as no known location, so only the tip shows and no
		// refresh starts on its own.
		if (AppConfig2.latitude == 0 && AppConfig2.longitude == 0) {
			showTipDialog();// 找不到地址,则弹出提示框

		} else {
			// The first refresh is posted 200 ms later through the same handler that receives
			// replies.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshView.startHeaderRefresh();// 开始刷新
				}
			}, 200);
		}
		return root;
	}

	@Override
	public void onDestroy() {
		// Clearing handler makes late replies no-ops, and users is emptied and released.
		handler = null;
		if (users != null) {
			users.clear();
			users = null;
		}
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset to the first page; if a request is in flight, requestUsers returns at once and the
		// pending flag re-issues it when the reply comes.
		startIndex = 0;
		hasMore = true;
		footerController.setFooterState(0);
		refreshPending = loading;
		requestUsers();
	}

	@Override
	public void onResume() {
		super.onResume();
		rightButton.setVisibility(View.VISIBLE);
	}
}

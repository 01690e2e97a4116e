/*
 * Shows a list of goods in a pull-to-refresh list and keeps the balance shown by the parent store
 * screen current. A pull, or a "com.alsania.refresh.stor" broadcast that starts the header
 * refresh, sends request 200025 with the user's gender through the host activity. The reply
 * reaches handleResponse through the handler. On status 0, handleResponse writes the returned
 * money into the parent's moneyText; the goods list is only filled from the arguments when the
 * view is built, and replies leave it as it is. The view must be built before a reply arrives,
 * since handleResponse uses refreshView.
 */
package com.alsania.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.PropStoreAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ItemListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

	private PropStoreAdapter adapter;
	private List<GoodsInfo> items;
	private PullToRefreshView refreshView;
	private boolean loading;
	private ListView listView;
	private BaseActivity activity;
	private Context context;
	private UserInfo userInfo;
	private RefreshReceiver receiver;
	private StoreFragment header;
	/**
	 * Last balance from a successful 200025 reply; 0 until one arrives.
	 */
	private int money = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			handleResponse(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * The items and header come in through the constructor. The items are kept in the arguments and
	 * the header is the parent fragment, so a fragment the system recreates gets both again.
	 */
	public ItemListFragment() {
	}

	public ItemListFragment(List<GoodsInfo> items, StoreFragment header) {
		this.items = items;
		this.header = header;
		Bundle args = new Bundle();
		args.putSerializable("items", (Serializable) items);
		setArguments(args);
	}

	/**
	 * objects starts with what and the reply map, in the order handleMessage passes them. loading
	 * is cleared and the refresh header stopped before the map is checked, so even a null reply
	 * ends the refresh and lets the next pull send a request. Example: status 0 with money 1500
	 * shows "1500"; any other status shows the server's message as a toast.
	 */
	public void handleResponse(Object... objects) {
		loading = false;
		refreshView.stopHeaderRefresh();
		int what = (Integer) objects[0];
		HashMap<String, Object> map = (HashMap<String, Object>) objects[1];
		if (map != null) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (what == 200025) {
				if (status == 0) {
					money = (Integer) map.get("money");
					if (header != null) {
						header.moneyText.setText("" + money);
					}
				} else {
					Utils.showToast(context, message);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and header are read again from the arguments and the parent fragment, replacing
		// what the constructor stored, so a fragment the system recreates is set up the same way.
		// With no parent fragment, header stays null and the balance is not updated.
		items = (List<GoodsInfo>) getArguments().getSerializable("items");
		header = (StoreFragment) getParentFragment();
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alsania.refresh.stor");
		activity.registerReceiver(receiver, filter);
		userInfo = PrefsHelper.loadLoginUser(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null, false);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		// With a null or empty list no adapter is made and the list view is left without one.
		if (items != null && items.size() > 0) {
			adapter = new PropStoreAdapter(getActivity(), items,header);
			listView.setAdapter(adapter);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Cleared first so a reply still in the queue is ignored once the fragment is destroyed.
		handler = null;
		super.onDestroy();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// loading stays true until handleResponse runs, so pulls while a request is in flight send
		// nothing.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("gender", userInfo.getGender());

			ServiceTask task = new ServiceTask(200025, data);
			activity.addTask(task, context, handler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts the header refresh on refreshView, whose header-refresh listener is this fragment.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView.startHeaderRefresh();
		}
	}
}

/*
 * Lists store vehicles through StorePlateAdapter in a pull-to-refresh list and reloads them from
 * the server. A pull, or a "com.alsania.refresh.stor" broadcast that starts the header refresh,
 * sends request 200025 with the user's gender through the host activity; the reply comes back
 * through the handler into handleResponse. On status 0 the reply's "platesBean" list replaces the
 * current one, an adapter is made if none exists yet, and the parent's moneyText shows the
 * returned money. The loading flag allows one request at a time, and the view must be built before
 * a reply arrives.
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

import com.alsania.adapter.StorePlateAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class VehicleListFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

	private StorePlateAdapter adapter;
	private List<StoreVehicleBean>  vehicles;
	private PullToRefreshView refreshView;
	private boolean loading;
	private ListView listView;
	private BaseActivity activity;
	private Context context;
	private UserInfo userInfo;
	private RefreshReceiver receiver;
	private StoreFragment header;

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
	 * The list and header come in through the constructor. The list is kept in the arguments and
	 * the header is the parent fragment, so a fragment rebuilt by the system gets both again.
	 */
	public VehicleListFragment(){
	}

	public VehicleListFragment(List<StoreVehicleBean>  vehicles,StoreFragment header){
		this.vehicles = vehicles;
		this.header = header;
		Bundle args = new Bundle();
		args.putSerializable("vehicles", (Serializable) vehicles);
		setArguments(args);
	}

	/**
	 * objects starts with what and the reply map, as handleMessage passes them. loading and the
	 * refresh header are reset first, so any reply, even one with a null map, ends the refresh.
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
					int money = (Integer)map.get("money");
					// The list from the reply replaces the one from the arguments. If the view was
					// built with an empty list there is no adapter yet, so one is made here from
					// the new list. Setting it on the list view and calling setVehicles on every
					// success keeps an existing adapter in step with the reply.
					vehicles = (List<StoreVehicleBean> ) map.get("platesBean");
					if (adapter == null) {
						adapter = new StorePlateAdapter(activity, vehicles);
					}
					listView.setAdapter(adapter);
					adapter.setVehicles(vehicles);
					if (header != null) {
						header.moneyText.setText(""+money);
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
		// Arguments and the parent fragment replace what the constructor set, so a recreated
		// fragment gets the same list and header. With no parent fragment header is null and the
		// balance is not shown.
		vehicles = (List<StoreVehicleBean>) getArguments().getSerializable("vehicles");
		header = (StoreFragment) getParentFragment();
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alsania.refresh.stor");
		// Registered on the activity while the fragment is created, so any
		// "com.alsania.refresh.stor" broadcast starts a header refresh until onDestroy.
		activity.registerReceiver(receiver, filter);
		userInfo = PrefsHelper.loadLoginUser(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null, false);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		// With a null or empty list no adapter is made here, and the list view stays without one
		// until the first successful refresh creates it.
		if(vehicles!=null&&vehicles.size()>0){
			adapter =new StorePlateAdapter(getActivity(),vehicles);
		}
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		// Cleared first so a reply still in the queue is dropped by handleMessage.
		handler = null;
		super.onDestroy();
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// loading blocks further requests until handleResponse clears it.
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

package com.alsania.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.VipBoardAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VipInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * The store's VIP tab: the VIP levels with their privileges and prices. Buying one (task 10080)
 * spends coins; without enough coins the user is offered a recharge.
 */
public class VipFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

	private VipBoardAdapter adapter;
	private List<VipInfo> vips;
	private PullToRefreshView refreshView;
	private boolean loading;
	private ListView listView;
	private BaseActivity activity;
	private UserInfo userInfo;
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

	public VipFragment(List<VipInfo> vips, StoreFragment header) {
		this.vips = vips;
		this.header = header;
	}

	@SuppressWarnings("unchecked")
	public void handleResponse(Object... objects) {
		int what = (Integer) objects[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) objects[1];
		if (what == 200025) {
			loading = false;
			refreshView.stopHeaderRefresh();
		} else {
			Utils.dismissProgressDialog(activity);
		}
		if (map == null) {
			return;
		}
		int status = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (what == 200025) {
			if (status == 0) {
				vips = (List<VipInfo>) map.get("vips");
				adapter = new VipBoardAdapter(activity, vips, handler);
				listView.setAdapter(adapter);
				header.moneyText.setText("" + map.get("money"));
			} else {
				Utils.showToast(activity, message);
			}
		} else if (what == 10080) {
			Utils.showToast(activity, message);
			if (status == 0) {
				refreshView.startHeaderRefresh();
			} else if (status == -300) {
				ActivityLauncher.openRechargeIfLoggedIn(activity);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
		userInfo = PrefsHelper.loadLoginUser(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null, false);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		if (vips != null && vips.size() > 0) {
			adapter = new VipBoardAdapter(activity, vips, handler);
			listView.setAdapter(adapter);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!loading) {
			loading = true;
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("gender", userInfo.getGender());
			activity.addTask(new ServiceTask(200025, data), activity, handler);
		}
	}
}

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

import com.alsania.army.StoreFragment;
import com.alsania.domain.UserInfo;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;

/**
 * What the store's VIP and guard tabs share: a pull-to-refresh list that reloads the store (task
 * 200025), and a handler that passes the answers on to handleResponse.
 */
public abstract class StoreTabFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

	protected PullToRefreshView refreshView;
	protected boolean loading;
	protected ListView listView;
	protected BaseActivity activity;
	protected UserInfo userInfo;
	protected StoreFragment header;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			handleResponse(msg.what, msg.obj, msg.arg1);
		}
	};

	StoreTabFragment(StoreFragment header) {
		this.header = header;
	}

	public abstract void handleResponse(Object... objects);

	/** Fills the list with the items the tab was made with, when there are any. */
	protected abstract void showItems();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the store whose child the tab is: a tab the system recreates gets its header again
		header = (StoreFragment) getParentFragment();
		activity = (BaseActivity) getActivity();
		userInfo = PrefsHelper.loadLoginUser(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null, false);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		showItems();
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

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

import com.alsania.adapter.StorePropAdapter;
import com.alsania.army.StoreFragment;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.StorePropBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * The store's guard tab: the guard props, three to a row; tapping one shows its details.
 */
public class WardFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {

	private List<StorePropBean> props;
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

	public WardFragment(List<StorePropBean> props, StoreFragment header) {
		this.props = props;
		this.header = header;
	}

	@SuppressWarnings("unchecked")
	public void handleResponse(Object... objects) {
		loading = false;
		refreshView.stopHeaderRefresh();
		HashMap<Object, Object> map = (HashMap<Object, Object>) objects[1];
		if (map != null && (Integer) objects[0] == 200025) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			if (status == 0) {
				props = (List<StorePropBean>) map.get("wardPropsBean");
				listView.setAdapter(new StorePropAdapter(activity, props));
				header.moneyText.setText("" + map.get("money"));
			} else {
				Utils.showToast(activity, (String) map.get(ApiPaths.messageKey));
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
		if (props != null && props.size() > 0) {
			listView.setAdapter(new StorePropAdapter(activity, props));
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

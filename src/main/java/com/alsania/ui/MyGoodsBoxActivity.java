/*
 * Shows the user's owned props in a pull-to-refresh list with a money balance above it. Each
 * header refresh queues a task with id 10083 and type 2 through addTask; this happens on a pull,
 * at the end of init, or on the refresh broadcast. The result comes back through the handler into
 * refresh, which fills the adapter, the balance and the empty prompt. The requesting flag lets
 * only one such request wait at a time, and refresh clears it for every result it receives. A
 * 10084 result with status 0 starts a new header refresh, so the list reloads.
 */
package com.alsania.ui;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.PropListAdapter;
import com.alsania.domain.GoodsInfo;
import com.alsania.net.ApiPaths;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * 我的道具箱
 */
public class MyGoodsBoxActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener{

	private PullToRefreshView refreshView;
	private TextView moneyView;
	private Button leftButton;
	private TextView titleView;
	private ListView listView;

	private PropListAdapter adapter;
	/**
	 * Pid taken from the last successful 10083 result and handed to the adapter together with the
	 * list.
	 */
	private int currentPid ;
	private List<GoodsInfo> props;
	private Context context;
	/**
	 * Set when a 10083 task is queued and cleared in refresh, so repeated pulls while waiting
	 * queue nothing more.
	 */
	private boolean requesting = false;

	private View emptyView;

	private StoreRefreshReceiver refreshReceiver;

	/**
	 * Called in onCreate before init, and paired with the unregister in onDestroy.
	 */
	private void registerRefreshReceiver() {
		refreshReceiver = new StoreRefreshReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.alsania.refresh.stor");
		this.registerReceiver(refreshReceiver, intentFilter);
	}

	private class  StoreRefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			// The broadcast does not load data itself; starting the header refresh runs
			// onHeaderRefresh, which queues the request.
			refreshView.startHeaderRefresh();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(handler==null)
				return;

			// what becomes the task id and obj the result map; refresh reads only those two
			// parameters.
			refresh(msg.what, msg.obj,msg.arg1);
		};
	};
	@Override
	public void init() {
		setContentView(R.layout.activity_store_mygoods);
		leftButton = (Button)this.findViewById(R.id.btn_nav_left);
		titleView = (TextView)this.findViewById(R.id.tv_nav_title);
		moneyView = (TextView)this.findViewById(R.id.textView_store_my_money);
		refreshView = (PullToRefreshView)findViewById(R.id.refresh_activity);
		listView = (ListView)this.findViewById(R.id.lv_store_content);
		refreshView.setOnHeaderRefreshListener(this);



		// props is still null at this point; the adapter gets real data later through setProps in
		// refresh.
		adapter = new PropListAdapter(this,props,handler);
		// The inflated footer holds the empty-state prompt and stays attached to the list; refresh
		// only toggles its visibility.
		View footerView = LayoutInflater.from(this).inflate(R.layout.store_board_empty_view,null);
		emptyView = footerView.findViewById(R.id.ll_empty_view_root);
		ViewGroup.MarginLayoutParams p=(ViewGroup.MarginLayoutParams)emptyView.getLayoutParams();
		// Converts 100dp to pixels and uses it as the prompt's top margin.
		p.topMargin= DensityUtils.dp2px(100);
		TextView tv=(TextView) footerView.findViewById(R.id.tv_empty_view_prompt);
		tv.setText(R.string.search_not_find_article);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		// Starts the first load at once, without waiting for the user to pull.
		refreshView.startHeaderRefresh();
		titleView.setText(getResources().getString(R.string.store_title_right_button));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Tracker.getInstance()
				.track(EventBuilder
						.create()
						.withCategory("Me")
						.withPage("MallHomePage")
						.withAction("MyProperties").withType(EventType.View)
						.build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerRefreshReceiver();
		context = this.getApplicationContext();
		init();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(refreshReceiver!=null){
			unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulls made while a request is pending are ignored and send no tracking event.
		if(!requesting) {
			requesting = true;

			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type",2);
			addTask(new ServiceTask(10083,map), context,handler);
			Tracker.getInstance()
					.track(EventBuilder
							.create()
							.withCategory("Me")
							.withPage("MallHomePage")
							.withAction("MyProperties").withType(EventType.FlipDown)
							.build());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void refresh(Object... params) {

		// The flag is cleared and the spinner stopped before the null-map check, so even an empty
		// result allows the next refresh.
		requesting = false;
		refreshView.stopHeaderRefresh();

		int id = (Integer) params[0];
		HashMap<String, ?> map = (HashMap<String, ?>) params[1];
		if (map == null)
			return;
		Integer statuscode = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		switch (id) {
			case 10083:
				// Status 0 is success; any other code shows the returned message as a toast.
				if (statuscode == 0) {
					currentPid = (Integer)map.get("current_pid");
					props = (List<GoodsInfo>)map.get("props");
					int money = (Integer)map.get("money");
					moneyView.setText(""+money);
					adapter.setProps(props,currentPid,2);
					// The prompt is shown when props is null or has zero items and hidden
					// otherwise; for example, three props hide it.
					emptyView.setVisibility((props==null || props.size()==0)?View.VISIBLE:View.GONE);
				} else {
					Utils.showToast(this, message);
				}
				break;
			// For 10084 the progress dialog is dismissed and, on status 0, the list is reloaded;
			// the message is shown either way.
			case 10084:
				Utils.dismissProgressDialog(this);
				if (statuscode == 0) {
					refreshView.startHeaderRefresh();
				}
				Utils.showToast(this,message);
				break;
		}
	}
}

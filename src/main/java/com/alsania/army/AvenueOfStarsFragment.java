/*
 * A fragment that shows a list of ranking boards loaded from the server and opens a detail screen
 * for the row tapped. initViews wires the views and, 200 ms later, starts the pull-to-refresh
 * header. onHeaderRefresh sends request 10062 through the hosting activity with this fragment's
 * handler, and the handler passes each reply to handleResult. handleResult stops the header and
 * swaps the new list into the adapter. The loading flag is shared by onHeaderRefresh and
 * handleResult so that only one request is outstanding at a time.
 */
package com.alsania.army;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.AvenueOfStarsAdapter;
import com.alsania.domain.AvenueStar;
import com.alsania.domain.UnreadBadge;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.GloryActivity;
import com.alsania.ui.PKActivity;
import com.alsania.ui.RedPersonActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.ListUtils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行榜或明星榜
 */
public class AvenueOfStarsFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener{

	private Context context;
	private BaseActivity activity;

	Button navLeftButton;

	private ListView listView;
	private PullToRefreshView refreshView;
	private LoadMoreView loadMoreFooter;
	private View footerView;

	private List<AvenueStar> items = new ArrayList<AvenueStar>();

	// 适配器
	private AvenueOfStarsAdapter adapter;

	private boolean hasData = false;
	private boolean loading = false;
	private TextView notificationNum;

	/**
	 * Replies from the task queue arrive here: msg.what is the request code, msg.obj the parsed
	 * response map and msg.arg1 an extra int, passed to handleResult in that order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets handler to null, so a reply that lands after the fragment is
			// destroyed is dropped instead of touching its views and list.
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			default:
				handleResult(msg.what, msg.obj, msg.arg1);
				break;
			}
		};
	};

	@Override
	protected View createView() {

		return LayoutInflater.from(this.context).inflate(R.layout.avenue_of_stars, null);
	}

	/**
	 * 处理网络返回结果
	 */
	public void handleResult(Object... object) {
		// Cleared before the null-map check, so a reply without a map still lets the next pull
		// send a new request.
		loading = false;
		refreshView.stopHeaderRefresh();
		int statusCode = (Integer) object[0];
		HashMap<String, Object> rootMap = (HashMap<String, Object>) object[1];
		if (rootMap == null) {
			return;
		}
		Integer retCode = (Integer) rootMap.get(ApiPaths.statusCodeKey);
		String retMsg = (String) rootMap.get(ApiPaths.messageKey);
		switch (statusCode) {
		case 10062: {
			// On a zero code the whole list is replaced by the "funcs" entry, and that same list
			// is handed to the adapter, so the click listener's items always match the rows shown.
			if (retCode == 0) {
				items = (ArrayList<AvenueStar>) rootMap.get("funcs");
				adapter.setItems(items);
				refreshFooter();
			} else {
				Utils.showToast(context, retMsg);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 控件初始化
	 */
	@Override
	protected void initViews() {
		notificationNum = (TextView) findView(R.id.tv_notification_num);
		navLeftButton = (Button) findView(R.id.btn_nav_left);
		TextView title = (TextView) findView(R.id.tv_nav_title);
		title.setText(R.string.left_menu_stars);

		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);

		listView = (ListView) findView(R.id.lv_activity_rank);


		navLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		loadMoreFooter = new LoadMoreView(activity);
		footerView = loadMoreFooter.createView();
		listView.addFooterView(footerView);

		// The adapter starts on the initial empty list until the first reply replaces it.
		adapter = new AvenueOfStarsAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond items.size() fall on the load-more footer added above, so
				// taps there do nothing.
				if (position < items.size()) {
					Intent intent = new Intent();
					AvenueStar star = items.get(position);
					int subtype = star.getSubtype();
					int templateId = star.getTemplate();
					// Template 4 opens RedPersonActivity with only the title. Otherwise subtype 1
					// opens PKActivity with no extras, and any other subtype opens GloryActivity
					// with title, type, subtype and template. For example, template 2 with subtype
					// 1 opens PKActivity.
					if(templateId == 4){
						intent.setClass(context, RedPersonActivity.class);
						intent.putExtra("title", star.getTitle());
					}
					else{
						if (subtype == 1) {
							intent.setClass(context, PKActivity.class);
						} else {
							intent.setClass(context, GloryActivity.class);
							intent.putExtra("title", star.getTitle());
							intent.putExtra("type", star.getType());
							intent.putExtra("subtype", star.getSubtype());
							intent.putExtra("template", star.getTemplate());
						}
					}

					startActivity(intent);
				}
			}
		});
		navLeftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);

		// 延时自动刷新
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The first load goes through the same refresh header that a user pull uses.
				refreshView.startHeaderRefresh();
			}
		}, 200);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity and context are set before super.onCreate runs; createView inflates with
		// context and the button and row handlers use activity.
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// loading stays true until handleResult runs, so pulls made while a request is outstanding
		// send nothing.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 10);
			params.put("subtype", 0);
			// startindex is always 0, so every refresh fetches the list from the start and
			// replaces it rather than appending.
			params.put("startindex", 0);
			params.put("recordnum", 0);
			ServiceTask task = new ServiceTask(10062, params);
			activity.addTask(task, context, handler);
		}
	}
	
	/**
	 * Sets the footer to state 0 or 2 depending on hasData, then notifies the adapter so the rows
	 * redraw from the list just set.
	 */
	private void refreshFooter() {
		if (hasData) {
			loadMoreFooter.setFooterState(0);
		} else {
			loadMoreFooter.setFooterState(2);
		}
		adapter.notifyDataSetChanged();
	}


	/**
	 * 加载界面数据
	 */
	@Override
	public void loadData() {
		String notificationNumStr = UnreadBadge.getInstance().getBadgeText();
		// A null badge text hides the counter; any other text is shown as given.
		if (notificationNumStr == null) {
			notificationNum.setVisibility(View.GONE);
		} else {
			notificationNum.setText(notificationNumStr);
			notificationNum.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		// handler is nulled first so that late replies return early in handleMessage before
		// ListUtils.release acts on items.
		handler = null;
		ListUtils.release(items);
		super.onDestroy();
	}

}

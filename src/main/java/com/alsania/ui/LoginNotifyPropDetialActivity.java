/*
 * Shows one prop, its remaining count and a list of users who hold it, with a buy button for each
 * user. A pull-to-refresh reload queues task 10086 from the start of the list. Its answer in
 * refresh fills prop and personList, which bindPropView and the adapter draw. A buy tap queues
 * task 10084 for that row's user, and success starts a fresh reload. The requesting flag allows
 * one task in flight at a time and is cleared in refresh when any answer arrives.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.PropUserItem;
import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

public class LoginNotifyPropDetialActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	private GoodsInfo prop;
	/**
	 * Taken from the launch intent's admin_pid extra, 0 when absent; it is sent with both the list
	 * task and the buy task.
	 */
	private int adminPid;
	private UserInfo user;
	/**
	 * Reset to 0 by every pull-to-refresh, so each reload fetches from the first record.
	 */
	private int startIndex;
	/**
	 * Never assigned here, so it keeps its default 0 and is sent as record_num with each list
	 * request.
	 */
	private int recordNum;
	private boolean hasMore = true;
	/**
	 * Set when a task is queued and cleared in refresh; while it is set, loadPropUsers and
	 * sendPropRequest return without queuing.
	 */
	private boolean requesting;
	private PullToRefreshView refreshView;
	private RelativeLayout propDetailLayout;
	private ImageLoader imageLoader;
	private ImageView propImage;
	private ImageView vipImage;
	private TextView propName;
	private TextView propSell;
	private TextView attentionUsers;
	private ListView usersList;
	private View footerView;
	private LoadMoreView footer;
	/**
	 * Replaced whole by each list answer rather than appended to; the adapter reads it directly.
	 */
	private List<PropUserItem> personList;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return personList == null ? 0 : personList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			View v = null;
			// Rows are reused: a new row stores its views in a ViewHolder tag, and a recycled row
			// reads them back, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				v = View.inflate(getApplicationContext(),
						R.layout.prop_login_list_item, null);
				holder.icon = (ImageView) v.findViewById(R.id.iv_prop_image);
				holder.name = (TextView) v.findViewById(R.id.tv_prop_name);
				holder.sell = (TextView) v.findViewById(R.id.tv_prop_sell);
				holder.buyButton = (Button) v.findViewById(R.id.btn_buy);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			final PropUserItem person = personList.get(position);

			imageLoader.displayImage(person.getAvatarUrl(), holder.icon);
			// Listeners are set again on every bind, so a recycled row acts for the user now at
			// this position.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent cardIntent = new Intent(getApplicationContext(),
							CardActivity.class);
					cardIntent.putExtra("id", person.getUserId());
					startActivity(cardIntent);
				}
			});
			holder.name.setText(person.getNickname());
			holder.sell.setText(getString(R.string.product_info_remain)
					+ person.getPropCount() + person.getPropUnit());
			// Each row's listener carries that row's user id, which becomes fuid in the buy
			// request.
			holder.buyButton.setOnClickListener(new BuyClickListener(person
					.getUserId()));
			return v;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView sell;
			Button buyButton;
		}

	};

	@Override
	public void init() {
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.product_info);
		Button backBtn = (Button) findViewById(R.id.btn_nav_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		propDetailLayout = (RelativeLayout) findViewById(R.id.rl_prop_detial);
		propImage = (ImageView) findViewById(R.id.iv_prop_image);
		vipImage = (ImageView) findViewById(R.id.iv_prop_vip);
		propName = (TextView) findViewById(R.id.tv_prop_name);
		propSell = (TextView) findViewById(R.id.tv_prop_sell);
		attentionUsers = (TextView) findViewById(R.id.tv_attention_users);
		usersList = (ListView) findViewById(R.id.lv_prop_users);
		footer = new LoadMoreView(this);
		footerView = footer.createView();
		// The footer is added before setAdapter, which older Android versions require for list
		// footers.
		usersList.addFooterView(footerView);
		usersList.setAdapter(adapter);
		
		propName.setTextColor(getResources().getColor(R.color.ccapl_black));
		propSell.setTextColor(getResources().getColor(R.color.ccapl_black));
		attentionUsers.setTextColor(getResources().getColor(R.color.ccapl_black));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prop_detial_login_notify);
		adminPid = getIntent().getIntExtra("admin_pid", 0);
		user = PrefsHelper.loadLoginUser(getApplicationContext());
		// init runs after setContentView so its findViewById calls find the layout's views, and
		// imageLoader is set before the first refresh starts because the rows and bindPropView use
		// it.
		init();

		imageLoader = ImageLoader.getInstance(getApplicationContext());
		refreshView.startHeaderRefresh();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		loadPropUsers();
	}

	@Override
	public void refresh(Object... params) {
		// Every answer clears the busy flag, unregisters this screen from RequestCenter and stops
		// the header animation before the key is looked at.
		requesting = false;
		RequestCenter.unregisterUi(this);
		refreshView.stopHeaderRefresh();

		int key = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];

		int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);

		switch (key) {
		case 10086:
			if (statusCode == 0) {
				prop = (GoodsInfo) map.get("prop");
				personList = (List<PropUserItem>) map.get("persons");
				// hasMore is true when the list has at least recordNum entries; with recordNum at
				// 0, any non-null list counts, and a null list gives false.
				hasMore = personList != null && personList.size() >= recordNum ? true
						: false;
				// With a prop, bindPropView fills the header and also refreshes the list; without
				// one, only the list is redrawn.
				if (prop != null)
					bindPropView();
				else
					adapter.notifyDataSetChanged();

				return;
			}
			break;
		case 10084:
			// A successful buy starts a reload; for this key the server message is then shown
			// whether the buy succeeded or not.
			if (statusCode == 0) {
				refreshView.startHeaderRefresh();
			}
			break;
		default:
			// Unknown keys return without a toast, so only a failed list answer and every buy
			// answer reach the toast below.
			return;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen starts a reload, so the list and counts are fetched again.
		refreshView.startHeaderRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void bindPropView() {
		imageLoader.displayImage(prop.getImage(), propImage);
		propName.setText(prop.getName());
		propSell.setText(getString(R.string.product_info_remain)
				+ prop.getOwnNum() + getString(R.string.unit_a));
		propDetailLayout.setVisibility(View.VISIBLE);
		attentionUsers.setVisibility(View.VISIBLE);

		// The VIP icon is loaded only for a non-zero level; at level 0, vipImage is left as it
		// was.
		if (prop.getVipLevel() != 0) // vip icon
			imageLoader.displayImage(
					ImageUrlProvider.getInstance().getVipIconUrl(prop.getVipLevel(), 0), vipImage);
		adapter.notifyDataSetChanged();
		// Footer state 2 is used while more records are expected, and 0 otherwise.
		footer.setFooterState(hasMore ? 2
				: 0);
	}

	private class BuyClickListener implements View.OnClickListener {
		int propId;

		public BuyClickListener(int id) {
			propId = id;
		}

		@Override
		public void onClick(View v) {
			// The check uses the shown prop's own count, not the row user's count; with none left,
			// the dialog offers the store page instead of sending a request.
			if (prop.getOwnNum() <= 0)
				showNoPropDialog();
			else
				sendPropRequest(propId);
		}
	}

	private void sendPropRequest(int fuid) {
		if (requesting)
			return;
		requesting = true;

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("admin_pid", adminPid);
		// user is loaded from PrefsHelper.loadLoginUser in onCreate.
		params.put("uid", user.getUserId());
		params.put("fuid", fuid);
		addTask(new ServiceTask(10084, params), this);
	}

	private void showNoPropDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.product_info_none)
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										getApplicationContext(),
										StorePropDetialActivity.class);
								intent.putExtra("prop", prop);
								startActivity(intent);
							}
						}).create().show();

	}

	private void loadPropUsers() {
		if (requesting) {
			return;
		}
		requesting = true;

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("admin_pid", adminPid);
		params.put("start_index", startIndex);
		params.put("record_num", recordNum);
		addTask(new ServiceTask(10086, params), this);
	}

}

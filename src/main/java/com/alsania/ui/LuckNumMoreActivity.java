/*
 * Shows one anchor's lucky-number props and lets the viewer apply or renew them. The first list
 * comes from the intent, and the anchor id switches the adapter into owner mode when it equals the
 * logged-in user. Applying a prop sends an HTTP request, and a success reloads the first page of
 * the list. Renewing goes through two dialogs and then a service task, whose reply comes back
 * through the handler to refresh, where status 0 also reloads the list. propList is the shared
 * list that each reload replaces and that updateEmptyView reads.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.PropLuckNumAdapter;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VehiclePropsParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LuckNumMoreActivity extends BaseActivity {

	private ImageLoader imageLoader;// 图片加载器
	private Button navLeftButton;// 顶部导航栏左边按钮
	private TextView titleView;// 顶部导航标题
	private ClickHandler clickListener;// 父控件点击事件处理
	private ListView listView;// 列表视图
	private View emptyView;// 列表无数据时的view

	/**
	 * Replaced in onCreate by the "list" extra, which can be null; updateEmptyView then treats it
	 * like an empty list.
	 */
	private ArrayList<PropShallBean> propList = new ArrayList<PropShallBean>();
	private PropLuckNumAdapter adapter;
	private int anchorId;
	/**
	 * Set to 1 when the anchor is the logged-in user, otherwise 0, and handed to the adapter in
	 * init.
	 */
	private int ownerMode = 0;

	private UserInfo currentUser;// 保存登录用户的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motoring_more_layout);

		Intent intent = getIntent();
		// The caller supplies the first list and the anchor id; a missing "id" extra leaves the id
		// at 0.
		propList = (ArrayList<PropShallBean>) intent
				.getSerializableExtra("list");
		anchorId = intent.getIntExtra("id", 0);
		imageLoader = ImageLoader.getInstance(this);
		currentUser = PrefsHelper.loadLoginUser(this);
		clickListener = new ClickHandler();
        // init reads currentUser and clickListener, so it must run after both are set.
        init();
	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("靓号");
		titleView.setSelected(true);
		navLeftButton.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.lv_glory_user);
		// currentUser must be non-null here because its id is read directly.
		if (anchorId == currentUser.getUserId()) {
			ownerMode = 1;
		}
		adapter = new PropLuckNumAdapter(this, ownerMode, clickListener);
		listView.setAdapter(adapter);
		adapter.setData(propList);

		updateEmptyView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refresh(Object... params) {
		// The values arrive in the handler's order: message what, then obj as the parsed result
		// map, then arg1.
		int type = ((Integer) params[0]).intValue();
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];

		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// Status 0 reloads the list and still falls through to the toast below; -300 and -310
			// show a dialog and return without a toast; any other code only shows the toast.
			if (statusCode == 0) {
				requestPropList();
			} else if (statusCode == -300 || statusCode == -310) {
				showErrorDialog(message);
				return;
			}
			Utils.showToast(this, message);
		}
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Row buttons reach this switch because the adapter is built with this same listener,
			// and each button carries its PropShallBean as the view tag.
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				PropShallBean b = (PropShallBean) v.getTag();
					useProp(b);
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				// If the patriarchal dialog is shown, the renew dialog is not opened for this tap.
				if (DialogManager.tryShowPatriarchalDialog(LuckNumMoreActivity.this)) {
					return;
				}
				PropShallBean prop = (PropShallBean) v.getTag();
				showLuckNumDialog(prop);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Finds the empty view and sets its prompt text on the first call only; later calls just show
	 * it when propList is null or empty and hide it otherwise.
	 */
	private void updateEmptyView() {
		if (emptyView == null) {
			emptyView = findViewById(R.id.ll_empty_view_root);
			TextView view = (TextView) emptyView
					.findViewById(R.id.tv_empty_view_prompt);
			view.setText(R.string.no_more_luck_num);
		}
		if (propList != null && propList.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The positive button opens recharge through ActivityLauncher, and the negative button only
	 * closes the dialog.
	 */
	private void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.send_gift_alert)
				.setMessage(message)
				.setPositiveButton(R.string.get_money_free,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isFastDoubleClick()) {
									return;
								}
                                ActivityLauncher.openRechargeIfLoggedIn(LuckNumMoreActivity.this);
							}
						}).setNegativeButton(R.string.negative, null)
				.show();
	}

	/**
	 * Passes every message to refresh as what, obj and arg1; renewProp gives this handler to
	 * addTask, so the renew reply is handled here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			default:
				refresh(msg.what, msg.obj, msg.arg1);
				break;
			}
		}
	};



	private void handlePropList(HashMap<Object, Object> map) {
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// Only the lastStatus code swaps in the parsed luckNumberPropsBean list; any other
			// code keeps the old list and toasts the server message.
			if (statusCode == ApiPaths.lastStatus) {
				adapter.notifyDataSetChanged();
				propList = (ArrayList<PropShallBean>) map.get("luckNumberPropsBean");
				adapter.setData(propList);
				updateEmptyView();
			} else {
				Utils.showToast(this, message);
			}

		}
	}

	private void handleUseResult(HashMap<Object, Object> map, Boolean istrue) {
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// A success reloads the list, and the server message is toasted in every case where a
			// map came back.
			if (statusCode == ApiPaths.lastStatus) {
				requestPropList();
			}  
			Utils.showToast(this, message);
		}
	}

	/**
	 * Always asks for the first 20 type-2 records for this anchor, so a reload never pages past
	 * the start; the parsed map goes to handlePropList.
	 */
	private void requestPropList() {
		RequestParams params = new RequestParams();
		params.put("anchor_uid", anchorId);
		params.put("type", 2);
		params.put("startindex", 0);
		params.put("recordnum", 20);
		String url = HttpRequest.sign("serv_getprop_shall.php", 0);
		MedalPropsParser parser = new MedalPropsParser();
		HttpRequest request = new HttpRequest(url, params, parser, this);
		request.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object object) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handlePropList(map);
			}
		});
	}

	/**
	 * Sends the prop's admin_pid and current status with action 52 for this anchor; the parsed
	 * reply goes to handleUseResult.
	 */
	private void useProp(PropShallBean prop) {
		RequestParams params1 = new RequestParams();
		params1.put("admin_pid", prop.getAdmin_pid());
		params1.put("status", prop.getStatus());
		params1.put("action", 52);
		params1.put("uid", anchorId);
		params1.put("roomid", 7000000);
		String url = HttpRequest.sign("serv_interact_shall.php", 0);
		VehiclePropsParser parser1 = new VehiclePropsParser();
		HttpRequest request1 = new HttpRequest(url, params1, parser1, this);
		request1.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object object) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) object;
				handleUseResult(map, true);
			}
		});
	}

	/**
	 * Unlike the HTTP calls above, this runs as service task 10085 through addTask with the
	 * handler, so its reply arrives in refresh; the bean's renew id is sent as admin_pid, and fuid
	 * is the logged-in user.
	 */
	private void renewProp(PropShallBean prop) {
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("uid", anchorId);
		param.put("fuid", currentUser.getUserId());
		param.put("type", 2);
		param.put("admin_pid", prop.getRenew_pid());
		param.put("used", 2);
		param.put("roomid", prop.getRoomid());
		ServiceTask task = new ServiceTask(10085, param);
		addTask(task, this, handler);
	}


	/**
	 * Builds a detail dialog with the number in an asset font and the name, prices and
	 * description, and turns its button into a renew button.
	 */
	public void showLuckNumDialog(final PropShallBean bean) {
		final DialogHelper dialogHelper = new DialogHelper();
		View v = View.inflate(this, R.layout.show_luck_num_dialog,null);
		TextView tvLn = (TextView) v.findViewById(R.id.tv_show_luck_num);
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/NewRankBoardRankNumberFont.ttf");
		tvLn.setTypeface(typeFace);
		tvLn.setText(bean.getLuck_number());
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(bean.getName());
		TextView tv_gold = (TextView) v.findViewById(R.id.tv_show_prop_gold);
		TextView tv_renewals = (TextView) v
				.findViewById(R.id.tv_show_prop_renewals);
		// For a price of 100 this reads 购买价格100/个; the renewal line follows the same pattern.
		tv_gold.setText("购买价格" + bean.getPrice() + "/个");
		tv_renewals.setText("续费价格" + bean.getRenew_price() + "/个");
		TextView tv_descr = (TextView) v.findViewById(R.id.show_prop_descr);
		tv_descr.setText(bean.getDesc());
		final Button bt_buy = (Button) v.findViewById(R.id.bt_buy);
		bt_buy.setText("续费");
		bt_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so that one click cannot open two confirmations.
				if (Utils.isFastDoubleClick()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LuckNumMoreActivity.this);
				builder.setMessage("你确定要续费这个道具吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isFastDoubleClick()) {
									return;
								}
								// Closes the detail dialog before the renewal starts; cancelling
								// below only closes the detail dialog.
								dialogHelper.cancelIfAttached();
								renewProp(bean);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isFastDoubleClick()) {
									return;
								}
								dialogHelper.cancelIfAttached();
							}
						});
				builder.create().show();
			}
		});
		View close = v.findViewById(R.id.iv_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.cancelIfAttached();
			}
		});

		// The detail dialog opens centered, using the scale in/out animation style.
		dialogHelper.showDialog(LuckNumMoreActivity.this, v, 1.0F,
				Gravity.CENTER, R.style.anim_sclae_inout_style);

	}

}

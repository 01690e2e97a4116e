/*
 * Shows the ward props of one anchor and lets the viewer enter a prop's room or renew it. The list
 * arrives in the "list" intent extra. When the anchor id matches the logged-in user, the screen
 * switches to owner mode: the adapter gets ownerFlag 1 and the switch button is shown. A renew
 * goes out as a ServiceTask whose result reaches refresh through the handler; on status 0 refresh
 * reloads the list with loadWardProps, and handleWardList pushes it into the adapter and updates
 * the empty view. The switch button sends the current switch value, flips it on success and saves
 * it with PrefsHelper.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.PropCardAdapter;
import com.alsania.domain.MedalPropsParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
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

/**
 * onCreate must fill the intent data and user before init, because init reads anchorId, userInfo
 * and wardSwitch.
 */
public class WardMoreActivity extends BaseActivity {

	private ListView listView;
	private PropCardAdapter gloryAdapter;
	private ArrayList<PropShallBean> propList;

	private UserInfo userInfo;
	private View emptyView;
	private ImageLoader imageLoader;
	private Button backButton;
	private Button switchButton;
	private TextView titleView;
	private WardClickListener clickListener;

	/**
	 * 1 when the viewer is the anchor, otherwise 0; it is passed to the adapter once, in init.
	 */
	private int ownerFlag;
	private int anchorId;
	/**
	 * Stored switch state from PrefsHelper; 1 makes the button offer the off action, any other
	 * value offers the on action.
	 */
	private int wardSwitch;

	/**
	 * Starts with an empty list and non-owner mode; onCreate replaces the list with the intent
	 * extra, which may be null.
	 */
	public WardMoreActivity() {
		propList = new ArrayList<PropShallBean>();
		this.ownerFlag = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.motoring_more_layout);
		Intent inent = this.getIntent();
		this.propList = (ArrayList<PropShallBean>) inent
				.getSerializableExtra("list");
		this.anchorId = inent.getIntExtra("id", 0);
		// Read before init so the switch button's first label matches the saved state.
		this.wardSwitch = PrefsHelper.getCardSwitch();
		this.imageLoader = ImageLoader.getInstance(this);
		this.userInfo = PrefsHelper.loadLoginUser(this);
		this.clickListener = new WardClickListener();
		this.init();
	}

	public void init() {
		this.backButton = (Button) this.findViewById(R.id.btn_nav_left);
		this.titleView = (TextView) this.findViewById(R.id.tv_nav_title);
		this.switchButton = (Button) this.findViewById(R.id.btn_nav_right);
		titleView.setText("守护");
		titleView.setSelected(true);
		// Shows the action that a tap would perform: off when the switch is 1, on otherwise.
		this.switchButton
				.setText((wardSwitch == 1 ? R.string.ward_car_switch_off
						: R.string.ward_car_switch_on));
		this.switchButton.setTextColor(Color.parseColor("#FF3380"));
		// Only the anchor viewing their own list can toggle the switch.
		this.switchButton
				.setVisibility((this.anchorId == this.userInfo.getUserId() ? View.VISIBLE
						: View.GONE));

		if (this.anchorId == this.userInfo.getUserId()) {
			this.ownerFlag = 1;
		}
		this.backButton.setOnClickListener(clickListener);
		this.switchButton.setOnClickListener(clickListener);
		this.listView = (ListView) this.findViewById(R.id.lv_glory_user);
		this.gloryAdapter = new PropCardAdapter(this, this.ownerFlag,
				clickListener);
		this.listView.setAdapter(this.gloryAdapter);
		this.gloryAdapter.setPropList(this.propList);
		this.updateEmptyView();
	}

	/**
	 * Shows the empty prompt when the list is null or empty and hides it otherwise. For example, a
	 * list of 3 props hides it and a null list shows it.
	 */
	private void updateEmptyView() {
		// The view and its prompt text are looked up once and then reused.
		if (this.emptyView == null) {
			this.emptyView = this.findViewById(R.id.ll_empty_view_root);
			((TextView) this.emptyView.findViewById(R.id.tv_empty_view_prompt))
					.setText(R.string.no_more_ward);
		}
		this.emptyView
				.setVisibility((this.propList != null && this.propList.size() > 0 ? View.GONE
						: View.VISIBLE));
	}

	/**
	 * Routes the item buttons by id: both use buttons open the room, both cancel-user buttons open
	 * the prop dialog, and the nav buttons toggle the switch or close the screen.
	 */
	private class WardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_card_motoring_use1:
			case R.id.user_card_motoring_use2:
				// The prop for the tapped row is read from the view's tag.
				PropShallBean correctProp = (PropShallBean) view.getTag();
				useProp(correctProp);
				break;
			case R.id.btn_nav_right:
				toggleWardSwitch();
				break;
			case R.id.user_card_motoring_cancleuser1:
			case R.id.user_card_motoring_cancleuser2:
				// When tryShowPatriarchalDialog returns true, the prop dialog is not opened.
				if (DialogManager.tryShowPatriarchalDialog(WardMoreActivity.this))
					return;
				PropShallBean prop = (PropShallBean) view.getTag();
				showPropDialog(prop);
				break;
			case R.id.btn_nav_left:
				WardMoreActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * 进入道具所在的房间，无 wifi 时先询问
	 * 
	 * @param correctProp
	 */
	private void useProp(final PropShallBean correctProp) {
		// Off wifi the user must confirm before the room stream opens; on wifi it opens at once.
		if (!Utils.isWifiConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.show_not_found_wifi);

			builder.setPositiveButton("继续观看",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityLauncher.openRoomStream(WardMoreActivity.this, correctProp.getRoomid());
						}
					});
			// The decline button only closes the dialog.
			builder.setNegativeButton("暂不观看",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		} else {
			ActivityLauncher.openRoomStream(WardMoreActivity.this, correctProp.getRoomid());
		}
	}
	
	/**
	 * Builds the prop detail dialog: picture, name, buy and renew prices, and the description.
	 * Renewing needs a second confirmation, and confirming closes the detail dialog before
	 * renewProp runs.
	 */
	public void showPropDialog(final PropShallBean prop) {
		final DialogHelper dialogHelper = new DialogHelper();
		View contentView = View.inflate(this, R.layout.show_prop_dialog, null);
		// 道具图片
		ImageView icon = (ImageView) contentView.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(prop.getPic_url(), icon);
		// 道具名称
		((TextView) contentView.findViewById(R.id.tv_content)).setText(prop.getName());
		// 道具价格
		TextView price = (TextView) contentView.findViewById(R.id.tv_show_prop_gold);
		TextView renewal = (TextView) contentView.findViewById(R.id.tv_show_prop_renewals);
		price.setText(getString(R.string.text_buy_price) + prop.getPrice() + getString(R.string.text_buy_unit));
		renewal.setText(getString(R.string.text_renew_price) + prop.getRenew_price() + getString(R.string.text_buy_unit));
		// 道具描述
		ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.sv_show_prop);
		// The description area is hidden when the description is empty or null.
		int visibility = TextUtils.isEmpty(prop.getDesc()) ? View.GONE : View.VISIBLE;
		scrollView.setVisibility(visibility);
		((TextView) contentView.findViewById(R.id.show_prop_descr)).setText(prop.getDesc());
		// 续费按钮
		Button rechargeBtn = (Button) contentView.findViewById(R.id.bt_buy);
		rechargeBtn.setText(R.string.text_renew);
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button here ignores rapid repeat taps through isFastDoubleClick.
				if(Utils.isFastDoubleClick())
					return;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WardMoreActivity.this);
				builder.setMessage(R.string.dialog_text_ask_renew);
				builder.setPositiveButton(R.string.dialog_button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								if (Utils.isFastDoubleClick()) {
									return;
								}
								// 取消
								dialogHelper.cancelIfAttached();
								// Runs after the detail dialog is cancelled; the result comes back
								// through the handler into refresh.
								renewProp(prop);
							}
						});
				builder.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (Utils.isFastDoubleClick()) {
									return;
								}
								// 取消
								dialogHelper.cancelIfAttached();
							}
						});
				builder.create().show();
			}
		});

		// The close icon only cancels the detail dialog.
		contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 取消
				dialogHelper.cancelIfAttached();
			}
		});
		// Shown centered with a width factor of 1 and a scale animation style.
		dialogHelper.showDialog(this, contentView, 1f, Gravity.CENTER, R.style.anim_sclae_inout_style);
	}

	/**
	 * Reloads the first page of ward props, 20 records from index 0, for this anchor.
	 */
	private void loadWardProps() {
		RequestParams params = new RequestParams();
		params.put("anchor_uid", this.anchorId);
		params.put("type", 2);
		params.put("startindex", 0);
		params.put("recordnum", 20);
		String url = HttpRequest.sign("serv_getprop_shall.php", 0);
		MedalPropsParser parser = new MedalPropsParser();
		new HttpRequest(url, params, parser, this)
				.sendAsync(new OnRequestFinishListener() {
					@Override
					public void onRequestFinish(HttpRequest request,
							Object result) {
						HashMap<Object, Object> responseMap = (HashMap<Object, Object>) result;
						WardMoreActivity.this.handleWardList(responseMap);
					}
				});
	}

	/**
	 * A null map is ignored. Otherwise the status is compared with ApiPaths.lastStatus: a match
	 * replaces propList with "wardPropsBean" and refreshes the adapter and empty view, and
	 * anything else shows the server message.
	 */
	private void handleWardList(HashMap<Object, Object> map) {
		if (map == null)
			return;
		int status = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (status == ApiPaths.lastStatus) {
			WardMoreActivity.this.gloryAdapter.notifyDataSetChanged();
			// The new list can be null, and updateEmptyView then shows the empty prompt.
			this.propList = (ArrayList<PropShallBean>) map
					.get("wardPropsBean");
			WardMoreActivity.this.gloryAdapter.setPropList(this.propList);
			WardMoreActivity.this.updateEmptyView();
		} else {
			Utils.showToast(WardMoreActivity.this, message);
		}
	}

	/**
	 * Sends the renew request with anchorId as uid, the prop's fuid, its renew pid as admin_pid,
	 * and its room id.
	 */
	private void renewProp(PropShallBean prop) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("uid", this.anchorId);
		data.put("fuid", prop.getFuid());
		data.put("type", 2);
		data.put("admin_pid", prop.getRenew_pid());
		data.put("used", 2);
		data.put("roomid", prop.getRoomid());
		ServiceTask task = new ServiceTask(10085, data);
		// Passing the handler makes the result arrive as a message, which the handler forwards to
		// refresh.
		this.addTask(task, this, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			// Forwards what as the result key, obj as the result map and arg1 as an extra argument
			// to refresh.
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * Sends the current wardSwitch, not the flipped one, and only changes local state after a
	 * successful reply. For example, a value of 1 with a success reply becomes 0, the label
	 * changes to the on action, and 0 is saved.
	 */
	public void toggleWardSwitch() {
		Utils.showProgressDialog(this, null, false, false);
		RequestParams params = new RequestParams();
		params.put("ward_switch", wardSwitch);
		String url = HttpRequest.sign(ApiPaths.updateWardSwitchPath, 0);
		ResponseParser parser = new ResponseParser(2);
		new HttpRequest(url, params, parser, this).sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) result;
				Utils.dismissProgress(WardMoreActivity.this);
				if (map != null) {
					if (map.get("statuscode") != null
							&& (Integer) map.get("statuscode") == ApiPaths.lastStatus) {
						if (wardSwitch == 1) {
							wardSwitch = 0;
							WardMoreActivity.this.switchButton.setText(R.string.ward_car_switch_on);
						} else {
							wardSwitch = 1;
							WardMoreActivity.this.switchButton.setText(R.string.ward_car_switch_off);
						}
						// Persisted so later screens start from the updated state.
						PrefsHelper.saveCardSwitch(wardSwitch);
					}
					// The server message is shown whether or not the toggle succeeded.
					if (map.get("message") != null) {
						Utils.showToast(WardMoreActivity.this, (String) map.get("message"));
					}
				}
			}
		});
	}

	/**
	 * Status 0 reloads the list and then toasts the message. Status -300 or -310 opens the
	 * recharge prompt instead and skips the toast. Any other status only toasts.
	 */
	@Override
	public void refresh(Object... objs) {
		int key = (Integer) objs[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) objs[1];
		if (map != null) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (status == 0) {
				loadWardProps();
			} else if (status == -300 || status == -310) {
				showErrorDialog(message);
				return;
			}
			Utils.showToast(this, message);
		}
	}

	/**
	 * Offers a recharge screen for logged-in users; the negative button has no listener and just
	 * closes the dialog.
	 */
	private void showErrorDialog(String message) {
		new AlertDialog.Builder(WardMoreActivity.this)
				.setTitle(R.string.send_gift_alert)
				.setMessage(message)
				.setPositiveButton(R.string.get_money_free,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isFastDoubleClick())
									return;
								ActivityLauncher
										.openRechargeIfLoggedIn(WardMoreActivity.this);
							}
						})
				.setNegativeButton(R.string.negative, null).show();
	}
}

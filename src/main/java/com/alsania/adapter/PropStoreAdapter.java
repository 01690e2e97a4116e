/*
 * Shows purchasable props as rows of three tiles, opens a detail dialog on tap, and sends the
 * purchase request. The tile in column c of row r shows props index 3r + c, and tiles past the
 * list end are hidden. A purchase goes PropClickListener, showPropDialog, a confirmation, then a
 * check of the prop's VIP level against the user's. Too low a level leads to showConfirmDialog,
 * which offers a VIP purchase through StoreFragment; otherwise buyProp queues service 10085 with
 * the adapter's own Handler. That handler forwards the reply to onTaskResult, which clears the
 * pending flag and either offers the recharge screen or broadcasts a store refresh and shows the
 * server message.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.army.StoreFragment;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

public class PropStoreAdapter extends BaseAdapter {

	/**
	 * Props in display order; getCount treats null as an empty store.
	 */
	private List<GoodsInfo> props;
	private ImageLoader imageLoader;
	/**
	 * Used only to switch the store to page 2 when the user chooses to buy VIP.
	 */
	private StoreFragment listener;
	private Context context;
	/**
	 * A tile shows the "using" badge only when this is nonzero and equals the prop's admin pid; 0
	 * means no prop is marked.
	 */
	private int selectedPropId;
	/**
	 * One third of the screen width in pixels, so each of the three tiles gets an equal share; a
	 * 1080 px screen gives 360.
	 */
	private int itemWidth;
	/**
	 * True from buyProp until onTaskResult, so further purchase taps while a request is pending
	 * are ignored.
	 */
	private boolean requesting;
	/**
	 * Supplies the URL of the VIP level badge drawn on tiles.
	 */
	private ImageUrlProvider iconProvider;
	public PropStoreAdapter(Context context, List<GoodsInfo> props,
			StoreFragment listener) {
		this.context = context;
		this.props = props;
		imageLoader = ImageLoader.getInstance(context);
		this.listener = listener;
		// The context must be a BaseActivity; the same cast is repeated in buyProp to call
		// addTask.
		itemWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay()
				.getWidth() / 3;
		this.iconProvider = ImageUrlProvider.getInstance();
	}
	
	/**
	 * The positive action depends on the button text: when it equals get_money_free the recharge
	 * screen opens, otherwise the listener fragment switches to its VIP page (2).
	 */
	private void showConfirmDialog(String msg, final String positiveText, String negativeText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
		.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The choice rests on the label passed in: onTaskResult passes get_money_free to
				// offer recharge, while showPropDialog passes buy_vip to send the user to the VIP
				// page.
				if (context.getString(R.string.get_money_free).equals(positiveText)) {
					ActivityLauncher.openRechargeIfLoggedIn(context);
				}else {
					listener.setCurrentPage(2);
				}
			}
		}).setNegativeButton(negativeText, null);
		builder.create().show();
	
}

	private void buyProp(GoodsInfo goods) {
		// Returns at once while a purchase is pending; onTaskResult resets the flag.
		if (requesting) {
			return;
		}
		requesting = true;
		// A logged-in user must exist, since its id is read without a check.
		UserInfo userInfo = PrefsHelper.loadLoginUser(context);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("admin_pid", goods.getAdminPid());
		map.put("uid", userInfo.getUserId());
		map.put("fuid", userInfo.getUserId());
		map.put("used", 1);
		// The reply is delivered to this adapter's handler field, which passes it to onTaskResult.
		ServiceTask task = new ServiceTask(10085, map);
		((BaseActivity) context).addTask(task, context, handler);
		Utils.showProgress(context);
	}

	/**
	 * Uses the same layout as the VIP dialog, but with a fixed 70dp image, the description text
	 * shown and the permission list hidden.
	 */
	public void showPropDialog(final GoodsInfo prop) {

		final DialogHelper dialogHelper = new DialogHelper();
		final View layout = View.inflate(context,
				R.layout.show_store_prop_dialog, null);
		final ImageView propImageView = (ImageView) layout
				.findViewById(R.id.iv_show_prop_pic);
		propImageView.getLayoutParams().width = DensityUtils.dip2px(context, 70);
		propImageView.getLayoutParams().height = DensityUtils.dip2px(context, 70);
		imageLoader.displayImage(prop.getImage(), propImageView);
		TextView contentTextView = (TextView) layout
				.findViewById(R.id.tv_content);
		contentTextView.setText(prop.getName());
		TextView propGoldTextView = (TextView) layout
				.findViewById(R.id.tv_show_prop_gold);
		TextView propRenewalsTextView = (TextView) layout
				.findViewById(R.id.tv_show_prop_renewals);
		TextView descrTextView = (TextView) layout
				.findViewById(R.id.show_prop_descr);
		descrTextView.setVisibility(View.VISIBLE);
		ListView vipListView = (ListView) layout.findViewById(R.id.vip_show_prop_descr);
		vipListView.setVisibility(View.GONE);
		descrTextView.setText(prop.getDescr());
		propGoldTextView.setText(prop.getPrice() + "秀币");
		propRenewalsTextView.setText(prop.getRenewPrice() + "秀币");
		TextView tv = (TextView) layout.findViewById(R.id.tv_show_prop_duration);
		SpannableString spannableString = MessageSpanBuilder.buildThreeColorText("有效期: ", Color.parseColor("#616161"),
				prop.getDuration() + "", Color.parseColor("#fa4664"), "天", Color.parseColor("#616161"));
		tv.setText(spannableString);
		ScrollView scrollView = (ScrollView) layout.findViewById(R.id.sv_show_prop);
		// An empty description collapses the scroll area to zero height so no blank space is left.
		if (TextUtils.isEmpty(prop.getDescr())) {
			scrollView.getLayoutParams().height = 0;
		}
		
		Button BuyButton = (Button) layout.findViewById(R.id.bt_buy);
		BuyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.buy_prop_prompt);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Utils.isFastDoubleClick()) {
								// The user's current VIP level, compared below with the level the
								// prop needs.
								int level = SettingsManager.getInstance().getVip();
								String lv = null;
								// Maps the prop's required level 1 to 3 to its label for the
								// warning message.
								if (prop.getVipLevel() == 1) {
									lv = context.getString(R.string.card_vip_level1);
								}else if (prop.getVipLevel() == 2) {
									lv = context.getString(R.string.card_vip_level2);
								}else if (prop.getVipLevel() == 3) {
									lv = context.getString(R.string.card_vip_level3);
								}
								String message = context.getString(R.string.card_prop_alert1)+ lv + context.getString(R.string.card_prop_alert2)
										+ lv + context.getString(R.string.card_prop_alert3);
								// With a prop needing level 2 and a user at level 1, the VIP offer
								// is shown; a user at level 2 or 3 goes straight to buyProp.
								if (prop.getVipLevel() > level) {
									showConfirmDialog(message, context.getString(R.string.buy_vip), context.getString(R.string.negative));
								}else {
									
									buyProp(prop);
								}
								// The detail popup closes in both branches once the choice is
								// made.
								dialogHelper.cancelIfAttached();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!Utils.isFastDoubleClick()) {
								dialogHelper.cancelIfAttached();
							}
						}
					});
					builder.create().show();
				}
			}
		});
		
		View cancelButton = layout.findViewById(R.id.iv_close);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogHelper.cancelIfAttached();
			}
		});

		dialogHelper.showDialog(context, layout, 1.0f, Gravity.CENTER,
				 DensityUtils.dip2px(context, 226), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);

	}

	/**
	 * 处理Service返回的结果
	 */
	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... result) {
		// Cleared first, whatever the outcome, so the user can try again.
		requesting = false;
		Utils.dismissProgress(context);
		// result[0] holds the service id and result[1] the reply map; the handler passes msg.what
		// and msg.obj in that order.
		int serviceId = ((Integer) result[0]).intValue();
		HashMap<String, Object> resultMap = (HashMap<String, Object>) result[1];
		int statusCode = ((Integer) resultMap.get(ApiPaths.statusCodeKey))
				.intValue();
		String drr = (String) resultMap.get(ApiPaths.messageKey);
		if (serviceId == 10085) {
			// Status -300 shows the server message with a recharge offer; every other status takes
			// the else branch, which broadcasts a store refresh and shows the server message as a
			// toast.
			if (statusCode == -300) {
				showConfirmDialog(drr, context.getString(R.string.get_money_free), context.getString(R.string.negative));
			} else {
				context.sendBroadcast(new Intent("com.alsania.refresh.stor"));
				Toast.makeText(context, drr, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Field initialisers run before the constructor body, so this handler exists by the time
	 * buyProp passes it to addTask.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			int what = msg.what;
			// msg.what, msg.obj and msg.arg1 become result[0], result[1] and result[2];
			// onTaskResult reads only the first two.
			onTaskResult(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	public int getCount() {
		// size / 3 + 1 rows; 7 props give 2 + 1 = 3 rows, and the last row shows index 6 with its
		// other two tiles hidden.
		int count = props == null ? 0 : (int) (Math.ceil(props.size() / 3) + 1);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No row object backs a position, so the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		// Fresh rows inflate the layout and store a holder as the tag; recycled rows reuse it, and
		// widths are set only at inflation because itemWidth is fixed.
		if (convertView == null) {
			view = View.inflate(context, R.layout.store_list_item, null);
			holder = new ViewHolder();
			holder.layout1 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout1);
			holder.image1 = (ImageView) view
					.findViewById(R.id.iv_store_image1);
			holder.vipIcon1 = (ImageView) view.findViewById(R.id.iv_store_vip1);
			holder.usingIcon1 = (ImageView) view
					.findViewById(R.id.iv_is_using1);
			holder.nameText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money1);
			holder.priceText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text1);
			holder.durationText1 = (TextView) view
					.findViewById(R.id.tv_store_duration1);

			holder.layout2 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout2);
			holder.image2 = (ImageView) view
					.findViewById(R.id.iv_store_image2);
			holder.vipIcon2 = (ImageView) view.findViewById(R.id.iv_store_vip2);
			holder.usingIcon2 = (ImageView) view
					.findViewById(R.id.iv_is_using2);
			holder.nameText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money2);
			holder.priceText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text2);
			holder.durationText2 = (TextView) view
					.findViewById(R.id.tv_store_duration2);

			holder.layout3 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout3);
			holder.image3 = (ImageView) view
					.findViewById(R.id.iv_store_image3);
			holder.vipIcon3 = (ImageView) view.findViewById(R.id.iv_store_vip3);
			holder.usingIcon3 = (ImageView) view
					.findViewById(R.id.iv_is_using3);
			holder.nameText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money3);
			holder.priceText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text3);
			holder.durationText3 = (TextView) view
					.findViewById(R.id.tv_store_duration3);

			holder.layout1.getLayoutParams().width = itemWidth;
			holder.layout1.getLayoutParams().height =  DensityUtils.dip2px(context, 130);
			holder.layout2.getLayoutParams().width = itemWidth;
			holder.layout3.getLayoutParams().width = itemWidth;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// First props index of this row; row 2 covers indices 6, 7 and 8.
		int i = position * 3;
		if (i < props.size()) {
			GoodsInfo prop = props.get(i);
			imageLoader.displayImage(prop.getImage(), holder.image1);
			holder.priceText1.setText(prop.getPrice() + "");
			holder.nameText1.setText(prop.getName());
			holder.durationText1.setText(prop.getDuration() + "天");
			// The VIP badge appears only for props with a nonzero level, loaded from the
			// provider's URL for that level.
			if (prop.getVipLevel() != 0) {
				holder.vipIcon1.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(iconProvider.getVipLevelImageUrl(prop.getVipLevel(), 0), holder.vipIcon1);
			} else {
				holder.vipIcon1.setVisibility(View.GONE);
			}
			if (selectedPropId == 0 || selectedPropId != prop.getAdminPid()) {
				holder.usingIcon1.setVisibility(View.GONE);
			} else {
				holder.usingIcon1.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon1.setVisibility(View.VISIBLE);
			}
			// A new listener on each bind, so a recycled tile opens the prop it now shows.
			holder.layout1.setOnClickListener(new PropClickListener(prop));
			holder.layout1.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed because a recycled row may still show a prop from an earlier
			// position.
			holder.layout1.setVisibility(View.GONE);
		}
		// Moves to the middle tile's index; the next increment gives the third.
		i++;
		if (i < props.size()) {
			GoodsInfo prop = props.get(i);
			imageLoader.displayImage(prop.getImage(), holder.image2);
			holder.priceText2.setText(prop.getPrice() + "");
			holder.nameText2.setText(prop.getName());
			holder.durationText2.setText(prop.getDuration() + "天");
			if (prop.getVipLevel() != 0) {
				holder.vipIcon2.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(iconProvider.getVipLevelImageUrl(prop.getVipLevel(), 0), holder.vipIcon2);
			} else {
				holder.vipIcon2.setVisibility(View.GONE);
			}
			if (selectedPropId == 0 || selectedPropId != prop.getAdminPid()) {
				holder.usingIcon2.setVisibility(View.GONE);
			} else {
				holder.usingIcon2.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon2.setVisibility(View.VISIBLE);
			}
			holder.layout2.setOnClickListener(new PropClickListener(prop));
			holder.layout2.setVisibility(View.VISIBLE);
		} else {
			holder.layout2.setVisibility(View.GONE);
		}
		i++;
		if (i < props.size()) {
			GoodsInfo prop = props.get(i);
			imageLoader.displayImage(prop.getImage(), holder.image3);
			holder.priceText3.setText(prop.getPrice() + "");
			holder.nameText3.setText(prop.getName());
			holder.durationText3.setText(prop.getDuration() + "天");
			if (prop.getVipLevel() != 0) {
				holder.vipIcon3.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(iconProvider.getVipLevelImageUrl(prop.getVipLevel(), 0), holder.vipIcon3);
			} else {
				holder.vipIcon3.setVisibility(View.GONE);
			}
			if (selectedPropId == 0 || selectedPropId != prop.getAdminPid()) {
				holder.usingIcon3.setVisibility(View.GONE);
			} else {
				holder.usingIcon3.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon3.setVisibility(View.VISIBLE);
			}
			holder.layout3.setOnClickListener(new PropClickListener(prop));
			holder.layout3.setVisibility(View.VISIBLE);
		} else {
			holder.layout3.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Binds one prop to a tile.
	 */
	private class PropClickListener implements
			OnClickListener {

		private GoodsInfo prop;

		public PropClickListener(GoodsInfo prop) {
			this.prop = prop;
		}

		@Override
		public void onClick(View v) {
			// When DialogManager shows its own dialog and returns true, the prop dialog is not
			// opened.
			if (DialogManager.tryShowPatriarchalDialog(context)) {
				return;
			}
			showPropDialog(prop);
		}
	}

	/**
	 * Caches each tile's views, including the VIP and "using" badges, so findViewById runs once
	 * per inflated row.
	 */
	private class ViewHolder {
		RelativeLayout layout1;
		ImageView image1;
		ImageView vipIcon1;
		ImageView usingIcon1;
		TextView nameText1;
		TextView priceText1;
		TextView durationText1;
		RelativeLayout layout2;
		ImageView image2;
		ImageView vipIcon2;
		ImageView usingIcon2;
		TextView nameText2;
		TextView priceText2;
		TextView durationText2;
		RelativeLayout layout3;
		ImageView image3;
		ImageView vipIcon3;
		ImageView usingIcon3;
		TextView nameText3;
		TextView priceText3;
		TextView durationText3;
	}

}

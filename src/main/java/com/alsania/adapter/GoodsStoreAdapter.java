/*
 * Shows VIP packages as rows of three tiles in a list and lets the user buy one. getView uses a
 * fixed mapping: only rows 0 and 1 get data, and only when at least three VipInfo entries exist.
 * Each tile is tied to one pair of VIP entry and product index. Tapping a tile goes through
 * GoodsClickListener, which may stop at DialogManager's check, then to showGoodsDialog. The
 * dialog's buy button asks for confirmation and then calls requestProduct, which queues service
 * request 10080 on the hosting BaseActivity, with the handler attached when one was given, and
 * shows a progress indicator.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.ProductFeature;
import com.alsania.domain.ProductPrice;
import com.alsania.domain.VipInfo;
import com.alsania.image.DialogManager;
import com.alsania.image.ImageLoader2;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsStoreAdapter extends BaseAdapter{

	/**
	 * VIP entries in display order; getCount treats null as an empty store, and getView reads
	 * indexes 0 to 2, using an entry only when it holds exactly two products.
	 */
	private List<VipInfo> goodsList;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * One third of the screen width in pixels, computed once so the three tiles of a row share the
	 * width equally; a 1080 px wide screen gives 360.
	 */
	private int itemWidth;
	/**
	 * May be null; requestProduct then queues its task without a handler.
	 */
	private Handler handler;
	public GoodsStoreAdapter(BaseActivity context, List<VipInfo> goods,
			Handler handler) {
		this.context = context;
		this.goodsList = goods;
		this.handler = handler;
		// The context must be a BaseActivity because getWindowManager is read here and
		// requestProduct later casts context back to BaseActivity to call addTask.
		imageLoader = ImageLoader.getInstance(context);
		itemWidth = context.getWindowManager().getDefaultDisplay()
				.getWidth() / 3;
	}

	/**
	 * Sums the product counts of all entries; three VIPs with two products each give 6. Every
	 * entry must return a non-null product list here.
	 */
	private int countItems(List<VipInfo> goodsList) {
		int count = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			count += goodsList.get(i).getProducts().size();
		}
		return count;
	}
	
	/**
	 * Puts the product id under "product_id" and submits service 10080 through the activity; both
	 * branches build the same task and differ only in whether the handler goes with it.
	 */
	public void requestProduct(int id) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("product_id", id);
		ServiceTask task = null;
		if (handler != null) {
			task = new ServiceTask(10080,
					map);
			((BaseActivity)context).addTask(task, context, handler);
		}else {
			task = new ServiceTask(10080,
					map);
			((BaseActivity)context).addTask(task, context);
		}
		Utils.showProgress(context);
	}
	
	/**
	 * priceIndex picks which of the VIP's two products fills price, renewal price and duration;
	 * any value other than 0 or 1 leaves those views as inflated, the name included.
	 */
	public void showGoodsDialog(final VipInfo vip, final int priceIndex) {
		final DialogHelper dialogHelper = new DialogHelper();
		final View layout = View.inflate(context,
				R.layout.show_store_prop_dialog, null);
		final ImageView propImageView = (ImageView) layout
				.findViewById(R.id.iv_show_prop_pic);
		propImageView.setScaleType(ScaleType.FIT_XY);
		// The package image is loaded at 75dp square and stretched to fill the view.
		ImageLoader2.loadSizedImage(context, DensityUtils.dip2px(context, 75), DensityUtils.dip2px(context, 75), vip.getVImage(), propImageView);
		TextView contentTextView = (TextView) layout
				.findViewById(R.id.tv_content);
		TextView propGoldTextView = (TextView) layout
				.findViewById(R.id.tv_show_prop_gold);
		TextView propRenewalsTextView = (TextView) layout
				.findViewById(R.id.tv_show_prop_renewals);
		TextView tv = (TextView) layout.findViewById(R.id.tv_show_prop_duration);
		
		if (priceIndex == 0) {
			contentTextView.setText(vip.getName());
			propGoldTextView.setText(vip.getProducts().get(0).getPrice() + "秀币");
			propRenewalsTextView.setText(vip.getProducts().get(0).getRenewPrice() + "秀币");
			// Built from three coloured pieces, a grey label, the pink day count and a grey unit,
			// so a duration of 30 reads "有效期: 30天" with only 30 highlighted.
			SpannableString ss = MessageSpanBuilder.buildThreeColorText("有效期: ",
					Color.parseColor("#616161"), vip.getProducts().get(0).getDuration() + "", 
					Color.parseColor("#fa4664"), "天", Color.parseColor("#616161"));
			tv.setText(ss);
			
		}else if (priceIndex == 1) {
			propGoldTextView.setText(vip.getProducts().get(1).getPrice() + "秀币");
			propRenewalsTextView.setText(vip.getProducts().get(1).getRenewPrice() + "秀币");
			contentTextView.setText(vip.getName());
			SpannableString ss = MessageSpanBuilder.buildThreeColorText("有效期: ",
					Color.parseColor("#616161"), vip.getProducts().get(1).getDuration() + "", 
					Color.parseColor("#fa4664"), "天", Color.parseColor("#616161"));
			tv.setText(ss);
		}
		TextView descrTextView = (TextView) layout
				.findViewById(R.id.show_prop_descr);
		// The shared dialog layout holds both a plain description and a list; VIP packages hide
		// the text and show one list row per permission.
		descrTextView.setVisibility(View.GONE);
		ListView vipListView = (ListView) layout.findViewById(R.id.vip_show_prop_descr);
		vipListView.setDivider(null);
		vipListView.setVisibility(View.VISIBLE);
		List<String> pers = new ArrayList<String>();
		// Collects each permission's description in order for PropDescAdapter.
		for (int i = 0; i < vip.getPerms().size(); i++) {
			pers.add(vip.getPerms().get(i).getDesc());
		}
		PropDescAdapter adapter = new PropDescAdapter(context, pers);
		vipListView.setAdapter(adapter);
		// Fixes the list height at 130dp.
		vipListView.getLayoutParams().height = DensityUtils.dip2px(context, 130);
		Button BuyButton = (Button) layout.findViewById(R.id.bt_buy);
		BuyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops repeated taps so a single tap opens only one
				// confirmation.
				if (!Utils.isFastDoubleClick()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.buy_prop_prompt);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes the detail popup first, then sends the purchase for the
							// product at the priceIndex captured from the enclosing call.
							dialogHelper.cancelIfAttached();
							if (priceIndex == 0) {
								requestProduct(vip.getProducts().get(0).getId());
							}else if (priceIndex == 1) {
								requestProduct(vip.getProducts().get(1).getId());
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel button is also tap-throttled and only closes the detail
							// popup.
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

		// The popup is centred, 226dp wide, as tall as its content, and uses the scale in/out
		// animation style.
		dialogHelper.showDialog(context, layout, 1.0f, Gravity.CENTER,
				 DensityUtils.dip2px(context, 226), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);

	}


	@Override
	public int getCount() {
		// One row per three products: three VIPs with two products each give 6 / 3 = 2 rows,
		// matching the two positions getView fills.
		int count = goodsList == null ? 0 : (int) (Math.ceil(countItems(goodsList) / 3));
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
		GoodsViewHolder holder = null;
		// Fresh rows inflate the layout and cache their views in a holder stored as the tag;
		// recycled rows take the holder back from the tag.
		if (convertView == null) {
			view = View.inflate(context, R.layout.store_list_item, null);
			holder = new GoodsViewHolder();
			holder.layout1 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout1);
			holder.image1 = (ImageView) view
					.findViewById(R.id.iv_store_image1);
			holder.durationText1 = (TextView) view
					.findViewById(R.id.tv_store_duration1);
			holder.nameText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money1);
			holder.priceText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text1);

			holder.layout2 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout2);
			holder.image2 = (ImageView) view
					.findViewById(R.id.iv_store_image2);
			holder.durationText2 = (TextView) view
					.findViewById(R.id.tv_store_duration2);
			holder.nameText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money2);
			holder.priceText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text2);

			holder.layout3 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout3);
			holder.image3 = (ImageView) view
					.findViewById(R.id.iv_store_image3);
			holder.durationText3 = (TextView) view
					.findViewById(R.id.tv_store_duration3);
			holder.nameText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money3);
			holder.priceText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text3);

			// Widths are set only at inflation because itemWidth never changes; only the first
			// tile gets an explicit 130dp height.
			holder.layout1.getLayoutParams().width = itemWidth;
			holder.layout1.getLayoutParams().height =  DensityUtils.dip2px(context, 130);
			holder.layout2.getLayoutParams().width = itemWidth;
			holder.layout3.getLayoutParams().width = itemWidth;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GoodsViewHolder) view.getTag();
		}
		// Row 0 shows VIP 0 products 0 and 1, then VIP 1 product 0; row 1 shows VIP 1 product 1,
		// then VIP 2 products 0 and 1. An entry whose product list is null or not exactly two long
		// leaves its tiles untouched.
		if (goodsList.size() >= 3) {
			if (position == 0) {
				VipInfo vip = goodsList.get(0);
				if (vip.getProducts() != null) {
					if (vip.getProducts().size() == 2) {
						imageLoader.displayImage(vip.getVImage(), holder.image1);
						holder.priceText1.setText(vip.getProducts().get(0)
								.getPrice() + "");
						holder.durationText1.setText(vip.getProducts().get(0).getDuration() + "天");
						holder.nameText1.setText(vip.getName());
						// Each tile gets a new listener bound to its VIP and product index, so a
						// recycled row opens what it now shows.
						holder.layout1.setOnClickListener(new GoodsClickListener(vip, 0));
						holder.layout1.setVisibility(View.VISIBLE);

						imageLoader.displayImage(vip.getVImage(), holder.image2);
						holder.priceText2.setText(vip.getProducts().get(1)
								.getPrice() + "");
						holder.durationText2.setText(vip.getProducts().get(1).getDuration() + "天");
						holder.nameText2.setText(vip.getName());
						holder.layout2.setOnClickListener(new GoodsClickListener(vip, 1));
						holder.layout2.setVisibility(View.VISIBLE);
					}
				}
				vip = goodsList.get(1);
				if (vip.getProducts() != null) {
					if (vip.getProducts().size() == 2) {
						imageLoader.displayImage(vip.getVImage(), holder.image3);
						holder.priceText3.setText(vip.getProducts().get(0)
								.getPrice() + "");
						holder.durationText3.setText(vip.getProducts().get(0).getDuration() + "天");
						holder.nameText3.setText(vip.getName());
						holder.layout3.setOnClickListener(new GoodsClickListener(vip, 0));
						holder.layout3.setVisibility(View.VISIBLE);
					}
				}
			}else if (position == 1) {
				VipInfo vip = goodsList.get(1);
				if (vip.getProducts() != null) {
					if (vip.getProducts().size() == 2) {
						imageLoader.displayImage(vip.getVImage(), holder.image1);
						holder.priceText1.setText(vip.getProducts().get(1)
								.getPrice() + "");
						holder.durationText1.setText(vip.getProducts().get(1).getDuration() + "天");
						holder.nameText1.setText(vip.getName());
						holder.layout1.setOnClickListener(new GoodsClickListener(vip, 1));
						holder.layout1.setVisibility(View.VISIBLE);
					}
				}
				vip = goodsList.get(2);
				if (vip.getProducts() != null) {
					if (vip.getProducts().size() == 2) {
						imageLoader.displayImage(vip.getVImage(), holder.image2);
						holder.priceText2.setText(vip.getProducts().get(0)
								.getPrice() + "");
						holder.durationText2.setText(vip.getProducts().get(0).getDuration() + "天");
						holder.nameText2.setText(vip.getName());
						holder.layout2.setOnClickListener(new GoodsClickListener(vip, 0));
						holder.layout2.setVisibility(View.VISIBLE);

						imageLoader.displayImage(vip.getVImage(), holder.image3);
						holder.priceText3.setText(vip.getProducts().get(1)
								.getPrice() + "");
						holder.durationText3.setText(vip.getProducts().get(1).getDuration() + "天");
						holder.nameText3.setText(vip.getName());
						holder.layout3.setOnClickListener(new GoodsClickListener(vip, 1));
						holder.layout3.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return view;
	}

	/**
	 * Binds one VIP entry and product index to a tile.
	 */
	private class GoodsClickListener implements OnClickListener {

		private VipInfo goods;
		private int priceIndex;

		public GoodsClickListener(VipInfo goods, int priceIndex) {
			this.goods = goods;
			this.priceIndex = priceIndex;
		}

		@Override
		public void onClick(View v) {
			// When DialogManager shows its own dialog and returns true, the store dialog is not
			// opened.
			if (DialogManager.tryShowPatriarchalDialog(context)) {
				return;
			}
			showGoodsDialog(goods, priceIndex);
		}
	}

	/**
	 * Caches the three tiles' views so findViewById runs once per inflated row.
	 */
	private class GoodsViewHolder {
		RelativeLayout layout1;
		ImageView image1;
		TextView nameText1;
		TextView priceText1;
		TextView durationText1;
		RelativeLayout layout2;
		ImageView image2;
		TextView nameText2;
		TextView priceText2;
		TextView durationText2;
		RelativeLayout layout3;
		ImageView image3;
		TextView nameText3;
		TextView priceText3;
		TextView durationText3;
	}

}

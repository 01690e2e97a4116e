/*
 * Shows the gifts held in a backpack, one cell per ShowGiftPack with its image and count. Tapping
 * a cell sends a click event to Tracker and opens a dialog with the gift's name, price and the
 * values it adds. Cells are recycled through a ViewHolder stored in the view tag. displayMode,
 * given at construction, is used only as the roomId parameter of the tracking event.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 背包。
 * 
 */
public class GiftBackpackAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShowGiftPack> packs;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Sent as the "roomId" parameter of the click event.
	 */
	private int displayMode;

	public GiftBackpackAdapter(Context context, ArrayList<ShowGiftPack> packs,
			int mode) {
		this.context = context;
		this.packs = packs;
		this.displayMode = mode;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	private class ViewHolder {
		/**
		 * 礼物。
		 */
		public ImageView iconView;
		/**
		 * 礼物个数。
		 */
		public TextView countView;
	}

	@Override
	public int getCount() {
		return packs.size();
	}

	@Override
	public Object getItem(int position) {
		return getPack(position);
	}

	public ShowGiftPack getPack(int position) {
		return packs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only for a new cell; for both new and recycled cells the holder is then read
		// back from the tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gift_item, null, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final ShowGiftPack pack = getPack(position);
		imageLoader.displayImage(pack.pic_url, holder.iconView);
		holder.countView.setText(pack.num + "个");
		// Replaced on each bind so a recycled cell acts on the pack at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.getInstance().track(
						EventBuilder.create().withCategory("TreasureBox")
								.withPage("GiftPage").withAction("Gift")
								.withType(EventType.Click)
								.withParam("giftId", pack.giftid)
								.withParam("roomId", displayMode).build());
				showPackDialog(pack);
			}
		});
		return convertView;
	}

	/**
	 * 礼物在背包中点击后的弹框视图
	 * 
	 */
	private void showPackDialog(final ShowGiftPack pack) {
		final DialogHelper dialog = new DialogHelper();
		View v = inflater.inflate(R.layout.gift_backpack_dialog_item, null);
		ImageView giftIcon = (ImageView) v.findViewById(R.id.iv_gift_icon);
		ImageLoader.getInstance(context).displayImage(pack.pic_url, giftIcon);
		TextView giftName = (TextView) v.findViewById(R.id.tv_gift_name);
		giftName.setText(pack.name);
		TextView giftPrice = (TextView) v.findViewById(R.id.tv_gift_price);
		// Price, anchor value and wealth lines share one pattern: a label followed by the value in
		// bold and color #fa4664, rendered through Html.fromHtml.
		giftPrice.setText(Html.fromHtml("价格：" + "<b><font color = \"#fa4664\">"
				+ pack.price + "</b>"));
		TextView starValue = (TextView) v.findViewById(R.id.tv_gift_star_value);
		starValue
				.setText(Html.fromHtml("主播值" + "<b><font color = \"#fa4664\">"
						+ "+" + pack.gift_diamond + "</b>"));
		TextView xiuBi = (TextView) v.findViewById(R.id.tv_gift_xiubi_value);
		xiuBi.setText(Html.fromHtml("秀钻" + "<b><font color = \"#fa4664\">"
				+ "+" + pack.total_wealth + "</b>"));

		v.findViewById(R.id.tv_gift_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismissIfAttached();
					}
				});
		dialog.showDialog(context, v, 1.0f, Gravity.CENTER,
				R.style.anim_sclae_inout_style);
	}
}

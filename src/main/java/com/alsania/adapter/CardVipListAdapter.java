/*
 * Shows prop cards two to a row, from a list supplied through setProps. getCount turns the item
 * count into a row count, and getView maps row n to items 2n and 2n+1, hiding a slot whose item
 * lies past the end. The type given to the constructor fixes both the card height and whether each
 * card's cancel button shows. Taps on that button go to the caller's listener, which finds the
 * card's bean in the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class CardVipListAdapter extends BaseAdapter {

	private List<PropShallBean> props;
	private Activity activity;
	/**
	 * A value of 1 gives taller cards with a visible cancel button; any other value gives shorter
	 * cards without it.
	 */
	private int type;
	private SettingsManager settingsManager;
	private int screenWidth;
	private android.view.View.OnClickListener clickListener;
	private ImageLoader imageLoader;

	public CardVipListAdapter(Activity activity,int type, View.OnClickListener click) {
		this.clickListener = click;
		this.activity = activity;
		this.type = type;
		settingsManager = SettingsManager.getInstance();
		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	/**
	 * Replaces the list and redraws; rows are recounted from the new list's size.
	 */
	public void setProps(List<PropShallBean> props) {
		this.props = props;
		this.notifyDataSetChanged();
	}

	/**
	 * Rounds up to whole rows: 4 items give 2 rows, 5 items give 3, and a null list gives none, so
	 * getView is not reached before setProps.
	 */
	public int getCount() {
		if (props != null) {
			int count = props.size();
			if (count % 2 == 0) {
				return count / 2;
			} else {
				return count / 2 + 1;
			}
		}
		return 0;
	}

	/**
	 * Returns the row index, not a bean; the bean of each card travels in its cancel button's tag
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_vip_list_item, null);
			holder.cardOneLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring1);
			holder.cardOneIcon = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon1);
			holder.cardOneName = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name1);
			holder.cardOneEffective = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective1);
			holder.cardOneCancel = (TextView) convertView
					.findViewById(R.id.user_card_motoring_cancleuser1);

			holder.cardTwoLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_motoring2);
			holder.cardTwoIcon = (ImageView) convertView
					.findViewById(R.id.iv_card_motoring_icon2);
			holder.cardTwoName = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_name2);
			holder.cardTwoEffective = (TextView) convertView
					.findViewById(R.id.rv_card_motoring_effective2);
			holder.cardTwoCancel = (TextView) convertView
					.findViewById(R.id.user_card_motoring_cancleuser2);
			// Heights are set only when a row is first inflated, and recycled rows keep them; this
			// holds because type is fixed at construction. The dp value is converted to pixels for
			// the screen density.
			if (type == 1) {
				holder.cardOneLayout.getLayoutParams().height = DensityUtils
						.toPixels(activity, 155.0F);
				holder.cardTwoLayout.getLayoutParams().height = DensityUtils
						.toPixels(activity, 155.0F);
			} else {
				holder.cardOneLayout.getLayoutParams().height = DensityUtils
						.toPixels(activity, 115.0F);
				holder.cardTwoLayout.getLayoutParams().height = DensityUtils
						.toPixels(activity, 115.0F);
			}
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}
		// The row index becomes the index of its left card: row 2 starts at item 4.
		position = position * 2;
		if (position < props.size()) {
			holder.cardOneLayout.setVisibility(View.VISIBLE);
			PropShallBean mPropShopbeanOne = props.get(position);

			imageLoader.displayImage(mPropShopbeanOne.getV_url(),
					holder.cardOneIcon);

			if (!TextUtils.isEmpty(mPropShopbeanOne.getName())) {
				holder.cardOneName.setVisibility(View.VISIBLE);
				holder.cardOneName.setText(mPropShopbeanOne.getName());
			} else {
				holder.cardOneName.setVisibility(View.GONE);
			}

			// The remaining period is shown only when positive; zero or a negative value hides the
			// line.
			if (mPropShopbeanOne.getLeft() > 0) {

				holder.cardOneEffective.setVisibility(View.VISIBLE);
				holder.cardOneEffective
						.setText(Html.fromHtml("有效期："
								+ "<font color = \"#e22f5a\">"
								+ mPropShopbeanOne.getLeft() + "天"));
			} else {
				holder.cardOneEffective.setVisibility(View.GONE);
			}
			// One listener serves every card, so the bean stored in the tag is what tells it which
			// card was tapped. The tag is set on every bind because rows are recycled and would
			// otherwise point at an old bean.
			holder.cardOneCancel.setOnClickListener(clickListener);
			holder.cardOneCancel.setTag(mPropShopbeanOne);
			if (type == 1) {
				holder.cardOneCancel.setVisibility(View.VISIBLE);
			} else {
				holder.cardOneCancel.setVisibility(View.GONE);
			}

		} else {
			holder.cardOneLayout.setVisibility(View.GONE);
		}

		// With an odd count the last row has no right item: for 5 items, row 2 checks index 5,
		// which fails, so the right card is hidden.
		if ((position + 1) < props.size()) {
			holder.cardTwoLayout.setVisibility(View.VISIBLE);
			PropShallBean mPropShopbeanTwo = props.get(position + 1);
			imageLoader.displayImage(mPropShopbeanTwo.getV_url(),
					holder.cardTwoIcon);

			if (!TextUtils.isEmpty(mPropShopbeanTwo.getName())) {
				holder.cardTwoName.setVisibility(View.VISIBLE);
				holder.cardTwoName.setText(mPropShopbeanTwo.getName());
			} else {
				holder.cardTwoName.setVisibility(View.GONE);
			}

			if (mPropShopbeanTwo.getLeft() > 0) {
				holder.cardTwoEffective.setVisibility(View.VISIBLE);
				holder.cardTwoEffective
						.setText(Html.fromHtml("有效期："
								+ "<font color = \"#e22f5a\">"
								+ mPropShopbeanTwo.getLeft() + "天"));
			} else {
				holder.cardTwoEffective.setVisibility(View.GONE);
			}

			holder.cardTwoCancel.setOnClickListener(clickListener);
			holder.cardTwoCancel.setTag(mPropShopbeanTwo);
			if (type == 1) {
				holder.cardTwoCancel.setVisibility(View.VISIBLE);
			} else {
				holder.cardTwoCancel.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE keeps the empty slot's space in the layout, unlike the GONE used for the
			// left slot.
			holder.cardTwoLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the ten views of a two-card row so a recycled row skips the findViewById lookups.
	 */
	private class CardViewHolder {
		RelativeLayout cardOneLayout;
		ImageView cardOneIcon;
		TextView cardOneName;
		TextView cardOneEffective;
		TextView cardOneCancel;

		RelativeLayout cardTwoLayout;
		ImageView cardTwoIcon;
		TextView cardTwoName;
		TextView cardTwoEffective;
		TextView cardTwoCancel;
	}
}

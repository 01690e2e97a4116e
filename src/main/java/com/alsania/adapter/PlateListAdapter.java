/*
 * Shows plate props two per row. Each half has an icon, plus a label and the plate name in its own
 * color when a name exists. It also shows the days left when positive, and a cancel control handed
 * to the caller's listener with the prop as its tag. Mode 1 gives taller cells and shows the
 * cancel control; any other mode gives shorter cells and hides it. setProps swaps the whole list
 * and refreshes, and the row count is half the list size rounded up.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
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

public class PlateListAdapter extends BaseAdapter {

	private ImageLoader imageLoader;

	/**
	 * One listener serves every cancel control and tells the props apart by the PropShallBean
	 * stored as the view's tag.
	 */
	private View.OnClickListener clickListener;
	private SettingsManager propManager;

	private Activity activity;

	/**
	 * A value of 1 selects 155dp cells with the cancel control shown; any other value selects
	 * 115dp cells with it hidden.
	 */
	private int mode;

	private List<PropShallBean> props;

	private int screenWidth;

	public PlateListAdapter(Activity activity, int mode,
			View.OnClickListener clickListener) {
		super();
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		propManager = SettingsManager.getInstance();
		screenWidth = this.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	/**
	 * Keeps the caller's list reference; null is allowed and yields zero rows.
	 */
	public void setProps(List<PropShallBean> props) {
		this.props = props;
		notifyDataSetChanged();
	}

	// each row holds two plates
	@Override
	public int getCount() {
		if (props != null) {
			int count = props.size();
			// Rounds up: 4 props give 2 rows, while 5 props give 2 + 1 = 3 rows.
			if (count % 2 == 0) {
				return count / 2;
			} else {
				return count / 2 + 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlateHolder holder = null;
		View row = convertView;
		if (row == null) {
			holder = new PlateHolder();
			row = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_plate_list_item, null);
			holder.layout1 = (RelativeLayout) row
					.findViewById(R.id.rl_motoring1);
			holder.icon1 = (ImageView) row
					.findViewById(R.id.iv_card_motoring_icon1);
			holder.plateNum1 = (TextView) row
					.findViewById(R.id.tv_plate_num_name1);
			holder.name1 = (TextView) row
					.findViewById(R.id.rv_card_motoring_name1);
			holder.validity1 = (TextView) row
					.findViewById(R.id.rv_card_motoring_effective1);
			holder.cancelUser1 = (TextView) row
					.findViewById(R.id.user_card_motoring_cancleuser1);

			holder.layout2 = (RelativeLayout) row
					.findViewById(R.id.rl_motoring2);
			holder.icon2 = (ImageView) row
					.findViewById(R.id.iv_card_motoring_icon2);
			holder.plateNum2 = (TextView) row
					.findViewById(R.id.tv_plate_num_name2);
			holder.name2 = (TextView) row
					.findViewById(R.id.rv_card_motoring_name2);
			holder.validity2 = (TextView) row
					.findViewById(R.id.rv_card_motoring_effective2);
			holder.cancelUser2 = (TextView) row
					.findViewById(R.id.user_card_motoring_cancleuser2);
			// Heights are set only when a view is first inflated; because mode does not change for
			// the adapter, recycled rows keep the right height.
			if (mode == 1) {
				holder.layout1.getLayoutParams().height = DensityUtils.dp2px(
						activity, 155);
				holder.layout2.getLayoutParams().height = DensityUtils.dp2px(
						activity, 155);
			} else {
				holder.layout1.getLayoutParams().height = DensityUtils.dp2px(
						activity, 115);
				holder.layout2.getLayoutParams().height = DensityUtils.dp2px(
						activity, 115);
			}
			row.setTag(holder);
		} else {
			holder = (PlateHolder) row.getTag();
		}

		// Row position p shows props 2p and 2p + 1, e.g. row 2 shows props 4 and 5.
		int index = 2 * position;
		int pos = index;
		// For any position below getCount, 2p is less than the list size, so the first half is
		// always filled; the GONE branch is reached only for positions past the count.
		if (pos < props.size()) {
			holder.layout1.setVisibility(View.VISIBLE);
			PropShallBean prop1 = props.get(pos);
			// The label and the plate name are shown only when the name is non-empty.
			if (!TextUtils.isEmpty(prop1.getName())) {
				holder.name1.setVisibility(View.VISIBLE);
				holder.name1.setText("车牌");
			} else {
				holder.name1.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(prop1.getName())) {
				holder.plateNum1.setVisibility(View.VISIBLE);
				holder.plateNum1.setText(prop1.getName());
				// Without a color the layout's own grey comes back on a recycled row.
				// Color.parseColor throws on a malformed string.
				if (!TextUtils.isEmpty(prop1.getNumColor())) {
					holder.plateNum1.setTextColor(Color.parseColor(prop1
							.getNumColor()));
				} else {
					holder.plateNum1.setTextColor(Color.parseColor("#333333"));
				}

				// The icon is loaded from the prop's URL only when the prop has a name; otherwise
				// the default plate drawable is shown.
				imageLoader.displayImage(prop1.getV_url(), holder.icon1);
			} else {
				holder.plateNum1.setText("");
				holder.plateNum1.setVisibility(View.GONE);
				holder.icon1
						.setImageResource(R.drawable.card_privilege_plate_default);
			}
			// A days-left value above 0 shows the validity line with the count inside a colored
			// font tag, e.g. 7 puts 7 between the fixed prefix and suffix; 0 or less hides the
			// line.
			if (prop1.getLeft() > 0) {
				holder.validity1.setVisibility(View.VISIBLE);
				holder.validity1.setText(Html
						.fromHtml("有效期：<font color = \"#e22f5a\">"
								+ prop1.getLeft() + "天"));
			} else {
				holder.validity1.setVisibility(View.GONE);
			}

			// The shared listener gets this prop through the tag set next.
			holder.cancelUser1.setOnClickListener(clickListener);
			holder.cancelUser1.setTag(prop1);
			if (mode == 1) {
				holder.cancelUser1.setVisibility(View.VISIBLE);
			} else {
				holder.cancelUser1.setVisibility(View.GONE);
			}

		} else {
			holder.layout1.setVisibility(View.GONE);
		}

		pos = index + 1;
		if (pos < props.size()) {
			// The second half follows the same rules as the first.
			holder.layout2.setVisibility(View.VISIBLE);
			PropShallBean prop2 = props.get(pos);
			imageLoader.displayImage(prop2.getV_url(), holder.icon2);
			if (!TextUtils.isEmpty(prop2.getName())) {
				holder.name2.setVisibility(View.VISIBLE);
				holder.name2.setText("车牌");
			} else {
				holder.name2.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(prop2.getName())) {
				holder.plateNum2.setVisibility(View.VISIBLE);
				holder.plateNum2.setText(prop2.getName());
				if (!TextUtils.isEmpty(prop2.getNumColor())) {
					holder.plateNum2.setTextColor(Color.parseColor(prop2
							.getNumColor()));
				} else {
					holder.plateNum2.setTextColor(Color.parseColor("#333333"));
				}

				imageLoader.displayImage(prop2.getV_url(), holder.icon2);
			} else {
				holder.plateNum2.setText("");
				holder.plateNum2.setVisibility(View.GONE);
				holder.icon2
						.setImageResource(R.drawable.card_privilege_plate_default);
			}
			if (prop2.getLeft() > 0) {
				holder.validity2.setVisibility(View.VISIBLE);
				holder.validity2.setText(Html
						.fromHtml("有效期：<font color = \"#e22f5a\">"
								+ prop2.getLeft() + "天"));
			} else {
				holder.validity2.setVisibility(View.GONE);
			}
			holder.cancelUser2.setOnClickListener(clickListener);
			holder.cancelUser2.setTag(prop2);
			if (mode == 1) {
				holder.cancelUser2.setVisibility(View.VISIBLE);
			} else {
				holder.cancelUser2.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty half's space, so a lone last plate stays
			// half width; e.g. with 5 props, prop 4 sits alone on row 2.
			holder.layout2.setVisibility(View.INVISIBLE);
		}

		return row;
	}

	/**
	 * Holds both halves' views so getView finds them through the row tag without looking them up
	 * again.
	 */
	private class PlateHolder {
		RelativeLayout layout1;
		ImageView icon1;
		TextView name1;
		TextView plateNum1;
		TextView validity1;
		TextView cancelUser1;

		RelativeLayout layout2;
		ImageView icon2;
		TextView name2;
		TextView plateNum2;
		TextView validity2;
		TextView cancelUser2;
	}

}

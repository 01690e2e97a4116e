/*
 * Feeds one page of ShowProp items to a GridView, drawing each as an icon, name, price and
 * optional remaining-count text. getView reuses rows with a view holder and, in compact mode,
 * resizes the cell and icon. A tap is passed, with the compact flag, to the WardVehicleDialog's
 * showPropDialog unless it comes too soon after the previous tap.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.utils.WardVehicleDialog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class PropAdapter extends BaseAdapter {
	private List<ShowProp> props;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private WardVehicleDialog listener;
	private boolean compact;

	public PropAdapter(List<ShowProp> props, Context context, WardVehicleDialog listener, boolean compact) {
		this.props = props;
		this.context = context;
		this.listener = listener;
		this.compact=compact;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=ImageLoader.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return props == null ? 0 : props.size();
	}

	@Override
	public Object getItem(int position) {
		return props.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropViewHolder holder = null;
		if (null == convertView) {
			holder = new PropViewHolder();
			convertView = inflater.inflate(R.layout.show_prop_item, null);
			holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.rl_show_gift_item);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_gift_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_gift_item_name);
			holder.priceView=(TextView)convertView.findViewById(R.id.tv_gift_item_price);
			holder.remainView=(TextView)convertView.findViewById(R.id.tv_show_gift_daycount);
			// The text size is set once at inflation, because every row shares it.
			holder.remainView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			convertView.setTag(holder);
		} else
			holder = (PropViewHolder) convertView.getTag();
		ShowProp prop = props.get(position);
		// The text is hidden only for the empty string; a null remain counts as present and is
		// shown.
		if(!"".equals(prop.remain))
		{
			holder.remainView.setVisibility(View.VISIBLE);
			holder.remainView.setText(prop.remain);
		}
		else {
			holder.remainView.setVisibility(View.GONE);
		}
		// compact is fixed for each adapter, so recycled rows never need the other size restored.
		// In compact mode the cell becomes 50dp square.
		if (compact) {
			holder.itemLayout.getLayoutParams().width=DensityUtils.dp(context,50);
			holder.itemLayout.getLayoutParams().height=DensityUtils.dp(context,50);
			holder.icon.getLayoutParams().width=DensityUtils.dp(context,67);
			holder.icon.getLayoutParams().width=DensityUtils.dp(context,36);
		}
		imageLoader.displayImage(prop.pic_url, holder.icon);
		holder.nameView.setText(prop.name);
		holder.priceView.setText(prop.price+"");
		// A new listener on each bind ties the click to the prop now shown in this recycled row.
		convertView.setOnClickListener(new PropClickListener(prop));
		return convertView;
	}

	class PropClickListener implements View.OnClickListener{
		private ShowProp prop;

		public PropClickListener(ShowProp prop) {
			this.prop = prop;
		}

		@Override
		public void onClick(View v) {
			if (Utils.isFastClick()) return;
			listener.showPropDialog(prop, compact);
		}
	}
	private class PropViewHolder{
		ImageView icon;
		TextView nameView;
		TextView priceView;
		TextView remainView;
		RelativeLayout itemLayout;
	}
}

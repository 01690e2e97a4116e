/*
 * Lists products as rows with an image, a name and an action label, and hands every action click
 * to a listener given by the caller. The action view carries the product's type as its tag, which
 * lets that one shared listener tell which product was tapped.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.Product;
import com.bradavio.ui.R;

import java.util.List;

public class VoteGoldAdapter extends BaseAdapter {
	private List<Product> items;
	private Context context;
	ImageLoader imageLoader;
	private View.OnClickListener clickListener;

	public VoteGoldAdapter(Context context, List<Product> items,
			View.OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
		imageLoader = ImageLoader.getInstance(context);
	}

	public void setItems(List<Product> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or stable id is exposed; callers identify a product through the action view's
		// tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.context, R.layout.getglod_item,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.action = (TextView) convertView.findViewById(R.id.tv_action);
			holder.divider = (ImageView) convertView
					.findViewById(R.id.iv_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to visible before the check because a recycled view may have been the last row
		// before.
		holder.divider.setVisibility(View.VISIBLE);
		// Hides the divider under the final row only; for a list of 4 items that is position 3.
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		Product item = items.get(position);
		this.imageLoader.displayImage(item.getImage(), holder.icon);
		holder.name.setText(item.getName());
		holder.action.measure(0, 0);
		holder.action.setText(item.getDescription());
		item.getType();
		holder.action.setBackgroundResource(R.drawable.vote_gold);
		// The tag is the only link from the shared click listener back to this product's type.
		holder.action.setTag(item.getType());
		holder.action.setOnClickListener(this.clickListener);
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView action;
		ImageView divider;
	}
}

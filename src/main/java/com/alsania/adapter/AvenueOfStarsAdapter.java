/*
 * Feeds a list of AvenueStar items to an AdapterView, one row per item with an image and a title.
 * Rows are recycled through a ViewHolder kept in each view's tag. The shared ImageLoader instance
 * loads each item's image URL into its row.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.AvenueStar;
import com.bradavio.ui.R;

import java.util.List;

public class AvenueOfStarsAdapter extends BaseAdapter {
	private Context context;
	private List<AvenueStar> items;
    ImageLoader imageLoader;

	public AvenueOfStarsAdapter(Context context, List<AvenueStar> items) {
		this.context = context;
		this.items = items;
        this.imageLoader = ImageLoader.getInstance(context);
	}
	
	/**
	 * Only the list reference is replaced; nothing is redrawn here, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setItems(List<AvenueStar> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id names a slot in the list rather than a
		// particular star.
		return position;
	}
	
	private class ViewHolder {
		ImageView image;
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated. Otherwise the
		// holder saved in the tag saves repeating the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();;
			convertView = View.inflate(context, R.layout.avenue_of_stars_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_stars_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_stars_title);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Image and title are set on every call, including for recycled rows, so a reused row
        // never keeps the previous item's content.
        this.imageLoader.displayImage(items.get(position).getImageUrl(), holder.image);
		holder.title.setText(items.get(position).getTitle());
		return convertView;
	}
	
}

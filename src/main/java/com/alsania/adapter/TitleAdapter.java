/*
 * Supplies channel titles to a horizontally scrolling widget as an endless cycle, mapping any
 * position onto the category list with modulo. Each title cell is sized to a third of the screen
 * width when there are at most three categories, and to a quarter otherwise.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.LiveCategory;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 频道标题的适配器类
 */
public class TitleAdapter extends BaseAdapter {
	private ArrayList<LiveCategory> items;
	private LayoutInflater inflater;
	private int itemWidth;

	public TitleAdapter(ArrayList<LiveCategory> items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Computed once from the initial list; for a 1080-pixel-wide screen this is 360 for three
		// categories or fewer, and 270 for more.
		itemWidth = items.size() <= 3 ? wm.getDefaultDisplay().getWidth() / 3 : wm.getDefaultDisplay().getWidth() / 4;
	}

	public LiveCategory getItemAt(int pos) {
		// Wraps the position; with 5 categories, position 12 maps to index 2.
		return items.get(pos % items.size());
	}

	/**
	 * The cell width is not recomputed here, so it keeps the value derived from the constructor's
	 * list.
	 */
	public void setItems(ArrayList<LiveCategory> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 近似无限，使标题循环显示
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleViewHolder holder;
		if (convertView == null) {
			holder = new TitleViewHolder();
			convertView = inflater.inflate(R.layout.title_item, null);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_title);
			ViewGroup.LayoutParams params = holder.container.getLayoutParams();
			// Changes the existing layout params in place, so only newly inflated cells get the
			// width and recycled cells already have it.
			params.width = itemWidth;
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder) convertView.getTag();
		}
		LiveCategory item = items.get(position % items.size());
		holder.titleView.setText(item.getCategoryName());

		return convertView;
	}

	private class TitleViewHolder {
		RelativeLayout container;
		TextView titleView;
	}
}

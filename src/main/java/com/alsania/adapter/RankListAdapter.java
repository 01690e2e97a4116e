/*
 * Shows one text row for each string in items. Each new row stores a RankViewHolder as its tag, so
 * a recycled row reuses its TextView and findViewById runs only when a row is first inflated.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 排行榜Adapter
 */
public class RankListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;
	private LayoutInflater inflater;

	public RankListAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
		// The inflater is fetched once here and reused for every row that getView has to create.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the row position, so ids shift when strings are inserted or removed from
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new RankViewHolder();
			convertView = inflater.inflate(R.layout.ranklist_item, null);
			viewHolder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set when it was first inflated.
			viewHolder = (RankViewHolder) convertView.getTag();
		}
		// 赋值
		viewHolder.rankText.setText(items.get(position));
		return convertView;
	}

	/**
	 * Holder
	 */
	class RankViewHolder {
		TextView rankText;
	}
}

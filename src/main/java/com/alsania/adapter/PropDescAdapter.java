/*
 * Adapter that shows each string of a list as one plain TextView row.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The lines of a prop's description (a VIP level's privileges), one row each.
 */
public class PropDescAdapter extends BaseAdapter {
	private Context context;
	private List<String> lines;

	public PropDescAdapter(Context context, List<String> lines) {
		this.context = context;
		this.lines = lines;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing and never asks for a row.
		return lines == null ? 0 : lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView. Otherwise a new TextView with
		// default styling is made.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setText(lines.get(position));
		return textView;
	}
}

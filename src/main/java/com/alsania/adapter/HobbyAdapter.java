/*
 * Shows a list of ItemInfo entries as rows with a label and a checkbox, and toggles an entry's
 * selected flag when its row is clicked. The selected flag on each ItemInfo is the only source of
 * truth, and getView copies it into the checkbox each time a row is bound.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsania.domain.ItemInfo;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class HobbyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ItemInfo> items;

	public HobbyAdapter(ArrayList<ItemInfo> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo item = items.get(position);
		HobbyViewHolder holder;
		if (convertView == null) {
			holder = new HobbyViewHolder();
			convertView = inflater.inflate(R.layout.hobby_item, null, false);
			holder.hobbyName = (TextView) convertView
					.findViewById(R.id.tv_hobby);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.ck_hobby);
			convertView.setTag(holder);
		} else {
			holder = (HobbyViewHolder) convertView.getTag();
		}
		holder.hobbyName.setText(item.subtitle);
		// Reapplied on every bind because recycled rows would otherwise show another item's
		// checked state.
		holder.checkBox.setChecked(item.selected);
		// The whole row takes the click, so the click reaches the row's listener rather than being
		// handled by the checkbox alone.
		convertView.setOnClickListener(new HobbyClickListener(position));
		return convertView;
	}

	private class HobbyViewHolder {
		public TextView hobbyName;
		public CheckBox checkBox;
	}

	private class HobbyClickListener implements View.OnClickListener {
		private int position;

		public HobbyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ItemInfo item = items.get(position);
			// Flips the model first and then mirrors it into the checkbox found inside the clicked
			// row.
			item.selected = !item.selected;
			CheckBox checkbox = (CheckBox) v.findViewById(R.id.ck_hobby);
			checkbox.setChecked(item.selected);
		}

	}
}

/*
 * Lists AreaInfo entries for a SiftActivity and styles each row as the single, top, middle or
 * bottom cell of a grouped list. Clicking a row writes its name in parentheses into a shared label
 * TextView, passes the row's id and name to the activity, and redraws the list. On each bind, a
 * row compares the label text with its own name in parentheses to decide whether to show the
 * selection icon. The row whose id matches RoomState's current id gets RoomState's current name
 * appended to its text.
 */
package com.alsania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.AreaInfo;
import com.alsania.ui.RoomState;
import com.alsania.ui.SiftActivity;
import com.bradavio.ui.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<AreaInfo> cities;
    private TextView cityLabel;
    private SiftActivity activity;

    public CityAdapter(List<AreaInfo> sc, TextView main, SiftActivity d) {
        cities = sc;
        cityLabel = main;
        activity = d;
    }

    @Override
    public int getCount() {
        return (null == cities) ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityItemHolder holder = null;
        View myview = null;
        if (null == convertView) {
            myview = View.inflate(activity, R.layout.home_sift_list_item, null);
            holder = new CityItemHolder();
            holder.cityText = (TextView) myview.findViewById(R.id.tv_user_city);
            holder.locationIcon = (ImageView) myview.findViewById(R.id.iv_location_select_tag);
            holder.separator = (ImageView) myview.findViewById(R.id.iv_separator_line);
            myview.setTag(holder);
        } else {
            myview = convertView;
            holder = (CityItemHolder) myview.getTag();
        }
        AreaInfo location = cities.get(position);
        // One city gets the single-cell background with no separator; with two or more, position 0
        // is the top cell, the last is the bottom cell without a separator, and the rest are
        // middle cells, so with 3 cities positions 0, 1 and 2 get top, middle and bottom.
        if (cities.size() == 1) {
            holder.separator.setVisibility(View.INVISIBLE);
            myview.setBackgroundResource(R.drawable.setting_list_item_bg);

        } else if (cities.size() >= 2) {
            if (position == 0) {
                holder.separator.setVisibility(View.VISIBLE);
                myview.setBackgroundResource(R.drawable.setting_list_item_top_bg);
            } else if (position == cities.size() - 1) {
                holder.separator.setVisibility(View.INVISIBLE);
                myview.setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
            } else {
                myview.setBackgroundResource(R.drawable.setting_list_item_middle_bg);
                holder.separator.setVisibility(View.VISIBLE);
            }
        }
        // The row for RoomState's current area shows its name followed by
        // RoomState.getCurrentName().
        if (location.getAreaId() == RoomState.getCurrentId()) {
            holder.cityText.setText(location.getAreaName() + RoomState.getCurrentName());
        } else {
            holder.cityText.setText(location.getAreaName());
        }
        // A fresh listener is built on every bind so it holds this row's position.
        myview.setOnClickListener(new CityClickListener(position));

        // Exact text match with the parenthesized name, so a label of "(Paris)" marks only the row
        // named Paris.
        if (cityLabel.getText() != null
                && cityLabel.getText().equals("(" + location.getAreaName() + ")")) {
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.locationIcon.setVisibility(View.INVISIBLE);
        }

        return myview;
    }

    private static class CityItemHolder {
        public TextView cityText;
        public ImageView locationIcon;
        public ImageView separator;
    }

    /**
     * Keeps the position from bind time and reads the city from the list when clicked.
     */
    private class CityClickListener implements View.OnClickListener {

        private int position;

        public CityClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            cityLabel.setText("(" + cities.get(position).getAreaName() + ")");

            activity.setAreaId(cities.get(position).getAreaId());
            activity.setAreaName(cities.get(position).getAreaName());

            // The redraw makes every row recheck its selection icon against the new label text.
            CityAdapter.this.notifyDataSetChanged();
        }

    }
}

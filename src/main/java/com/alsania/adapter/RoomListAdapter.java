/*
 * Lays out show rooms in a grid of two per list row, binding each row's slice of rooms into a
 * RoomThemeItemNew view. setRooms stores the rooms and computes the row count, and getView asks
 * getRowRooms for the rooms that belong to each position.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.VideoItem;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RoomThemeItemNew;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RoomListAdapter extends BaseAdapter {
	private ArrayList<VideoItem> videoItems;
	private ArrayList<ShowRoomInfo> roomInfos;
	private Activity activity;
	private int rowCount = 0;
	/**
	 * Number of rooms per list row, used both for the row count and for slicing.
	 */
	private int rows = 2;
	private int type;
	private int functionType;

	public RoomListAdapter(Activity activity, ArrayList<VideoItem> videoItems) {
		this.activity = activity;
		this.videoItems = videoItems;
	}
	
	private ArrayList<ShowRoomInfo> getRowRooms(int rowNo,
			ArrayList<ShowRoomInfo> roomInfos) {
		ArrayList<ShowRoomInfo> rooms = new ArrayList<ShowRoomInfo>();
		// Row n starts at index n * 2; for five rooms, row 2 starts at 4 and gets only room 4,
		// since index 5 does not exist.
		int begin = rowNo * rows;
		for (int i = 0; i < rows; i++) {
			if (roomInfos.size() > begin + i) {
				rooms.add(roomInfos.get(begin + i));
			}
		}
		return rooms;
	}
	
	/**
	 * Applied only when a row view is inflated, so it must be set before the rows are first
	 * created to affect every row.
	 */
	public void setFunctionType(int functionType) {
		this.functionType=functionType;
	}
	
	private RoomThemeAdapter.PlayVideoListener playVideoListener;
	public void setPlayVideoListener(
			RoomThemeAdapter.PlayVideoListener playVideoListener) {
		this.playVideoListener=playVideoListener;
	}
	
	/**
	 * No notifyDataSetChanged here; the caller refreshes. A null or empty list sets rowCount to
	 * zero.
	 */
	public void setRooms(ArrayList<ShowRoomInfo> roomInfos, int type) {
		this.roomInfos = roomInfos;
		this.type = type;
		if (roomInfos != null && roomInfos.size() > 0) {
			int count = roomInfos.size();
			// This is a ceiling division: 5 rooms gives 5 / 2 = 2 with a remainder, so 3 rows; 4
			// rooms gives exactly 2.
			rowCount = count % rows == 0 ? (count / rows) : (count / rows + 1);
		} else {
			rowCount = 0;
		}
	}

	@Override
	public int getCount() {
		// Stays zero until setRooms is given a non-empty list, so getView is never asked for rows
		// before rooms exist.
		return rowCount;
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
		RoomThemeItemNew roomItem;
		if (convertView == null) {
			roomItem = (RoomThemeItemNew) LayoutInflater.from(
					activity.getBaseContext()).inflate(
					R.layout.room_list_adapter_anchor_new, parent,false);
			// The function type and video listener are set only on new rows; recycled rows keep
			// the values set when they were inflated.
			roomItem.setFunctionType(functionType);
			roomItem
			.setPlayVideoListener(playVideoListener);
		} else {
			roomItem = (RoomThemeItemNew) convertView;
		}

		roomItem.setActivity(activity);
		roomItem.setVideoItemList(this.videoItems);
		// The spacing is 5 dp converted to pixels for this activity's display.
		roomItem.bindRoomList(getRowRooms(position, roomInfos),
				DensityUtils.dipToPx(activity, 5), this.type, false, position);
		return roomItem;
	}
}

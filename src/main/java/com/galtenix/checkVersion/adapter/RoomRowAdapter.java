/*
 * Splits a room list into pages of two, each shown as one list row by a RoomThemeItemNew view.
 * setData stores the list and the page count; with a null or empty list the adapter instead shows
 * one empty-state row. getView passes each row its page of rooms with the room type and row
 * position.
 */
package com.galtenix.checkVersion.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RoomThemeItemNew;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RoomRowAdapter extends BaseAdapter {
    private ArrayList<ShowRoomInfo> rooms;
    private Activity activity;
    private int roomType;

    /**
     * Only updated by setData for a non-empty list; getCount ignores it when the list is null or
     * empty.
     */
    private int pageCount = 0;
    private int pageSize = 2;

    public RoomRowAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Row 2 with five rooms starts at index 4 and gets only room 4, since the size check drops the
     * missing index 5.
     */
    private ArrayList<ShowRoomInfo> getPageRooms(int position,ArrayList<ShowRoomInfo> rooms) {
        ArrayList<ShowRoomInfo> pageRooms = new ArrayList<>();

        int start = position*pageSize;

        for (int i = 0 ; i < pageSize ; i++){
            if (rooms.size() > start+i) {
                pageRooms.add(rooms.get(start+i));
            }
        }

        return pageRooms;
    }

    public void setData(ArrayList<ShowRoomInfo> rooms,int roomType) {
        this.rooms = rooms;
        this.roomType = roomType;
        if (rooms !=null && rooms.size() > 0) {
            int size = rooms.size();
            // Rounds up: five rooms give three pages, four give two.
            this.pageCount = size%pageSize == 0 ? size/pageSize : size/pageSize +1;
        }

    }

    @Override
    public int getCount() {
        return (rooms == null || rooms.size() == 0) ? 1 : pageCount;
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
    public int getItemViewType(int position) {
        // The type depends on the whole list, not the position, so either all rows are the empty
        // view or none are.
        if (rooms == null || rooms.size() == 0) return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;
        if (getItemViewType(position) == 0) {
            // The empty view is inflated fresh each time and never recycled.
            view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.home_vest_follow_fragment_empty_layout,parent,false);
            return view;
        }

        RoomThemeItemNew themeItem;
        if (convertView == null) {
            themeItem = (RoomThemeItemNew) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.room_list_adapter_anchor_new,parent,false);
            // Set only when the view is created; a recycled row keeps this function type.
            themeItem.setFunctionType(1);
        } else {
            themeItem = (RoomThemeItemNew) convertView;
        }
        themeItem.setActivity(activity);
        // The 5 dp spacing is passed in pixels, with the row position as the last argument.
        themeItem.bindRoomList(getPageRooms(position,rooms), DensityUtils.dpToPx(activity, 5f), roomType,false,position);
        return themeItem;
    }
}

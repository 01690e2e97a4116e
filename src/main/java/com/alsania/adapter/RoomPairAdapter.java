/*
 * Lays out rooms two per row. setRooms cuts the flat list into consecutive pairs keyed by row
 * index, and getView hands each pair to a RoomThemeItemNew along with a 4 dp gap.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RoomThemeItemNew;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 双列adapter
 */

public class RoomPairAdapter extends BaseAdapter {
    private Context context;
    private HashMap<Integer,List<ShowRoomInfo>> map = new LinkedHashMap<>();

    public RoomPairAdapter(Context context){
        this.context=context;
    }

    /**
     * Does not notify the view, so callers must refresh it. Rows are subList views of the passed
     * list, so that list must not be structurally changed while rows are shown. Example: 5 rooms
     * give 3 rows covering indices 0 to 2, 2 to 4 and 4 to 5, the last holding one room; a null or
     * empty list gives no rows.
     */
    public void setRooms(ArrayList<ShowRoomInfo> list){
        map.clear();
        if(list != null){
            int row;
            if(list.size()%2==0){
                row = list.size()/2;
            }else {
                row = (list.size()/2)+1;
            }
            for (int i = 0; i <row ; i++) {
                if(i<row-1){
                    map.put(i,list.subList(i*2,(i+1)*2));
                }else {
                    map.put(i,list.subList(i*2,list.size()));
                }
            }
        }
    }
    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return map.get(position);
    }

    @Override
    public long getItemId(int position) {
        return map.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomThemeItemNew roomThemeItem;
        if (convertView == null) {
            // The layout's root must be a RoomThemeItemNew; function type 2 is set only once, when
            // the view is created.
            roomThemeItem = (RoomThemeItemNew) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.room_list_adapter_anchor_new, parent, false);
            roomThemeItem.setFunctionType(2);
        } else {
            roomThemeItem = (RoomThemeItemNew) convertView;
        }
        // The constructor's context must be an Activity, or this cast fails on every bind.
        roomThemeItem.setActivity((Activity) context);

        int spaceWidth = DensityUtils.dpToPx(4.0F);

        roomThemeItem.bindRoomList(map.get(position), spaceWidth, 1, false,position);

        return roomThemeItem;
    }
}

/*
 * Shows one ArmyMassDataItem row per ArmyMassListBean and hands each row the click listener given
 * to the constructor.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsania.show.bean.ArmyMassListBean;
import com.alsania.view.ArmyMassDataItem;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class ArmyMassListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ArmyMassListBean> list;
    /**
     * The row count captured by setData: the list size, or 0 for a null or empty list. This is why
     * getCount needs no null check.
     */
    private int count = 0;
    private View.OnClickListener clickListener;

    public ArmyMassListAdapter(Activity activity, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
    }

    public void setData(ArrayList<ArmyMassListBean> arrayList) {
        list = arrayList;
        if (arrayList != null && arrayList.size() > 0) {
            count = arrayList.size();
        } else {
            count = 0;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        int type = getItemViewType(position);
        ArmyMassListBean e;
        e = list.get(position);
        // Inflates a fresh row on each call. The layout's root must be an ArmyMassDataItem for
        // this cast, and bind then fills it from the bean at this position.
        ArmyMassDataItem temp = (ArmyMassDataItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.army_mass_list_adapter, arg2, false);
        temp.bind(e, clickListener);
        return temp;
    }
}

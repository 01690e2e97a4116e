/*
 * Shared base for the beauty panel's horizontal lists. It holds the item list and one selected
 * position, binds each row's icon and label, and turns a tap on a row into select. Subclasses
 * supply only the label text. select records the position, rebinds every row so that both the old
 * and the new selection redraw, and then reports the position to the listener.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.beauty.BeautyPanel.OnItemSelectedListener;
import com.sjmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜面板的横向列表 (美颜项、滤镜) 共用的部分：点一项选中它，选中的项显示选中图标
 */
public abstract class BeautyListAdapter<T extends BeautyListAdapter.Item> extends RecyclerView.Adapter<BeautyListAdapter.ItemHolder> {

    /** 列表中的一项：选中与未选中时的图标 */
    public interface Item {
        int getSelectedIcon();

        int getUnselectedIcon();
    }

    private Context context;
    private List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is selected; no row matches it, so every row shows its unselected icon.
     */
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;

    BeautyListAdapter(Context context, List<T> items) {
        this.context = context;
        setData(items);
    }

    /** 一项显示的名字 */
    abstract String label(T item);

    public void setData(List<T> items) {
        // A null list becomes an empty one, so getItemCount and binding never see null. Otherwise
        // the caller's list object is stored as is.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    void select(int position) {
        // Only the upper bound is checked: with 5 items, position 5 is ignored and nothing
        // changes.
        if (position >= items.size()) {
            return;
        }
        selectedPosition = position;
        // A full refresh is used instead of two item changes, so the previously selected row
        // redraws without having to be tracked.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.beauty_face_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        T item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.getSelectedIcon() : item.getUnselectedIcon());
        holder.name.setText(label(item));
        holder.name.setSelected(selected);
        // The click listener captures the position at bind time. It stays correct because every
        // change of items or selection refreshes all rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_beauty_icon);
            name = (TextView) itemView.findViewById(R.id.tv_beauty_name);
        }
    }
}

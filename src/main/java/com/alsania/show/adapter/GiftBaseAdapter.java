/*
 * A base list/grid adapter in which each row is a data-binding view inflated from one layout.
 * getView inflates a binding the first time a row is shown and re-fetches the existing binding
 * when the view is recycled; either way it passes the binding to the subclass's bindItem along
 * with the row's item.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物面板里的列表/网格适配器：每行用 layoutResId 的绑定类，由子类 bindItem 填数据
 */
public abstract class GiftBaseAdapter<T, B extends ViewDataBinding> extends BaseAdapter {
    protected Context context;
    private int layoutResId;
    /**
     * The list is held by reference rather than copied, so caller changes to it show up in
     * getCount and getView.
     */
    private List<T> items;

    public GiftBaseAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public abstract void bindItem(B binding, T item, View view, int position);

    public void setItems(List<T> items) {
        // The list is swapped without notifying, so the view only shows the new rows after
        // notifyDataSetChanged. Passing null yields an empty list.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        B binding;
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutResId, parent, false);
            convertView = binding.getRoot();
        } else {
            // A recycled view always comes from this adapter's single layout, so bind hands back
            // the binding it already carries.
            binding = DataBindingUtil.bind(convertView);
        }
        bindItem(binding, items.get(position), convertView, position);
        return convertView;
    }
}

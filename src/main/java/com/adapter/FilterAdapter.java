package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.beauty.BeautyPanel.OnItemSelectedListener;
import com.media.beauty.bean.FilterItem;
import com.sjmedia.R;
import com.util.BeautyEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜面板的滤镜列表 (横向)；第 0 项是“无”
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemHolder> {
    private Context context;
    private List<FilterItem> items = new ArrayList<>();
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        setData(items);
    }

    public void setData(List<FilterItem> items) {
        this.items = items == null ? new ArrayList<FilterItem>() : items;
        notifyDataSetChanged();
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public FilterItem getSelectedFilter() {
        return selectedPosition < 0 || selectedPosition >= items.size() ? null : items.get(selectedPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 选中保存过的滤镜 (BeautyEngine)，没有保存过时选中“无”
     */
    public void selectDefault() {
        int position = 0;
        String saved = BeautyEngine.getFilterName();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(saved)) {
                position = i;
            }
        }
        select(position);
    }

    private void select(int position) {
        if (position >= items.size()) {
            return;
        }
        selectedPosition = position;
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
        FilterItem item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.getSelectedIcon() : item.getUnselectedIcon());
        holder.name.setText(item.getLabel());
        holder.name.setSelected(selected);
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

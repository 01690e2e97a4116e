package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.beauty.BeautyPanel.OnItemSelectedListener;
import com.model.BeautyItem;
import com.sjmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜面板的美颜项列表 (横向)：点一项选中它，选中的项显示选中图标
 */
public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.ItemHolder> {
    private Context context;
    private List<BeautyItem> items = new ArrayList<>();
    private int selectedPosition = -1;
    private OnItemSelectedListener listener;

    public FaceAdapter(Context context, List<BeautyItem> items) {
        this.context = context;
        setData(items);
    }

    public void setData(List<BeautyItem> items) {
        this.items = items == null ? new ArrayList<BeautyItem>() : items;
        notifyDataSetChanged();
    }

    /**
     * 重置后的新值；选中的位置不变
     */
    public void updateData(List<BeautyItem> items) {
        setData(items);
    }

    public List<BeautyItem> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.beauty_face_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        BeautyItem item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.getSelectedIcon() : item.getUnselectedIcon());
        holder.name.setText(item.getName());
        holder.name.setSelected(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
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

/*
 * Beauty-item list on the shared selectable base, with each row labelled by the item's name.
 */
package com.adapter;

import android.content.Context;

import com.model.BeautyItem;

import java.util.List;

/**
 * 美颜面板的美颜项列表 (横向)：点一项选中它，选中的项显示选中图标
 */
public class FaceAdapter extends BeautyListAdapter<BeautyItem> {

    public FaceAdapter(Context context, List<BeautyItem> items) {
        super(context, items);
    }

    /**
     * 重置后的新值；选中的位置不变
     */
    public void updateData(List<BeautyItem> items) {
        // Only the items are replaced; selectedPosition is kept, so the same index stays
        // highlighted.
        setData(items);
    }

    @Override
    String label(BeautyItem item) {
        return item.getName();
    }
}

/*
 * Filter list on the shared base, with each row labelled by the filter's label, plus helpers to
 * read the current filter and to restore the saved one.
 */
package com.adapter;

import android.content.Context;

import com.media.beauty.bean.FilterItem;
import com.util.BeautyEngine;

import java.util.List;

/**
 * 美颜面板的滤镜列表 (横向)；第 0 项是“无”
 */
public class FilterAdapter extends BeautyListAdapter<FilterItem> {

    public FilterAdapter(Context context, List<FilterItem> items) {
        super(context, items);
    }

    public FilterItem getSelectedFilter() {
        int position = getSelectedPosition();
        // Returns null when nothing is selected (-1) or when the stored position lies outside the
        // current list.
        return position < 0 || position >= getItems().size() ? null : getItems().get(position);
    }

    /**
     * 选中保存过的滤镜 (BeautyEngine)，没有保存过时选中“无”
     */
    public void selectDefault() {
        int position = 0;
        String saved = BeautyEngine.getFilterName();
        // Every item is scanned without breaking, so if several names match, the last one wins.
        // With no match the position stays 0.
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getName().equals(saved)) {
                position = i;
            }
        }
        select(position);
    }

    @Override
    String label(FilterItem item) {
        return item.getLabel();
    }
}

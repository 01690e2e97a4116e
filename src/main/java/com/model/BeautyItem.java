/*
 * Panel entry whose strength is kept as a whole percentage converted once from a 0–1 value; only
 * progress can change afterwards.
 */
package com.model;

import com.adapter.BeautyListAdapter;

/**
 * 美颜面板中的一项：名字、选中/未选中图标与当前强度 (0~100)
 */
public class BeautyItem implements BeautyListAdapter.Item {
    private String name;
    private int progress;
    private int selectedIcon;
    private int unselectedIcon;

    public BeautyItem(String name, double value, int selectedIcon, int unselectedIcon) {
        this.name = name;
        // Rounding matters here: 0.29 * 100 is 28.999999999999996 in double, which a cast alone
        // would cut to 28.
        this.progress = (int) Math.round(value * 100);
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getUnselectedIcon() {
        return unselectedIcon;
    }
}

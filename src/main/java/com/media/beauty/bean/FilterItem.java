/*
 * One filter entry for the beauty list adapter; every field is set by the constructor, and only
 * intensity can change afterwards, through setIntensity, so a strength can be changed on the item
 * in place.
 */
package com.media.beauty.bean;

import com.adapter.BeautyListAdapter;

/**
 * 一个滤镜：资源名 (空为无滤镜)、选中/未选中图标、显示名、类型与强度 (0~1)
 */
public class FilterItem implements BeautyListAdapter.Item {
    private String name;
    private int selectedIcon;
    private int unselectedIcon;
    private String label;
    private int type;
    /**
     * Meant to stay in 0 to 1; nothing here checks the range.
     */
    private float intensity;

    public FilterItem(String name, int selectedIcon, int unselectedIcon, String label, int type, float intensity) {
        this.name = name;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.label = label;
        this.type = type;
        this.intensity = intensity;
    }

    public String getName() {
        return name;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getUnselectedIcon() {
        return unselectedIcon;
    }

    public String getLabel() {
        return label;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}

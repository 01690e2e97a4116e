/*
 * Callback that receives the new horizontal and vertical scroll offsets.
 */
package com.alsania.utils;

/**
 * 滚动位置变化
 */
public interface ScrollChangeListener {
    void onScrollChanged(int scrollX, int scrollY);
}

/*
 * Callback that receives a position together with the total it belongs to.
 */
package com.alsania.utils;

public interface PositionListener {
    void onPositionChanged(int total, int position);
}

package com.alsania.wheel;

/**
 * Told when the item in the middle of a WheelView changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

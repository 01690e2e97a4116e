/*
 * Gives a WheelView the count and text of a caller-owned array that is not copied, so later
 * changes to it show up.
 */
package com.alsania.wheel;

import android.content.Context;

/**
 * The items of an array, shown by a WheelView as their text.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        // Non-text items go through String.valueOf, so a null item reads "null".
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}

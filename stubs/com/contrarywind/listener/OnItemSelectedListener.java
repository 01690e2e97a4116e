/*
 * Stand-in for the contrarywind wheel picker (com.contrarywind:wheelview / Android-PickerView),
 * which Maven Central does not serve. Only the members the app calls.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

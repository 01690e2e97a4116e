/*
 * Only onDismiss must be implemented; the other callbacks default to doing nothing.
 */
package com.alsania.show.listener;

public interface ChatListener {
    void onDismiss();
    default void onRefresh() {}
    default void onTextSelected(String text, String id) {}
    default void onFlagChanged(String key, boolean value) {}
}

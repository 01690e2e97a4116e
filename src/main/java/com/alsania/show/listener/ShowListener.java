/*
 * One optional callback, onReady, which does nothing unless overridden.
 */
package com.alsania.show.listener;

public interface ShowListener {

    default void onReady() {}

}

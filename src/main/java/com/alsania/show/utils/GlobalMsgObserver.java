/*
 * Contract for message displays that register with AdHelper and can be cleared or released.
 */
package com.alsania.show.utils;

public interface GlobalMsgObserver {

    default void register(){
        AdHelper.getInstance().registerObserver(this);
    }

    void clear();

    void release();

}

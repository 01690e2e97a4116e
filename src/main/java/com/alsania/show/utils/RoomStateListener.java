/*
 * Declares two callbacks that take no arguments and return nothing.
 */
package com.alsania.show.utils;

/**
 * 直播间开始/停止的通知
 */
public interface RoomStateListener {
    void onRoomStart();

    void onRoomStop();
}

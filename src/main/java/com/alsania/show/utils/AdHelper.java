/*
 * Keeps one app-wide list of observers with no equal entries twice; registering and releasing
 * share the instance's lock.
 */
package com.alsania.show.utils;

import java.util.ArrayList;

/**
 * 房间内各消息/动画组件 (GlobalMsgObserver) 的登记处：离开房间时一并释放
 */
public class AdHelper {
    private static AdHelper instance;

    private final ArrayList<GlobalMsgObserver> observers = new ArrayList<>();

    public static synchronized AdHelper getInstance() {
        if (instance == null) {
            instance = new AdHelper();
        }
        return instance;
    }

    public synchronized void registerObserver(GlobalMsgObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * 释放所有登记的组件并清空登记
     */
    public void release() {
        ArrayList<GlobalMsgObserver> registered;
        // The list is copied and cleared under the lock and the observers are released outside it,
        // so one that registers during its release joins the new list.
        synchronized (this) {
            registered = new ArrayList<>(observers);
            observers.clear();
        }
        for (GlobalMsgObserver observer : registered) {
            observer.release();
        }
    }
}

/*
 * Stand-in for the Tencent X5 web view (TBS, com.tencent.smtt), which Maven Central does not
 * serve: it hands on to android.webkit. Only the members the app calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/** The platform keeps cookies in sync by itself; sync() flushes them to storage. */
public class CookieSyncManager {
    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called first");
        }
        return instance;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}

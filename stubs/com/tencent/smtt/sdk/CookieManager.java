/*
 * Stand-in for the Tencent X5 web view (TBS, com.tencent.smtt), which Maven Central does not
 * serve: it hands on to android.webkit. Only the members the app calls.
 */
package com.tencent.smtt.sdk;

/** Hands on to android.webkit.CookieManager. */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}

/*
 * Stand-in for com.AppHolder, the entry point of the outside beauty/effects SDK (not served by any
 * registry). Called members only. The SDK's licence check stays in force and always refuses: no
 * licence file or app id/key is ever accepted, so the licensed effects stay off.
 */
package com;

import android.content.Context;

public class AppHolder {

    /** Licence file, relative to the licence bundle; set by setLicense, replaced by the app. */
    public static String licensePath = "";

    private static AppHolder instance;

    private Context context;
    private long appId;
    private byte[] appKey;
    private boolean licensed = false;

    public static synchronized AppHolder getInstance() {
        if (instance == null) {
            instance = new AppHolder();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setAppIdAndKey(long appId, byte[] appKey) {
        this.appId = appId;
        this.appKey = appKey;
        licensed = checkLicense();
    }

    /**
     * Keeps the context for the SDK's parts and checks the licence file; returns whether it
     * passed (never, in this stand-in).
     */
    public boolean setLicense(Context context, String licenseName) {
        this.context = context;
        licensePath = licenseName;
        licensed = checkLicense();
        return licensed;
    }

    private boolean checkLicense() {
        // The real SDK verifies the licence bag's signature, dates and package; nothing can be
        // verified here, so every licence is refused.
        return false;
    }
}

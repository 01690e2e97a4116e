/*
 * Process-wide wrapper over the private "user" SharedPreferences file that holds the
 * copied-resource flag (default false) and the saved version code (default 0).
 */
package com.media.asset;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private static volatile PrefStore instance;
    private SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field; the context matters only on the first call,
     * and contexts passed later are ignored.
     */
    public static PrefStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefStore.class) {
                if (instance == null) {
                    instance = new PrefStore(context);
                }
            }
        }
        return instance;
    }

    public int getSavedVersionCode() {
        return prefs.getInt("versionCode", 0);
    }

    public void setSavedVersionCode(int code) {
        // apply() updates the in-memory value at once and writes it to disk asynchronously.
        prefs.edit().putInt("versionCode", code).apply();
    }

    public void setResourceCopied(boolean copied) {
        prefs.edit().putBoolean("resource", copied).apply();
    }

    public boolean isResourceCopied() {
        return prefs.getBoolean("resource", false);
    }
}

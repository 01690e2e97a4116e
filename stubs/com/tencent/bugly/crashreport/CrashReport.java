/*
 * Stand-in for Tencent Bugly's CrashReport: the crash-report service is a remote server that
 * can't be had here (the real library uploads to it and installs its own crash handler), so
 * this takes what the app hands it and sends nothing anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void setUserId(String userId) {
    }
}

/*
 * Posts runnables to one Handler bound to the main looper, so delayed work runs on the UI thread.
 */
package com.alsania.show.utils.download.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}

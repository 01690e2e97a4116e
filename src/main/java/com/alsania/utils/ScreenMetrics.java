/*
 * Caches the screen width in pixels from an activity's resources; screenWidth stays 0 until init
 * or apply has run.
 */
package com.alsania.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, read from an activity's display.
 */
public class ScreenMetrics {
    public static int screenWidth;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    public static void apply(Activity activity) {
        init(activity);
    }
}

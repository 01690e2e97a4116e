/*
 * Static helpers deriving pixel sizes from the system-wide display metrics.
 */
package com.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 PK 画面的位置：PK 时两路画面各占半屏宽，宽高比 2:3，顶部留出屏高的 13/120
 */
public class ScreenSize {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 屏幕的实际高度：可用高度加上导航栏的高度
     */
    public static int getRealHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // An id of 0 means no such dimension exists, and the available height is returned
        // unchanged.
        return getScreenHeight() + (id > 0 ? res.getDimensionPixelSize(id) : 0);
    }

    /**
     * PK 画面的高度：半屏宽的 3/2，即屏宽的 3/4
     */
    public static int getPkHeight() {
        // Multiplying first keeps integer precision: a 1080-pixel width gives 3240 / 4 = 810.
        return getScreenWidth() * 3 / 4;
    }

    /**
     * PK 画面距顶部的距离 (屏高的 0.108333)
     */
    public static int getPkTopMargin() {
        // A 2340-pixel height gives about 253.5, which the cast cuts to 253.
        return (int) (getScreenHeight() * 0.108333334f);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 rounds positive results to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * metrics().density + 0.5f);
    }
}

/*
 * Small color helpers: linear RGB blending between two colors, and color-string parsing that falls
 * back to white.
 */
package com.alsania.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int blendColor(int startColor, int endColor, float ratio) {
        int sR = Color.red(startColor);
        int sG = Color.green(startColor);
        int sB = Color.blue(startColor);

        int eR = Color.red(endColor);
        int eG = Color.green(endColor);
        int eB = Color.blue(endColor);

        // Each channel is interpolated and truncated, e.g. ratio 0.5 from 0 to 255 gives 127;
        // alpha is dropped and the result is always opaque.
        int tR = (int) (sR + (eR - sR) * ratio);
        int tG = (int) (sG + (eG - sG) * ratio);
        int tB = (int) (sB + (eB - sB) * ratio);
        return Color.rgb(tR, tG, tB);
    }

    public static int parseColorSafe(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }
}

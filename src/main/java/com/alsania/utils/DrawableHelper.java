/*
 * Builds solid, rounded, stroked drawables. The float overload treats the radius and stroke as dp
 * and converts them to pixels. The String overload parses both colors and then takes the dp path.
 * The int overload does the actual work in pixels.
 */
package com.alsania.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableHelper {

    public static Drawable createGradientDrawable(float cornerRadius, int gradientColor, int strokeColor, float strokeWidth) {
        // dpToPx returns ints, so this call resolves to the pixel overload below rather than
        // recursing.
        return createGradientDrawable(DensityUtils.dpToPx(cornerRadius), gradientColor, strokeColor,
                DensityUtils.dpToPx(strokeWidth));
    }

    public static Drawable createGradientDrawable(float cornerRadius, String gradientColor, String strokeColor, float strokeWidth) {
        return createGradientDrawable(cornerRadius, ColorUtils.parseColorSafe(gradientColor), ColorUtils.parseColorSafe(strokeColor),
                strokeWidth);
    }

    public static Drawable createGradientDrawable(int cornerRadius, int gradientColor, int strokeColor, int strokeWidth) {
        // Passing the same color at both gradient ends yields a flat fill that still supports
        // corners and stroke.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradientColor,
                gradientColor});
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

}

/*
 * Factory methods for GradientDrawable backgrounds. The first group builds solid rounded, stroked
 * shapes: float arguments are dp and go through DensityUtils, int arguments are pixels, and String
 * colors are parsed by ColorUtils before delegating. The last two build two-color gradients
 * without stroke or corners.
 */
package com.alsania.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;

public class GradientHelper {

    public static Drawable createGradientDrawable(float cornerRadius, int gradientColor, int strokeColor, float strokeWidth) {
        // Converted dp values come back as ints, which selects the pixel overload below.
        return createGradientDrawable(DensityUtils.dpToPx(cornerRadius), gradientColor, strokeColor,
                DensityUtils.dpToPx(strokeWidth));
    }

    public static Drawable createGradientDrawable(float cornerRadius, String gradientColor, String strokeColor, float strokeWidth) {
        return createGradientDrawable(cornerRadius, ColorUtils.parseColorSafe(gradientColor), ColorUtils.parseColorSafe(strokeColor),
                strokeWidth);
    }

    public static Drawable createGradientDrawable(int cornerRadius, int gradientColor, int strokeColor, int strokeWidth) {
        // Two equal colors make a flat fill with corners and stroke.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradientColor,
                gradientColor});
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }


    /**
     * Unlike the float String variant, the radius and stroke here are taken as pixels and are not
     * converted.
     */
    public static Drawable createGradientDrawable(int cornerRadius, String gradientColor, String strokeColor, int strokeWidth) {
        return createGradientDrawable(cornerRadius, ColorUtils.parseColorSafe(gradientColor), ColorUtils.parseColorSafe(strokeColor),
                strokeWidth);
    }

    public static Drawable createLeftRightGradient(String startColor, String endColor) {
        // Shortcut for a horizontal gradient from the start color to the end color.
        return createGradient(startColor, endColor, GradientDrawable.Orientation.LEFT_RIGHT);
    }

    public static Drawable createGradient(String startColor, String endColor, GradientDrawable.Orientation orientation) {
        // Both strings go through parseColorSafe, and the start color is placed first in the
        // array.
        return new GradientDrawable(orientation, new int[]{ColorUtils.parseColorSafe(startColor), ColorUtils
                .parseColorSafe(endColor)});
    }


}

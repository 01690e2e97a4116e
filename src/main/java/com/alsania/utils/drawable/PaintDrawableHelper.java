/*
 * Creates rounded, single-color PaintDrawables. The int-color method does the work; the String
 * variants parse the color first. A float radius is treated as dp and converted, while an int
 * radius is used as pixels.
 */
package com.alsania.utils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;

public class PaintDrawableHelper{
    public static Drawable createPaintDrawable(int color, int cornerRadius) {
        PaintDrawable paintDrawable = new PaintDrawable(color);
        paintDrawable.setCornerRadius(cornerRadius);
        return paintDrawable;
    }

    /**
     * Passing 8f means 8dp, whereas passing 8 to the next overload means 8 pixels, so the literal
     * type decides the unit.
     */
    public static Drawable createPaintDrawable(String color, float cornerRadius) {
        return createPaintDrawable(ColorUtils.parseColorSafe(color), DensityUtils.dpToPx(cornerRadius));
    }

    public static Drawable createPaintDrawable(String color, int cornerRadius) {
        return createPaintDrawable(ColorUtils.parseColorSafe(color), cornerRadius);
    }
}

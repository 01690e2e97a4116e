package com.alsania.utils;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker 分割线
 */
public class NumberPickerUtils {

    /**
     * The divider drawable has no public setter; where the field cannot be reached the divider
     * keeps the theme colour.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param height 像素
     */
    public static void setDividerHeight(NumberPicker picker, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setSelectionDividerHeight(height);
        }
    }
}

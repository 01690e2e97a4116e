/*
 * Extends SwitchCompat so a layout can fix the switch width through the first attribute of the
 * CustomSwitch styleable. The width is read once at construction, and when it is positive it is
 * forced into SwitchCompat's private width field by reflection on each measure.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.alsania.ui.R;

import java.lang.reflect.Field;

public class CustomSwitch extends SwitchCompat {
    private int switchWidth;// 定义属性用于记录开关的宽度

    /**
     * Reads no attributes, so switchWidth stays 0 and onMeasure leaves the width to SwitchCompat.
     */
    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);// 获取自定义属性
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);// 获取自定义属性
    }

    public void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSwitch);// 获取自定义属性配置
        // The dimension comes back in pixels and is truncated to int; 0 means unset.
        switchWidth = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();// 回收TypedArray
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (switchWidth > 0){
            try {
                // 运用反射设置开关宽度
                Field field = SwitchCompat.class.getDeclaredField("mSwitchWidth");
                field.setAccessible(true);// 设置私有属性是否在外部可访问（无论是否受限制）
                // Written after super.onMeasure, overwriting the width it just computed; if
                // reflection fails the exception is only printed and the default width stays.
                field.setInt(this,switchWidth);
                setMaxWidth(switchWidth);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}

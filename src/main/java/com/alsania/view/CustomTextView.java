/*
 * A plain TextView subclass that adds nothing beyond the three standard constructors, each passing
 * straight to TextView.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 附近的人格子里的距离和性别文字
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

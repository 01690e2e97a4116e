/*
 * Shows an integer as a horizontal row of white, centered text views, one per character, each with
 * the configured background drawable and a text size given in dp. Background and size are read
 * only when the digit views are built, so set them before calling setNumber or displayNumber;
 * later changes do not restyle digits already shown.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

/**
 * 自定义数量的要显示的的控件，可用来计数等场景
 */
public class CustomNumberView extends LinearLayout {

    /**
     * 显示数字的数字背景
     */
    private int numberBackground;
    /**
     * 显示数字的文字大小
     */
    private int textSize;
    private Context context;

    public CustomNumberView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public CustomNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void addDigitView(CharSequence seq){
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setBackgroundResource(numberBackground);
        params.setMargins(10, 0, 0, 0);
        tv.setText(seq);
        // The stored size is treated as dp and converted to pixels here, so setTextSize(14) yields
        // whatever 14 dp is on the device.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(context, textSize));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        this.addView(tv, params);
    }

    /**
     * 根据指定的数字来显示数字控件，每一位数字一个控件
     *
     * @param number    要显示的数字
     */
    public void displayNumber(int number, int minDigits) {
        String text = String.valueOf(number);
        // Clearing first makes each call replace the previous digits instead of appending to them.
        this.removeAllViews();
        for (int i = 0; i < text.length(); ) {
            // subSequence(i, ++i) takes one character and advances the index; a negative number
            // such as -42 yields three views: "-", "4" and "2".
            CharSequence temp = text.subSequence(i, ++i);
            addDigitView(temp);
        }
    }

    /**
     * 根据指定的数字来显示数字控件
     */
    public void setNumber(int number) {
        displayNumber(number, 10);
    }

    public void setNumberBackground(int number) {
        this.numberBackground = number;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

}

/*
 * A text view with an outline: a second TextView built from the same attributes draws the text
 * with a stroke paint, and this view draws its normal text on top. Measuring copies the current
 * text into the outline view. Layout and layout params are mirrored onto it, so both render the
 * same text in the same box.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsania.ui.R;

public class StrokeTextView extends AppCompatTextView {

    private TextView strokeText = null;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeText = new TextView(context, attrs, defStyleAttr);
        initStroke(attrs);
    }

    private void initStroke(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // Styleable index 0 is the outline colour, defaulting to -1 (opaque white); index 1 is the
        // stroke width, defaulting to 2px.
        int strokeColor = typedArray.getColor(0, -1);
        float strokeSize = typedArray.getDimension(1, 2);
        TextPaint textPaint = strokeText.getPaint();
        textPaint.setStrokeWidth(strokeSize);
        textPaint.setStyle(Paint.Style.STROKE);
        strokeText.setTextColor(strokeColor);
        strokeText.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the normal fill over it, so only the outer part of the
        // stroke shows.
        strokeText.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeText.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text1 = strokeText.getText();
        CharSequence text2 = getText();
        //描边文字与当前文字内容不同时，需要刷新UI
        if (text1 == null || !text1.equals(text2)) {
            strokeText.setText(text2);
            postInvalidate();
        }
        // Measured with the same specs so its size matches this view.
        strokeText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeText.setLayoutParams(params);
    }
}

/*
 * A TextView that paints its text itself and advances the horizontal offset by 1.5 px on every
 * frame while scrolling is true. It redraws continuously through invalidate.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public static final String TAG = "MarqueeTextView";
    public boolean scrolling = true;
    private float initialX = 0;
    private float initialY = 0;
    private float scrollX = 0;
    private float baselineY = 0;
    private float textWidth = 0;
    private float scrollLimit = 0;
    private String text = "";

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        text = getText().toString();
        // Text is drawn at textWidth minus scrollX, so growing scrollX moves it left.
        canvas.drawText(text, -scrollX + textWidth, baselineY, getPaint());
        if (!scrolling)
            return;
        scrollX += 1.5;

        // Once scrollX passes scrollLimit it jumps back to initialX. Clearing scrolling freezes
        // the text at its current offset and stops the redraw loop.
        if (scrollX > scrollLimit)
            scrollX = initialX;
        invalidate();
    }
}

/*
 * An ImageSpan that centers its drawable vertically against the surrounding text, both in the line
 * height it reports and in where it draws.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * 重写该方法使支持图文混排
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int v = drHeight / 2;

            // Example: a 40 px drawable with a 20 px font height gives v = 20, ascent -25 and
            // descent 15. That is a 40 px line shifted up by a quarter of the font height.
            fm.ascent = -(v + fontHeight / 4);
            fm.descent = v - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = v - fontHeight / 4;
        }

        // The reported width is the bounds' right edge, which equals the drawable width when its
        // bounds start at 0.
        return rect.right;
    }

    /**
     * 修改该方法使支持图文混排
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable image = getDrawable();
        // Centers the image in the line box: with top 0, bottom 60 and a 40 px image, transY is
        // 10.
        int transY = (bottom - top - image.getBounds().bottom) / 2 + top;
        canvas.save();
        canvas.translate(x, transY);
        image.draw(canvas);
        canvas.restore();
    }
}

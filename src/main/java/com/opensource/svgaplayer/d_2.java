package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.opensource.svgaplayer.a.b_2;

/**
 * Draws the video item through renderer d at frame b_4 with scale type c. It starts with a set, so
 * nothing draws until a(false).
 */
public final class d_2 extends Drawable {
    private final h e;
    private final e f;
    private final b_2 d;
    private int b_4;
    private boolean a;
    private ImageView.ScaleType c;

    public d_2(h videoItem) {
        this(videoItem, new e());
    }

    public d_2(h videoItem, e dynamicItem) {
        super();
        this.e = videoItem;
        this.f = dynamicItem;
        this.a = true;
        this.c = ImageView.ScaleType.MATRIX;
        this.d = new b_2(this.e, this.f);
    }

    public final int a() {
        return this.b_4;
    }

    /**
     * Invalidates only on an actual frame change, so repeated calls with the same frame cause no
     * redraw.
     */
    public final void a(int n) {
        if (this.b_4 != n) {
            this.b_4 = n;
            this.invalidateSelf();
        }
    }

    public final void a(ImageView.ScaleType scaleType) {
        this.c = scaleType;
    }

    public final void a(boolean z) {
        if (this.a != z) {
            this.a = z;
            this.invalidateSelf();
        }
    }

    public final h b() {
        return this.e;
    }

    public final e c() {
        return this.f;
    }

    /**
     * -2 is PixelFormat.TRANSLUCENT.
     */
    public int getOpacity() {
        return -2;
    }

    /**
     * Alpha and color filter are ignored.
     */
    public void setAlpha(int n) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void draw(Canvas canvas) {
        if (this.a) {
            return;
        }
        if (canvas != null) {
            this.d.a(canvas, this.b_4, this.c);
        }
    }
}

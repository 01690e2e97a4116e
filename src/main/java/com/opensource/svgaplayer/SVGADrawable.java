package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.opensource.svgaplayer.drawer.SVGACanvasDrawer;

/**
 * Draws the video item through renderer d at frame b_4 with scale type c. It starts with a set, so
 * nothing draws until setCleared(false).
 */
public final class SVGADrawable extends Drawable {
    private final SVGAVideoEntity e;
    private final SVGADynamicEntity f;
    private final SVGACanvasDrawer d;
    private int b_4;
    private boolean a;
    private ImageView.ScaleType c;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        super();
        this.e = videoItem;
        this.f = dynamicItem;
        this.a = true;
        this.c = ImageView.ScaleType.MATRIX;
        this.d = new SVGACanvasDrawer(this.e, this.f);
    }

    public final int getCurrentFrame() {
        return this.b_4;
    }

    /**
     * Invalidates only on an actual frame change, so repeated calls with the same frame cause no
     * redraw.
     */
    public final void setCurrentFrame(int n) {
        if (this.b_4 != n) {
            this.b_4 = n;
            this.invalidateSelf();
        }
    }

    public final void setScaleType(ImageView.ScaleType scaleType) {
        this.c = scaleType;
    }

    public final void setCleared(boolean z) {
        if (this.a != z) {
            this.a = z;
            this.invalidateSelf();
        }
    }

    public final SVGAVideoEntity getVideoItem() {
        return this.e;
    }

    public final SVGADynamicEntity getDynamicItem() {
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
            this.d.drawFrame(canvas, this.b_4, this.c);
        }
    }
}

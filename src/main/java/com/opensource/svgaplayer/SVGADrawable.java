/*
 * Renders an SVGA animation frame as an Android Drawable by passing the canvas, the stored frame
 * index and the scale type to a SVGACanvasDrawer, which the constructor builds once from the video
 * and dynamic entities. Callers drive playback through setCurrentFrame and setCleared. Each call
 * that changes a value invalidates the drawable, so the host view redraws. setScaleType does not
 * invalidate, so a new scale type shows only on the next redraw that something else triggers.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.opensource.svgaplayer.drawer.SVGACanvasDrawer;

/**
 * Draws the video item through the drawer at the current frame with the scale type. It starts
 * cleared, so nothing draws until setCleared(false).
 */
public final class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final SVGADynamicEntity dynamicItem;
    private final SVGACanvasDrawer drawer;
    private int currentFrame;
    private boolean cleared;
    private ImageView.ScaleType scaleType;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        super();
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
        this.cleared = true;
        // MATRIX is the scale type handed to the drawer until setScaleType replaces it.
        this.scaleType = ImageView.ScaleType.MATRIX;
        this.drawer = new SVGACanvasDrawer(this.videoItem, this.dynamicItem);
    }

    public final int getCurrentFrame() {
        return this.currentFrame;
    }

    public final void setCurrentFrame(int currentFrame) {
        // An equal value returns without invalidating, so repeating the same frame causes no extra
        // redraw.
        if (this.currentFrame != currentFrame) {
            this.currentFrame = currentFrame;
            this.invalidateSelf();
        }
    }

    public final void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public final void setCleared(boolean cleared) {
        if (this.cleared != cleared) {
            this.cleared = cleared;
            this.invalidateSelf();
        }
    }

    public final SVGAVideoEntity getVideoItem() {
        return this.videoItem;
    }

    public final SVGADynamicEntity getDynamicItem() {
        return this.dynamicItem;
    }

    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Alpha is ignored, because draw passes no alpha to the drawer.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter colorFilter) {
    }

    public void draw(Canvas canvas) {
        if (this.cleared) {
            return;
        }
        if (canvas != null) {
            this.drawer.drawFrame(canvas, this.currentFrame, this.scaleType);
        }
    }
}

/*
 * Immutable holder pairing a watermark bitmap with the width and height to draw it at; all three
 * are fixed by the constructor and only read back afterwards.
 */
package com.media.laifeng.video.watermark;

import android.graphics.Bitmap;

/**
 * 一张水印图与它在画面上的宽高 (像素)
 */
public class BitmapWaterMark {
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    public BitmapWaterMark(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

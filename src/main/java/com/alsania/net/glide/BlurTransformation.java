/*
 * Glide bitmap transformation that shrinks the source by an integer sampling factor, draws it into
 * a pooled bitmap with filtering, and passes the result to BlurUtil.blur with the configured
 * radius. Radius and sampling are the only state, and equals, hashCode and the disk-cache key are
 * all built from them, so Glide treats two instances with the same pair as the same
 * transformation.
 */
package com.alsania.net.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.security.MessageDigest;

public class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private static final String ID = "com.alsania.view.BlurTransformation.1";

    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    /**
     * Sampling must be at least 1, since transform divides both dimensions by it.
     */
    public BlurTransformation(int r, int sampling) {
        this.radius = r;
        this.sampling = sampling;
    }


    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division floors the size: a 1081x720 source with sampling 4 gives a 270x180
        // target.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);


        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, fill
        // the smaller bitmap exactly.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);               // 图像滤波处理
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return BlurUtil.blur(bitmap, radius, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;

            return other.radius == radius && other.sampling == sampling;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With radius 25 and sampling 1 this is ID.hashCode() + 25000 + 10.
        return (ID.hashCode() + radius * 1000) + (sampling * 10);
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}

package com.alsania.utils.zoom.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable an ImageViewTouch shows a bitmap with; getBitmap gives the bitmap back (to save
 * it).
 */
public class FastBitmapDrawable extends BitmapDrawable {

    public FastBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}

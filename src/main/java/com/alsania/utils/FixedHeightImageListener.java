/*
 * Volley image listener that keeps a view's height at a fixed pixel size and derives its width
 * from the bitmap's aspect ratio before showing the bitmap. On error it sets both sides to the
 * size, so the view becomes a square.
 */
package com.alsania.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class FixedHeightImageListener implements ImageLoader.ImageListener {

    private static final int DEFAULT_SIZE = DensityUtils.dpToPx(15.0F);

    private ImageView imageView;
    /**
     * Stays at the 15dp default unless the constructor receives a positive size.
     */
    private int size = DEFAULT_SIZE;
    private ViewGroup.LayoutParams layoutParams;

    public FixedHeightImageListener(ImageView imageView, int size) {
        this.imageView = imageView;
        // The same params object is edited in both callbacks, so the view needs layout params
        // before construction.
        this.layoutParams = imageView.getLayoutParams();

        if (size > 0) {
            this.size = size;
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.layoutParams.width = this.size;
        this.layoutParams.height = this.size;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        if (null == response || null == response.getBitmap()) {
            return;
        }

        this.layoutParams.height = this.size;
        // Integer math, multiplying before dividing. For example, size 60 with a 300×150 bitmap
        // gives 60*300/150 = 120.
        this.layoutParams.width = this.size * (response.getBitmap().getWidth()) / response.getBitmap().getHeight();
        this.imageView.setImageBitmap(response.getBitmap());
    }

}

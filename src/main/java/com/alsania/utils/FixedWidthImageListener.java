/*
 * Volley image listener that keeps a view's width at a fixed pixel size and derives its height
 * from the bitmap's aspect ratio before showing the bitmap. On error it sets both sides to the
 * size, producing a square.
 */
package com.alsania.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class FixedWidthImageListener  implements ImageLoader.ImageListener {

    private static final int DEFAULT_SIZE = DensityUtils.dpToPx(15.0F);

    private ImageView imageView;
    /**
     * Replaced only by a positive constructor size; otherwise it is 15dp in pixels.
     */
    private int size = DEFAULT_SIZE;
    private ViewGroup.LayoutParams layoutParams;

    public FixedWidthImageListener(ImageView imageView, int size) {
        this.imageView = imageView;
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

        this.layoutParams.width = this.size;
        // Height is size*height/width in integers. For example, size 60 with a 120×90 bitmap gives
        // 60*90/120 = 45.
        this.layoutParams.height = this.size * (response.getBitmap().getHeight()) / response.getBitmap().getWidth();
        this.imageView.setImageBitmap(response.getBitmap());
    }

}

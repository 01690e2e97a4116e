/*
 * Resizes an ImageView for a Volley image load by editing its layout params. On a loaded bitmap it
 * sets the height to a fixed pixel size, scales the width to keep the bitmap's aspect ratio, then
 * shows the bitmap. On error it makes the view a square of that size.
 */
package com.alsania.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class DefaultHeightImageListener  implements ImageLoader.ImageListener {

    private static final int DEFAULT_SIZE = DensityUtils.dpToPx(15.0F);

    private ImageView imageView;
    /**
     * Pixel size used for the fixed side. A size of zero or less, as the one-argument constructor
     * passes, keeps 15dp.
     */
    private int size = DEFAULT_SIZE;
    private ViewGroup.LayoutParams layoutParams;

    public DefaultHeightImageListener(ImageView imageView) {
        this(imageView, 0);

    }

    public DefaultHeightImageListener(ImageView imageView, int size) {
        this.imageView = imageView;
        // The params are read once here, so the view must already have layout params when the
        // listener is built.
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
        // Width is computed as size*width/height in integers, multiplying first. For example, size
        // 45 with a 200×100 bitmap gives 45*200/100 = 90.
        this.layoutParams.width = this.size * (response.getBitmap().getWidth()) / response.getBitmap().getHeight();
        this.imageView.setImageBitmap(response.getBitmap());
    }

}

/*
 * Shows a Volley-loaded bitmap after passing it through Utils.toRoundBitmap with one of three size
 * modes, chosen by which constructor fields are set. The constructors that omit the flag default
 * circle to true. Load errors leave the view unchanged.
 */
package com.alsania.utils;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ScaledImageListener implements ImageLoader.ImageListener {

    private ImageView imageView;
    private boolean circle;
    private int width;
    private int height;
    /**
     * Stays 0 unless a divisor constructor is used. A positive value takes precedence over width
     * and height.
     */
    private  int sizeDivisor;

    public ScaledImageListener(ImageView imageView) {
        this(imageView, true);
    }

    public ScaledImageListener(ImageView imageView, boolean circle) {
        this.imageView = imageView;
        this.circle = circle;
    }

    public ScaledImageListener(ImageView imageView, int sizeDivisor) {
        this(imageView, sizeDivisor, true);
    }

    public ScaledImageListener(ImageView imageView, int sizeDivisor, boolean circle) {
        this.imageView = imageView;
        this.sizeDivisor= sizeDivisor;
        this.circle = circle;
    }

    /**
     * Width alone has no effect: onResponse only uses width and height when height is positive.
     */
    public ScaledImageListener(ImageView imageView, int width, int height) {
        this(imageView, width, height, true);
    }

    public ScaledImageListener(ImageView imageView, int width, int height, boolean circle) {
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.circle = circle;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        // Checks run in order: divisor, then height, then the 0.0F fallback. For example, a
        // 300px-wide bitmap with divisor 3 passes 100 as the size argument.
        if(sizeDivisor > 0){
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), response.getBitmap().getWidth()/sizeDivisor,circle));
        } else if (height > 0) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), width, height, circle));
        } else {
            // Used when neither a divisor nor a positive height was given.
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F, circle));
        }
    }

}

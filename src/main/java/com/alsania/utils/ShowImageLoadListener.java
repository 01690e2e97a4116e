package com.alsania.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows a server icon drawn at a fixed scale: a picture made at denominator/numerator times the
 * dp size (for example 1, 3 for a 3x icon) is laid out at its dp size on this screen, keeping its
 * aspect ratio.
 */
public class ShowImageLoadListener implements ImageLoader.ImageListener {
    private ImageView imageView;
    private int numerator;
    private int denominator;
    private Activity activity;

    public ShowImageLoadListener(ImageView imageView, int numerator, int denominator, Activity activity) {
        this.imageView = imageView;
        this.numerator = numerator;
        this.denominator = denominator;
        this.activity = activity;
    }

    /**
     * Errors leave the view as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
        Bitmap bitmap = response == null ? null : response.getBitmap();
        if (bitmap == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && denominator > 0) {
            params.width = DensityUtils.dp2px(activity, (float) bitmap.getWidth() * numerator / denominator);
            params.height = DensityUtils.dp2px(activity, (float) bitmap.getHeight() * numerator / denominator);
            imageView.setLayoutParams(params);
        }
        imageView.setImageBitmap(bitmap);
    }
}

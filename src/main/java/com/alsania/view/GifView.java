/*
 * Loads a GIF with Glide into this view as an animated drawable and reports the outcome to an
 * optional listener. Both callbacks return false, so after the listener runs Glide still shows the
 * GIF or carries out its normal failure handling.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * ImageView that loads and plays an animated GIF from a URL and reports when it is shown or
 * failed.
 */
public class GifView extends ImageView {

    public interface GifListener {
        void onLoaded();

        void onError();
    }

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadGif(String url, final GifListener listener) {
        // Glide ties the request to the lifecycle of the context it is given, which here is the
        // view's context.
        Glide.with(getContext()).asGif().load(url).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onError();
                }
                // Returning false lets Glide go on with its usual error handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded();
                }
                // Returning false lets Glide set the drawable on this view and start it. Returning
                // true would leave that to the listener.
                return false;
            }
        }).into(this);
    }
}

/*
 * Each helper builds a new net.glide.ImageLoader2 request for a single call. It sets the url or
 * resource id, the target view and display options such as cross-fade, center crop, circle crop,
 * corner radius, size and placeholder or error ids, then calls load, and nothing is kept between
 * calls. The SVGA helpers instead pass the url to SVGAParser; once parsing completes they wrap the
 * result in an SVGADrawable, put it on the SVGAImageView and start playback. loadSvgaImage reuses
 * a drawable the view already holds and only parses when there is none or restarting it throws.
 */
package com.alsania.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.alsania.net.glide.DrawableViewTarget;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers that map common image cases onto net.glide.ImageLoader2 options or the SVGA player.
 */
public class ImageLoader2 {
    public static void loadSizedImage(Context context, int maxWidth, int maxHeight, String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setSize(maxWidth, maxHeight).setImageView(imageView).load();
    }

    /**
     * LOAD_TYPE_RES makes the loader read resId instead of a url, and cross-fade is switched off.
     */
    public static void loadResImage(Context context, int resId, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setLoadType("LOAD_TYPE_RES").setCrossFade(false).setResourceId(resId).setImageView(imageView).load();
    }

    public static void loadImageWithOptions(Context context, String url, int radius, int placeholderResId, int errorResId, ImageView imageView) {
        // Circle crop and a corner radius are both requested; which one wins is left to
        // net.glide.ImageLoader2.
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setCrossFade(true).setCircleCrop(true).setCornerRadius(radius).setErrorId(errorResId).setPlaceholderId(placeholderResId).setImageView(imageView).load();
    }

    /**
     * Wrapping the view in a DrawableViewTarget lets a View that is not an ImageView receive the
     * result.
     */
    public static void loadImageToTarget(Context context, String url, int placeholderResId, int errorResId, View target) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setPlaceholderId(placeholderResId).setErrorId(errorResId).setTarget(new DrawableViewTarget(target)).load();
    }

    public static void loadImageWithPlaceholder(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setCrossFade(false).setPlaceholderId(placeholderResId).setErrorId(errorResId).setImageView(imageView).load();
    }

    public static void loadImageWithRadius(Context context, String url, int radius, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setCircleCrop(true).setCornerRadius(radius).setImageView(imageView).load();
    }

    /**
     * Passes 0 for both the placeholder and error ids; 0 is never a valid Android resource id.
     */
    public static void loadImageIntoView(Context context, String url, View target) {
        loadImageToTarget(context, url, 0, 0, target);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setImageView(imageView).load();
    }

    /**
     * The early returns cover both the playing and the stopped case, so a different url is ignored
     * while the view still holds a drawable. Only an exception from isAnimating or startAnimation
     * falls through to the parse below.
     */
    public static void loadSvgaImage(Context context, String url, SVGAImageView imageView) {
        // An already loaded animation is only restarted instead of being parsed again
        if (imageView.getDrawable() != null) {
            try {
                if (!imageView.isAnimating()) {
                    imageView.startAnimation();
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadSvgaFromUrl(context, url, imageView);
    }

    /**
     * Checks isAnimating first, so a view that is not playing is left untouched.
     */
    public static void stopSvga(SVGAImageView imageView) {
        if (imageView.isAnimating()) {
            imageView.stopAnimation();
        }
    }

    /**
     * Takes the context from the view itself, so callers pass only the url and the view.
     */
    public static void loadImageWithViewContext(String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(imageView.getContext()).setUrl(url).setImageView(imageView).load();
    }

    /**
     * Same resource load as loadResImage, but with cross-fade and center crop switched on.
     */
    public static void loadResImageCached(Context context, int resId, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setLoadType("LOAD_TYPE_RES").setResourceId(resId).setCrossFade(true).setCenterCrop(true).setImageView(imageView).load();
    }

    public static void loadImageSized(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setPlaceholderId(placeholderResId).setErrorId(errorResId).setImageView(imageView).load();
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setCrossFade(false).setImageView(imageView).load();
    }

    /**
     * Uses the String overload of SVGAParser.parse, while loadSvgaFromNetwork passes a URL object.
     * The callbacks capture the view, which is why the parameter is final.
     */
    public static void loadSvgaFromUrl(Context context, String url, final SVGAImageView imageView) {
        new SVGAParser(context).parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                imageView.setImageDrawable(drawable);
                imageView.startAnimation();
            }

            @Override
            public void onError() {
                // On a parse error, any animation still running on the view is stopped and its
                // last drawable stays in place.
                if (imageView.isAnimating()) {
                    imageView.stopAnimation();
                }
            }
        });
    }

    /**
     * This method and the next two all turn on cross-fade and center crop. They differ only in
     * where the context comes from and whether placeholder and error ids are set.
     */
    public static void loadCachedImage(String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(imageView.getContext()).setUrl(url).setCrossFade(true).setCenterCrop(true).setImageView(imageView).load();
    }

    public static void loadImageCached(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setPlaceholderId(placeholderResId).setErrorId(errorResId).setCrossFade(true).setCenterCrop(true).setImageView(imageView).load();
    }

    public static void loadImageCachedDefault(Context context, String url, ImageView imageView) {
        new com.alsania.net.glide.ImageLoader2(context).setUrl(url).setCrossFade(true).setCenterCrop(true).setImageView(imageView).load();
    }

    /**
     * new URL throws MalformedURLException for a string without a known protocol, such as a bare
     * path. The exception is caught and printed, and nothing is loaded.
     */
    public static void loadSvgaFromNetwork(Context context, String url, final SVGAImageView imageView) {
        SVGAParser parser = new SVGAParser(context);
        try {
            parser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    imageView.setImageDrawable(drawable);
                    imageView.startAnimation();
                }

                // Errors are ignored here, unlike in loadSvgaFromUrl, so whatever the view was
                // showing or playing carries on.
                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}

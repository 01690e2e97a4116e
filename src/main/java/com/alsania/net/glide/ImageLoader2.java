/*
 * Collects image-loading settings through chained setters and turns them into one Glide request in
 * load. load picks the source by loadType, adds caching, placeholder, error image, cross-fade,
 * crop, animation and size options, and sends the result into the ImageView if one is set,
 * otherwise into the Target. Each load that has a context ends with reset, so an instance can be
 * reused but settings do not carry over between loads.
 */
package com.alsania.net.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader2 {

    /**
     * Values for loadType matched by the switch in load; any other value makes load throw a caught
     * exception, after which reset restores URL loading.
     */
    public final static String LOAD_TYPE_URL = "LOAD_TYPE_URL";
    public final static String LOAD_TYPE_FILE = "LOAD_TYPE_FILE";
    public final static String LOAD_TYPE_RES = "LOAD_TYPE_RES";
    /**
     * When false, load() applies dontAnimate() to the builder.
     */
    private boolean animate;
    private Context context;
    // 图片资源
    private String url;
    private String filePath;
    private String loadType;
    private int resourceId;
    private int placeholderId;
    private int errorId;
    private int width;
    private int height;
    // 是否有淡入淡出效果
    private boolean crossFade;
    // 是否是圆形图片
    private boolean circleCrop;
    private boolean centerCrop;
    // 圆角半径
    private int cornerRadius;
    private ImageView imageView;
    private Target target;

    /**
     * Calling reset here gives the fields the same defaults that a finished load leaves behind.
     */
    public ImageLoader2(Context context) {
        this.context = context;
        reset();
    }

    /**
     * Defaults: URL source with empty strings, no placeholder or error image, no size override,
     * cross-fade and animation on, no crops or radius, and no destination.
     */
    private void reset() {
        url = "";
        filePath = "";
        loadType = LOAD_TYPE_URL;
        resourceId = 0;
        placeholderId = 0;
        errorId = 0;
        width = 0;
        height = 0;
        crossFade = true;
        centerCrop = false;
        circleCrop = false;
        animate = true;
        cornerRadius = 0;
        target = null;
        imageView = null;
    }

    public ImageLoader2 setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ImageLoader2 setImageView(ImageView imageView){
        this.imageView = imageView;
        return this;
    }

    public ImageLoader2 setTarget(Target target){
        this.target = target;
        return this;
    }

    public ImageLoader2 setLoadType(String loadType) {
        this.loadType = loadType;
        return this;
    }

    public ImageLoader2 setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }

    public void load() {
        // Without a context nothing is loaded and reset is skipped, so the settings stay for the
        // next call.
        if (context == null) return;
        RequestBuilder<Drawable> requestBuilder = null;
        try {
            // A null loadType throws inside the switch; like every failure below, it is caught,
            // printed and followed by reset.
            switch (loadType) {
                case LOAD_TYPE_URL:
                    requestBuilder = Glide.with(context).load(url);
                    break;
                case LOAD_TYPE_FILE:
                    requestBuilder = Glide.with(context).load(filePath);
                    break;
                case LOAD_TYPE_RES:
                    requestBuilder = Glide.with(context).load(resourceId);
                    break;
            }

            if (requestBuilder == null) throw new RuntimeException("Unrecognizable load type");

            // DiskCacheStrategy.ALL stores both the source data and the decoded resource on disk.
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            // A resource id of 0 means no drawable, so placeholder and error image are skipped at
            // zero.
            if (placeholderId != 0) {
                requestBuilder = requestBuilder.placeholder(placeholderId);
            }
            if (errorId != 0) {
                requestBuilder = requestBuilder.error(errorId);
            }
            if (crossFade) {
                requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            }
            if (centerCrop) {
                requestBuilder = requestBuilder.apply(RequestOptions.centerCropTransform());
            }
            // circleCrop passes cornerRadius to RoundedCorners; with the default radius of 0 that value is 0.
            if (circleCrop) {
                requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
            }
            if (!animate) {
                requestBuilder = requestBuilder.dontAnimate();
            }
            // The override applies only when both sides are non-zero; setSize(200, 0) keeps
            // Glide's own sizing.
            if (width != 0 && height != 0) {
                requestBuilder = requestBuilder.override(width, height);
            }
            // The ImageView wins when both destinations are set; with neither, into receives a
            // null target and the resulting exception is caught.
            if (imageView != null){
                requestBuilder.into(imageView);
            } else {
                requestBuilder.into(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the request was built, so a failed load also drops its settings.
        reset();
    }

    public ImageLoader2 setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public ImageLoader2 setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader2 setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public ImageLoader2 setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public ImageLoader2 setErrorId(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public ImageLoader2 setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader2 setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }
}

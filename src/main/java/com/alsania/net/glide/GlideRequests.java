/*
 * Subclass of Glide's RequestManager whose as() creates GlideRequestBuilder instances and whose
 * stored options are always GlideRequestOptions. The load and as* overrides only narrow the return
 * type; their casts hold because the base class obtains its builders through as(), which this
 * class overrides.
 */
package com.alsania.net.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Wraps plain RequestOptions by applying them onto a new GlideRequestOptions, keeping every
     * setting while giving the stored options the subtype.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (!(options instanceof GlideRequestOptions)) {
            options = new GlideRequestOptions().apply(options);
        }
        super.setRequestOptions(options);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri) {
        return (GlideRequestBuilder<Drawable>)super.load(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Integer integer) {
        return (GlideRequestBuilder<Drawable>)super.load(integer);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>)super.load(string);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceType) {
        // Uses the glide and context fields inherited from RequestManager.
        return new GlideRequestBuilder<ResourceType>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>)super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }
}

package com.alsania.net.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.m;

/**
 * Request builder whose chained calls return this type.
 *
 * @param <TranscodeType> The type of resource to be decoded (Bitmap, if its a Bitmap request)
 */
public class GlideRequestBuilder<TranscodeType> extends k implements Cloneable {

    /**
     * Package-private, so only code in this package creates it. The arguments are handed unchanged
     * to the base builder.
     */
    GlideRequestBuilder(e_2 glide, l requestManager,
                        Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> typedE() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    public GlideRequestBuilder<TranscodeType> typedF() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    public GlideRequestBuilder<TranscodeType> typedH() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    public GlideRequestBuilder<TranscodeType> typedI() {
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    public GlideRequestBuilder<TranscodeType> typedJ() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    public GlideRequestBuilder<TranscodeType> typedK() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    /**
     * Copies through the base copy method, so later changes to the copy leave this builder
     * untouched.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    /**
     * The base options copy is routed to the builder copy so that the builder's own state is
     * duplicated as well.
     */
    @Override
    public com.bumptech.glide.e.a_2 b() {
        return copy();
    }

    @Override
    public com.bumptech.glide.e.a_2 e() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public com.bumptech.glide.e.a_2 f() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public com.bumptech.glide.e.a_2 g() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public com.bumptech.glide.e.a_2 h() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public com.bumptech.glide.e.a_2 i() {
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public com.bumptech.glide.e.a_2 j() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public com.bumptech.glide.e.a_2 k() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    /**
     * Returns this builder's type so that casts in the typed wrappers succeed.
     */
    @Override
    public k a() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public com.bumptech.glide.e.a_2 a(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    /**
     * The load overrides set the model; a later load call replaces an earlier one.
     */
    @Override
    public k a(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    @Override
    public k a(com.bumptech.glide.e.e requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(i priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.d.a.k downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.g signature) {
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(h option, Object value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.l transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(Class resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(isCacheable);
    }

    @Override
    public k a(m transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @Override
    public k a(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public k a(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public k a(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * Both apply paths funnel through apply(...) so merging behaves the same whichever base
     * signature is called.
     */
    @Override
    public k a(com.bumptech.glide.e.a_2 other) {
        return apply(other);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 other) {
        return apply(other);
    }

    @Override
    public  com.bumptech.glide.e.a_2 b(int timeout) {
        return (GlideRequestBuilder<TranscodeType>) super.b(timeout);
    }

    @Override
    public  com.bumptech.glide.e.a_2 c(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.c(resourceId);
    }

    @Override
    public  com.bumptech.glide.e.a_2 b(boolean animate) {
        return (GlideRequestBuilder<TranscodeType>) super.b(animate);
    }

    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> size(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.a(uri);
    }

    /**
     * The listener is generic on TranscodeType, so it receives results of the decoded type.
     */
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.e.e<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> priority(i priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.d.a.k downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    public GlideRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.g signature) {
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    public <Y> GlideRequestBuilder<TranscodeType> set(h<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    public GlideRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    /**
     * The transition must accept TranscodeType or a supertype of it.
     */
    public GlideRequestBuilder<TranscodeType> transition(m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> resourceClass(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    /**
     * An Integer model is handled as a resource id by the base loader.
     */
    public GlideRequestBuilder<TranscodeType> load(Integer model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * Options in other override the same settings already set on this builder.
     */
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.e.a_2<?> other) {
        return (GlideRequestBuilder<TranscodeType>) super.a(other);
    }

    public GlideRequestBuilder<TranscodeType> cacheable(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.a(isCacheable);
    }

    /**
     * clone delegates to copy, so the result is a GlideRequestBuilder with its own state.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestBuilder<TranscodeType>) super.b(useAnimationPool);
    }

    public GlideRequestBuilder<TranscodeType> timeout(int timeout) {
        return (GlideRequestBuilder<TranscodeType>) super.b(timeout);
    }

    /**
     * Resource shown when the load fails.
     */
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.c(resourceId);
    }

}

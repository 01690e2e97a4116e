package com.alsania.net.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Request options whose chained calls return this type.
 */
@SuppressWarnings({"unused", "deprecation"})
public final class GlideRequestOptions extends com.bumptech.glide.e.f implements Cloneable {

    // Returns a separate copy, so changes to it do not affect this options object.
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.b();
    }

    public GlideRequestOptions typedE() {
        return (GlideRequestOptions) super.e();
    }

    public GlideRequestOptions typedF() {
        return (GlideRequestOptions) super.f();
    }

    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.g();
    }

    public GlideRequestOptions typedH() {
        return (GlideRequestOptions) super.h();
    }

    public GlideRequestOptions typedI() {
        return (GlideRequestOptions) super.i();
    }

    public GlideRequestOptions typedJ() {
        return (GlideRequestOptions) super.j();
    }

    public GlideRequestOptions typedK() {
        return (GlideRequestOptions) super.k();
    }

    public GlideRequestOptions typedL() {
        return (GlideRequestOptions) super.l();
    }

    public GlideRequestOptions typedM() {
        return (GlideRequestOptions) super.m();
    }

    // Overrides keep base-class callers, which see only the base type, from breaking the chain
    // type.
    @Override
    public com.bumptech.glide.e.a_2 b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public com.bumptech.glide.e.a_2 e() {
        return (GlideRequestOptions) super.e();
    }

    @Override
    public com.bumptech.glide.e.a_2 f() {
        return (GlideRequestOptions) super.f();
    }

    @Override
    public com.bumptech.glide.e.a_2 g() {
        return (GlideRequestOptions) super.g();
    }

    @Override
    public com.bumptech.glide.e.a_2 h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public com.bumptech.glide.e.a_2 i() {
        return (GlideRequestOptions) super.i();
    }

    @Override
    public com.bumptech.glide.e.a_2 j() {
        return (GlideRequestOptions) super.j();
    }

    @Override
    public com.bumptech.glide.e.a_2 k() {
        return (GlideRequestOptions) super.k();
    }

    @Override
    public com.bumptech.glide.e.a_2 l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public com.bumptech.glide.e.a_2 m() {
        return (GlideRequestOptions) super.m();
    }

    @Override
    public com.bumptech.glide.e.a_2 a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(j diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.g signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(h option, Object y) {
        return (GlideRequestOptions) super.a(option, y);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(l transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(Class resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(boolean isCacheable) {
        return (GlideRequestOptions) super.a(isCacheable);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 other) {
        return (GlideRequestOptions) super.b(other);
    }

    @Override
    public  com.bumptech.glide.e.a_2 b(int timeout) {
        return (GlideRequestOptions) super.b(timeout);
    }

    @Override
    public  com.bumptech.glide.e.a_2 c(int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }

    @Override
    public  com.bumptech.glide.e.a_2 b(boolean animate) {
        return (GlideRequestOptions) super.b(animate);
    }

    // Merges another options object into this one; values set in other take precedence.
    public GlideRequestOptions apply(com.bumptech.glide.e.a_2<?> other) {
        return (GlideRequestOptions) super.b(other);
    }

    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    public GlideRequestOptions size(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public GlideRequestOptions priority(i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public GlideRequestOptions downsample(k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    // The generic signature ties the value type to the option's type, which the raw override
    // cannot enforce.
    public <Y> GlideRequestOptions set(h<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public GlideRequestOptions diskCacheStrategy(j diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    public GlideRequestOptions signature(com.bumptech.glide.load.g signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    // Accepts only Bitmap transformations.
    public GlideRequestOptions transform(l<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public GlideRequestOptions resourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    public GlideRequestOptions cacheable(boolean isCacheable) {
        return (GlideRequestOptions) super.a(isCacheable);
    }

    // clone returns a copy of this class, so casting the result back to GlideRequestOptions is
    // valid.
    @Override
    public Object clone() {
        return copy();
    }

    // Placeholder drawable resource shown while the load is pending.
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    public GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.b(useAnimationPool);
    }

    // The timeout value is passed to the base request options unchanged.
    public GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions) super.b(timeout);
    }

    // Drawable resource shown if the load fails.
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }
}

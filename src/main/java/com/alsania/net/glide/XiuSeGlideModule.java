/*
 * Glide app module that switches the loader for GlideUrl models to OkHttp's, so remote images are
 * fetched through OkHttp as InputStreams; applyOptions leaves every GlideBuilder default
 * unchanged.
 */
package com.alsania.net.glide;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import java.io.InputStream;

public class XiuSeGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient tmpClient = new OkHttpClient.Builder().build();

        // replace removes the existing GlideUrl loaders instead of adding this one alongside them.
        glide.getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }


}

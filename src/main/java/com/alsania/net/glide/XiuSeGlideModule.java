package com.alsania.net.glide;

import android.content.Context;

import c.w;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.j;

import java.io.InputStream;

/**
 * Glide module that swaps in the OkHttp3 loader for URL models, so images load through OkHttp.
 */
public class XiuSeGlideModule extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(Context context, e_2 glide, j registry) {
        // This client is built but never passed to the loader factory below.
        w tmpClient = new w.a_2().a();

        glide.h().b(com.bumptech.glide.load.c.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2());
    }

    @Override
    public void a(Context context, f_2 builder) {
    }


}

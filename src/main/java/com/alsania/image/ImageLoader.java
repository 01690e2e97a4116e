package com.alsania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Volley image loader shared by the whole app: one request queue and one in-memory bitmap cache.
 * The ImageListener and ImageContainer types are Volley's own.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
    private static ImageLoader instance;
    private final RequestQueue requestQueue;
    private final BitmapCache bitmapCache;
    /** Each view's request still loading (kept until it answers), and each view's placeholder. */
    private final Map<ImageView, ImageContainer> loading = new HashMap<>();
    private final Map<ImageView, Drawable> placeholders = new WeakHashMap<>();

    private ImageLoader(RequestQueue requestQueue, BitmapCache bitmapCache) {
        super(requestQueue, bitmapCache);
        this.requestQueue = requestQueue;
        this.bitmapCache = bitmapCache;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new BitmapCache());
        }
        return instance;
    }

    /**
     * Shows the picture in the view; until it comes, and when loading fails, the view shows what it
     * showed before its first request (its layout's picture, or none over its background).
     */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, getImageListener(imageView, 0, 0));
    }

    /**
     * Must be called on the main thread. An empty url reports an error to the listener at once.
     * The listener hears only of a picture: Volley's answer at once with no bitmap, while the
     * picture loads, is not passed on (the listeners read the bitmap).
     * A view asked for again (a reused row) drops its earlier request, whose answer then never
     * reaches it, and shows its placeholder until the new picture comes.
     */
    public void displayImage(String url, final ImageView imageView, final ImageListener listener) {
        ImageContainer earlier = loading.remove(imageView);
        if (!placeholders.containsKey(imageView)) {
            placeholders.put(imageView, imageView.getDrawable());
        }
        imageView.setImageDrawable(placeholders.get(imageView));
        if (TextUtils.isEmpty(url)) {
            if (earlier != null) {
                earlier.cancelRequest();
            }
            listener.onErrorResponse(new VolleyError("empty image url"));
            return;
        }
        ImageContainer container = get(url, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    loading.remove(imageView);
                    listener.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loading.remove(imageView);
                listener.onErrorResponse(error);
            }
        });
        // dropped only now, so that the same address still loading is not asked for anew
        if (earlier != null) {
            earlier.cancelRequest();
        }
        if (container.getBitmap() == null) {
            loading.put(imageView, container);
        }
    }

    /**
     * Shows the placeholder until the picture arrives, and keeps it when loading fails.
     */
    public void displayImage(String url, ImageView imageView, int placeholderResId) {
        imageView.setImageResource(placeholderResId);
        placeholders.put(imageView, imageView.getDrawable());
        displayImage(url, imageView, getImageListener(imageView, placeholderResId, placeholderResId));
    }

    public void displayImage(String url, ImageView imageView, int placeholderResId, ImageListener listener) {
        imageView.setImageResource(placeholderResId);
        placeholders.put(imageView, imageView.getDrawable());
        displayImage(url, imageView, listener);
    }

    /**
     * 大图(PhotoView)加载
     */
    public void displayShowImage(String url, ImageView photoView, ImageListener listener) {
        displayImage(url, photoView, listener);
    }

    /**
     * 清除图片缓存(磁盘和内存)
     */
    public void clearDiscCache(Context context) {
        requestQueue.getCache().clear();
        bitmapCache.evictAll();
    }

    /**
     * Keeps up to an eighth of the heap in decoded bitmaps.
     */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {
        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}

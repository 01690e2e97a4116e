/*
 * Adapts ResponseCallback to a single method. On success it expects params as (Long length,
 * InputStream), which is how HttpRequest's stream mode passes them; on failure it reports false, 0
 * and null.
 */
package com.alsania.net.request;

import java.io.InputStream;

public abstract class AbstractStreamCallback implements ResponseCallback {


    @Override
    public void onSuccess(Object... params) {
        onStreamResult(true, (Long) params[0], (InputStream) params[1]);
    }

    @Override
    public void onFailure(int responseCode, Object... params) {
        onStreamResult(false, 0, null);
    }

    public abstract void onStreamResult(boolean result, long length, InputStream  inputStream);
}

package com.alsania.http;

/**
 * Called on the request's handler thread with what the request's ResponseParser made of the reply.
 */
public interface OnRequestFinishListener {

    void onRequestFinish(HttpRequest request, Object result);
}

package com.alsania.net.request;

/**
 * Result of an HttpRequest: onSuccess gets the body text, or for a stream result the length (Long)
 * and the InputStream; onFailure gets -1 and a message.
 */
public interface ResponseCallback {

    void onSuccess(Object... params);

    void onFailure(int responseCode, Object... params);
}

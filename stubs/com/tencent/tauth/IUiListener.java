/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * Only the members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

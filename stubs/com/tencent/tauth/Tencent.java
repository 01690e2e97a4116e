/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * Only the members the app calls. A plain stand-in for a sign-in service: there is no QQ client
 * on this machine, so it reports QQ as not installed and answers login and share with an error
 * through the listener, as the SDK does when QQ is missing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    /** The SDK's error code when the QQ client is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void logout(Context context) {
    }

    /** No login activity was started, so there is no result to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean handleLoginData(Intent data, IUiListener listener) {
        return handleResultData(data, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private void notInstalled(final IUiListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId)));
        }
    }
}

/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * Only the members the app calls. A plain stand-in for a sign-in and share service: like the SDK,
 * it hands login and share to the QQ app (package com.tencent.mobileqq) when the device has it,
 * and answers through the listener with an error when it hasn't. The request to the QQ app is an
 * activity started for a result: its extras are what was shared (the params the app gave), and
 * the QQ app's answer comes back through handleResultData (a result with data: done; without:
 * the user went back).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The SDK's error code when the QQ client is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    /** The QQ app that login and share are handed to. */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The SDK's request codes: login, share to a QQ chat, share to Qzone. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return handOn(activity, "action_login", params, REQUEST_LOGIN, listener);
    }

    public void logout(Context context) {
    }

    /**
     * The QQ app's answer to a login or share: with data, the JSON it put under "key_response"
     * (an empty object when it put none); without data, the user went back.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }

    public boolean handleLoginData(Intent data, IUiListener listener) {
        return handleResultData(data, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        handOn(activity, "action_share_qq", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOn(activity, "action_share_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        handOn(activity, "action_publish_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    /** Starts the QQ app with the request, or answers that it isn't there. */
    private int handOn(Activity activity, String action, Bundle params, int requestCode, IUiListener listener) {
        if (!isQQInstalled(context)) {
            notInstalled(listener);
            return ERROR_QQ_NOT_INSTALLED;
        }
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(QQ_PACKAGE, "com.tencent.open.agent.AgentActivity"));
        intent.putExtra("appid", appId);
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    private void notInstalled(final IUiListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + appId)));
        }
    }
}

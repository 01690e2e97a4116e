/*
 * Stand-in for the Aliyun number-authentication SDK (com.mobile.auth.gatewayauth), a vendor AAR
 * that Maven Central does not serve. Only the members the app calls. A plain stand-in for a
 * sign-in service: this machine has no SIM card and no carrier gateway, so the environment check
 * fails and a token request is answered with the SDK's failure JSON, as on such a phone.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** The SDK's code for "no SIM card / mobile network unusable". */
    public static final String CODE_ENV_UNAVAILABLE = "600008";

    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TokenResultListener listener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener target = listener;
        if (target == null) {
            return;
        }
        final String ret;
        try {
            ret = new JSONObject().put("code", CODE_ENV_UNAVAILABLE).put("msg", "no SIM card or mobile network").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> target.onTokenFailed(ret));
    }

    public void quitAuthActivity() {
    }
}

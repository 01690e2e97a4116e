package com.alsania.utils;

import android.content.Context;

/**
 * 获取OAID. The OAID comes from the phone makers' advertising-id SDK, which this build does not
 * include, so the answer is always the SDK's "not supported" value, an empty string.
 */
public class OaidHelper {
    private OaidCallback callback;

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void requestOaid(Context context) {
        if (callback != null) {
            callback.onOaidReceived("");
        }
    }
}

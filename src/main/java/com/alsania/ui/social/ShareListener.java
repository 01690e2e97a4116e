/*
 * Tells the caller whether a share succeeded, failed, or was cancelled, with no payload.
 */
package com.alsania.ui.social;

public interface ShareListener {
    /**
     * 分享成功回调
     */
    void onSuccess();

    /**
     * 分享错误回调
     */
    void onError();

    /**
     * 分享取消回调
     */
    void onCancel();
}

/*
 * Looks up the customer-service uid for the logged-in user with a signed GET request, then either
 * opens a chat screen with that uid or shows a message. It also checks whether a uid falls inside
 * the configured service range, and opens a QQ chat through its URI scheme. fetchUid stores the
 * caller's activity in a shared field and sets a flag that blocks overlapping requests until the
 * response arrives. openServiceCenter runs on top of fetchUid, and its callback reads that stored
 * activity. The single instance is created lazily under the class lock.
 */
package com.alsania.ui.notificationbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.image.ResourceConstants;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import org.json.JSONObject;

/**
 * 获取客服uid并打开客服会话
 */

public class NotificationBox {
    private static NotificationBox instance;
    /**
     * Set by each fetchUid call that starts a request. The response handler and
     * openServiceCenter's callback use it to dismiss the dialog, check liveness and start the
     * chat.
     */
    private Activity activity;
    /**
     * True from the moment a request is sent until its response is handled. A fetchUid call made
     * while it is true is ignored, and that call's callback is never invoked.
     */
    private boolean requesting = false;

    private NotificationBox() {
    }

    /**
     * Synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized NotificationBox getInstance() {
        if (instance == null)
            instance = new NotificationBox();

        return instance;
    }

    //判断是否客服的uid
    public static boolean isInServiceRange(int fuid) {
        int serviceMin = getServiceMinId();
        int serviceMax = getServiceMaxId();
        DebugLog.logError("ServiceCenterUtil", serviceMin + "");
        DebugLog.logError("ServiceCenterUtil", serviceMax + "");
        // Both bounds are inclusive. For bounds 100 and 200, both 100 and 200 count as in range,
        // while 201 does not.
        if (fuid >= serviceMin && fuid <= serviceMax) {
            return true;
        } else
            return false;
    }

    public static int getServiceMinId() {
        return ResourceConstants.getCustomerServiceUidMin();
    }

    public static int getServiceMaxId() {
        return ResourceConstants.getCustomerServiceUidMax();
    }

    public void fetchUid(Activity activity, final UidCallback callback) {
        if (!requesting) {
            // The dialog and the flag are set before the request is sent. The response handler
            // undoes both.
            Utils.showProgressDialog(activity);
            requesting = true;
            this.activity = activity;
            final UserInfo userInfo = PrefsHelper.loadLoginUser(this.activity);

            RequestParams params = new RequestParams();
            // The logged-in uid is inserted into the query with %d. The full path is then passed
            // to HttpRequest.sign before the request is built.
            String url = HttpRequest.sign(String.format("v2/users/customerServiceInfo?uid=%d", userInfo.getUid()), 1);
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(url, params, parser, this.activity);
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest mRequest, Object result) {
                    // The dialog is dismissed and the flag is cleared before the liveness check. A
                    // response that arrives after the screen has closed therefore still lets a
                    // later call send a new request.
                    Utils.dismissProgressDialog(NotificationBox.this.activity);
                    requesting = false;
                    //页面已不可见情况下做屏蔽
                    if (!Utils.isActivityAlive(NotificationBox.this.activity))
                        return;
                    // fuid stays 0 when the result is not a JSONObject, when statuscode is
                    // nonzero, when there is no data object, or when data has no uid, because
                    // optInt returns 0 for a missing key.
                    int fuid = 0;
                    if (result instanceof JSONObject) {
                        JSONObject json = (JSONObject) result;
                        int statusCode = json.optInt("statuscode");
                        if (statusCode == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null)
                                fuid = data.optInt("uid");
                        }
                    }
                    // The callback is also invoked with 0 on failure, so callers must treat a
                    // non-positive uid as "not found".
                    if (callback != null && Utils.isActivityAlive(activity))
                        callback.onGetUid(fuid);
                }
            });
        }
    }

    public void openServiceCenter(final Activity activity, final String name) {
        fetchUid(activity, new UidCallback() {
            @Override
            public void onGetUid(int uid) {
                // A positive uid opens the chat with the uid stored under "fuid". Any other value
                // shows the caller-supplied name string as the message.
                if (uid > 0) {
                    Intent chatServiceCenterIntent = new Intent(NotificationBox.this.activity, ChatServiceCenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fuid", uid);
                    chatServiceCenterIntent.putExtras(bundle);
                    NotificationBox.this.activity.startActivity(chatServiceCenterIntent);
                } else
                    Utils.showMessage(NotificationBox.this.activity, name);
            }
        });
    }

    /**
     * Receives the fetched uid, or 0 when the lookup failed.
     */
    public interface UidCallback {
        void onGetUid(int uid);
    }

    /**
     * 打开与QQ客服号的会话
     */
    public void openQQ(Activity activity, String qq) {
        // With QQ installed, a VIEW intent is sent with the qq argument appended as the uin
        // parameter. Otherwise a toast asks the user to install QQ.
        if (Utils.isQQInstalled()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } else {
            Utils.showToast(activity, "您还没有安装QQ，请先安装QQ客户端");
        }
    }
}

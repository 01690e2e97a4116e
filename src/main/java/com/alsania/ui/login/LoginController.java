/*
 * Runs the login screen's three server calls: sign-in with a third-party authorization code,
 * sign-in with a mobile account and password, and a verification-code request that starts a
 * 60-second countdown. Each call fills RequestParams, signs an API path with HttpRequest.sign and
 * sends it asynchronously. Its callback clears the shared requesting flag, hides the progress UI
 * and branches on the returned status code. While one request is in flight, that flag makes the
 * other calls return at once. The countdown lives in a Handler that reschedules itself each second
 * and reports to CountdownListener, and release() drops any pending ticks.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.LoginRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 控制登录操作的内容
 */
public class LoginController {
    private Activity activity;
    private CountdownListener listener;
    /**
     * Fixed for the controller's lifetime, so the password login's token parameter and the saved
     * account string use the same value.
     */
    private int randomNumber;
    /**
     * Set before a request is sent and cleared first thing in each callback, so a double tap or an
     * overlapping call is ignored.
     */
    private boolean requesting;
    private int countdownSeconds;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // release() sets the field to null, so a message already being handled after release
            // does nothing.
            if (countdownHandler == null)
                return;
            switch (msg.what) {
                case 1: {
                    // Each tick lowers the count and reports it, including the final 0, and queues
                    // the next tick only while time remains. For example, 60 gives reports 59, 58,
                    // … 0 at one-second intervals.
                    countdownSeconds--;
                    if (null != listener) {
                        listener.onUpdateGetPinButtonState(countdownSeconds);
                    }
                    if (countdownSeconds > 0) {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    };

    public LoginController(Activity activity, CountdownListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Math.random() is in [0, 1), so the cast yields 1000 to 9999. For example, 0.5 gives
        // 5500.
        double randomBase = Math.random() * 9000 + 1000;
        randomNumber = (int) randomBase;
    }

    private void handleLoginResponse(Activity activity, LoginSuccessListener listener, HttpRequest request, Object result) {
        // Cleared before the result is examined, so a failed login can be retried.
        requesting = false;
        Utils.dismissLoading();
        handleLoginResult(activity, (HashMap<Object, Object>) result, listener);
    }

    private void handleLoginResult(Activity activity, HashMap<Object, Object> result, LoginSuccessListener listener) {
        // Unboxing assumes the parsed map holds this key as an Integer.
        int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (statusCode == ApiPaths.lastStatus) {
            saveLoginInfo(result);
            UserInfo user = PrefsHelper.getLoginUser();
            SettingsManager settings = SettingsManager.getInstance();
            // Stores a record for this user and app version only when none exists yet, so repeated
            // logins with the same version write it once.
            if (!settings.hasVersionRecord("" + user.getUserId(), DeviceInfo.getInstance().getVersionName())) {
                settings.saveVersionRecord("" + user.getUserId(), DeviceInfo.getInstance().getVersionName());
            }
            if (null != listener) {
                listener.onLoginSuccess();
            }
        } else if (statusCode == ApiPaths.codeNeg1122 && !TextUtils.isEmpty(message)) {
            // This code shows a dialog only when the server supplied a message; with an empty
            // message it falls through to the plain text message.
            DialogManager.showOffNumberDialog(activity, message);
        } else {  // 其他错误都一律显示文本
            Utils.showMessage(message);
        }
    }

    private void saveLoginInfo(HashMap<Object, Object> result) {
        SettingsManager sm = SettingsManager.getInstance();
        // Third-party logins are stored as login type 5, matching the type sent in
        // loginByThirdParty, with auto-login turned off.
        final int type = 5;
        sm.setLoginType(type);
        sm.setAutoLogin(false);
        sm.saveAuthInfo(5, (String) result.get("union_id"), (String) result.get("refresh_token"), "");
        sm.saveWxTokens((String) result.get("open_id"), (String) result.get("access_token"), (String) result.get("refresh_token"), (String) result.get("union_id"));
    }

    public void release() {
        if (countdownHandler != null) {
            // Removes every queued tick before the field is nulled, so the countdown stops and
            // later ticks see null.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    /**
     * used to login server with third party account
     *
     * @param code AuthorizationCode used to get access token
     */
    public void loginByThirdParty(final Activity activity, String code, final LoginSuccessListener listener) {
        // A second call while one request is pending is dropped silently, with no callback to the
        // listener.
        if (requesting)
            return;
        requesting = true;
        Utils.showProgressDialog(this.activity, null, false, false);
        RequestParams params = new RequestParams();
        params.put("code", code);
        final int type = 5;
        params.put("type", type);
        params.put("account", "1111");
        String url = HttpRequest.sign(ApiPaths.loginWeixinPath, 0);
        LoginRequest loginParser = new LoginRequest(activity);
        // The response goes through LoginRequest, and handleLoginResponse treats the result as a
        // HashMap.
        new HttpRequest(url, params, loginParser, activity).sendAsync((request, result) -> {
            handleLoginResponse(activity, listener, request, result);
        });
    }

    /**
     * used to login with mobile account and password
     *
     * @param account  mobile account
     * @param password password of the account
     * @param roomId   room passed on to the loading page
     */
    public void loginByPassword(final String account, final String password, final int roomId) {
        // An empty account shows a toast and sends nothing; this check runs before the in-flight
        // check.
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(activity, R.string.register_get_pin_num_note);
            return;
        }
        if (requesting)
            return;
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Login")
                        .withPage("MobileLoginPage")
                        .withAction("LoginButton")
                        .withType(EventType.Click)
                        .build()
        );
        requesting = true;
        Utils.showProgressDialog(activity, null, false, false);
        RequestParams params = new RequestParams();
        params.put("account", account);
        params.put("token", randomNumber);
        params.put("pass", password);
        String url = HttpRequest.sign("serv_loginmobile.php", 0);
        ResponseParser responseParser = new ResponseParser(1);
        new HttpRequest(url, params, responseParser, activity).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(activity);
                // Stops here if the screen was closed while the request ran; the flag and dialog
                // are already reset.
                if (!Utils.isActivityAlive(activity))
                    return;
                JSONObject json = (JSONObject) result;
                // A null result, such as an unparsable response, ends silently.
                if (json == null)
                    return;
                int statusCode = json.optInt("statuscode");
                String message = json.optString("message");
                // Status 0 means success: mobile login type 0 with auto-login on, then the
                // LoadingActivity starts with the room id and this screen finishes.
                if (statusCode == 0) {
                    SettingsManager settings = SettingsManager.getInstance();
                    final int type = 0;
                    settings.setLoginType(type);
                    settings.setAutoLogin(true);
                    // Saves the prefix "mb", then the random number, then the password. For
                    // example, 5500 and "abc" give "mb5500abc".
                    String enc = "mb" + randomNumber + password;
                    settings.saveAccount(0, account, enc);
                    DebugLog.logDebug("roomid", getClass().getSimpleName() + "  roomid is " + roomId);
                    Intent intent = new Intent(activity, LoadingActivity.class);
                    intent.putExtra("roomid", roomId);
                    activity.startActivity(intent);
                    // These run after startActivity, so dialogs are off and photo files are
                    // cleaned up as the login screen is left.
                    ShowSelfApp.setEnableDialogs(false);
                    activity.finish();
                    PhotoFileHelper.cleanUp();
                } else if (statusCode == ApiPaths.codeNeg1122 && !StringUtils.isEmpty(message)) {
                    Utils.showAlertDialog(message, activity);
                } else {  // 其他错误都一律显示文本
                    Utils.showMessage(message);
                }
            }
        });
    }

    /**
     * used to request Verify Code
     *
     * @param account Mobile Account
     * @param country Country Code
     * @return true if the request was sent
     */
    public boolean requestVerifyCode(final String account, int country) {
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(activity, R.string.register_get_pin_num_note);
            return false;
        }
        // Returns false both for an empty account and for a request already in flight, so callers
        // can tell nothing was sent.
        if (requesting)
            return false;
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Login")
                        .withPage("MobileLoginPage")
                        .withAction("VerifyCodeButton")
                        .withType(EventType.Click)
                        .build()
        );
        requesting = true;
        Utils.showProgressDialog(activity, Utils.getString(R.string.getpining), false, false);
        RequestParams params = new RequestParams();
        params.put("type", 3);
        params.put("mobile", account);
        params.put("country", country);
        String url = HttpRequest.sign("serv_getcode.php", 0);
        ResponseParser responseParser = new ResponseParser(1);
        new HttpRequest(url, params, responseParser, activity).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                requesting = false;
                Utils.dismissProgressDialog(activity);
                if (!Utils.isActivityAlive(activity))
                    return;
                JSONObject json = (JSONObject) result;
                if (json != null) {
                    int statusCode = json.optInt("statuscode");
                    String message = json.optString("message");
                    if (statusCode == 0) {
                        // The count is set right after queueing the first tick. When this callback
                        // and the handler share a thread, the tick runs after the count is set, so
                        // the first report is 59.
                        countdownHandler.sendEmptyMessage(1);
                        countdownSeconds = 60;
                    }
                    // The server message is shown whether or not the code request succeeded.
                    Utils.showMessage(message);
                }
            }
        });
        // True only means the request was sent; the outcome arrives later through the callback and
        // the countdown.
        return true;
    }

    public interface CountdownListener {
        void onUpdateGetPinButtonState(int countdownSeconds);
    }

    /**
     * used to notify login result
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }
}

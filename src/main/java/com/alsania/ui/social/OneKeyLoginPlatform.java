/*
 * Runs a one-tap phone-number login through the gateway-auth SDK and reports its result on the
 * main thread. The constructor builds tokenListener and then hands it to the SDK helper. login
 * checks the environment, styles the SDK's auth page and requests a token. The SDK answers through
 * tokenListener, which turns a success token or a failure code into a Message for handler.
 * handler, on the main looper, calls loginCallback or shows a toast, then closes the auth page.
 * Sharing, release and activity results do nothing here.
 */
package com.alsania.ui.social;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.photo.AccountInfo;
import com.alsania.ui.photo.MediaItemInfo;
import com.alsania.utils.AppConfig;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import org.json.JSONObject;

public class OneKeyLoginPlatform implements SocialPlatform {

    /**
     * Used for SDK calls and for resource colours, and also passed to getLoginToken.
     */
    private Context context;
    /**
     * Set by setLoginCallback. When it is null, a successful login is neither tracked nor
     * delivered, but the auth page is still closed.
     */
    private LoginCallback loginCallback;
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    /**
     * Only stored and returned through setType and getType; nothing in this class branches on it.
     */
    private int type;


    public OneKeyLoginPlatform(Context context) {
        this.context = context;
        // Must run before getInstance, because the listener handed to the helper is created here;
        // in the other order the helper would receive null.
        initTokenListener();
        authHelper = PhoneNumberAuthHelper.getInstance(context, tokenListener);
        // Registers the SDK key from AppConfig before any token request can be made.
        authHelper.setAuthSDKInfo(AppConfig.encodedKey);
    }

    private void initTokenListener() {
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // Hides the progress dialog on every success callback, whatever code it carries.
                Utils.hideProgressDialog();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 600001 gets no action, and 600000 is the only code that produces a
                    // login result; any other code is ignored here.
                    if("600001".equals(tokenRet.getCode())){

                    }else if("600000".equals(tokenRet.getCode())){
                        // Saves a rule-check status of true on success; login separately reads
                        // PrefsHelper.isRuleCheckPassed to preset the privacy box.
                        PrefsHelper.saveRuleCheckStatus(true);
                        MediaItemInfo info = new MediaItemInfo();
                        // Status 8 marks a phone-login result; the gateway token travels in
                        // accessToken and the openId is left empty.
                        info.setStatus(8);
                        info.setOpenId("");
                        info.setAccessToken(tokenRet.getToken());
                        // The result goes through handler so loginCallback runs on the main
                        // thread; what 0 marks success.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = info;
                        handler.sendMessage(message);
                        // Detaches the helper's listener once a success has been handled.
                        authHelper.setAuthListener(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // Every path below sends a what 1 message whose obj is the toast text, so handler
                // both shows it and closes the auth page.
                Message message = new Message();
                message.what = 1;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    // Each listed code maps to its own error string and is tracked as Failed; for
                    // example, 105021 shows one_key_login_error3.
                    switch (code) {
                        case 103911:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error2);
                            break;
                        case 200002:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error4);
                            break;
                        case -8004:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error9);
                            break;
                        case -720002:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error11);
                            break;
                        case 105021:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error3);
                            break;
                        // These three codes are tracked as a Cancel event rather than Failed, and
                        // all of them show one_key_login_error1.
                        case 200020:
                        case 700000:
                        case -72931:
                            Tracker.getInstance().track(EventBuilder.create()
                                    .withCategory("Login")
                                    .withPage("FastLoginPage")
                                    .withAction("LoginButton")
                                    .withType(EventType.Cancel)
                                    .build());
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error1);
                            break;
                        case -8003:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error8);
                            break;
                        case 200027:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error6);
                            break;
                        case -720001:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error10);
                            break;
                        case 200010:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error5);
                            break;
                        case 200048:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error7);
                            break;
                        // Any unlisted code falls back to one_key_login_error12.
                        default:
                            reportLoginFailure();
                            message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error12);
                            break;
                    }
                } catch (Exception e) {
                    // Unparseable failure text gets the same fallback string, but no analytics
                    // event is sent.
                    message.obj = ShowSelfApp.getStringRes(R.string.one_key_login_error12);
                }
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Java runs field initializers before the constructor body, so this exists before the listener
     * is registered. Binding to the main looper makes toasts and callbacks run on the UI thread,
     * whatever thread the SDK calls back on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if (loginCallback != null) {
                        Tracker.getInstance().track(EventBuilder.create()
                                .withCategory("Login")
                                .withPage("FastLoginPage")
                                .withAction("LoginButton")
                                .withType(EventType.Success)
                                .build());
                        loginCallback.onSuccess((MediaItemInfo) msg.obj);
                    }
                    break;
                case 1:
                    // obj holds the resolved string set in onTokenFailed.
                    Utils.showToast((String) msg.obj);
                    break;
            }
            // Runs for both outcomes, and also for a success when no callback is set.
            authHelper.quitAuthActivity();
        }
    };

    /**
     * Sends the Failed analytics event that most failure codes in onTokenFailed share.
     */
    private void reportLoginFailure() {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Login")
                .withPage("FastLoginPage")
                .withAction("LoginButton")
                .withType(EventType.Failed)
                .build());
    }

    /**
     * Asks the SDK whether one-tap login can run. If it cannot, this shows one_key_login_error13
     * and login stops before any UI is configured.
     */
    private boolean checkEnvAvailable() {
        if (!authHelper.checkEnvAvailable()) {
            Utils.showToastRes(R.string.one_key_login_error13);
            return false;
        }
        return true;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * There is nothing to clear here; loginCallback stays set.
     */
    @Override
    public void release() {

    }

    /**
     * Returns at once; the outcome arrives later through tokenListener and then handler.
     */
    @Override
    public void login() {
        if (!checkEnvAvailable()) return;
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder()
                .setLightColor(true)
                .setNavText(ShowSelfApp.getStringRes(R.string.str_login))
                .setNavTextColor(context.getResources().getColor(R.color.one_key_login_title_text))
                .setNavTextSize(17)
                .setNavColor(context.getResources().getColor(R.color.WhiteColor))
                .setNavReturnImgPath("one_key_login_bgck_img")
                .setLogoHidden(false)
                .setLogoImgPath("mobile_logo")
                .setLogoWidth(83)
                .setLogoHeight(82)
                .setSloganText("阿里云提供认证服务")
                .setSloganTextColor(context.getResources().getColor(R.color.one_key_login_slogan_text_color))
                .setSloganTextSize(12)
                .setNumberColor(context.getResources().getColor(R.color.one_key_login_phone_text))
                .setNumberSize(20)
                .setLogBtnText(ShowSelfApp.getStringRes(R.string.one_key_login_btn_text))
                .setLogBtnBackgroundPath("one_key_login_selected")
                .setLogBtnTextColor(context.getResources().getColor(R.color.WhiteColor))
                .setLogBtnTextSize(16)
                .setLogBtnHeight(45)
                .setLogBtnMarginLeftAndRight(15)
                .setAppPrivacyColor(context.getResources().getColor(R.color.one_key_login_bottom_text1),
                        context.getResources().getColor(R.color.one_key_login_bottom_text2))
                .setSwitchAccHidden(true)
                .setCheckboxHidden(false)
                .setCheckedImgPath("round_check_box_selected")
                .setUncheckedImgPath("round_check_box_unselected")
                .setPrivacyState(false)
                .setPrivacyBefore(ShowSelfApp.getStringRes(R.string.str_one_key_login_privacy_before));
        // Replaces the false set above with the stored flag from PrefsHelper.isRuleCheckPassed.
        builder.setPrivacyState(PrefsHelper.isRuleCheckPassed());
        // Applied before getLoginToken so that the page it opens uses this styling.
        authHelper.setAuthUIConfig(builder.create());
        authHelper.getLoginToken(context, 5000);
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Sharing is not supported: setShareListener and share ignore their arguments.
     */
    @Override
    public void setShareListener(ShareListener listener) {

    }

    @Override
    public void share(AccountInfo info, int scene) {

    }

    /**
     * Activity results are ignored; results come only through tokenListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Always true; the real environment check happens in login through checkEnvAvailable.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}

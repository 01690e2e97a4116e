/*
 * Runs the account and password login screen and its entry points to third-party login, phone
 * login, registration and password recovery, and sends each successful login to LoadingActivity
 * with the static roomId. A password login checks the fields, queues a ServiceTask with id 1000
 * and handles the result in refresh, which saves the account through SettingsManager. A
 * third-party login runs through SocialManager, whose callbacks post messages to the handler. An
 * auth result with status 5 is exchanged for a session by requestLoginByCode and
 * handleLoginResponse, and results with status 1 or 2 are stored directly as auth info. finish is
 * overridden so that every close first calls ShowSelfApp.setEnableDialogs(false).
 */
package com.alsania.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.LoginRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.DialogManager;
import com.alsania.message.LaunchRouter;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.R;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.social.LoginCallback;
import com.alsania.ui.social.SocialManager;
import com.alsania.ui.photo.MediaItemInfo;
import com.alsania.utils.AppConfig;
import com.alsania.utils.PhotoFileHelper;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ShowLoginListActivity extends BaseActivity {

    /**
     * One listener serves every clickable view on the screen and picks the action by view id.
     */
    private LoginClickListener clickListener=new LoginClickListener();
    private EditText accountEdit;

    private EditText passwordEdit;

    private Button loginButton;



    private ScrollView scrollView;
    private RelativeLayout contentLayout;

    private Tencent tencentApi;

    private LaunchRouter presenter;

    /**
     * Static, so the value read from the latest launch intent is shared across instances. It is
     * forwarded to LoadingActivity and RegisterActivity and sent with the password login.
     */
    public static int roomId = 0;

    /**
     * Created fresh for each third-party attempt and kept so that onActivityResult can forward
     * results to it.
     */
    private SocialManager socialManager;
    private SettingsManager settingsManager;
    /**
     * Kept in fields by attemptPasswordLogin so that refresh can save the same credentials once
     * the request succeeds.
     */
    private String account;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginlistact);
        // setLightStatusBar reports whether light mode was applied; the status bar colour is then
        // white if it was and black if not.
        StatusBarUtils.setStatusBarColor(this,StatusBarUtils.setLightStatusBar(this,false)? Color.WHITE : Color.BLACK,0);
        tencentApi = Tencent.createInstance(AppConfig.qqAppId, this.getApplicationContext());
        Intent intent = getIntent();
        // A missing "roomid" extra resets roomId to 0, so a value from an earlier launch does not
        // carry over.
        roomId = intent.getIntExtra("roomid", 0);
        // settingsManager must be set before init, which reads the saved login info from it.
        settingsManager = SettingsManager.getInstance();
        init();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to SocialManager first, so a pending third-party login can finish
        // its exchange with the SDK.
        if (socialManager != null)
            socialManager.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK result that carries a data Uri is resolved to a file path, and that path
        // is shown to the user.
        if (resultCode == RESULT_OK) {
            Uri photoUri = data.getData();
            if (photoUri != null) {
                String filePath = PhotoFileHelper.getPathFromUri(photoUri, this);
                Utils.showMessage(this, filePath);
            }
        }
    }

    @Override
    public void init() {
        // Sends a view event for the password login page each time the screen is set up.
        Tracker.getInstance().track(EventBuilder.create().withCategory("Login").withPage("PasswordLoginPage").withAction("Page").withType(EventType.View).build());
        presenter = new LaunchRouter();
        TextView loginTitle = (TextView) findViewById(R.id.tv_nav_title);
        loginTitle.setText(R.string.login);
        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(clickListener);

        RelativeLayout sina = (RelativeLayout) findViewById(R.id.rl_login_list_sina_login);
        sina.setOnClickListener(clickListener);
        RelativeLayout tencent = (RelativeLayout) findViewById(R.id.rl_login_list_qq_login);
        tencent.setOnClickListener(clickListener);
        RelativeLayout wx = (RelativeLayout) findViewById(R.id.rl_login_list_wx_login);
        wx.setOnClickListener(clickListener);
        RelativeLayout phone = (RelativeLayout) findViewById(R.id.rl_login_list_phone_login);
        phone.setOnClickListener(clickListener);

        TextView registerTextButton = (TextView) findViewById(R.id.tv_loginlist_register);
        registerTextButton.setOnClickListener(clickListener);
        TextView forgetButton = (TextView) findViewById(R.id.tv_loginlist_forget_password);
        forgetButton.setOnClickListener(clickListener);
        View mPhoneRegEntrance = findViewById(R.id.tv_phone_login);
        mPhoneRegEntrance.setOnClickListener(clickListener);

        loginButton = (Button) findViewById(R.id.btn_loginact_login);
        loginButton.setOnClickListener(clickListener);
        accountEdit = (EditText) findViewById(R.id.et_loginact_account);
        passwordEdit = (EditText) findViewById(R.id.et_loginact_pass);
        // This watcher and the one on passwordEdit use the same test, because either field may be
        // the last one edited. The button looks active only when the account is non-empty and the
        // password has 6 or more characters. For example, account "a" with password "12345" shows
        // the disabled background, and typing a sixth character switches it to the active one.
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the background changes here; the button stays clickable, and
                // attemptPasswordLogin checks the fields again.
                if (passwordEdit.getText().toString().length() >= 6 && s.length() > 0)
                    loginButton.setBackgroundResource(R.drawable.custom_green_button_sel);
                else
                    loginButton.setBackgroundResource(R.drawable.custom_green_button_dis);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (accountEdit.getText().toString().length() > 0
                        && s.length() >= 6)
                    loginButton.setBackgroundResource(R.drawable.custom_green_button_sel);
                else
                    loginButton.setBackgroundResource(R.drawable.custom_green_button_dis);
            }
        });
        // Prefills the account field from saved login info of type 0, which is the type refresh
        // saves after a password login.
        HashMap user = settingsManager.getLoginInfo(0);
        String accountStr = (String) user.get("account");
        if (accountStr != null || !"".equals(accountStr))
            accountEdit.setText(accountStr);

        scrollView = (ScrollView) findViewById(R.id.sv_login_list_root);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_login_list_scroll_content);
        // Tapping the empty content area clears focus from both fields, moves focus to the scroll
        // view and hides the soft keyboard.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(passwordEdit.hasFocus()){
                    passwordEdit.clearFocus();
                }
                if(accountEdit.hasFocus()){
                    accountEdit.clearFocus();
                }
                scrollView.requestFocus();
                InputMethodManager methodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
        });
    }

    /**
     * platform is 1 or 2 as passed by the click listener. The callbacks only post messages, so the
     * toasts and handleAuthResult run on the handler's thread, not on whatever thread
     * SocialManager calls back on.
     */
    private void startThirdPartyLogin(int platform) {
        socialManager = new SocialManager(platform, this);
        socialManager.setLoginCallback(new LoginCallback() {
            @Override
            public void onCancel() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(MediaItemInfo info) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = info;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
                handler.sendEmptyMessage(3);
            }
        });
        socialManager.login();
    }

    /**
     * Created without a Looper while the activity is being constructed, so it is bound to the main
     * thread. Message 2 means cancelled, 3 means failed, and 4 means success with the
     * MediaItemInfo in obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    //取消授权
                    Toast.makeText(getApplicationContext(), R.string.author_cancel,
                            Toast.LENGTH_SHORT).show();

                    break;
                case 3:
                    //授权失败
                    Toast.makeText(getApplicationContext(), R.string.author_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), R.string.author_success,
                            Toast.LENGTH_SHORT).show();
                    MediaItemInfo info = (MediaItemInfo) msg.obj;
                    handleAuthResult(info);
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Status 5 hands the content to requestLoginByCode. Status 1 takes the open id from the
     * subtitle and status 2 from getOpenId.
     */
    private void handleAuthResult(MediaItemInfo info) {
        int authPlatform = -1;
        String openId = null, accessToken = null;
        if (info.getStatus() == 5) {
            requestLoginByCode(info.getContent());
        } else {
            if (info.getStatus() == 1) {
                authPlatform = 1;
                openId = info.getSubtitle();
            } else if (info.getStatus() == 2) {
                authPlatform = 2;
                openId = info.getOpenId();
            }
            accessToken = info.getAccessToken();
            long expiresIn = info.getDuration();
            // Proceeds only when a platform was matched and both the open id and the token are
            // non-empty; otherwise the screen stays open with no further message. The login type
            // and auth info are saved before LoadingActivity starts, and expiresIn is stored as
            // its decimal string.
            if (authPlatform != -1 && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)){
                settingsManager.setLoginType(authPlatform);
                settingsManager.saveAuthInfo(authPlatform, openId, accessToken, expiresIn + "");
                finishLoginListActivity();
                openLoadingActivity();
                finish();
            }

        }

    }


    /**
     * Sends the code with type 5 and a fixed account value to the signed loginWeixinPath address,
     * and passes the result map to handleLoginResponse.
     */
    private void requestLoginByCode(String code){
        RequestParams params = new RequestParams();
        params.put("code",code);
        params.put("type",5);
        params.put("account","1111");
        String url = HttpRequest.sign(ApiPaths.loginWeixinPath,0);
        LoginRequest responseObject = new LoginRequest(this);
        new HttpRequest(url,params,responseObject,this).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                HashMap<Object,Object> infoMap= (HashMap<Object, Object>) result;
                handleLoginResponse(infoMap);
            }
        });
    }

    /**
     * Expects the status code in the map as an Integer. ApiPaths.lastStatus means success.
     * codeNeg1122 with a non-empty message shows the off-number dialog, and anything else shows
     * the message as a toast. The activity closes in every case.
     */
    private void handleLoginResponse(HashMap<Object,Object> map){
        int code = (int) map.get(ApiPaths.statusCodeKey);
        String msg = (String) map.get(ApiPaths.messageKey);
        if (code == ApiPaths.lastStatus) {
            saveLoginInfo(map);
            UserInfo user = PrefsHelper.loadLoginUser(this);
            SettingsManager settingsManager = SettingsManager.getInstance();
            // The version record here is keyed by the user id of the newly saved login user, so
            // saveLoginInfo must run before loadLoginUser.
            boolean isVersionUpdated = settingsManager.hasVersionRecord(user.getUserId() + "", DeviceInfo.getInstance().getVersionName());
            //第一次登录
            if (!isVersionUpdated) {
                settingsManager.saveVersionRecord(user.getUserId() + "", DeviceInfo.getInstance().getVersionName());
            }
            openLoadingActivity();
        } else if (code == ApiPaths.codeNeg1122 && !TextUtils.isEmpty(msg)) {
            DialogManager.showOffNumberDialog(this, msg);
        } else {
            Utils.showToast(msg);
        }
        finish();

    }

    private void openLoadingActivity() {
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        startActivity(intent);
    }

    /**
     * Saves login type 5 with auto login off. It stores the union_id and refresh_token as auth
     * info with an empty expiry, then stores all four token values separately.
     */
    private void saveLoginInfo(HashMap<Object, Object> infoMap){
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.setLoginType(5);
        settingsManager.setAutoLogin(false);
        settingsManager.saveAuthInfo(5, (String) infoMap.get("union_id"), (String) infoMap.get("refresh_token"), "");
        settingsManager.saveWxTokens((String) infoMap.get("open_id"),(String) infoMap.get("access_token"),(String) infoMap.get("refresh_token"),(String) infoMap.get("union_id"));
    }

    private class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.rl_login_list_wx_login://wx
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Login").withPage("LoginPage").withAction("LoginButton")
                            .withType(EventType.Click).withParam("type", "Wechat").build());
                    // The platform numbers here, 2 and 1, are the values startThirdPartyLogin
                    // passes to SocialManager.
                    startThirdPartyLogin(2);
                    break;
                case R.id.rl_login_list_qq_login://tencent
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Login").withPage("LoginPage").withAction("LoginButton")
                            .withType(EventType.Click).withParam("type", "QQ").build());
                    startThirdPartyLogin(1);
                    break;
                // Both the phone login row and the phone text link open PhoneRegActivity.
                case R.id.rl_login_list_phone_login://电话登录
                case R.id.tv_phone_login://电话登录
                    intent = new Intent(ShowLoginListActivity.this.getApplicationContext(), PhoneRegActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_loginact_login://普通登录
                    attemptPasswordLogin();
                    break;
                case R.id.btn_nav_left://返回
                    finish();
                    break;
                case R.id.tv_loginlist_register:
                    intent = new Intent(ShowLoginListActivity.this.getApplicationContext(), RegisterActivity.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                    break;
                case R.id.tv_loginlist_forget_password://忘记密码
                    intent = new Intent();
                    intent.setClass(ShowLoginListActivity.this, FindPassGetIdentifyActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }



    @Override
    public void refresh(Object... params) {
        // Unregisters this screen before reading the result. params[0] is the task id and
        // params[1] the result map; a null map is ignored.
        RequestCenter.unregisterUi(this);
        int id = (Integer) params[0];
        HashMap<Object, Object> infoMap = (HashMap<Object, Object>) params[1];
        if (infoMap != null) {
            // Id 1000 matches the ServiceTask queued by attemptPasswordLogin.
            if (id == 1000) {
                int code = (Integer) infoMap.get(ApiPaths.statusCodeKey);
                // On code 0 the screen saves login type 0, auto login off and the account and
                // password kept from attemptPasswordLogin. The version record here is keyed by the
                // account name, not by a user id as in handleLoginResponse.
                if (code == 0) {
                    settingsManager.setLoginType(0);
                    settingsManager.setAutoLogin(false);
                    settingsManager.saveAccount(0,account, password);
                    boolean isVersionUpdated = settingsManager.hasVersionRecord(account, DeviceInfo.getInstance().getVersionName());
                    //第一次登录
                    if (!isVersionUpdated) {
                        settingsManager.saveVersionRecord(account, DeviceInfo.getInstance().getVersionName());
                    }
                    openLoadingActivity();
                } else {
                    // The progress indicator shown in attemptPasswordLogin is dismissed here on
                    // failure, before the error is shown.
                    Utils.dismissProgress(this);
                    String msg = (String) infoMap.get(ApiPaths.messageKey);
                    if (code == ApiPaths.codeNeg1122 && !StringUtils.isEmpty(msg)) {
                        DialogManager.showOffNumberDialog(this, msg);
                    } else {
                        Utils.showToast(msg);
                    }
                }
            }
        }
    }


    /**
     * The checks run in order: network, empty account, empty password, then Utils.isValidPassword.
     * The first failure shows its message and stops. Both values are trimmed first, so an account
     * of only spaces counts as empty.
     */
    public void attemptPasswordLogin() {
        Tracker.getInstance().track(EventBuilder.create().withCategory("Login").withPage("PasswordLoginPage").withAction("LoginButton").withType(EventType.Click).build());
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            Utils.showMessage(this, getResources().getString(R.string.no_connectivity_internet));
            return;
        }
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (account == null || account.equals("")) {
            Utils.showToast((Context) this, R.string.input_login_username);
            return;
        }
        if (password == null || password.equals("")) {
            Utils.showToast((Context) this, R.string.input_pwd);
            return;
        }
        if (!Utils.isValidPassword(password)) {
            Utils.showToast(getString(R.string.error_pwd));
            return;
        }
        //loading
        Utils.showProgress(this);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("account", account);
        params.put("password", password);
        // The result comes back later through refresh with id 1000.
        addTask(new ServiceTask(1000,params), this);
    }


    @Override
    public void finish() {
        // Dialogs are disabled before the activity closes, whether it closes from the back button,
        // a login response or a successful third-party auth.
        ShowSelfApp.setEnableDialogs(false);
        super.finish();
    }
}

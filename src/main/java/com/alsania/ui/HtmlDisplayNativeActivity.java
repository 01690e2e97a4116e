/*
 * Hosts one web page in a WebView built at runtime and links it to native screens. init reads the
 * launch extras, appends a query parameter, configures the WebView and loads the page.
 * UrlWebViewClient then intercepts every navigation and turns custom-scheme links into native
 * actions such as starting the camera, updating phone or identity binding, or leaving the page.
 * The fields bindState, bindIdCheckState and keepHistory are shared by the back key, the nav
 * buttons and exitPage to choose between stepping back in page history, simply finishing, or
 * routing to another screen. A bottom share dialog feeds the same onClick, and file picks travel
 * from onShowFileChooser through startActivityForResult to onActivityResult.
 */
package com.alsania.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.ShareContent;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.RequestHelper;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.juvenile.guard.JuvenileEventHolder;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Acts both as the screen and as the click listener for the nav bar buttons and for every icon in
 * the share dialog, so one switch in onClick serves both.
 */
public class HtmlDisplayNativeActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;  //声明webview
    private TextView titleView;
    /**
     * Page title from the "title" extra, URL-decoded in init; also reused as both the title and
     * the body text of shared content.
     */
    private String title;
    /**
     * URL actually loaded: the decoded, normalized launch URL plus the activity query parameter;
     * onNewIntent appends to it again when reloading.
     */
    private String url;
    /**
     * Normalized URL captured before the query parameter is appended, so shares carry the page
     * address without the per-launch parameter.
     */
    private String originalUrl;
    private boolean showShare;
    private Button leftButton;
    private TextView rightButtonView;
    /**
     * Single-URI file chooser callback; onActivityResult answers it only when no array callback is
     * pending.
     */
    private ValueCallback<Uri> uploadMessage;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private LinearLayout helpLayout;
    private boolean clearHistoryPending; //doUpdateVisitedHistory时是否清空history
    /**
     * When true, back navigation closes the page instead of walking WebView history; set for any
     * nonzero bindState or by a clearhistory link from the page.
     */
    private boolean keepHistory;
    private int type;  //type=1时携带idCheckData参数，type=2时隐藏标题栏
    private PermissionRequester permissionRequester;
    private ImageView closeView;
    /**
     * Binding flow mode from the "bindState" extra; 0 means a plain page, and exitPage gives 1 and
     * 2 their special exits.
     */
    private int bindState;
    /**
     * Last state reported by a bindIdCheck link; it stays -1 until such a link arrives, so neither
     * special branch in exitPage fires before then.
     */
    private int bindIdCheckState = -1;
    final int requestCodeBase = 100;
    private UserInfo userInfo;
    /**
     * Request code remembered by checkCamera so that finishWithResult can pass it on after the
     * camera probe succeeds.
     */
    private int pendingCameraCode;
    /**
     * Created anew for each share tap in onClick and kept so onActivityResult can forward the
     * share result codes to it.
     */
    private SocialManager shareHelper;
    private int counter = 0;
    private final int maxValue = 100;
    /**
     * Pending multi-URI file chooser callback, set by onShowFileChooser and answered, then
     * cleared, in handleFileChooserResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Receives the outcome of ShareUtils.share; each path dismisses the progress dialog shown when
     * the share tap started, and only success reports the share.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onSuccess() {
            Utils.hideProgressDialog(HtmlDisplayNativeActivity.this);
            Utils.showToast(getApplicationContext(), R.string.share_success);
            //分享结果上报
            RequestHelper.reportShare(shareHelper, -1);
        }

        @Override
        public void onError() {
            Utils.showToast(getApplicationContext(), R.string.share_fail);
            Utils.hideProgressDialog(HtmlDisplayNativeActivity.this);
        }

        @Override
        public void onCancel() {
            Utils.hideProgressDialog(HtmlDisplayNativeActivity.this);
            Utils.showToast(getApplicationContext(), R.string.share_cancel);
        }
    };

    /**
     * Ends the page according to the binding flow. With bindState 1 and an identity reported as
     * unverified (0), it shows the juvenile-mode toast and opens JuvenileHallActivity before
     * finishing. With bindState 2 and a verified identity (1), returnHome already finishes, so the
     * early return avoids a second finish. Every other combination, including bindIdCheckState
     * still at -1, just finishes.
     */
    private void exitPage() {
        if (bindState == 1 && bindIdCheckState == 0) {//在首次绑定身份证相关跳转操作，在方法里面先finish了activity
            Utils.showToast(R.string.juvenile_mode_state_open);
            Intent intent = new Intent(this, JuvenileHallActivity.class);
            intent.putExtra("spvSwitch", 2);
            startActivity(intent);
        } else if (bindState == 2 && bindIdCheckState == 1) {
            returnHome();
            return;
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == HtmlDisplayNativeActivity.FILECHOOSER_RESULTCODE && uploadMessageArray != null) {
            Uri[] results = null;
            // check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // parse the intent
                    if (clipData != null) {
                        // Multi-selection case: one array slot per clip item, kept in clip order.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }

                    }
                    // a single selected item takes precedence
                    if (dataString != null) {
                        // A non-null data string replaces any clip list, so a pick that returns
                        // both yields a one-element array.
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }

    }

    /**
     * Posts FINISH_ACTIVITY on the event bus so subscribed juvenile screens close. It then opens
     * the home screen chosen by the user's home type (2 picks HomeVestActivity, anything else
     * HomeActivity) and finishes this page.
     */
    private void returnHome() {
        EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.FINISH_ACTIVITY));
        Intent intent = new Intent();
        intent.setClass(HtmlDisplayNativeActivity.this, userInfo.getHomeType() == 2 ? HomeVestActivity.class : HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The requester is created lazily and reused, and onRequestPermissionsResult forwards system
     * results to it. Camera and microphone are requested together. On grant the same request code
     * continues into checkCamera; on denial PermissionSettingsNavigator shows a dialog with the
     * message.
     */
    private void requestCameraPermission(final int requestCode) {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(this);
        }
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        permissionRequester.requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                HtmlDisplayNativeActivity.this.checkCamera(requestCode);
            }

            @Override
            public void onDenied(String showMessage) {
                PermissionSettingsNavigator navigator = new PermissionSettingsNavigator(HtmlDisplayNativeActivity.this);
                navigator.showPermissionDeniedDialog(showMessage);
            }
        });
    }

    /**
     * Handles full-screen views and file picking for the page; customView and customViewCallback
     * hold the full-screen state between show and hide.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already showing, the new request is closed by reporting it
            // hidden, and no views are swapped.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }

            // Swaps the WebView out of its parent for the full-screen view; onHideCustomView puts
            // the WebView back into the same parent.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {

            // Nothing to restore when no custom view is showing.
            if (customView == null) {
                return;
            }

            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }

            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            parent.addView(webView);
            customView = null;
        }

        //For Android 5.0+
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            // Stores the callback for onActivityResult; returning true tells the WebView the app
            // will answer it. Only images are offered, whatever accept types the page asks for.
            uploadMessageArray = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            return true;
        }
    };

    /**
     * Probes the camera by opening and releasing it. If opening throws, a tip is shown and the
     * page stays open; otherwise it goes on to start the push stream.
     */
    protected void checkCamera(int requestCode) {
        pendingCameraCode = requestCode;
        try {
            Camera camera = Camera.open();
            camera.release();
        } catch (Exception e) {
            Utils.showTip("您的相机不可用，请检查相机是否被禁用");
            return;
        }
        finishWithResult();
    }

    private void finishWithResult() {
        // Opens the push stream screen with the remembered request code, then closes this page.
        ActivityLauncher.openPushStream(this, pendingCameraCode, "", 0);
        finish();
    }

    public void setShareHelper(SocialManager shareHelper) {
        this.shareHelper = shareHelper;
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * Reads the launch extras and builds the page; it calls findViewById, so setContentView must
     * already have run, as onCreate ensures.
     */
    @Override
    public void init() {
        //获取用户信息
        userInfo = PrefsHelper.loadLoginUser(this);
        title = getIntent().getStringExtra("title");
        // A title that fails to decode stays in its raw form.
        try {
            if(!TextUtils.isEmpty(title)) {
                title = URLDecoder.decode(title, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        url = getIntent().getStringExtra("url");
        showShare = getIntent().getBooleanExtra("showShare", false);
        type = getIntent().getIntExtra("type", 0);
        bindState = getIntent().getIntExtra("bindState", 0);
        // Only URLs without an http or https prefix are run through Utils.decodeUrl; if that
        // throws, the URL becomes empty instead of aborting init.
        if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
            try {
                url = Utils.decodeUrl(url);
            } catch (Exception e) {
                url = "";
            }
        }

        url = Utils.normalizeUrl(url);
        // Picks the separator for the appended parameter by whether the URL already has a query.
        // Example: with type 1, a URL ending in "/p" gets "?idCheckData=" and one ending in
        // "/p?a=1" gets "&idCheckData="; every other type uses the same rule with "activity".
        String suffix = "?activity=";
        if (type == 1) {
            suffix = "?idCheckData=";
            if (url.contains("?")) {
                suffix = "&idCheckData=";
            }
        }else {
            suffix = "?activity=";
            if (url.contains("?")) {
                suffix = "&activity=";
            }
        }
        // Type 2 hides the header bar and recolors the status bar through StatusBarUtils.
        if (type == 2) {
            StatusBarUtils.setStatusBarColor(this, 0, null);
            findViewById(R.id.rl_html_header).setVisibility(View.GONE);
        }
        // Any binding flow turns off in-page back navigation, so back leads to finish or exitPage.
        if(bindState != 0) {
            keepHistory = true;
        }
        // Taken before the suffix is added, so buildShareInfo shares the address without the
        // per-launch parameter.
        originalUrl = url;
        url += suffix + Utils.getActivityParam(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(title);
        titleView.setSelected(true);
        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //实例化webview对象
        webView = new WebView(this);
        // The WebView is built in code and added to helpLayout below, which is why onDestroy
        // removes it from that layout before destroying it.
        UrlWebViewClient client = new UrlWebViewClient(this);
        webView.setWebViewClient(client);
        FileDownloadListener downloadListener = new FileDownloadListener();
        webView.setDownloadListener(downloadListener);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page load some http content even when the page itself is served over https.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Transparent background, matching the translucent window format set in onCreate.
        webView.setBackgroundColor(0);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fixed at 100 percent so the system font size does not rescale the page text.
        webView.getSettings().setTextZoom(100);
        // 加载url
        webView.loadUrl(url);

        helpLayout = (LinearLayout) findViewById(R.id.setting_help_html);
        helpLayout.addView(webView);

        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        rightButtonView = (TextView) findViewById(R.id.tv_nav_right);
        // The share menu is shown and wired only when the "showShare" extra is true; otherwise the
        // right nav item keeps its layout default.
        if (showShare) {
            rightButtonView.setVisibility(View.VISIBLE);
            rightButtonView.setText(R.string.share_bigphoto_menu);
            rightButtonView.setOnClickListener(this);
            rightButtonView.setTextSize(14);
        }
    }

    /**
     * Routes results. The file chooser code goes to whichever upload callback is pending,
     * preferring the array one, and returns early if neither is set. Request codes 10103, 10001
     * and 10104 go to the current shareHelper if one exists. super runs for every other result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == uploadMessage && null == uploadMessageArray)
                return;
            // Null on a cancel or a missing intent, which the single-URI callback receives as
            // nothing picked.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (shareHelper != null && (requestCode == 10103
                || requestCode == 10001
                || requestCode == 10104)) {
            shareHelper.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                //根据字段判断，是否清空回退栈
                if (keepHistory) {
                    // With history kept, the back arrow closes at once on a plain page and goes
                    // through exitPage in a binding flow; otherwise it steps back in page history
                    // when it can.
                    if(bindState == 0) {
                        finish();
                    } else {
                        exitPage();
                    }
                } else {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.iv_close:
                // The close icon never walks history; it only finishes or defers to exitPage.
                if(bindState == 0 ) {
                    finish();
                } else {
                    exitPage();
                }
                break;
            case R.id.tv_nav_right:
                showShareDialog();
                break;
            // Each share icon follows the same steps. It builds a SocialManager for its platform
            // code (2 for the first two icons, 1 for the last two) and bails out with a
            // not-installed tip if that reports unavailable. Otherwise it shows progress, keeps
            // the helper for onActivityResult, and shares with a per-target code (22, 2, 11, 1)
            // and the fixed 100003.
            case R.id.iv_share_wx_space:
                shareHelper = new SocialManager(2, HtmlDisplayNativeActivity.this);
                if (!shareHelper.isAvailable()) {
                    Utils.hideProgressDialog(this);
                    String noInstallWx = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
                    Utils.showTip(noInstallWx);
                } else {
                    Utils.showProgressDialog(HtmlDisplayNativeActivity.this);
                    setShareHelper(shareHelper);
                    ShareContent shareInfo = this.buildShareInfo();
                    ShareUtils.share(shareInfo, shareHelper, 22, 100003, shareListener);
                }
                break;
            case R.id.iv_share_wx_friend:
                shareHelper = new SocialManager(2, HtmlDisplayNativeActivity.this);
                if (!shareHelper.isAvailable()) {
                    Utils.hideProgressDialog(this);
                    String noInstallWx = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
                    Utils.showTip(noInstallWx);
                } else {
                    Utils.showProgressDialog(HtmlDisplayNativeActivity.this);
                    setShareHelper(shareHelper);
                    ShareContent shareInfo = this.buildShareInfo();
                    ShareUtils.share(shareInfo, shareHelper, 2, 100003, shareListener);
                }
                break;
            case R.id.iv_share_qzone:
                shareHelper = new SocialManager(1, HtmlDisplayNativeActivity.this);
                if (!shareHelper.isAvailable()) {
                    Utils.hideProgressDialog(this);
                    String noInstallWx = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
                    Utils.showTip(noInstallWx);
                } else {
                    Utils.showProgressDialog(HtmlDisplayNativeActivity.this);
                    setShareHelper(shareHelper);
                    ShareContent shareInfo = this.buildShareInfo();
                    ShareUtils.share(shareInfo, shareHelper, 11, 100003, shareListener);
                }
                break;
            case R.id.iv_share_qq:
                shareHelper = new SocialManager(1, HtmlDisplayNativeActivity.this);
                if (!shareHelper.isAvailable()) {
                    Utils.hideProgressDialog(this);
                    String noInstallWx = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
                    Utils.showTip(noInstallWx);
                } else {
                    Utils.showProgressDialog(HtmlDisplayNativeActivity.this);
                    setShareHelper(shareHelper);
                    ShareContent shareInfo = this.buildShareInfo();
                    ShareUtils.share(shareInfo, shareHelper, 1, 100003, shareListener);
                }
                break;
        }
    }

    /**
     * Uses the title as both title and text and originalUrl as the link, with share type 5 and a
     * fixed image address.
     */
    private ShareContent buildShareInfo() {
        ShareContent shareInfo = new ShareContent();
        shareInfo.title = title;
        shareInfo.content = title;
        shareInfo.url = originalUrl;
        shareInfo.shareType = 5;
         shareInfo.imageUrl = "http://pics.cdn.example/upload_pics/100.png";
        return shareInfo;
    }

    /**
     * Builds a full-width sheet anchored at the bottom whose icons all call back into onClick on
     * this activity; tapping outside cancels it.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.share_dialog, null);
        ImageView mWxSpace = (ImageView) view.findViewById(R.id.iv_share_wx_space);
        ImageView mWxFriend = (ImageView) view.findViewById(R.id.iv_share_wx_friend);
        ImageView mQzone = (ImageView) view.findViewById(R.id.iv_share_qzone);
        ImageView mQQ = (ImageView) view.findViewById(R.id.iv_share_qq);
        ImageView mSina = (ImageView) view.findViewById(R.id.iv_share_sina);

        mWxSpace.setOnClickListener(this);
        mWxFriend.setOnClickListener(this);
        mQzone.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mSina.setOnClickListener(this);

        dialog.setContentView(view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The content view is set before init because init looks up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmldisplay);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        init();
    }

    /**
     * Intercepts navigation, progress display, history clearing and SSL errors for the page;
     * context is the activity, used for the progress dialog and for saving login info.
     */
    public class UrlWebViewClient extends WebViewClient {
        private Context context;

        public UrlWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // onNewIntent sets clearHistoryPending after reloading. Clearing here, once the new
            // page has entered history, leaves that page as the only entry, so back cannot return
            // to the earlier one. The flag resets, so the clear happens once per reload.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with the show in onPageStarted, so the dialog covers each load from start to
            // finish.
            Utils.hideProgressDialog(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Utils.showProgressDialog(context);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 覆写shouldOverrideUrlLoading实现内部显示网页
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The checks run in order, so the specific custom-scheme commands must come before the
            // generic "showself" prefix branch. Every path returns true, which means the WebView
            // never navigates on its own; http and https links are loaded explicitly below. Any
            // exception, such as a non-numeric code, is printed and the link is dropped.
            try {
                if (url.equalsIgnoreCase("showself://webview/exit")) {
                    finish();
                } else if (url.contains("showself://goBackPage")) {
                    // 如果有上一个页面，则返回上一页，否则直接关闭该页面
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else if (url.contains("showself://clearhistory")) {
                    // Only flips the flag: the page stays open, but later back presses close it
                    // instead of navigating.
                    keepHistory = true;
                } else if (url.contains("showself://startPerform")) {// scheme url解析
                    String temp = url.substring(11);
                    String[] str = temp.split("/");
                    if (str != null && str.length > 1) {
                        int requestCode = Integer.parseInt(str[1]);
                        HtmlDisplayNativeActivity.this.requestCameraPermission(requestCode);
                    }
                } else if (url.contains("showself://bindPhone")) {//绑定手机号
                    // Same parsing: the second path segment is the phone number, which is saved
                    // with bind state 1 into the stored login info.
                    String temp = url.substring(11);
                    String[] str = temp.split("/");
                    if (str != null && str.length > 1) {
                        String phone = str[1];
                        //更新用户手机号，修改用户绑定的手机号为实际绑定的手机号
                        userInfo.setPhoneBindState(1);
                        userInfo.setPhone(phone);
                        PrefsHelper.saveLoginInfo(context, userInfo);
                    }
                } else if (url.contains("showself://bindIdCheck")) {//绑定身份证信息
                    // The second segment is the verification result. A value other than 0 or 1
                    // leaves the check state unchanged but is still remembered for exitPage, and
                    // the login info is saved either way.
                    String temp = url.substring(11);
                    String[] str = temp.split("/");
                    if (str != null && str.length > 1) {
                        bindIdCheckState = Integer.parseInt(str[1]);
                        if (bindIdCheckState == 0) {//0:未认证；1:已认证
                            userInfo.setIdCheckState(2);//用户认证状态：2：未认证；0：已认证
                        } else if (bindIdCheckState == 1) {
                            userInfo.setIdCheckState(0);
                        }
                        PrefsHelper.saveLoginInfo(context, userInfo);
                        // In the second binding mode a verified result leaves at once instead of
                        // waiting for back.
                        if (bindState == 2 && bindIdCheckState == 1) {
                            returnHome();
                        }
                    }
                } else if (url.startsWith("showself")) {// scheme url解析
                    // Any other custom-scheme link is turned into an intent by
                    // SchemeIntentFactory; if building throws, the error is printed and
                    // launchFromIntent receives no intent.
                    Intent intent = null;
                    try {
                        intent = SchemeIntentFactory.buildIntent(url, HtmlDisplayNativeActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SchemeIntentFactory.launchFromIntent(HtmlDisplayNativeActivity.this, intent);
                } else if (url.contains("http://") || url.contains("https://")) {
                    // http链接在当前webview内加载
                    view.loadUrl(url);
                } else {
                    //非http链接交给外部应用打开
                    Uri gourl = Uri.parse(url);
                    // Non-web schemes go to whatever app handles ACTION_VIEW; a failure to start
                    // it lands in the outer catch.
                    Intent intent = new Intent(Intent.ACTION_VIEW, gourl);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            // Every SSL error cancels the load instead of proceeding.
            handler.cancel();
        }
    }

    /**
     * Reacts to a relaunch that carries data. The "url" query parameter of that data is fetched
     * with an empty GET. When the request finishes, whatever its result, the page reloads url with
     * "&idCheck=1" and arms history clearing. Because init already put "?" or "&" into url,
     * appending with "&" keeps the query valid. webView is checked both before and inside the
     * callback because onDestroy may null it in between.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView == null) {
            return;
        }
        Uri intentUri = intent.getData();
        if (intentUri != null) {
            String code = intentUri.getQueryParameter("url");
            ResponseParser parser = new ResponseParser(1);
            RequestParams params = new RequestParams();
            HttpRequest request = new HttpRequest(code, params, parser, this);
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest sender, Object obj) {
                    if (webView == null) {
                        return;
                    }
                    webView.loadUrl(url + "&idCheck=1");
                    clearHistoryPending = true;
                }
            });
        }
    }

    //通过反射调用WebView的onPause/onResume
    @Override
    protected void onPause() {
        // Exceptions from the reflective call are printed so that super.onPause still runs.
        try {
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Same handling on resume: a failed reflective call is printed and super.onResume still
        // runs.
        try {
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches and destroys the WebView before super, and nulls the field so late callbacks
        // that check it do nothing. The cookie clear afterwards removes every cookie in the app's
        // WebView cookie store, not just this page's.
        webView.removeAllViews();
        helpLayout.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 拦截Back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like the nav arrow: it steps back in page history unless history is kept, and
        // otherwise finishes or defers to exitPage. Returning true consumes the key in every case;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //根据字段判断，是否清空回退栈
            if (!keepHistory && webView.canGoBack()) {
                webView.goBack();
            } else if (bindState == 0) {
                finish();
            } else {
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards results to the requester, which invokes the callback registered in
     * requestCameraPermission; its boolean result is not used here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null
                && permissionRequester.handlePermissionResult(requestCode, permissions, grantResults)) {

        }
    }

    // 处理下载事件的监听器
    private class FileDownloadListener implements DownloadListener {

        /**
         * Downloads are not handled in the app: the file URL is handed to an external app through
         * ACTION_VIEW.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri downloadUrl = Uri.parse(url);
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, downloadUrl);
            startActivity(downloadIntent);
        }
    }
}

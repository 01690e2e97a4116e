/*
 * Shows a web page inside the activity. init reads a title and a url from the launching intent,
 * decodes the title, expands a relative url and appends an activity query parameter. It then
 * builds a WebView in code, configures it, and adds it to the help layout. HtmlWebViewClient keeps
 * navigation inside the view and shows a progress dialog while pages load. The chrome client swaps
 * the WebView for a full-screen video view and back, and ShowselfJsBridge exposes startQQ and
 * startTel to page script as "showself". onCreate sets the layout before init, and the lifecycle
 * methods forward pause and resume to the WebView, then destroy it and clear cookies on exit.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.ui.notificationbox.NotificationBox;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * 显示html页面的activity
 * 接收显示的标题和url参数，标题为String。
 * url不以http:或https:开头时会先转换为完整地址
 */
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {
    private String title; //标题
    private String url; //网页的URL地址，或者html页面
    private LinearLayout helpLayout; //显示html页面的布局
    private Button leftButton;
    private TextView titleView;
    private WebView webView;

    /**
     * Chrome client for full-screen video; its two fields carry state from onShowCustomView to
     * onHideCustomView.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        // 视频全屏使用的容器
        private View customView = null;
        // Non-null only while a custom view is on screen, which is how onShowCustomView detects
        // that full screen is already active.
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {

            // When a custom view is already showing, the new request only closes the stored
            // callback and returns without adding the new view.
            if (null != this.customViewCallback) {
                this.customViewCallback.onCustomViewHidden();
                this.customViewCallback = null;
                return;
            }
            // 将视频展示的WebView隐藏
            ViewGroup parent = (ViewGroup) webView.getParent();
            // The video view is added to the same parent the WebView was removed from, so both
            // views share one container.
            parent.removeView(webView);
            // 将页面所有内容替换为视频控件
            parent.addView(view);
            // 将视频view缓存起来，在退出全屏显示的时候需要将其从页面移除
            this.customView = view;
            // 将视频全屏回调保存一份，在退出全屏显示的时候调用
            this.customViewCallback = customViewCallback;

        }

        @Override
        public void onHideCustomView() {
            // Acts only when onShowCustomView stored a view; a hide without a prior show does
            // nothing.
            if (null != customView) {
                if (null != customViewCallback) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // The parent comes from the video view, which is the container that held the
                // WebView, so the WebView returns to the same place.
                ViewGroup parent = (ViewGroup) customView.getParent();
                // 删除视频页面的所有控件
                parent.removeView(customView);
                // 将视频页面替换为网页的WebView控件
                parent.addView(webView);

                // Clearing the stored view resets the state for the next show request.
                customView = null;
            }
        }

    };

    /**
     * Load the html file and display the page.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void init() {
        // The title arrives URL-encoded, so "Help%20Center" becomes "Help Center"; a malformed
        // escape raises IllegalArgumentException, which is only logged, and the raw extra stays as
        // the title.
        title = this.getIntent().getStringExtra("title");
        try {
            title = URLDecoder.decode(title, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        url = this.getIntent().getStringExtra("url");
        // A url without an http: or https: prefix is treated as relative and expanded by
        // Utils.toFullUrl; a null url skips this step and the parameter step.
        if (null != url && !url.startsWith("http:") && !url.startsWith("https:")) {
            url = Utils.toFullUrl(url);
        }
        if (null != url) {
            // The separator depends on whether a query already exists: "page.html" becomes
            // "page.html?activity=<value>" and "page.html?id=3" becomes
            // "page.html?id=3&activity=<value>". The test is a plain contains, so a "?" anywhere
            // counts.
            String urlFlag = "?";
            boolean isContainArg = url.contains(urlFlag);
            if (isContainArg) {
                urlFlag = "&";
            }
            urlFlag += "activity";
            url += urlFlag + '=' + Utils.getActivityParam(this);
        }

        // These ids come from the layout set in onCreate, so init must run after setContentView.
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(title);
        titleView.setSelected(true);

        // The WebView is built in code instead of coming from the layout. That is why it gets
        // explicit layout params and is added to helpLayout at the end.
        webView = new WebView(this);
        WebViewClient webViewClient = new HtmlWebViewClient(this);
        // Mixed content mode exists only from Lollipop; compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Text zoom is fixed at 100 percent so the page text is not scaled by the system font
        // size.
        webView.getSettings().setTextZoom(100);

        //视频可全屏播放
        webView.setWebChromeClient(chromeClient);

        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // JavaScript must be enabled for the bridge registered next to be callable; page script
        // reaches it as window.showself.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ShowselfJsBridge(this), "showself");

        // Loading starts before the view is attached; the client's onPageStarted shows the
        // progress dialog.
        webView.loadUrl(url);
        helpLayout = (LinearLayout) findViewById(R.id.setting_help_html);
        helpLayout.addView(webView);

        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        // Only the navigation back button is handled, and it closes the page.
        int id = v.getId();
        if (id == R.id.btn_nav_left) {
            this.finish();
        }
    }

    /**
     * WebViewClient that keeps every navigation in this WebView and ties the progress dialog to
     * page loading, using the activity passed in as its context.
     */
    public class HtmlWebViewClient extends WebViewClient {

        private Context context;

        public HtmlWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true tells the WebView the navigation is handled,
            // so no outside browser is chosen.
            view.loadUrl(url); //不用系统浏览器打开
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the dialog and each finish dismisses it, so redirects go
            // through the same pair of calls.
            Utils.showProgressDialog(context);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.dismissProgressDialog(context);
        }

        /**
         * Any certificate error cancels the load, so a page with a certificate problem is never
         * shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }
    }

    public class ShowselfJsBridge {

        private Context context;

        public ShowselfJsBridge(Context context) {
            this.context = context;
        }

        /**
         * True only when the SIM state is READY; any exception while querying the telephony
         * service gives false.
         */
        private boolean isSimReady() {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                int simState = telephonyManager.getSimState();
                return TelephonyManager.SIM_STATE_READY == simState;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @JavascriptInterface
        public void startQQ(String data) {
            // Passes the page's string unchanged to NotificationBox together with this activity.
            NotificationBox.getInstance().openQQ(ServiceCenterActivity.this, data);
        }

        @JavascriptInterface
        public void startTel(String telNo) {
            // Null, empty or whitespace-only numbers are ignored.
            if (telNo == null || telNo.trim().length() <= 0) {
                return;
            }
            if (isSimReady()) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; " 123456 " becomes "tel:123456".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo.trim()));
                startActivity(intent);
            } else {
                Toast.makeText(context, "SIM卡不可用", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmldisplay);
        this.init();
    }

    @Override
    protected void onDestroy() {
        // Children are detached and the WebView is taken out of the layout before destroy, and the
        // field is nulled afterwards.
        webView.removeAllViews();
        helpLayout.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
        // The cookie sync manager is created before CookieManager removes every cookie, so the
        // next visit starts with no stored session.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onPause() {
        try {
            // onPause is looked up on the WebView's runtime class; any failure is only logged, and
            // the activity still pauses.
            Method onPause = webView.getClass().getMethod("onPause");
            onPause.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Same reflective call pattern, used here to resume the WebView before the activity
            // resumes.
            Method onPause = webView.getClass().getMethod("onResume");
            onPause.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

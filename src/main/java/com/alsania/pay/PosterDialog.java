/*
 * Shows web pages in a bottom-anchored dialog that starts at 60% of the usable screen height; page
 * script can switch it to full height. showUrl installs a WebViewClient that turns navigations to
 * the custom pay scheme into PayLink objects for the caller and loads every other URL in place.
 * The dialog is created on the first show and reused afterwards. The JsBridge methods resize that
 * same dialog, and dismissing it blanks the WebView.
 */
package com.alsania.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.nio.charset.StandardCharsets;

public class PosterDialog {
    private final int halfHeight;   //半屏高度
    private final int fullHeight;   //全屏高度

    private Activity activity;
    private View contentView;   //WebView容器
    private final WebView webView;  //WebView对象

    private Dialog dialog;  //当前弹窗

    public PosterDialog(Activity activity) {
        // 定义窗口的高度，半屏时屏幕高度的60%，全屏幕时屏幕高度减去状态栏高度
        halfHeight = (Utils.getScreenHeight() - Utils.getStatusBarHeight(activity)) * 6 / 10;
        // With a 2000 px screen and an 80 px status bar, fullHeight is 1920 and halfHeight above
        // is 1920 * 6 / 10 = 1152; multiplying before dividing keeps the integer result close.
        fullHeight = Utils.getScreenHeight() - Utils.getStatusBarHeight(activity);
        this.activity = activity;

        // The layout is inflated without a parent because showUrl makes it the dialog's content
        // view.
        contentView = LayoutInflater.from(activity).inflate(R.layout.half_screen_poster_dialog, null);
        webView = contentView.findViewById(R.id.wv_show_poster_show);

        // 5.0以上开启混合模式加载
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Page script reaches fullView and halfView through this bridge object.
        webView.addJavascriptInterface(new JsBridge(), "");

        // Downloads are not handled in the WebView; the URL goes to whichever activity can view
        // it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 解码URL安全的Base64字符串
     *
     * @param encoded 编码后字符串
     * @return 解码后的字符串
     */
    public static String decodeBase64(String encoded) {
        // Null or empty input and any decode failure both return an empty string; URL_SAFE expects
        // '-' and '_' in place of '+' and '/', so for example aGk= decodes to hi.
        if (TextUtils.isEmpty(encoded)) {
            return "";
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
                } else {
                    return new String(Base64.decode(encoded, Base64.URL_SAFE), "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 设置支付回调
     *
     * @param callback
     */
    private void setPayCallback(final PayCallback callback) {
        // Each call replaces the previous client, so only the callback from the latest showUrl
        // receives pay links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();  //证书错误时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A number format error from parsePayLink is printed and ignored; the method
                // always returns true, so the WebView never follows a link on its own.
                try {
                    if (url.startsWith("showself://appPay/")) {    //页面跳转到支付链接

                        PayLink link = parsePayLink(url);
                        if (callback != null) {
                            callback.onSuccess(link);   //向外部报告支付链接
                        }

                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * 解析支付链接
     *
     * @param url 带格式的原支付连接
     * @return PayLink 各段之间使用"/"分割, index = 0 为标识, index = 1 为PayType, index = 2 为Base64编码的支付数据
     */
    private PayLink parsePayLink(String url) {
        // After the scheme is cut off, a link ending in appPay/0/aGk= splits into appPay, 0 and
        // aGk=, which gives pay type 0 and data hi; with fewer than three parts the type stays 1
        // and the data stays null.
        PayLink result = new PayLink();
        result.setPayType(1);//默认为支付宝支付
        url = url.substring("showself://".length());
        String[] params = url.split("/");
        if (params.length > 2) {
            result.setPayType(Integer.valueOf(params[1]));
            result.setPayData(decodeBase64(params[2]));
        }
        return result;
    }

    /**
     * 显示半屏页面
     *
     * @param url      展示的原地址
     * @param listener 事件回调监听
     */
    public void showUrl(String url, PayCallback listener) {

        // The client is set before loadUrl so the first navigation is already intercepted.
        setPayCallback(listener);

        //显示展示URL
        webView.loadUrl(url);

        // The dialog is built once and reused; its dismiss listener loads about:blank so the old
        // page is unloaded while the dialog is hidden.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.dialog);
            dialog.setContentView(contentView);
            dialog.getWindow().setDimAmount(0.0f);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.animationStyle);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.anim_translate_inout_style);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    webView.loadUrl("about:blank");
                }
            });
        }
        // Each show starts at half height, even if the page switched to full height before the
        // last dismiss.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, halfHeight);
        dialog.show();
    }

    /**
     * 装载地址
     */
    public void loadUrl(String url) {
        // Loads into the current WebView without changing the dialog's size or visibility and
        // without installing a new client.
        webView.loadUrl(url);
    }

    /**
     * 与JavaScript交互
     */
    public class JsBridge {

        @JavascriptInterface    //全屏
        public void fullView() {
            // Both methods do nothing until showUrl has created the dialog, and they post the
            // resize to the UI thread because bridge calls do not run on it.
            if (dialog != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fullHeight);
                    }
                });
            }
        }

        @JavascriptInterface    //半屏
        public void halfView() {
            if (dialog != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, halfHeight);
                    }
                });
            }
        }
    }
}

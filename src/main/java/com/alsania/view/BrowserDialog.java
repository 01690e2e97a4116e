/*
 * Shows a web page in a centered, transparent dialog sized from the screen width, using the SDK's
 * WebView. The constructor builds and sizes the dialog. loadPage then configures the WebView, adds
 * an activity query parameter and shows the dialog. Navigation, loading indicators and downloads
 * go through the inner view client and download listener. The chrome client swaps in full-screen
 * custom views and starts an image picker for file inputs. The picker's reply arrives only if the
 * host activity forwards its onActivityResult here, which then completes the stored upload
 * callback.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

public class BrowserDialog {

    /**
     * One chrome client instance is kept for the dialog's lifetime, so the custom-view state it
     * holds persists across loadPage calls.
     */
    private WebChromeClient chromeClient = new ChromeClientImpl();
    private View dialogView;
    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    private ImageView closeButton;
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and cleared once handleFileChooserResult delivers a result, so each
     * chooser request is answered once.
     */
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    /**
     * The dismiss listener is attached to the dialog, so the caller hears of every dismissal,
     * whether by the close button or the back key; touches outside the dialog do not cancel it.
     */
    public BrowserDialog(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.activity = activity;

        // Width is two thirds of the screen and height keeps a 31:26 ratio plus 58dp. For example,
        // a 1080px wide screen gives width 720 and height 603 plus 58dp in pixels, since 720*26/31
        // truncates to 603.
        int width = (DensityUtils.getScreenWidth(activity)) * 2 / 3;
        int height = (width) * 26 / 31 + DensityUtils.dpToPx(58.0F);

        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCancelable(true);
        dialogHelper.setTouchOutsideCancelable(false);
        dialog = dialogHelper.showDialog(activity, createContentView(), 1f, Gravity.CENTER, width, height, R.style.dialog_transparent);
        dialog.setOnDismissListener(onDismissListener);
    }

    private View createContentView() {
        // dialogView must be assigned before initViews, which looks up the WebView and close
        // button inside it.
        dialogView = View.inflate(activity, R.layout.dialog_float_layout, null);
        initViews();
        return dialogView;
    }

    private String appendActivityParam(String url) {
        if (url != null && !url.contains("?activity=")) {
            url += (url.contains("?") ? "&" : "?") + "activity=" + Utils.getActivityParam(activity);
        }
        return url;
    }

    private void initViews() {
        webView = (WebView) dialogView.findViewById(R.id.web_dialog);
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the loading indicator while a page loads and decides, for each navigation, whether it
     * stays in this WebView or goes to another component.
     */
    public class BrowserViewClient extends WebViewClient {

        private Context context;

        public BrowserViewClient(Context mContext) {
            this.context = mContext;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.dismissLoading(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Utils.showLoading(context);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Cancelling makes any page with a certificate error fail to load instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("showself")) {
                    Intent intent = null;
                    try {
                        intent = SchemeIntentFactory.buildIntent(url, activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SchemeIntentFactory.launchFromIntent(activity, intent);
                    return true;
                }
                if (url.contains("http://") || url.contains("https://")) {
                    view.loadUrl(url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Handles full-screen custom views by putting them into the WebView's parent in place of the
     * WebView, and answers file inputs with an image picker.
     */
    private class ChromeClientImpl extends WebChromeClient {

        private View customView = null;
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        /**
         * Puts the WebView back into the parent that held the custom view, reversing
         * onShowCustomView.
         */
        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                parent.addView(webView);
                customView = null;
            }
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // While an earlier custom view's callback is still held, this tells that callback its
            // view is hidden and returns without showing the new view.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        /**
         * Request code 1 must match the code that onActivityResult and handleFileChooserResult
         * check; only images are offered.
         */
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
            return true;
        }
    }

    /**
     * Settings are reapplied on each call with a fresh view client and download listener.
     * JavaScript and DOM storage are on, text zoom is fixed at 100 percent, and pinch zoom is
     * allowed without on-screen controls.
     */
    public void loadPage(String mUrl) {
        BrowserViewClient client = new BrowserViewClient(activity);
        webView.setWebViewClient(client);
        BrowserDownloadListener browserDownloadListener = new BrowserDownloadListener();
        webView.setDownloadListener(browserDownloadListener);
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed content mode exists only from Lollipop on, so it is set only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setTextZoom(100);
        String appendActivityParam = appendActivityParam(mUrl);
        // Colour 0 is fully transparent, letting the dialog's transparent style show behind the
        // page.
        webView.getView().setBackgroundColor(0);
        webView.loadUrl(appendActivityParam);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Downloads are not handled in the WebView; the URL is opened with ACTION_VIEW so another app
     * can fetch it.
     */
    private class BrowserDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * The host activity must call this from its own onActivityResult. Only request code 1 is
     * handled, and the multi-URI callback takes precedence over the single-URI one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (null == uploadCallback && null == uploadCallbackAboveL) return;
            // A cancelled pick or missing data yields null, which the single-URI callback still
            // receives.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadCallbackAboveL != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    /**
     * Builds the URI array for the pending chooser callback. A cancelled or empty result delivers
     * null, and clip data yields one URI per item. A non-null data string replaces that array with
     * a single URI; for example, three picked images with no data string give three URIs.
     */
    public void handleFileChooserResult(int reqCode, int resCode, Intent i) {
        if (reqCode == 1 && null != uploadCallbackAboveL) {
            Uri[] result = null;
            if (resCode == Activity.RESULT_OK && i != null) {
                String dataString = i.getDataString();
                ClipData clipData = i.getClipData();
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int j = 0; j < clipData.getItemCount(); j++) {
                        ClipData.Item item = clipData.getItemAt(j);
                        result[j] = item.getUri();
                    }
                }
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadCallbackAboveL.onReceiveValue(result);
            // Clearing the callback lets the next onShowFileChooser install a fresh one.
            uploadCallbackAboveL = null;
        }
    }


}

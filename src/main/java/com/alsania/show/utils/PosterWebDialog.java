/*
 * Shows a web page in a bottom dialog over the audio room and turns the page's link clicks into
 * app actions. showPoster inflates a new X5WebView on each call, attaches the shared chrome and
 * view clients, appends the room id to the url and shows the view. PosterWebViewClient catches
 * every navigation: "showself" links become payment, close, follow, gift panel, game start,
 * recharge or scheme-intent actions, http links load in the same view, and any other scheme goes
 * to the system. Most handled actions close the dialog afterwards. The chrome client swaps the web
 * view for a full-screen custom view and back. clear resets or releases the payment helpers, and
 * release destroys them and drops the view and dialog.
 */
package com.alsania.show.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.codec.util.TextDecoder;
import com.alsania.domain.Product;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.RowEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayManager;
import com.alsania.utils.pay.RechargeTypeDialog;
import com.alsania.utils.pay.SaleKeyController;
import com.alsania.view.DialogHelper;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海报展示/HTML对话框
 */
public class PosterWebDialog implements GlobalMsgObserver{
    private AudioShowActivity activity;
    private DialogHelper posterDialog;
    private PosterWebViewClient webViewClient;
    private SaleKeyController rechargeHelper;
    private PayManager payHelper;
    private X5WebView webView;
    /**
     * Non-null only while a full-screen custom view has taken the web view's place in its parent.
     */
    private View customView = null;
    private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            parent.addView(PosterWebDialog.this.webView);
            customView = null;
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            ViewGroup parent = (ViewGroup)PosterWebDialog.this.webView.getParent();
            parent.removeView(PosterWebDialog.this.webView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;

        }
    };

    private class PosterWebViewClient extends WebViewClient {
        /**
         * Picks the trigger-page label given to the recharge helper; showPoster always creates
         * this client with true.
         */
        private boolean isDialog;

        public PosterWebViewClient(boolean isDialog) {
            this.isDialog = isDialog;
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load instead of continuing.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
            try {
                if (url.contains("showself://appPay")) { //拦截JS网银javascript网银支付
                    String[] urlPaths = url.substring(11).split("/");
                    if (urlPaths.length > 1) {
                        String json = new String(Base64.decode(urlPaths[1], Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(json);
                        int payType = jsonObject.optInt("type");
                        int finalPrice = jsonObject.optInt("spend");
                        int orgPrice = jsonObject.optInt("price");
                        JSONArray array = jsonObject.optJSONArray("productIdObj");
                        int productId = 0;
                        ArrayList<Product> list = new ArrayList<>();
                        Product iteamP;
                        // Entries that parseBrief cannot turn into a Product are skipped, so the
                        // list may be shorter than the array.
                        if (array != null && array.length() > 0) {
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                iteamP = Product.parseBrief(array.getJSONObject(i).toString());
                                if (iteamP == null)
                                    continue;
                                list.add(iteamP);
                            }
                        }
                        // With a nonzero type, the first product of that type supplies the id, and
                        // the id stays 0 if none matches; the PayManager is created once and then
                        // reused. Type 0 instead opens the recharge dialog with the whole list and
                        // both prices.
                        if (payType != 0) {//拉网银
                            for (int j = 0; j < list.size(); j++) {
                                if (list.get(j).getType() == payType) {
                                    productId = list.get(j).getProductId();
                                    break;
                                }
                            }
                            payHelper = payHelper == null ? new PayManager(activity) : payHelper;
                            payHelper.pay(payType, productId, finalPrice);
                        } else {  //没网银 拉充值对话框
                            RechargeTypeDialog.getInstance().show(activity, list, finalPrice, orgPrice);
                        }
                    }
                    // The dialog closes even when the link carried no payload segment.
                    dismissIfShowing();
                } else if (url.contains("showself://closedialog") || url.contains("showself://closePoster")) {
                    dismissIfShowing();
                } else if (url.contains("showself://followCurrentAnchor")) {
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.FOLLOW));
                    dismissIfShowing();
                } else if (!TextUtils.isEmpty(url) && url.contains("showself://pullupgift")) {
                    String[] urlPaths = url.substring(11).split("/");
                    if (urlPaths.length > 1) {
                        if (!TextUtils.isEmpty(urlPaths[1])) {
                            urlPaths[1] = urlPaths[1].replace("%", "");
                            try {
                                new String(TextDecoder.decode(urlPaths[1]), "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_GIFT_DIALOG, new ActionEvent.ActionParams()));
                            dismissIfShowing();
                        }
                    }
                } else if (!TextUtils.isEmpty(url) && url.contains("showself://startGame")) {
                    String[] urlPaths = url.substring(11).split("/");
                    if (urlPaths.length > 1) {
                        try {
                            // The raw segment after "startGame" goes into a RowEvent with 0 as its
                            // first argument.
                            EventBus.getDefault().post(new RowEvent(0, urlPaths[1]));
                            dismissIfShowing();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (url.startsWith("showself")) {
                    Intent intent = null;
                    try {
                        intent = SchemeIntentFactory.buildIntent(url, activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (intent != null) {
                        if (url.startsWith("showself://recharge/")) {
                            if (rechargeHelper == null) {
                                rechargeHelper = new SaleKeyController(activity, activity.getRoomId());
                                rechargeHelper.setTriggerPage(isDialog ? "RoomHalfHtmlDialog" : "RoomHalfHtmlView");
                            }
                            rechargeHelper.triggerSaleKey(intent.getStringExtra("action"));
                        } else {
                            SchemeIntentFactory.launchFromIntent(activity, intent);
                        }
                        dismissIfShowing();
                    }
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                } else {
                    // Any other scheme is handed to the system; if no app handles it, the outer
                    // catch swallows the exception.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    public PosterWebDialog(AudioShowActivity activity) {
        // Registers as a global message observer before the activity is stored.
        register();
        this.activity = activity;
    }

    private void dismissIfShowing() {
        if (posterDialog != null && posterDialog.isShowing()) {
            posterDialog.dismissIfAttached();
        }
    }

    /**
     * An empty url does nothing. Each call builds a new web view but reuses the view client and
     * dialog helper, and the transparent background lets the room show through areas the page
     * leaves empty.
     */
    public void showPoster(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webView = (X5WebView) View.inflate(activity, R.layout.room_full_screen_poster, null);
        webView.getView().setBackgroundColor(0x00000000);
        webView.setWebChromeClient(chromeClient);
        if (webViewClient == null) {
            webViewClient = new PosterWebViewClient(true);
        }
        webView.setWebViewClient(webViewClient);
        String webUrl = Utils.appendRoomIdToUrl(url, activity.getRoomId());
        webView.loadUrl(webUrl);
        if (posterDialog == null) {
            posterDialog = new DialogHelper();
        }
        posterDialog.showDialog(activity, webView, 1.0f, Gravity.BOTTOM, 0-1, 0-1, 0);
    }

    @Override
    public void clear() {
        dismissIfShowing();
        if (rechargeHelper != null) {
            rechargeHelper.reset();
        }
        if (payHelper != null) {
            payHelper.release();
        }
    }

    @Override
    public void release() {
        dismissIfShowing();
        if (rechargeHelper != null) {
            rechargeHelper.destroy();
        }
        if (payHelper != null) {
            payHelper.destroy();
        }
        webView = null;
        posterDialog = null;
    }
}

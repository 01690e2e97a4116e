/*
 * Hosts a Tencent X5 WebView in a full-screen bottom dialog that loads an activity page with the
 * common app parameters and the room id. It turns the page's "showself" scheme links into native
 * actions: payment, the recharge chooser, closing the popup, or launching a scheme intent. show()
 * rebuilds the view and dialog on each open and logs a view event; dismissal logs an exit and
 * clears the dialog. The chrome client swaps the web view for a full-screen custom view and back.
 * The PayManager and SaleKeyController are created lazily by the link handler, reset in onPause
 * and destroyed in onDestroy.
 */
package com.alsania.show.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.alsania.domain.Product;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.binding.WebViewBindingBase;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayManager;
import com.alsania.utils.pay.RechargeTypeDialog;
import com.alsania.utils.pay.SaleKeyController;
import com.alsania.view.DialogHelper;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterPopupView {

    private AudioShowActivity activity;
    private DialogHelper dialog;
    private WebViewBindingBase binding;
    private String posterUrl;
    private SaleKeyController rechargeDialog;
    private PayManager sendDialog;
    private View customView;
    /**
     * Non-null only while a full-screen custom view has replaced the web view in its parent.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

    public PosterPopupView(AudioShowActivity activity) {
        this.activity = activity;
    }

    /**
     * Clearing the field lets the next show() build a fresh view and dialog.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        this.dialog = null;

        // 关闭
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room")
                .withPage("OneYuanKissAnchorDialog")
                .withAction("PageView")
                .withParam("roomId", activity.getRoomId())
                .withType(EventType.Exit)
                .build());
    }

    /**
     * Goes through onPause rather than dismiss, so the payment helpers are also reset when the
     * user closes the popup.
     */
    private void onCloseClick(View view) {
        onPause();
    }

    private void initView() {
        // Inflated without a parent; show() passes its root to the dialog as content.
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_kiss_anchor_poster_view, null, false);
        binding.webView.getView().setBackgroundColor(Color.TRANSPARENT);

        binding.webView.setWebChromeClient(webChromeClient);
        binding.webView.setWebViewClient(webViewClient);

        String url = "https://www.liveroom.example/static/activityNew/yiYuanKiss/html/activityapp.html";
        url = Utils.appendCommonParams(activity, url);
        // Built again on every show(), because initView runs each time a new dialog opens.
        posterUrl = url + "&roomid=" + activity.getRoomId();

        binding.vClose.setOnClickListener(this::onCloseClick);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验失败时取消加载
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("showself://appPay")) {
                    String content = url.substring("showself://".length());
                    String[] values = content.split("/");
                    if (values.length > 1) {
                        String jsonStr = new String(Base64.decode(values[1], Base64.DEFAULT));
                        JSONObject object = new JSONObject(jsonStr);
                        int type = object.optInt("type");
                        int balance = object.optInt("spend");
                        int price = object.optInt("price");
                        JSONArray productList = object.optJSONArray("productIdObj");
                        List<Product> products = new ArrayList<>();
                        // Entries for which Product.parseBrief returns null are left out of the
                        // list.
                        if (productList != null && productList.length() > 0) {
                            for (int i = 0, length = productList.length(); i < length; i++) {
                                JSONObject productObj = productList.getJSONObject(i);
                                Product product = Product.parseBrief(productObj.toString());
                                if (product != null) {
                                    products.add(product);
                                }
                            }
                        }
                        // A non-zero type pays with the first product of that type, or with
                        // product id 0 if none matches. Type 0 instead opens the recharge chooser
                        // with every parsed product.
                        if (type != 0) {
                            int productId = 0;
                            for (int i = 0; i < products.size(); i++) {
                                if (products.get(i).getType() == type) {
                                    productId = products.get(i).getProductId();
                                    break;
                                }
                            }
                            // Created once and reused across links; onPause releases it and
                            // onDestroy destroys it.
                            if (sendDialog == null) {
                                sendDialog = new PayManager(activity);
                            }
                            sendDialog.pay(type, productId, balance);
                        } else {
                            RechargeTypeDialog.getInstance().show(activity, products, balance, price);
                        }
                    }
                } else if (url.contains("showself://closePoster")) {
                    dismiss();
                } else {
                    if (url.startsWith("showself")) {
                        Intent intent = null;
                        // If building the intent throws, the error is only logged and intent stays
                        // null, so nothing is launched and the popup stays open.
                        try {
                            intent = SchemeIntentFactory.buildIntent(url, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (intent != null) {
                            // Recharge links trigger a sale key from the intent's "action" extra
                            // instead of launching the intent; both branches then close the popup.
                            if (url.startsWith("showself://recharge/")) {
                                if (rechargeDialog == null) {
                                    rechargeDialog = new SaleKeyController(activity, activity.getRoomId());
                                    rechargeDialog.setTriggerPage("OneYuanKissAnchorDialog");
                                }
                                String key = intent.getStringExtra("action");
                                rechargeDialog.triggerSaleKey(key);
                            } else {
                                SchemeIntentFactory.launchFromIntent(activity, intent);
                            }
                            dismiss();
                        }

                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        // http and https links stay inside the same web view.
                        view.loadUrl(url);
                    } else {
                        // Any other scheme is handed to the system; an exception from
                        // startActivity is caught by the outer handler.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Every path returns true, so the WebView never navigates on its own; web links load
            // only through the explicit loadUrl above.
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // The custom view sits where the web view was, so the web view goes back into that
                // same parent.
                ViewGroup root = (ViewGroup) customView.getParent();
                root.removeView(customView);
                root.addView(binding.webView);

                customView = null;
            }
        }

        @Override
        public void onShowCustomView(View window, IX5WebChromeClient.CustomViewCallback callback) {
            // If a custom view callback is already held, the new request only hides the current
            // one and does not show the new view.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
                // 用全屏视图替换网页视图
                ViewGroup root = (ViewGroup) binding.webView.getParent();
                root.removeView(binding.webView);

                root.addView(window);

                customView = window;
                customViewCallback = callback;
            }
        }
    };

    public void show() {
        if (dialog == null) {
            // 打开
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Room")
                    .withPage("OneYuanKissAnchorDialog")
                    .withAction("PageView")
                    .withParam("roomId", activity.getRoomId())
                    .withType(EventType.View)
                    .build());

            initView();
            // posterUrl was just set by initView.
            binding.webView.loadUrl(posterUrl);
            dialog = new DialogHelper();
            // Touches outside the dialog do not close it, but the back key does.
            dialog.setTouchOutsideCancelable(false);
            dialog.setCancelable(true);
            dialog.showDialog(activity, binding.getRoot(), 1.0F, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    0, R.style.dialog);
            dialog.setOnDismissListener(this::onDialogDismiss);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    public void onPause() {
        dismiss();

        if (rechargeDialog != null) {
            rechargeDialog.reset();
        }
        if (sendDialog != null) {
            sendDialog.release();
        }
    }

    /**
     * Unlike onPause, destroys both helpers and clears the dialog field directly instead of
     * waiting for the dismiss listener.
     */
    public void onDestroy() {
        dismiss();

        if (rechargeDialog != null) {
            rechargeDialog.destroy();
        }
        if (sendDialog != null) {
            sendDialog.destroy();
        }
        dialog = null;
    }

}

/*
 * Opens a shop web page in a PosterDialog and runs the payments that page requests. open builds
 * the URL, and pay links from the page go through handlePayLink to the Alipay or WeChat route of
 * one PayLauncher. Each result becomes a success or order-detail page that is loaded back into the
 * same dialog. setUrl must be called before open, since buildUrl reads the stored URL.
 */
package com.alsania.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bradavio.ui.R;

public class ShopPage {

    private String roomId;
    private String url;     //商品URL
    private PayLauncher payManager; //支付接口

    private String successUrl = "https://shop.example/success?out_trade_no=%s&payChannel=%d";     //成功页
    private String detailUrl = "https://shop.example/orderDetails?out_trade_no=%s&payChannel=%d"; //失败页
    private Context context;    //当前上下文

    private PosterDialog posterView;    //商品视图

    public ShopPage(Activity owner, String roomId) {
        posterView = new PosterDialog(owner);
        this.roomId = roomId;

        this.context = owner;
        payManager = new PayLauncher();
    }

    /**
     * 执行支付
     *
     * @param link
     */
    private void handlePayLink(PayLink link) {
        // Pay types other than 0 and 1 are ignored; the Activity cast holds because the
        // constructor stores an Activity.
        if (link.getPayType() == 1) {   //执行支付宝支付
            payManager.payWithAlipay(link.getPayData(), (Activity) context, new PayCallback<PayResult>() {
                @Override
                public void onSuccess(PayResult data) {
                    showPayResult(data, true);
                }

                @Override
                public void onFailure(PayResult payResult) {
                    showPayResult(payResult, false);
                }
            });
        } else if (link.getPayType() == 0) {    //执行微信支付
            payManager.payWithWechat(link.getPayData(), (Activity) context, new PayCallback<PayResult>() {
                @Override
                public void onSuccess(PayResult data) {
                    showPayResult(data, true);
                }

                @Override
                public void onFailure(PayResult payResult) {
                    showPayResult(payResult, false);
                }
            });
        }
    }

    /**
     * 展示支付结果
     *
     * @param payResult
     * @param result    支付结果
     */
    private void showPayResult(PayResult payResult, boolean result) {
        // The template's %s receives the order id and %d the channel, then buildUrlWithQuery adds
        // the query that open's buildUrl saved.
        String url = (result ? successUrl : detailUrl);
        url = String.format(url, payResult.getOrderId(), payResult.getChannel());
        url = PayUrlBuilder.buildUrlWithQuery(url, context, roomId);
        posterView.loadUrl(url);

    }

    /**
     * 打开此页
     */
    public void open() {
        // This buildUrl call also saves the page's query, which showPayResult later reuses.
        String url = PayUrlBuilder.buildUrl(this.url, context, roomId);
        if (url != null) {
            posterView.showUrl(url, new PayCallback<PayLink>() {
                @Override
                public void onSuccess(PayLink data) {
                    if (data != null) {
                        handlePayLink(data);
                    }
                }

                // PosterDialog reports pay links only through onSuccess, so this method needs no
                // handling.
                @Override
                public void onFailure(PayLink payLink) {

                }
            });
        } else {
            Toast.makeText(context, R.string.shopping_page_url_failed, Toast.LENGTH_SHORT);
        }

    }

    /**
     * A new room id takes effect on the next open or payment result page.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

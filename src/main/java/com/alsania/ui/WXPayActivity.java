/*
 * Sells recharge products through the WX open SDK's pay request. onCreate reads the title, type
 * and category extras, creates the shared PayReq and queues a ServiceTask for the product list;
 * refresh turns that list into labels and shows a picker, and a pick stores the amount and
 * productId. The recharge button checks for a picked amount, then startPayment creates the IWXAPI
 * and posts an order request. On success the callback fills the order string fields,
 * prepareRequest copies them into payReq and signs them, and sendToWeixin hands the request to the
 * WX app and closes the screen.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.RechargeProduct;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.AppConfig;
import com.alsania.utils.HashUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPayActivity  extends BaseActivity {
    private String title;
    private int rechargeType;
    private IWXAPI wxApi;
    /**
     * Blocks a new startPayment while set; refresh clears it when a 10076 result arrives.
     */
    private boolean paying = false;
    /**
     * Product sent with the order request; preselected from the first list entry and replaced by
     * each picker choice.
     */
    private int productId;
    private TextView amountView;
    private LinearLayout typeLayout;
    private Button rechargeButton;
    /**
     * Parallel to itemNames: a picker index selects the product at the same position here.
     */
    private List<RechargeProduct> rechargeList;
    private String[] itemNames;
    /**
     * Price of the picked product; 0 means nothing has been picked yet and stops the recharge
     * button.
     */
    private int amount;
    private int category;
    private ProgressDialog progressDialog = null;

    /**
     * Created in onCreate before any request, because both result paths write packageValue on it.
     */
    PayReq payReq;
    /**
     * Order fields filled by a successful order response and read by prepareRequest when it builds
     * and signs payReq.
     */
    String appId = "";
    String partnerId = "";
    String nonceStr = "";
    String timeStamp = "";
    String prepayId = "";
    String sign = "";

    /**
     * Joins the pairs in list order as name=value& and appends key= plus AppConfig.payKey, then
     * hashes with HashUtils.hash and uppercases. For pairs appid=A and noncestr=N the input is
     * "appid=A&noncestr=N&key=" followed by the key. Pair order changes the result, so callers
     * must add pairs in the order they want signed.
     */
    private String buildSign(List<NameValuePair> data) {
        StringBuilder orgID = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {
            orgID.append(data.get(i).getName());
            orgID.append('=');
            orgID.append(data.get(i).getValue());
            orgID.append('&');
        }
        // The key is always the last part and follows the trailing '&' of the final pair.
        orgID.append("key=").append(AppConfig.payKey);

        String signBuf = HashUtils.hash(orgID.toString()).toUpperCase();

        Log.e("paylog", signBuf);
        return signBuf;
    }

    /**
     * Needs the order fields already set; it is called only right after a successful response
     * fills them.
     */
    private void prepareRequest() {

        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;

        // Pairs are added in alphabetical order of their names, and buildSign keeps that order in
        // the signed string.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", timeStamp));

        // The signature comes from the local hash of these pairs, not from the sign value the
        // response stored.
        payReq.sign = buildSign(signParams);

        Log.e("paylog", signParams.toString());
        sendToWeixin();
    }

    /**
     * Uses the wxApi that startPayment created, so it only works after startPayment has run.
     */
    private void sendToWeixin() {
        wxApi.registerApp(AppConfig.wxAppId);
        wxApi.sendReq(payReq);

        // The screen closes as soon as the request is handed off, without waiting for the payment
        // outcome.
        finish();

    }
    /**
     * Shared click handler for the back button, both picker triggers and the recharge button.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.tv_recharge_type2_item:
                case R.id.tv_recharge_type2_amount:
                    // Does nothing until a product list has arrived and produced at least one
                    // label.
                    if (itemNames != null && itemNames.length > 0) {
                        new android.app.AlertDialog.Builder(WXPayActivity.this)
                                .setCancelable(true).setItems(itemNames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped label's index, and it lines up with
                                // rechargeList because the labels were built in the same order.
                                amount = rechargeList.get(which).getMoney();
                                productId = rechargeList.get(which).getProductId();
                                amountView.setText(amount + getString(R.string.money_rmb));
                            }
                        }).show();
                    }
                    break;
                case R.id.btn_nav_right:
                    // The check order matters: with no product picked, the user is asked to select
                    // one before the paying flag is looked at.
                    if (amount == 0) {
                        Utils.showToast(WXPayActivity.this,
                                R.string.select_recharge_item);
                        return;
                    }
                    if (paying) {
                        Utils.showToast(WXPayActivity.this, R.string.paying_wait);
                        return;
                    }
                    startPayment();
                    break;
            }
        }
    };

    /**
     * The result comes back later through refresh with key 10075.
     */
    private void loadRechargeList() {
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("type", rechargeType);
        data.put("category", category);
        ServiceTask task = new ServiceTask(10075, data);
        addTask(task, this);
    }

    /**
     * Wires the title, back button, recharge button and both picker triggers to itemClickListener;
     * onCreate calls it after setContentView.
     */
    public void init() {
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);

        titleView.setText(title);
        backButton.setOnClickListener(itemClickListener);
        rechargeButton = (Button) this.findViewById(R.id.btn_nav_right);
        // Removes the nav button's background so the recharge label shows as plain text.
        rechargeButton.setBackgroundDrawable(null);
        rechargeButton.setVisibility(View.VISIBLE);
        rechargeButton.setText(R.string.recharge);
        rechargeButton.setOnClickListener(itemClickListener);
        typeLayout = (LinearLayout) this.findViewById(R.id.ll_charge_type2);
        typeLayout.setVisibility(View.VISIBLE);
        this.findViewById(R.id.tv_recharge_type2_item).setOnClickListener(itemClickListener);
        amountView = (TextView) this.findViewById(R.id.tv_recharge_type2_amount);
        amountView.setOnClickListener(itemClickListener);

    }
    /**
     * Returns early with a toast when the WX app is not installed, before any progress UI or
     * network call.
     */
    private void startPayment() {
        // A new API object is made on each attempt, and sendToWeixin later reuses this one.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        wxApi.registerApp(AppConfig.wxAppId);

        if (!wxApi.isWXAppInstalled()) {
            Utils.showToast(WXPayActivity.this, getResources().getString(R.string.no_install_wx_tip));
            return;
        }
        // Shown before the async request; the callback dismisses it first, on both the success and
        // failure branches.
        Utils.showProgress(this);
        RequestParams params = new RequestParams();
        params.put("type", 131);
        params.put("productId", productId);
        params.put("channelId", AppConfig.merchantId);
        String url = HttpRequest.sign(ApiPaths.weixinAppChannelPath, 1);
        ResponseParser parser = new ResponseParser(3);
        // The callback treats the parsed result as a JSON string and reads the order fields from
        // parseWxPayOrder's map.
        new HttpRequest(url, params, parser, this).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                Utils.dismissProgress(WXPayActivity.this);
                String jsonStr = (String) result;
                HashMap<Object, Object> map = com.alsania.net.ResponseParser.parseWxPayOrder(jsonStr);
                int status = (Integer) map.get(ApiPaths.statusCodeKey);
                if (status == ApiPaths.lastStatus) {
                    // appId comes from local config, while the merchant, prepay, nonce and
                    // timestamp values come from the response.
                    appId  = AppConfig.wxAppId;
                    partnerId = (String) map.get("mchId");
                    prepayId = (String) map.get("prepayId");
                    payReq.packageValue = "Sign=WXPay";
                    nonceStr = (String) map.get("nonceStr");
                    timeStamp = (String) map.get("timeStamp");
                    sign = (String) map.get("sign");
                    prepareRequest();
                }else {
                    Utils.showToast(R.string.pay_failed);
                }
            }
        });

    }

    @Override
    public void refresh(Object... params) {
        // Dismisses any progress UI first, whatever the key or the status.
        Utils.dismissProgress(this);
        int key = (Integer) params[0];
        HashMap<Object, Object> map = (HashMap) params[1];
        if (map != null) {
            int status = (Integer) map.get(ApiPaths.statusCodeKey);
            String message = (String) map.get(ApiPaths.messageKey);
            switch (key) {
                case 10075:// 充值列表
                    // On a failed status the server message is shown as a toast and no picker
                    // opens.
                    if (status == ApiPaths.lastStatus) {
                        rechargeList = (List<RechargeProduct>) map.get("recharge_list");
                        if (rechargeList != null && rechargeList.size() > 0) {
                            // Preselects the first product, but amount stays 0, so the recharge
                            // button still asks for a choice until the user picks one.
                            productId = rechargeList.get(0).getProductId();
                            itemNames = new String[rechargeList.size()];
                            for (int i = 0; i < rechargeList.size(); i++) {
                                RechargeProduct recharge = rechargeList.get(i);
                                // Category 1 builds a money plus gold label; every other category
                                // uses the VIP and day wording. With money 6 and gold 600,
                                // category 1 gives "6" + recharge_item text + "600" + pay_money
                                // text.
                                if (category == 1) {
                                    itemNames[i] = recharge.getMoney()
                                            + getString(R.string.recharge_item)
                                            + recharge.getGold()
                                            + getString(R.string.pay_money);
                                } else {
                                    itemNames[i] = recharge.getMoney()
                                            + getString(R.string.recharge_item_vip)
                                            + recharge.getGold()
                                            + getString(R.string.recharge_item_day);
                                }
                            }
                        }
                        // Opens the picker automatically once the list has loaded; it is the same
                        // picker that the amount views open.
                        if (itemNames != null && itemNames.length > 0) {
                            new AlertDialog.Builder(this).setCancelable(true)
                                    .setItems(itemNames, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            amount = rechargeList.get(which).getMoney();
                                            productId = rechargeList.get(which).getProductId();
                                            amountView.setText(amount + getString(R.string.money_rmb));
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                case 10076:// 微信订单号
                    // Clears the paying flag before the status check, so the flag is released on
                    // failure as well.
                    paying = false;
                    if (status == ApiPaths.lastStatus) {
                        appId  = (String) map.get("appid");
                        partnerId = (String) map.get("mch_id");
                        prepayId = (String) map.get("prepay_id");
                        payReq.packageValue = "Sign=WXPay";
                        nonceStr = (String) map.get("nonce_str");
                        timeStamp = (String) map.get("timeStamp");
                        sign = (String) map.get("sign");
                        prepareRequest();
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        // Unregisters this screen after every result, including when the map is null.
        RequestCenter.unregisterUi(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops the product list and labels when the screen is destroyed.
        if (rechargeList != null) {
            rechargeList.clear();
            rechargeList = null;
        }
        itemNames = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without result data nothing happens, and super is not called on this path.
        if (data == null) {
            return;
        }

        String str;

        // The outcome is read from the resultCode extra; only a non-empty value equal to
        // "success", ignoring case, counts as success.
        String result = data.getExtras().getString("resultCode");

        // On success the screen finishes, and the toast below is still shown.
        if(!TextUtils.isEmpty(result) &&  result.equalsIgnoreCase("success")) {
            str = "支付成功";
            finish();

        } else {
            str = "支付失败";
        }

        Utils.showToast(this, str);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        ShowSelfApp.getInstance().setInForeground(false);

        title = getIntent().getStringExtra("title");
        // Defaults: type 131 and category 1, which selects the money plus gold labels.
        rechargeType = getIntent().getIntExtra("type", 131);
        category = getIntent().getIntExtra("category", 1);

        // Must exist before loadRechargeList, since any later result may write to it.
        payReq = new PayReq();

        init();
        loadRechargeList();
    }

}

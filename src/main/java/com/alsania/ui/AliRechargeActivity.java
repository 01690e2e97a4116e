/*
 * Lets the user pick a recharge product and pay for it through the Alipay SDK. onCreate reads
 * type, category and title from the intent, builds the views in init and queues task 10075; its
 * reply in refresh fills rechargeItems and the parallel itemLabels and opens a chooser dialog.
 * Choosing an entry sets selectedAmount and selectedProductId, and the right navigation button
 * then calls startAliPay, which asks the server for an order over a signed HTTP call and runs
 * PayTask on a new thread. The SDK's result string is posted to payHandler on the main thread,
 * which shows a failure toast unless the payment succeeded.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alsania.domain.RechargeProduct;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.net.ResponseParser;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class AliRechargeActivity extends BaseActivity {
    private String title;
    private Button rightButton;
    private LinearLayout typeLayout;
    /**
     * selectedAmount stays 0 until the user picks an entry and gates the pay button;
     * selectedProductId is what startAliPay sends. rechargeType and category come from the intent,
     * defaulting to 116 and 1, and go with the product list request.
     */
    private int selectedAmount, rechargeType, selectedProductId, category, roomId;
    private TextView amountText;
    /**
     * Both arrays keep the same order, so the index a chooser returns selects both the label shown
     * and the product charged.
     */
    private List<RechargeProduct> rechargeItems;
    private String[] itemLabels;
    /**
     * While true the pay button only shows a wait toast; a 10076 reply clears it.
     */
    private boolean paying = false;
    private ProgressDialog progressDialog = null;

    /**
     * The reply arrives in refresh under the same key 10075.
     */
    private void requestRechargeList() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", rechargeType);
        params.put("category", category);
        addTask(new ServiceTask(10075, params), this);
    }

    /**
     * One listener serves both navigation buttons and both views of the type row. The pay button
     * tests selectedAmount rather than selectedProductId because refresh presets the product id to
     * the first entry before the user has chosen anything. Tapping the row reopens the same
     * chooser that refresh shows after loading.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    if (selectedAmount == 0) {
                        Utils.showToast(AliRechargeActivity.this, R.string.select_recharge_item);
                    } else if (selectedAmount != 0) {
                        if (paying) {
                            Utils.showToast(AliRechargeActivity.this, R.string.paying_wait);
                        } else
                            startAliPay(selectedProductId);
                    }
                    break;
                case R.id.tv_recharge_type2_item:
                case R.id.tv_recharge_type2_amount:
                    if (itemLabels != null && itemLabels.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                AliRechargeActivity.this).setCancelable(true).setItems(
                                itemLabels, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedAmount = rechargeItems.get(which).getMoney();
                                        selectedProductId = rechargeItems.get(which).getProductId();
                                        amountText.setText(selectedAmount
                                                + getString(R.string.money_rmb));
                                    }
                                });
                        builder.show();
                    }
                    break;
            }
        }

    };

    /**
     * Runs on the main thread with the string the pay thread posted. The text between
     * "resultStatus={" and "};memo=" is the status: for
     * resultStatus={9000};memo={};result={...success="true"...} this yields "9000" and the success
     * marker is present, so nothing is shown. Any other status, or no success="true", gives the
     * failure toast. A missing marker makes substring throw; that and a null string are caught and
     * printed.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res = "";
            try {
                @SuppressWarnings("unchecked")
                String result = (String) msg.obj;
                res = result;
                switch (msg.what) {
                    case 0: {
                        int code = res.indexOf("resultStatus={");
                        String resultStatus = res.substring(
                                code + "resultStatus={".length(),
                                res.indexOf("};memo=")).trim();
                        boolean isSuccess = res.contains("success=\"true\"");
                        if (!"9000".equals(resultStatus) || (!isSuccess)) {
                            Utils.showToast(AliRechargeActivity.this, R.string.pay_failed);
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Posts the product id with fixed type and channel values to the signed Alipay channel path.
     * The progress dialog is closed first, then the reply is parsed by parseWechatPayOrder into a
     * map with status, ret and retmsg. Only a status equal to ApiPaths.lastStatus with ret 0
     * treats retmsg as the order string; a non-zero or missing ret shows retmsg as a toast, and
     * any other status shows the failure toast.
     */
    private void startAliPay(int productId) {
        Utils.showProgressDialog(AliRechargeActivity.this);
        RequestParams param = new RequestParams();
        param.put("type", 116);
        param.put("productId", productId);
        param.put("channelId", 10001);
        String paramsToken = HttpRequest.sign(ApiPaths.alipayAppChannelPath, 1);
        com.alsania.http.ResponseParser config = new com.alsania.http.ResponseParser(3);
        new HttpRequest(paramsToken, param, config, this)
                .sendAsync(new OnRequestFinishListener() {
                    @Override
                    public void onRequestFinish(HttpRequest request, Object result) {
                        Utils.dismissProgressDialog(AliRechargeActivity.this);
                        String res = (String) result;
                        HashMap<Object, Object> params = ResponseParser
                                .parseWechatPayOrder(res);
                        int statusCode = (Integer) params.get(ApiPaths.statusCodeKey);
                        if (statusCode == ApiPaths.lastStatus) {
                            Integer ret = (Integer) params.get("ret");
                            final String retmsg = (String) params.get("retmsg");
                            if (ret != null && ret == 0) {
                                // PayTask.pay returns its result only when the payment flow ends,
                                // so it runs on its own thread and hands the string to payHandler
                                // instead of touching views. The local result here is the SDK's
                                // string, not the HTTP reply of the same name.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(AliRechargeActivity.this);
                                        String result = alipay.pay(retmsg, true);
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = result;
                                        payHandler.sendMessage(msg);
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                Utils.showToast(AliRechargeActivity.this, retmsg);
                            }
                        } else {
                            Utils.showToast(AliRechargeActivity.this, R.string.pay_failed);
                        }
                    }
                });
    }

    /**
     * Has a single button that just closes the dialog; used when a 10076 reply carries a non-zero
     * ret.
     */
    private void showAlert(String text) {
        AlertDialog.Builder blg = new AlertDialog.Builder(this);
        blg.setTitle(R.string.recharge_alert);
        blg.setMessage(text);
        blg.setNegativeButton(R.string.positive, null);
        Dialog dialog = blg.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Both the type row label and its amount text open the product chooser; the recharge tip is
     * hidden and the right button becomes a text-only Recharge button.
     */
    @Override
    public void init() {
        TextView tv = (TextView) findViewById(R.id.tv_nav_title);
        Button btn = (Button) findViewById(R.id.btn_nav_left);
        findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);
        tv.setText(title);

        btn.setOnClickListener(clickListener);

        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.recharge);
        rightButton.setBackgroundDrawable(null);
        rightButton.setOnClickListener(clickListener);

        typeLayout = (LinearLayout) findViewById(R.id.ll_charge_type2);
        typeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
        amountText = (TextView) findViewById(R.id.tv_recharge_type2_amount);
        amountText.setOnClickListener(clickListener);
    }

    /**
     * init runs before requestRechargeList so amountText exists by the time a chooser callback
     * sets it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        title = getIntent().getStringExtra("title");
        rechargeType = getIntent().getIntExtra("type", 116);
        category = getIntent().getIntExtra("category", 1);
        roomId = getIntent().getIntExtra("roomid", 0);

        init();
        requestRechargeList();
    }

    /**
     * After this rechargeItems is null, and the chooser callbacks index it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rechargeItems != null) {
            rechargeItems.clear();
            rechargeItems = null;
        }
        itemLabels = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every reply first closes the progress dialog and, after handling, unregisters this screen
     * from RequestCenter; a null result map skips all handling.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(AliRechargeActivity.this);
        int key = ((Integer) params[0]).intValue();
        HashMap<?, ?> result = (HashMap<?, ?>) params[1];
        if (result != null) {
            int statusCode = ((Integer) result.get(ApiPaths.statusCodeKey)).intValue();
            String statusMessage = (String) result.get(ApiPaths.messageKey);

            switch (key) {
                case 10075:
                    if (statusCode == ApiPaths.lastStatus) {
                        // The first product's id is preselected and one label is built per
                        // product: with category 1, money 10 and gold 100 read 10, the
                        // recharge_item text, 100, then the pay_money text; other categories use
                        // the VIP and day texts with the same numbers. An empty list leaves
                        // itemLabels as it was, so no chooser opens on the first load.
                        rechargeItems = (List<RechargeProduct>) result.get("recharge_list");
                        if (rechargeItems != null && rechargeItems.size() > 0) {
                            selectedProductId = rechargeItems.get(0).getProductId();
                            itemLabels = new String[rechargeItems.size()];
                            for (int i = 0; i < rechargeItems.size(); i++) {
                                RechargeProduct product = rechargeItems.get(i);
                                if (category == 1) {
                                    itemLabels[i] = product.getMoney()
                                            + getString(R.string.recharge_item)
                                            + product.getGold() + getString(R.string.pay_money);
                                } else {
                                    itemLabels[i] = product.getMoney()
                                            + getString(R.string.recharge_item_vip)
                                            + product.getGold()
                                            + getString(R.string.recharge_item_day);
                                }
                            }
                        }
                        if (itemLabels != null && itemLabels.length > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                    .setCancelable(true).setItems(itemLabels,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    selectedAmount = rechargeItems
                                                            .get(which).getMoney();
                                                    selectedProductId = rechargeItems
                                                            .get(which)
                                                            .getProductId();
                                                    amountText
                                                            .setText(selectedAmount
                                                                    + getString(R.string.money_rmb));
                                                }
                                            });
                            builder.show();
                        }
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                // With ret 0, retmsg is URL-decoded into the order string and paid on a new thread
                // as in startAliPay; otherwise retmsg is shown in an alert.
                case 10076:
                    paying = false;
                    if (statusCode == ApiPaths.lastStatus) {
                        Integer ret = (Integer) result.get("ret");
                        final String retmsg = (String) result.get("retmsg");
                        if (ret != null && ret == 0) {
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    String payString = URLDecoder.decode(retmsg);
                                    PayTask alipay = new PayTask(AliRechargeActivity.this);

                                    String result = alipay.pay(payString, true);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            String message = retmsg;
                            showAlert(message);
                        }
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
            }
        }
        RequestCenter.unregisterUi(this);
    }

}

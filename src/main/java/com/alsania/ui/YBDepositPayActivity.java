/*
 * Lets the user pick a recharge amount and starts payment for it. onCreate reads the title and
 * type (121 when none is passed), sets up the views and queues task 10075. refresh turns that
 * answer's recharge_list into the labels that showItems offers. Picking a label stores the amount
 * and product id, and the right button sends task 10076 through requestOrder, with paying and a
 * progress dialog covering the wait. refresh routes both answers by task number.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsania.domain.RechargeProduct;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Bank card (type 121) or credit card (type 122) recharge through YeePay: the user picks an amount
 * from the server's list (task 10075); the order (task 10076) answers with the pay page's address,
 * which opens in a web page.
 */
public class YBDepositPayActivity extends BaseActivity {
    private String title;
    private int rechargeType;
    /**
     * A selectedAmount of 0 means nothing has been picked, and the recharge button refuses to
     * order in that case. selectedProductId is what the order actually sends.
     */
    private int selectedAmount, selectedProductId;
    /**
     * Set when an order is sent and cleared when its 10076 answer arrives. While it is true,
     * another tap on recharge only shows a wait message.
     */
    private boolean paying;
    private TextView amountText;
    private List<RechargeProduct> rechargeItems;
    /**
     * Built in step with rechargeItems, so label i always describes product i.
     */
    private String[] itemLabels;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    if (selectedAmount == 0) {
                        Utils.showToast(YBDepositPayActivity.this, R.string.select_recharge_item);
                    } else if (paying) {
                        Utils.showToast(YBDepositPayActivity.this, R.string.paying_wait);
                    } else {
                        requestOrder();
                    }
                    break;
                case R.id.tv_recharge_type2_item:
                case R.id.tv_recharge_type2_amount:
                    showItems();
                    break;
            }
        }
    };

    private void showItems() {
        // Before the list has loaded, or when it came back empty, tapping the amount does nothing.
        if (itemLabels == null || itemLabels.length == 0) {
            return;
        }
        new AlertDialog.Builder(this).setCancelable(true)
                .setItems(itemLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes rechargeItems directly, relying on itemLabels having been
                        // built from the same list in the same order.
                        selectedAmount = rechargeItems.get(which).getMoney();
                        selectedProductId = rechargeItems.get(which).getProductId();
                        // For example, a product with money 30 shows 30 followed by the currency
                        // string.
                        amountText.setText(selectedAmount + getString(R.string.money_rmb));
                    }
                }).show();
    }

    private void requestOrder() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", PrefsHelper.loadLoginUser(this).getUserId());
        params.put("type", rechargeType);
        params.put("category", 1);
        params.put("product_id", selectedProductId);
        // Set before the task is queued, so a quick second tap already sees it.
        paying = true;
        Utils.showProgressDialog(this);
        addTask(new ServiceTask(10076, params), this);
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.tv_nav_title)).setText(title);
        findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
        findViewById(R.id.tv_recharge_tip).setVisibility(View.GONE);
        Button rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.recharge);
        rightButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_charge_type2).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_recharge_type2_item).setOnClickListener(clickListener);
        amountText = (TextView) findViewById(R.id.tv_recharge_type2_amount);
        amountText.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge);
        title = getIntent().getStringExtra("title");
        rechargeType = getIntent().getIntExtra("type", 121);
        init();
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", rechargeType);
        addTask(new ServiceTask(10075, params), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Dismissed first for every answer, whichever of the two tasks it belongs to.
        Utils.dismissProgressDialog(this);
        int key = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result == null) {
            return;
        }
        int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (key == 10075) {
            if (statusCode == ApiPaths.lastStatus) {
                // When the list is null or empty, itemLabels stays unset and showItems ignores
                // taps.
                rechargeItems = (List<RechargeProduct>) result.get("recharge_list");
                if (rechargeItems != null && rechargeItems.size() > 0) {
                    itemLabels = new String[rechargeItems.size()];
                    for (int i = 0; i < rechargeItems.size(); i++) {
                        RechargeProduct product = rechargeItems.get(i);
                        itemLabels[i] = product.getMoney() + getString(R.string.recharge_item)
                                + product.getGold() + getString(R.string.pay_money);
                    }
                }
            } else {
                Utils.showToast(this, message);
            }
        } else if (key == 10076) {
            // Cleared whatever the outcome, so the user can try again after a failure.
            paying = false;
            Integer ret = (Integer) result.get("ret");
            String payUrl = (String) result.get("retmsg");
            // Success needs both the outer status and a ret of 0. On success, retmsg holds the pay
            // page address. On failure it is shown in preference to the outer message; for
            // example, an accepted status with ret 1 shows retmsg.
            if (statusCode == ApiPaths.lastStatus && ret != null && ret == 0) {
                Intent intent = new Intent(this, HtmlDisplayActivity.class);
                intent.putExtra("url", payUrl);
                intent.putExtra("title", title);
                startActivity(intent);
            } else {
                Utils.showToast(this, payUrl != null ? payUrl : message);
            }
        }
    }
}

/*
 * Shows a one-time first-recharge dialog inside an audio room and starts a payment from it. The
 * constructor registers the observer and immediately requests the product list through a
 * ServiceTask. The response comes back through FirstChargeHandler into handleResult, which picks
 * out the option priced 1 and its per-channel product ids. show inflates the dialog and wires its
 * three buttons. The charge buttons go through chargeWith to a lazily created PayManager. The
 * shown flag lets showIfNotShown open the dialog once until clear resets it, and release stops
 * later responses from being handled.
 */
package com.alsania.utils.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RechargeOption;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

public class FirstChargeManager implements GlobalMsgObserver {
    private AudioShowActivity activity;
    /**
     * Carries the product-load response back to this object. release sets this field to null, and
     * FirstChargeHandler checks that before handling anything.
     */
    private FirstChargeHandler handler = new FirstChargeHandler();
    private DialogHelper dialog;
    private PayManager payer;
    /**
     * Set by every call to show and reset only by clear, so it controls whether showIfNotShown
     * opens the dialog.
     */
    private boolean shown;
    /**
     * Becomes true once any non-null response to the product request arrives, even one with a
     * failed status.
     */
    private boolean dataLoaded;

    // required data
    private int wechatProductId = -1;
    /**
     * Stays -1 when the chosen option has no channel of this type, and is then passed to
     * payWithRoom unchanged.
     */
    private int alipayProductId = -1;
    private RechargeOption chargeInfo;

    /**
     * Products are requested at construction, so the list is usually loaded before the user opens
     * the dialog.
     */
    public FirstChargeManager(AudioShowActivity activity) {
        register();
        this.activity = activity;
        loadProducts();
    }

    /**
     * Clearing the field lets the next show build a new dialog instead of returning early.
     */
    private void onDismiss(DialogInterface dialog) {
        this.dialog = null;

        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room").withPage("FirstCharge").withAction("Exit")
                .withType(EventType.Click).withParam("roomId", activity.getRoomId()).build());
    }

    private void onCloseClick(View v) {
        dialog.dismissIfAttached();
    }

    /**
     * Any option priced 1 becomes chargeInfo, and a later one replaces an earlier one. Inside it,
     * channel type 131 gives the WeChat id and 116 gives the Alipay id. Example: options priced 6
     * and 1, where the second has channels 116 with id 7 and 131 with id 9, end with
     * alipayProductId 7 and wechatProductId 9.
     */
    private void parseProducts(List<RechargeOption> options) {
        for (RechargeOption option : options) {
            if (option.price == 1) {
                chargeInfo = option;
                for (RechargeOption.Channel channel : chargeInfo.channels) {
                    if (channel.type == 131) {
                        wechatProductId = channel.productId;
                    } else if (channel.type == 116) {
                        alipayProductId = channel.productId;
                    }
                }
            }
        }
    }

    /**
     * Three outcomes in order: no response yet shows a toast and leaves the dialog open, a
     * response with no price-1 option closes the dialog, and otherwise it pays. The PayManager is
     * created once and reused, so its paying flag blocks a second order while one is pending.
     */
    private void chargeWith(boolean wechat) {
        if (!dataLoaded) {
            Utils.showToast("正在初始化充值列表，请稍后再试");
            return;
        }

        if (chargeInfo == null) {
            dialog.dismissIfAttached();
            return;
        }
        if (payer == null) {
            payer = new PayManager(activity);
        }
        if (wechat) {
            payer.payWithRoom(131, wechatProductId, chargeInfo.price, activity.getRoomId());
        } else {
            payer.payWithRoom(116, alipayProductId, chargeInfo.price, activity.getRoomId());
        }
        dialog.dismissIfAttached();
        // The Channel parameter is 2 for WeChat and 1 for Alipay.
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room").withPage("FirstCharge").withAction("ChargeChannel")
                .withType(EventType.Click).withParam("roomId", activity.getRoomId())
                .withParam("Channel", wechat ? 2 : 1)
                .withParam("Price", chargeInfo.price)
                .build());
    }

    // request results
    @SuppressWarnings("unchecked")
    private void handleResult(Object... result) {
        // Arguments arrive in the order the handler passes them, (what, obj, arg1). result[0] is
        // the request code and result[1] is the response map.
        Utils.dismissProgress((Context) null);
        int requestCode = (Integer) result[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) result[1];
        if (map == null) {
            return;
        }
        int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
        switch (requestCode) {
            case 100135:
                if (ApiPaths.lastStatus == statusCode) {
                    parseProducts((List<RechargeOption>) map.get("variableProductsInfos"));
                }
                // Set after any non-null map, so a failed status leaves chargeInfo null and
                // chargeWith closes the dialog instead of repeating the loading toast.
                dataLoaded = true;
                break;
            default:
                break;
        }
    }

    // click listeners
    private void onAlipayClick(View v) {
        chargeWith(false);
    }

    private void onWechatClick(View v) {
        chargeWith(true);
    }

    // request first-charge products
    private void loadProducts() {
        ServiceTask task = new ServiceTask(100135, new HashMap<>());
        activity.addTask(task, activity, handler);
    }

    public void show() {
        // Prevents a second dialog from being stacked while one is open.
        if (dialog != null) {
            return;
        }
        // Direct calls also set this, so showIfNotShown will not reopen the dialog until clear
        // runs.
        shown = true;
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room").withPage("FirstCharge").withAction("ChargePage")
                .withType(EventType.View).withParam("roomId", activity.getRoomId()).build());
        dialog = new DialogHelper();
        View view = LayoutInflater.from(activity).inflate(R.layout.room_first_recharge_layout, null);
        view.findViewById(R.id.recharge_button_wechat).setOnClickListener(v -> onWechatClick(v));
        view.findViewById(R.id.recharge_button_alipay).setOnClickListener(v -> onAlipayClick(v));
        view.findViewById(R.id.v_close).setOnClickListener(v -> onCloseClick(v));
        dialog.showDialog(activity, view, 1f, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
        dialog.setOnDismissListener(dialogInterface -> onDismiss(dialogInterface));
    }


    // external methods
    public boolean showIfNotShown() {
        // Returns true only when it actually called show.
        if (shown) {
            return false;
        }
        show();
        return true;
    }

    @Override
    public void clear() {
        // Only the shown flag and queued messages are reset. The handler is kept so a later
        // product response is still processed.
        shown = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void release() {
        // After the field is nulled, FirstChargeHandler drops any message that still reaches it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private class FirstChargeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Checks the outer field, not this instance, so release disables handling.
            if (handler != null) {
                handleResult(msg.what, msg.obj, msg.arg1);
            }
        }
    }
}

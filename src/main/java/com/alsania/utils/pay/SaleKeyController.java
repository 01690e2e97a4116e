/*
 * Runs the server-driven sale-key offer flow inside a room. triggerSaleKey sends request 200056
 * with the user, room and key through the activity's task queue, and paying blocks further
 * triggers until the Handler delivers the reply. A successful reply is only tracked. An
 * unsuccessful one with a positive cost opens a bottom dialog whose view routes clicks back to
 * this controller. Those clicks buy the offered product through a lazily created PayManager, using
 * the cost and product ids stored from the reply. The constructor registers with EventBus, so
 * destroy must be called to unregister.
 */
package com.alsania.utils.pay;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.alsania.view.PayTrueLoveView;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SaleKeyController implements View.OnClickListener {

    private com.alsania.ui.BaseActivity activity;
    private DialogHelper dialog;
    private PayManager payManager;

    private int uid;
    private int roomId;
    private String triggerPage;
    private String saleKey;
    /**
     * cost and the two product ids are overwritten by each 200056 reply and read later by
     * purchase.
     */
    private double cost;
    private int weixinProductId;
    private int alipayProductId;

    /**
     * Set when a request is sent and cleared only when its reply reaches onSaleKeyResponse.
     */
    private boolean paying;

    /**
     * The no-argument Handler posts to the creating thread's looper. what carries the request
     * code, obj the params map and arg1 an extra value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) return;
            // The varargs call puts what in obj[0], the map in obj[1] and arg1 in obj[2]; obj[2]
            // is not read.
            onSaleKeyResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    public SaleKeyController(com.alsania.ui.BaseActivity activity, int roomId) {
        this.activity = activity;
        // Requires a saved login user; the uid is fixed for the controller's lifetime.
        this.uid = PrefsHelper.loadLoginUser(activity).getUserId();
        this.roomId = roomId;
        // Registration is what delivers PayEvents to onReceiveEventBusMsg.
        EventBus.getDefault().register(this);
    }

    public void setTriggerPage(String page) {
        triggerPage = page;
    }

    /**
     * 触发sale key
     * @param afterRecharge  充值后触发
     */
    public void triggerSaleKey(String key, boolean afterRecharge) {
        // Empty keys and calls made while a request is pending are dropped without tracking.
        if (!paying && !TextUtils.isEmpty(key)) {
            String trackerAction;
            if (afterRecharge) {
                trackerAction = "TriggerSaleKeyAfterRecharge";
            } else {
                trackerAction = "TriggerSaleKey";
            }

            // Every tracking call in this class except the dismiss listener's is skipped when no
            // trigger page has been set.
            if (!TextUtils.isEmpty(triggerPage)) {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("SaleKeyAction")
                        .withPage(triggerPage)
                        .withAction(trackerAction)
                        .withParam("roomId", roomId)
                        .withParam("saleKey", key)
                        .withType(EventType.Click).build());
            }

            saleKey = key;
            paying = true;
            HashMap<Object, Object> map = new HashMap<>();
            map.put("uid", uid);
            map.put("roomId", roomId);
            map.put("saleKey", key);
            // The success branch of the reply handler reads "trackerAction" back from the response
            // params.
            map.put("trackerAction", trackerAction);
            // The request code must match the case in onSaleKeyResponse, or the reply is ignored.
            ServiceTask task = new ServiceTask(200056, map);
            activity.addTask(task, activity, handler);
        }
    }

    public void triggerSaleKey(String key) {
        triggerSaleKey(key, false);
    }

    /**
     * Removing queued Handler messages means a reply that has not yet been handled is dropped. The
     * PayManager is released but its reference is kept for reuse.
     */
    public void reset() {
        saleKey = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (payManager != null) {
            payManager.release();
        }
    }

    /**
     * Unregisters from EventBus before tearing down, so no PayEvent reaches a destroyed
     * controller.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        reset();
        if (payManager != null) {
            payManager.destroy();
        }
    }

    private void onSaleKeyResponse(Object... obj) {
        // Cleared before the liveness check so a later trigger is not blocked when the activity
        // has gone away.
        paying = false;
        if (!Utils.isActivityAlive(activity)) return;
        RequestCenter.unregisterUi(activity);
        HashMap<String, Object> params = (HashMap<String, Object>) obj[1];
        if (params != null) {
            // The map must carry an Integer status code; unboxing a missing one would throw.
            int statusCode = (Integer) params.get(ApiPaths.statusCodeKey);
            String message = (String) params.get(ApiPaths.messageKey);
            switch ((Integer) obj[0]) {
                case 200056:
                    // A non-zero status only shows the server message as a toast.
                    if (statusCode == 0) {
                        if (params.containsKey("data")) {
                            JSONObject data = (JSONObject) params.get("data");
                            if (data != null) {
                                boolean success = data.optBoolean("success");
                                String text = data.optString("text");
                                // optDouble yields NaN when cost is missing, and NaN > 0 is false,
                                // so no dialog opens in that case.
                                cost = data.optDouble("cost");
                                weixinProductId = data.optInt("weixinProductId");
                                alipayProductId = data.optInt("alipayProductId");
                                int coinAmount = data.optInt("coinAmount");
                                boolean showCoinAmount = data.optBoolean("showCoinAmount");
                                if (success) {
                                    if (!TextUtils.isEmpty(triggerPage)) {
                                        Tracker.getInstance().track(EventBuilder.create()
                                                .withCategory("SaleKeyAction")
                                                .withPage(triggerPage)
                                                .withAction((String)params.get("trackerAction"))
                                                .withParam("roomId", roomId)
                                                .withParam("saleKey", saleKey)
                                                .withType(EventType.Success).build());
                                    }
                                } else {
                                    // The dialog only opens when the offer has a positive price,
                                    // for example a cost of 6.0.
                                    if (cost > 0) {
                                        showSaleDialog(text, coinAmount, showCoinAmount);
                                    }
                                }
                            }
                        }
                    } else {
                        Utils.showToast(message);
                    }
                    break;
            }
        }
    }

    /**
     * Created on first purchase and reused afterwards.
     */
    private void ensurePayManager() {
        if (payManager == null) {
            payManager = new PayManager(activity);
        }
    }

    /**
     * Any PayEvent, whatever its type, clears saleKey, so later tracking logs a null key until the
     * next trigger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //ui线程
    public void onReceiveEventBusMsg(PayEvent event) {
        if (event.getType() == PayEvent.PayEventType.PAY_SUCCESS) {
            if (!TextUtils.isEmpty(saleKey)) {
            }
        }
        saleKey = null;
    }

    private void showSaleDialog(String message, int coinAmount, boolean showCoinAmount) {
        // One DialogHelper is reused; while it is visible, further offers are not shown.
        if (dialog == null) {
            dialog = new DialogHelper();
        }
        if (!dialog.isShowing()) {
            if (!TextUtils.isEmpty(triggerPage)) {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("SaleKeyAction")
                        .withPage("SaleKeyDialog")
                        .withAction("PageView")
                        .withParam("triggerPage", triggerPage)
                        .withParam("roomId", roomId)
                        .withParam("saleKey", saleKey)
                        .withParam("text", message)
                        .withParam("coinAmount", coinAmount)
                        .withType(EventType.View).build());
            }
            // Passing this makes PayTrueLoveView's buttons call onClick here. The price is the
            // double concatenated with a suffix, so a cost of 6 shows as "6.0" plus the suffix.
            PayTrueLoveView payTrueLoveView = new PayTrueLoveView(this, activity, message, cost + "元", coinAmount + "秀币", showCoinAmount);
            View v = payTrueLoveView.createView();

            // Bottom sheet, full width and 251dp tall, using the dialog style.
            dialog.showDialog(activity, v, 1f, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT
                    , DensityUtils.dpToPx(251.0F), 0, R.style.dialog);
            // Replaced on every show. It logs an Exit event with the same parameters as the
            // PageView event, without the triggerPage check.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("SaleKeyAction")
                            .withPage("SaleKeyDialog")
                            .withAction("PageView")
                            .withParam("triggerPage", triggerPage)
                            .withParam("roomId", roomId)
                            .withParam("saleKey", saleKey)
                            .withParam("text", message)
                            .withParam("coinAmount", coinAmount)
                            .withType(EventType.Exit).build());
                }
            });

        }

    }

    @Override
    public void onClick(View v) {
        // These ids are expected to come from the view built by PayTrueLoveView.
        switch (v.getId()) {
            case R.id.ll_alipay:
                // 116 and 131 are the same codes RechargeTypeDialog assigns to its alipay and
                // wxpay rows.
                purchase(116, alipayProductId);
                break;
            case R.id.ll_wechatpay:
                purchase(131, weixinProductId);
                break;
            case R.id.iv_close:
                dialog.dismissIfAttached();
                break;
        }
    }

    private void purchase(int payType, int productId) {
        // The dialog is closed before paying so the payment flow is not stacked under it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
        if (!TextUtils.isEmpty(triggerPage)) {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("SaleKeyAction")
                    .withPage("SaleKeyDialog")
                    .withAction("Charge")
                    .withParam("triggerPage", triggerPage)
                    .withParam("roomId", roomId)
                    .withParam("saleKey", saleKey)
                    .withParam("productId", productId)
                    .withType(EventType.Click).build());
        }
        ensurePayManager();
        // Charges the cost from the most recent reply together with this controller's room.
        payManager.payWithRoom(payType, productId, cost, roomId);

    }

}

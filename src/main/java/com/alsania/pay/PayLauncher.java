/*
 * Starts an Alipay or WeChat payment from a JSON parameter string and reports the outcome to one
 * stored PayCallback as a PayResult. For Alipay, the blocking SDK call runs on a new thread, and
 * the result map comes back through a Handler, so the toasts and the callback run on the Handler's
 * thread. For WeChat, the code sends a request to the WeChat app and waits for a WxPayEvent on
 * EventBus. All payments share the callback and order-id fields, so starting a second payment
 * before the first reports overwrites them.
 */
package com.alsania.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alsania.utils.AppConfig;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradavio.ui.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PayLauncher {
    private IWXAPI wxApi;   //微信支付接口
    private PayReq wxPayReq;
    private String wxOrderId; //微信订单号
    private String orderId;  //支付宝订单号
    private PayCallback<PayResult> callback;    //结果回调

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what 0, posted by payWithAlipay's worker thread, is handled; the map is
                // wrapped in AlipayResult, and channel 2 marks the Alipay route.
                if (msg.what == 0) {
                    @SuppressWarnings("unchecked")
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultInfo();
                    String resultStatus = payResult.getResultStatus();

                    PayResult result = new PayResult();
                    result.setMemo(resultInfo);
                    result.setChannel(2);
                    result.setOrderId(orderId);

                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        Utils.showToast(R.string.pay_succeed);
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result);
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Utils.showToast(R.string.pay_result_need_confirm);
                        } else if (TextUtils.equals(resultStatus, "6001")) {//用户中途取消
                            Utils.showToast(R.string.pay_cancel);
                        } else {// 其他值判断为支付失败
                            Utils.showToast(R.string.pay_failed);
                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 解析支付宝支付参数，提取orderId
     *
     * @param payInfo 支付参数
     * @return 支付宝订单信息
     */
    private String parseAlipayResponse(String payInfo) {
        // Stores orderId in the field the Handler reads and returns alipayMsg; on a JSON parse
        // error the field is unchanged and the empty string is returned, which payV2 still
        // receives.
        String orderInfo = "";
        // 解析订单
        try {
            JSONObject object = new JSONObject(payInfo);
            orderId = object.optString("orderId");
            orderInfo = object.optString("alipayMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    /**
     * 注册eventBus
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * 执行支付宝支付
     *
     * @param payInfo  参数
     * @param activity 进行支付的Activity
     */
    public void payWithAlipay(String payInfo, final Activity activity, PayCallback<PayResult> callback) {
        this.callback = callback;

        // The order id must be parsed here, before the worker starts, because the Handler reads it
        // when the result arrives.
        final String orderInfo = parseAlipayResponse(payInfo);  //提取orderId

        // payV2 blocks until the Alipay flow ends, so it runs off the calling thread, and its map
        // is posted back as what 0.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask pt = new PayTask(activity);
                // 调用支付接口获取支付结果
                Map<String, String> result = pt.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 执行微信支付
     *
     * @param payInfo  参数
     * @param activity 进行支付的Activity
     */
    public void payWithWechat(String payInfo, Activity activity, PayCallback<PayResult> callback) {
        this.callback = callback;
        try {
            JSONObject object = new JSONObject(payInfo);
            wxPayReq = new PayReq();
            wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.wxAppId);
            wxApi.registerApp(AppConfig.wxAppId);

            // The order id is kept in a field because the WeChat result event carries only a code.
            wxOrderId = object.optString("orderId");
            wxPayReq.appId = object.optString("appId");
            wxPayReq.partnerId = object.optString("");
            wxPayReq.prepayId = object.optString("prepayId");
            wxPayReq.packageValue = "Sign=WXPay";
            wxPayReq.nonceStr = object.optString("nonceStr");
            wxPayReq.timeStamp = object.optString("timeStamp");
            wxPayReq.sign = object.optString("sign");

            wxApi.sendReq(wxPayReq);
            // The listener registers only after sendReq returns; a JSON error or SDK exception
            // before this point is printed, and no callback fires.
            registerEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 微信支付结果回调
     *
     * @param event 结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPayResult(WxPayEvent event) {
        // Events that arrive while no WeChat order id is stored are ignored and leave the
        // subscription in place; otherwise code 1 means success, channel 1 marks WeChat, and the
        // subscriber unregisters after reporting.
        if (!TextUtils.isEmpty(wxOrderId)) {
            PayResult result = new PayResult();
            result.setOrderId(wxOrderId);
            result.setChannel(1);

            if (event.getCode() == 1) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
            EventBus.getDefault().unregister(this);
        }

    }

}

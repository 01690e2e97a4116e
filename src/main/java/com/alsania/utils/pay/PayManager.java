/*
 * Starts a recharge order on one of three channels chosen by payWithRoom. The paying flag blocks a
 * new order until the previous request has answered. The Alipay and WeChat paths post an order to
 * ApiPaths.orderPath. Alipay then runs PayTask on a new thread and returns the result through
 * alipayHandler, which posts a PayEvent on EventBus. WeChat copies the order fields into instance
 * fields, then builds, signs and sends a PayReq to the WeChat SDK. The web channel sends a
 * ServiceTask whose answer reaches requestHandler and opens the returned URL in
 * HtmlDisplayActivity. release detaches both handlers.
 */
package com.alsania.utils.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.alsania.domain.PayResult;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayManager {
    private BaseActivity activity;
    private PayReq req;
    private IWXAPI wxApi;
    /**
     * Set when an order request starts. It is cleared when that request's response arrives, and
     * payWithRoom refuses new orders while it is true.
     */
    private boolean paying;
    /**
     * Read once from the saved login at construction and sent as fuid for Alipay and WeChat
     * orders.
     */
    private int userId;

    public PayManager(BaseActivity context) {
        this.activity = context;
        this.userId = PrefsHelper.loadLoginUser(context).getUserId();
    }

    /**
     * Joins the pairs in list order as name=value&, appends key= plus AppConfig.payKey, then
     * hashes and uppercases the result. Example: [appid=a, noncestr=n] hashes
     * "appid=a&noncestr=n&key=" followed by the pay key. The list is not sorted here, so callers
     * must add pairs in the order the signature expects.
     */
    private String buildSign(List<NameValuePair> list) {
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < list.size(); i++) {
            sb.append(list.get(i).getName());
            sb.append('=');
            sb.append(list.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(AppConfig.payKey);
        String orignialString = sb.toString();
        String string = HashUtils.hash(orignialString);
        string = string.toUpperCase();
        Log.e("corvin", string);
        return string;
    }

    /**
     * Always sends roomid 0. The answer arrives in requestHandler, and handleRechargeResult clears
     * paying when it handles request code 10076.
     */
    private void requestWebRecharge(int productId) {
        HashMap<Object, Object> request = new HashMap<Object, Object>();
        request.put("fuid", PrefsHelper.loadLoginUser(activity).getUserId());
        request.put("type", 121);
        request.put("category", 1);
        request.put("product_id", productId);
        request.put("roomid", 0);
        ServiceTask task = new ServiceTask(10076, request);
        activity.addTask(task, activity, requestHandler);
        paying = true;
        Utils.showProgress(activity);
    }

    /**
     * Sets paying and shows progress before sending. The listener clears both when the order
     * response arrives, unless the activity is finishing.
     */
    private void payWithAlipay(int productId, double fee, int roomId) {
        paying = true;
        Utils.showProgress(activity);

        RequestParams params = new RequestParams();
        // A roomId of 0, which pay always passes, leaves the roomId parameter out of the order.
        if (roomId != 0) {
            params.put("roomId", roomId);
        }
        params.put("fuid", userId);
        params.put("type", 116);
        params.put("payType", "AlipayApp");
        params.put("productId", productId);
        params.put("fee", fee);
        params.put("channelId", AppConfig.merchantId);
        String url = HttpRequest.sign(ApiPaths.orderPath, 1);
        ResponseParser parser = new ResponseParser(3);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest req, Object response) {
                // When the activity is finishing, nothing else in this listener runs.
                if (activity.isFinishing()) {
                    return;
                }
                paying = false;
                Utils.dismissProgress(activity);
                HashMap<Object, Object> map = com.alsania.net.ResponseParser.parseWxPayOrder((String) response);
                int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
                // Success needs both a matching status code and ret equal to 0. retmsg is the
                // order string for payV2 on success and the toast text otherwise.
                if (statusCode == ApiPaths.lastStatus) {
                    final Integer ret = (Integer) map.get("ret");
                    final String retMsg = (String) map.get("retmsg");
                    if (ret != null && ret == 0) {
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(activity);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(retMsg, true);
                                // Hands the payV2 result map to alipayHandler as what 0, because
                                // payV2 returns on this background thread.
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = result;
                                alipayHandler.sendMessage(msg);
                            }
                        };
                        // 在子线程中发起支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Utils.showToast(retMsg);
                    }
                } else {
                    Utils.showToastRes(R.string.pay_failed);
                }
            }
        });
    }

    /**
     * The installed check comes before paying is set, so a missing WeChat app leaves the flag
     * untouched.
     */
    private void payWithWechat(final int productId, final double fee, final int roomId) {
        req = new PayReq();
        wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.wxAppId);
        wxApi.registerApp(AppConfig.wxAppId);

        final boolean isPaySupported = wxApi.isWXAppInstalled();

        if (!isPaySupported) {
            Utils.showToast(activity.getResources().getString(R.string.no_install_wx_tip));
            return;
        }

        paying = true;
        Utils.showProgress(activity);

        RequestParams params = new RequestParams();
        if (roomId != 0) {
            params.put("roomId", roomId);
        }
        params.put("fuid", userId);
        params.put("type", 131);
        params.put("payType", "WexinApp");
        params.put("productId", productId);
        params.put("fee", fee);
        params.put("channelId", AppConfig.merchantId);
        String url = HttpRequest.sign(ApiPaths.orderPath, 1);
        ResponseParser parser = new ResponseParser(3);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest req, Object response) {
                paying = false;
                Utils.dismissProgress(activity);
                HashMap<Object, Object> map = com.alsania.net.ResponseParser.parseWxPayOrder((String) response);
                int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
                if (statusCode == ApiPaths.lastStatus) {
                    // These fields must all be assigned before buildWechatPayReq, which reads them
                    // rather than the map.
                    appId = AppConfig.wxAppId;
                    partnerId = (String) map.get("mch_id");
                    prepayId = (String) map.get("prepay_id");
                    PayManager.this.req.packageValue = "Sign=WXPay";
                    nonceStr = (String) map.get("nonce_str");
                    timeStamp = (String) map.get("timeStamp");
                    sign = (String) map.get("sign");
                    buildWechatPayReq();
                } else {
                    Utils.showToastRes(R.string.pay_failed);
                }
            }
        });
    }

    /**
     * alipay 支付结果回调
     */
    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        // A Handler built with no looper argument is tied to the looper of the thread that
        // constructs this PayManager. It drops messages once release has nulled the field.
        @Override
        public void handleMessage(Message msg) {
            if (alipayHandler == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case 0:
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Every status other than the success value posts PAY_FAILED before
                            // the toast is chosen, so subscribers learn of the failure even when
                            // no toast is shown.
                            EventBus.getDefault().post(new PayEvent());
                        } else {
                            EventBus.getDefault().post(new PayEvent(PayEvent.PayEventType.PAY_FAILED));
                            // 8000 不提示
                            if (TextUtils.equals(resultStatus, "8000")) {

                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                Utils.showToast("取消支付");
                            } else {
                                // 其他值提示支付失败
                                Utils.showToastRes(R.string.pay_failed);
                            }
                        }
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        ;
    };
    /**
     * Shared between the WeChat order callback and buildWechatPayReq, which copies them into req.
     */
    String appId = "";
    String partnerId = "";
    String nonceStr = "";
    String timeStamp = "";
    String prepayId = "";
    String sign = "";

    /**
     * The six pairs are added in ascending name order, because buildSign keeps insertion order.
     * req.sign is computed locally from these values.
     */
    private void buildWechatPayReq() {
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", timeStamp));
        req.sign = buildSign(signParams);
        Log.e("corvin", signParams.toString());
        sendPayReq();
    }

    private void sendPayReq() {
        wxApi.registerApp(AppConfig.wxAppId);
        wxApi.sendReq(req);
    }

    /**
     * Pending messages are dropped and both fields are nulled, which their handleMessage checks
     * then treat as detached.
     */
    public void release() {
        if (alipayHandler != null) {
            alipayHandler.removeCallbacksAndMessages(null);
            alipayHandler = null;
        }
        if (requestHandler != null) {
            requestHandler.removeCallbacksAndMessages(null);
            requestHandler = null;
        }
    }


    /**
     * Orders without a room. roomId 0 keeps the room parameter out of Alipay and WeChat orders.
     */
    public void pay(int channelId, int productId, double fee) {
        payWithRoom(channelId, productId, fee, 0);
    }

    /**
     * Channel 116 goes to Alipay, 131 to WeChat and 121 to the web recharge. Any other id does
     * nothing and shows no message.
     */
    public void payWithRoom(int channelId, int productId, double fee, int roomId) {
        if (paying) {
            Utils.showToastRes(R.string.paying_wait);
            return;
        }

        if (channelId == 116) {
            payWithAlipay(productId, fee, roomId);
        } else if (channelId == 131) {
            payWithWechat(productId, fee, roomId);
        } else if (channelId == 121) {
            requestWebRecharge(productId);
        }
    }

    /**
     * Receives the ServiceTask response for requestWebRecharge and passes (what, obj, arg1) on to
     * handleRechargeResult.
     */
    private Handler requestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (requestHandler != null) {
                handleRechargeResult(msg.what, msg.obj, msg.arg1);
            }
        }

    };

    @SuppressWarnings("unchecked")
    public void handleRechargeResult(Object... obj) {
        Utils.dismissProgress(activity);
        int result = (Integer) obj[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) obj[1];
        if (map == null) {
            return;
        }
        int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
        final String message = (String) map.get(ApiPaths.messageKey);
        switch (result) {
            case 10076:
                paying = false;
                // On success, retmsg is used as the page URL for HtmlDisplayActivity. On failure,
                // the server message is shown instead.
                if (statusCode == ApiPaths.lastStatus) {
                    Integer payChannel = (Integer) map.get("ret");
                    String payUrl = (String) map.get("retmsg");
                    Intent productPageIntent = new Intent(activity, HtmlDisplayActivity.class);
                    productPageIntent.putExtra("url", payUrl);
                    productPageIntent.putExtra("title", "充值");
                    activity.startActivity(productPageIntent);
                } else {
                    Utils.showToast(message);
                }
                break;
            default:
                break;
        }
    }

    public void destroy() {
        release();
    }

}

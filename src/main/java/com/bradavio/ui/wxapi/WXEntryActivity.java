/*
 * Receives the WeChat SDK's callback intents and routes each result. A login reply goes to the
 * platform's login callback, and any other reply goes to its share listener. Success, user cancel
 * and other error codes map to the matching callback method. The activity finishes after every
 * request or response it is handed.
 */
package com.bradavio.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.ui.photo.MediaItemInfo;
import com.alsania.ui.social.LoginCallback;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.WeChatPlatform;
import com.alsania.utils.AppConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：授权登录和分享的结果交给 WeChatPlatform 上登记的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.wxAppId, true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest callback when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatPlatform platform = WeChatPlatform.getInstance(this);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            LoginCallback callback = platform.getLoginCallback();
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // 状态5：授权码交给登录页，由服务端换取登录信息
                    MediaItemInfo info = new MediaItemInfo();
                    info.setStatus(5);
                    // The login reply's authorization code becomes the content.
                    info.setContent(((SendAuth.Resp) resp).code);
                    callback.onSuccess(info);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onCancel();
                } else {
                    callback.onError(resp.errStr);
                }
            }
        } else {
            // Every reply type other than login is reported here, not only shares.
            ShareListener listener = platform.getShareListener();
            if (listener != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess();
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onError();
                }
            }
        }
        // When no callback is registered, the result is dropped and the screen still closes.
        finish();
    }
}

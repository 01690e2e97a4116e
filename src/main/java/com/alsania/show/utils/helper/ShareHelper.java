/*
 * Sends images to the two social platforms and reports the outcome. share and shareWithInfo choose
 * a SocialManager by platform id, return early with a toast when the app is missing, and pass
 * content to ShareUtils with shareListener. The listener hides the progress dialog and forwards
 * success, failure or cancel to ShareHandler, which shows a toast and, on success, logs and
 * reports the share. requestShareSettings fetches the share configuration into preferences, and
 * buildShareInfo requires the stored live-end entry to hold a JSON array. onActivityResult
 * forwards platform results, and release stops handler delivery.
 */
package com.alsania.show.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.domain.ShareContent;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.ResponseParser;
import com.alsania.image.RequestHelper;
import com.alsania.net.ServerApi;
import com.alsania.show.event.ShowCommand;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ShareLogManager;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享逻辑处理
 */

public class ShareHelper {
    private static final int FLAG_SHARE_FAIL = 1004;
    private static final int FLAG_SHARE_SUCCESS = 1005;
    private static final int FLAG_SHARE_CANCEL = 1006;

    private AudioShowActivity activity;
    private ShareListener shareListener;
    /**
     * Reached only through shareListener; after release nulls it, share outcomes still hide the
     * progress dialog but show no toast and log nothing.
     */
    private ShareHandler handler;
    /**
     * Shared state: set by share, shareWithInfo or setPlatform, and reused by ShareHandler and
     * onActivityResult for the last selected platform.
     */
    private SocialManager platformSender;
    private ShareLogManager shareLogger;//分享日志管理类

    private String shareUrl = "";
    private String shareTitle = "";
    /**
     * Set at the start of share and read by ShareHandler when logging a successful share.
     */
    private int shareSource;

    public ShareHelper(AudioShowActivity activity) {
        this.activity = activity;
        handler = new ShareHandler(this);
        shareLogger = new ShareLogManager(activity);
        shareListener = new ShareListener() {
            @Override
            public void onSuccess() {
                Utils.hideProgressDialog(ShareHelper.this.activity);
                if (handler != null) {
                    handler.sendEmptyMessage(FLAG_SHARE_SUCCESS);
                }
            }

            @Override
            public void onError() {
                Utils.hideProgressDialog(ShareHelper.this.activity);
                if (handler != null) {
                    handler.sendEmptyMessage(FLAG_SHARE_FAIL);
                }
            }

            @Override
            public void onCancel() {
                Utils.hideProgressDialog(ShareHelper.this.activity);
                if (handler != null) {
                    handler.sendEmptyMessage(FLAG_SHARE_CANCEL);
                }
            }
        };
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 构建分享信息
     * @param currentShareUrl 分享的图片路径
     */
    private ShareContent buildShareInfo(String currentShareUrl) {
        ShareContent shareContent;
        String jsonObj = PrefsHelper.getLiveEnd();
        // With no stored entry, the progress dialog is hidden and a failure toast shown; with a
        // stored entry that is not a JSON array, null is returned without a toast.
        if (!TextUtils.isEmpty(jsonObj)) {
            try {
                //校验分享配置是否为合法的JSON
                new JSONArray(jsonObj);
                shareContent = new ShareContent();
                shareContent.imageUrl = currentShareUrl;
                shareContent.shareType = 4;
                shareContent.imagePath = currentShareUrl;
                return shareContent;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Utils.hideProgressDialog(activity);
            shareContent = null;
            Utils.showToast("分享失败");
            return shareContent;
        }
        return null;
    }

    /**
     * Holds the helper weakly so pending messages do not keep it alive; a collected helper still
     * gets its toast but skips logging and reporting.
     */
    static class ShareHandler extends Handler {
        WeakReference<ShareHelper> helperRef;
        ShareHandler(ShareHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareHelper helper = helperRef.get();
            switch (msg.what) {
                case FLAG_SHARE_SUCCESS:
                    Utils.showToastRes(R.string.share_success);
                    if (helper != null) {
                        // Logs with action 1 and reports to the platform selected by the last
                        // share call, keyed by the anchor's uid.
                        helper.shareLogger.logShare(1, helper.shareSource, helper.activity.anchor.getAnchor_uid(), helper.shareTitle, helper.shareUrl);
                        RequestHelper.reportShare(helper.platformSender, helper.activity.anchor.getAnchor_uid());
                    }
                    break;
                case FLAG_SHARE_CANCEL:
                    Utils.showToastRes(R.string.share_cancel);
                    break;
                case FLAG_SHARE_FAIL:
                    Utils.showToastRes(R.string.share_fail);
                    break;
            }
        }
    }

    /**
     * Parses the response as JSON; only statuscode 0 with a data object updates preferences,
     * storing the arrays under keys "1" and "4", and the "4" array is the one buildShareInfo later
     * checks.
     */
    public void requestShareSettings(Context context, int roomId) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("accessToken", PrefsHelper.loadLoginUser(context).getAccessToken());
        map.put("roomid", roomId);
        ServerApi serverApi = ServerApi.getInstance();
        final String url = serverApi.buildSignedUrl("v2/share/multisetting", map);
        ResponseParser parser = new ResponseParser(1);
        new HttpRequest(url, null, parser, context).get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest seq, Object rspObj) {
                JSONObject response = (JSONObject) rspObj;
                if (response != null) {
                    int code = response.optInt("statuscode");
                    if (code == 0) {
                        JSONObject dataObj = response.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray myLive = dataObj.optJSONArray("1");
                            PrefsHelper.saveMyLive(myLive);
                            JSONArray liveEnd = dataObj.optJSONArray("4");
                            PrefsHelper.saveLiveEnd(liveEnd);
                        }
                    }
                }
            }
        });
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Ids 1 and 11 use platform 1 and 22 and 2222 use platform 2; any other id keeps the current
     * platformSender. 2222 is sent with code 100004 and every other id with 100003.
     */
    public void shareWithInfo(ShareContent shareInfo, int platformType) {
        if (shareInfo != null) {
            switch (platformType) {
                case 1:
                case 11:
                    platformSender = new SocialManager(1, activity);
                    if (!platformSender.isAvailable()) {
                        Utils.hideProgressDialog(activity);
                        Utils.showToastRes(R.string.no_install_qq);
                        return;
                    }
                    break;
                case 22:
                case 2222:
                    platformSender = new SocialManager(2, activity);
                    if (!platformSender.isAvailable()) {
                        Utils.hideProgressDialog(activity);
                        Utils.showToastRes(R.string.no_install_wx_tip);
                        return;
                    }
                    break;
            }
            EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.COME_BACK_FROM_SHARE));
            if (platformType == 2222) {
                ShareUtils.share(shareInfo, platformSender, platformType, 100004, shareListener);
            } else {
                ShareUtils.share(shareInfo, platformSender, platformType, 100003, shareListener);
            }
        }
    }


    public void setPlatform(SocialManager platform) {
        this.platformSender = platform;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platformSender != null) {
            // Only these three request codes go to the platform's own result handling; other
            // activity results are ignored here.
            if (requestCode == 10103 || requestCode == 10001 || requestCode == 10104) {
                platformSender.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Unlike shareWithInfo, this accepts id 2 instead of 2222, posts a different ShowCommand
     * action first, and always uses code 100002.
     */
    public void share(int id, int share_from, String imagePath) {
        shareSource = share_from;
        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.VIDEO_COME_BACK));
        switch (id) {
            case 1:
            case 11:
                platformSender = new SocialManager(1, activity);
                if (!platformSender.isAvailable()) {
                    Utils.hideProgressDialog(activity);
                    Utils.showToastRes(R.string.no_install_qq);
                    return;
                }
                break;
            case 2:
            case 22:
                platformSender = new SocialManager(2, activity);
                if (!platformSender.isAvailable()) {
                    Utils.hideProgressDialog(activity);
                    Utils.showToastRes(R.string.no_install_wx_tip);
                    return;
                }
                break;
        }
        //其它渠道沿用当前设置的分享平台
        ShareContent shareInfo = buildShareInfo(imagePath);
        ShareUtils.share(shareInfo, platformSender, id, 100002, shareListener);
    }
}

/*
 * Shows a bottom share dialog for the current room and shares to the platform whose icon is
 * tapped. The constructor requests share settings that can replace the default mini-program id and
 * page path used by buildShareBean. A tap checks the platform, builds a ShareContent from a random
 * stored entry and calls ShareUtils.share with shareCallback. Those callbacks hide progress and
 * post 1005, 1004 or 1006 to resultHandler, which shows a toast and, on success, logs and reports
 * the share. The activity must forward its results to handleActivityResult so the chosen platform
 * receives them.
 */
package com.alsania.show.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsania.image.RequestHelper;
import com.alsania.domain.ShareContent;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.show.event.ShowCommand;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ShareLogManager;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:直播间分享
 */
public class ShareHelper {
    /**
     * The application context is used for toasts, dialog inflation and ShareLogManager.
     */
    private final Context context;
    private final AudioShowActivity activity;
    private ShareLogManager shareManager;
    private Dialog shareDialog;
    private String shareContent, shareImage;
    private int shareTarget;
    /**
     * buildShareBean appends the room id and "&isAndroid=1"; room 123 gives this prefix +
     * "123&isAndroid=1".
     */
    private String roomPagePath = "pages/liveRoom/liveRoom?roomid="; //小程序页面路径前缀
    /**
     * Replaced by the server's appId when it is not empty.
     */
    private String miniProgramId = "gh_c837bf1971a7"; //小程序appId

    public ShareHelper(AudioShowActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        shareManager = new ShareLogManager(context);
        loadShareConfig(activity.getRoomId());
    }

    /**
     * 功能描述：请求分享配置
     */
    private void loadShareConfig(int roomId) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", PrefsHelper.loadLoginUser(activity).getAccessToken());
        params.put("roomid", roomId);
        // The URL is signed over the accessToken and roomid params.
        String url = ServerApi.getInstance().buildSignedUrl("v2/share/multisetting", params);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, null, parser, activity);
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                // A null response keeps both defaults; otherwise the response is cast to
                // JSONObject.
                if (response == null) return;
                JSONObject json = (JSONObject) response;
                int code = json.optInt("statuscode");
                if (code == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        String appId = data.optString("appId");
                        String path = data.optString("path");
                        // Each field is replaced only when present and non-empty, so a partial
                        // response overrides just that field.
                        if (!StringUtils.isEmpty(appId)) {
                            miniProgramId = appId;
                        }
                        if (!StringUtils.isEmpty(path)) {
                            roomPagePath = path;
                        }
                    }
                }
            }
        });
    }

    private SocialManager sharePlatform;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built this helper.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (resultHandler == null) return;
            // The activity's share platform is cleared for every message, including unknown codes.
            activity.setSharePlatform(null);
            switch (msg.what) {
                // On success the toast is shown, shareTarget and the saved content and image are
                // logged, and the share is reported for the anchor.
                case 1005: {
                    Utils.showToast(context, R.string.share_success);
                    shareManager.logShare(1, shareTarget, activity.anchor.getAnchor_uid(), shareContent, shareImage);
                    RequestHelper.reportShare(sharePlatform, activity.anchor.getAnchor_uid());

                }
                break;
                case 1006: {
                    Utils.showToast(context, R.string.share_cancel);
                }
                break;
                case 1004: {
                    Utils.showToast(context, R.string.share_fail);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each outcome goes through resultHandler, so toasts and logging run in handleMessage, not in
     * the listener call itself.
     */
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onSuccess() {
            Utils.hideProgress(activity);
            resultHandler.sendEmptyMessage(1005);
        }

        @Override
        public void onError() {
            resultHandler.sendEmptyMessage(1004);
            Utils.hideProgress(activity);
        }

        @Override
        public void onCancel() {
            Utils.hideProgress(activity);
            resultHandler.sendEmptyMessage(1006);
        }
    };

    /**
     * 构造分享实体类
     *
     * @param type 分享类型，2222 为微信小程序
     */
    private ShareContent buildShareBean(int type) {
        // Returns null when no stored config exists, the array is empty or parsing fails. Only the
        // first two cases show the failure toast and hide progress.
        ShareContent share = null;
        String myLiveStr = PrefsHelper.getMyLive();
        if (!TextUtils.isEmpty(myLiveStr)) {
            try {
                JSONArray myliveArray = new JSONArray(myLiveStr);
                if (myliveArray.length() == 0) {
                    Utils.showToast(context, "分享失败");
                    Utils.hideProgress(activity);
                    return null;
                }
                Random random = new Random();
                // Picks one stored entry at random; an empty array is treated as no stored entries.
                int index = random.nextInt(myliveArray.length());   //随机抽取
                JSONObject myliveObj = myliveArray.optJSONObject(index);
                ShareContent bean = new ShareContent();
                bean.content = myliveObj.optString("content");
                bean.title = myliveObj.optString("title");
                // The "{roomId}" placeholder is replaced; ".../{roomId}" in room 123 becomes
                // ".../123".
                String url = myliveObj.optString("url").replace("{roomId}", activity.getRoomId() + "");   //替换相应房间号
                bean.url = url;
                // Type 2222 uses the anchor image; every other type uses the avatar.
                String imageUrl = (type == 2222 ? activity.anchor.getAnchor_image() : activity.anchor.getAnchor_avatar());
                bean.imageUrl = imageUrl;
                bean.mProgramId = miniProgramId;//微信小程序的原始Id
                bean.mProgramPath = roomPagePath + activity.getRoomId() + "&isAndroid=1";//小程序页面路径
                bean.shareType = 1;
                // Saved so that resultHandler can log them when the share succeeds.
                shareContent = bean.content;
                shareImage = bean.imageUrl;
                share = bean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//没有分享节点，分享失败
            Utils.showToast(context, "分享失败");
            Utils.hideProgress(activity);
        }
        return share;
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posted on every tap, including the sina icon, which has no case and falls to
            // default.
            EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.VIDEO_COME_BACK));
            switch (v.getId()) {
                case R.id.iv_share_wx_space: {
                    // The first two icons use SocialManager type 2 and the last two use type 1.
                    // When isAvailable is false, the tap shows a message and returns before
                    // sharing.
                    sharePlatform = new SocialManager(2, activity);
                    if (!sharePlatform.isAvailable()) {
                        Utils.hideProgress(activity);
                        String noInstallWeChat = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
                        Utils.showMessage(noInstallWeChat);
                        return;
                    }
                    Utils.showProgress(activity);
                    activity.setSharePlatform(sharePlatform);
                    // buildShareBean runs during this call, and its result is passed as is.
                    ShareUtils.share(buildShareBean(22), sharePlatform, 22, 100003, activity.roomId, shareCallback);
                    // Set after the share call. resultHandler handles messages later on its
                    // looper, so the value is in place before logShare reads it.
                    shareTarget = 4;
                }
                break;
                case R.id.iv_share_wx_friend: {
                    sharePlatform = new SocialManager(2, activity);
                    if (!sharePlatform.isAvailable()) {
                        Utils.hideProgress(activity);
                        String noInstallWeChat = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_wx_tip);
                        Utils.showMessage(noInstallWeChat);
                        return;
                    }
                    Utils.showProgress(activity);
                    activity.setSharePlatform(sharePlatform);
                    // The only branch using type 2222 and code 100004.
                    ShareUtils.share(buildShareBean(2222), sharePlatform, 2222, 100004, activity.roomId, shareCallback);
                    shareTarget = 5;
                }
                break;
                case R.id.iv_share_qzone: {
                    sharePlatform = new SocialManager(1, activity);
                    if (!sharePlatform.isAvailable()) {
                        Utils.hideProgress(activity);
                        String noInstallQQ = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
                        Utils.showMessage(noInstallQQ);
                        return;
                    }
                    Utils.showProgress(activity);
                    activity.setSharePlatform(sharePlatform);
                    ShareUtils.share(buildShareBean(11), sharePlatform, 11, 100003, activity.roomId, shareCallback);
                    shareTarget = 3;
                }
                break;
                case R.id.iv_share_qq: {
                    sharePlatform = new SocialManager(1, activity);
                    if (!sharePlatform.isAvailable()) {
                        Utils.hideProgress(activity);
                        String noInstallQQ = ShowSelfApp.getAppContext().getResources().getString(R.string.no_install_qq);
                        Utils.showMessage(noInstallQQ);
                        return;
                    }
                    Utils.showProgress(activity);
                    activity.setSharePlatform(sharePlatform);
                    ShareUtils.share(buildShareBean(1), sharePlatform, 1, 100003, activity.roomId, shareCallback);
                    shareTarget = 6;
                }
                break;
                default:
                    break;
            }
        }
    };

    public void onNewIntent(Intent intent) {
    }

    /**
     * 功能描述：分享回调处理
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these three request codes are forwarded, and only after a platform has been chosen.
        if (sharePlatform != null && (requestCode == 10103
                || requestCode == 10001
                || requestCode == 10104)) {
            sharePlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Each call creates a new Dialog; the previous reference is replaced without dismissing
        // it.
        shareDialog = new Dialog(activity, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        final ImageView wxFriendImg = (ImageView) v.findViewById(R.id.iv_share_wx_space);
        final ImageView wxFriendCircelImg = (ImageView) v.findViewById(R.id.iv_share_wx_friend);
        final ImageView qzoneImg = (ImageView) v.findViewById(R.id.iv_share_qzone);
        final ImageView qqImg = (ImageView) v.findViewById(R.id.iv_share_qq);
        final ImageView sinaImg = (ImageView) v.findViewById(R.id.iv_share_sina);

        LinearLayout deleteLayout = (LinearLayout) v.findViewById(R.id.ll_share_sina);

        wxFriendImg.setOnClickListener(shareClickListener);
        wxFriendCircelImg.setOnClickListener(shareClickListener);
        qzoneImg.setOnClickListener(shareClickListener);
        qqImg.setOnClickListener(shareClickListener);
        // The sina icon has no case in shareClickListener, so a tap on it only posts the event.
        sinaImg.setOnClickListener(shareClickListener);

        shareDialog.setContentView(v);
        // The layout must be set after setContentView so the window spans the full width at the
        // bottom.
        shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }
}

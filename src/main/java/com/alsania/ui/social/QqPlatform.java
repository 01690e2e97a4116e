/*
 * Implements QQ login and sharing to QQ chats or Qzone with the Tencent SDK. A single QqUiListener
 * receives every SDK result: from login, from shares, and from login data forwarded by
 * onActivityResult. Which listener it notifies depends on whether loginCallback and shareListener
 * are set; a completion with a share listener set counts as a share success. share routes by the
 * type given to setType, 1 for QQ and 11 for Qzone, and the scene argument then picks the message
 * layout. The context must be an Activity for login and sharing, since it is cast to one.
 */
package com.alsania.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.R;
import com.alsania.ui.photo.AccountInfo;
import com.alsania.ui.photo.MediaItemInfo;
import com.alsania.ui.photo.PhotoCompressor;
import com.alsania.utils.AppConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QqPlatform implements SocialPlatform {

    private Context context;
    /**
     * Created once per instance from the app id, using the application context.
     */
    private Tencent tencent;
    private LoginCallback loginCallback;
    private int type;
    /**
     * A single listener shared by login, both share paths and onActivityResult.
     */
    private QqUiListener uiListener = new QqUiListener();
    private ShareListener shareListener;

    public QqPlatform(Context context) {
        this.context = context;
        tencent = Tencent.createInstance(AppConfig.qqAppId, context.getApplicationContext());
    }

    /**
     * Turns SDK responses into a login result or a share outcome.
     */
    class QqUiListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            // A set share listener takes precedence: the response counts as a share success and
            // login parsing is skipped, whatever request produced it.
            if (shareListener != null) {
                shareListener.onSuccess();
                return;
            }
            JSONObject jsonObject = (JSONObject) response;
            String openId = jsonObject.optString("openid");
            String token = jsonObject.optString("access_token");
            // expires_in is multiplied by 1000 and added to now; for example, expires_in 7200 at
            // now 1,000,000 gives 8,200,000. A missing expires_in reads as 0, so expire equals the
            // first clock read and fails the later expire > now check.
            long expire = System.currentTimeMillis() +  jsonObject.optLong("expires_in") * 1000;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)
                    && expire > System.currentTimeMillis()) {

                MediaItemInfo info = new MediaItemInfo();
                // Status 2 marks a QQ result; duration holds the expiry time in ms.
                info.setStatus(2);
                info.setOpenId(openId);
                info.setAccessToken(token);
                info.setDuration(expire);
                if (loginCallback != null) {
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton").withType(EventType.Success)
                            .withParam("type", "QQ").build());

                    loginCallback.onSuccess(info);
                }

            } else {
                // Invalid token data only shows author_fail, and only when a login callback is
                // set; onError is not called.
                if (loginCallback != null)
                    Toast.makeText(context.getApplicationContext(),
                            R.string.author_fail, Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onError(UiError uiError) {
            // If both listeners are set, both are notified; only the login path is tracked.
            if (loginCallback != null) {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Login")
                        .withPage("LoginPage")
                        .withAction("LoginButton").withType(EventType.Failed)
                        .withParam("type", "QQ").build());
                loginCallback.onError(uiError.errorMessage);
            }
            if (shareListener != null) {
                shareListener.onError();
            }
        }

        @Override
        public void onCancel() {
            // Follows the same rule as onError: tracked and reported for login, passed on for
            // share.
            if (loginCallback != null) {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Login")
                        .withPage("LoginPage")
                        .withAction("LoginButton").withType(EventType.Cancel)
                        .withParam("type", "QQ").build());
                loginCallback.onCancel();
            }
            if (shareListener != null) {
                shareListener.onCancel();
            }
        }
    }

    /**
     * After this, SDK results reach no listener; QqUiListener checks both for null.
     */
    @Override
    public void release() {
        shareListener = null;
        loginCallback = null;
    }

    @Override
    public void login() {
        // Logs out first so that each login starts from a logged-out state.
        tencent.logout(context);
        // Requires context to be an Activity; the result reaches uiListener directly or through
        // onActivityResult.
        tencent.login((Activity) context,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", uiListener);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Any exception from the install check counts as not installed.
     */
    @Override
    public boolean isAvailable() {
        try {
            if (!tencent.isQQInstalled(context)) {
                return false;
            }
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }


    @Override
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void share(AccountInfo info, int scene) {
        // When QQ is not installed, shows no_install_qq and sends nothing.
        if (!tencent.isQQInstalled(context)) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.no_install_qq),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Types other than 1 and 11 send nothing and give no feedback.
        if (type == 1) {
            shareToQq(info, scene);
        } else if (type == 11) {
            shareToQzone(info, scene);
        }
    }

    /**
     * Forwards every activity result to the SDK's login-data handler without checking requestCode,
     * so the result reaches uiListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.handleLoginData(data, uiListener);
    }

    /**
     * Scene 100002 sends a local image only; any other scene sends a link card.
     */
    private void shareToQq(AccountInfo info, int scene) {
        Bundle params = new Bundle();
        // The image URL is a remote image and the image path a local file; bio is sent as the app
        // name.
        String url = info.getImageUrl();
        String path = info.getImagePath();

        // An image-only share (req_type 5) needs the local path; a remote URL alone is refused
        // with share_image_put_localurl.
        if (scene == 100002) {
            params.putInt("req_type", 5);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(context.getApplicationContext(), R.string.share_image_put_localurl, Toast.LENGTH_SHORT).show();
                return;
            }
            // The compressed copy's path replaces the original, so the SDK receives the compressed
            // file.
            url = PhotoCompressor.compressPhotoToPath(path);
            params.putString("imageLocalUrl", url);
        } else {
            params.putInt("req_type", 1);
            params.putString("title", info.getTitle());
            params.putString("summary", info.getSummary());
            params.putString("targetUrl", info.getTargetUrl());

            // A remote image URL wins over a local file; with neither, the card has no image.
            if (!TextUtils.isEmpty(url)) {
                params.putString("imageUrl", url);
            } else if (!TextUtils.isEmpty(path)) {
                url = PhotoCompressor.compressPhotoToPath(path);
                params.putString("imageLocalUrl", url);
            }
        }
        // appName is filled from bio in both layouts.
        params.putString("appName", info.getBio());
        tencent.shareToQQ((Activity) context, params,
                uiListener);

    }

    /**
     * The scene decides between publishToQzone and shareToQzone.
     */
    private void shareToQzone(AccountInfo info, int scene) {
        Bundle bundle = new Bundle();
        // Labels may already hold image URLs; the image URL or the compressed local file is
        // appended to that same list.
        ArrayList<String> urls = info.getLabels();
        if (urls == null)
            urls = new ArrayList<>();

        String imageUrl = info.getImageUrl();
        String imagePath = info.getImagePath();
        // At most one image is added: the remote URL if present, otherwise the compressed local
        // file.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = info.getImageUrl();
            urls.add(imageUrl);
        } else if (!TextUtils.isEmpty(imagePath)) {
            imagePath = info.getImagePath();
            String compressPath = PhotoCompressor.compressPhotoToPath(imagePath);
            urls.add(compressPath);
        }


        // Scene 100002 publishes the image list; 100001 publishes summary text with no images;
        // 100003 shares a link with title, summary and images. Any other scene sends nothing.
        if (scene == 100002) {
            bundle.putInt("req_type", 3);
            bundle.putStringArrayList("imageUrl", urls);
            tencent.publishToQzone((Activity) context, bundle, uiListener);
        } else if (scene == 100001) {
            bundle.putInt("req_type", 3);
            bundle.putString("summary", info.getSummary());
            tencent.publishToQzone((Activity) context, bundle, uiListener);
        } else if (scene == 100003) {
            bundle.putString("title", info.getTitle());
            bundle.putString("summary", info.getSummary());
            bundle.putString("targetUrl", info.getTargetUrl());
            bundle.putStringArrayList("imageUrl", urls);
            tencent.shareToQzone((Activity) context, bundle, uiListener);
        }
    }
}

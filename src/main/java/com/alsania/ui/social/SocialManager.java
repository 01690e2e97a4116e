/*
 * Wraps one SocialPlatform chosen by the constructor's type and forwards login, sharing, callbacks
 * and activity results to it. share also records the share text and content type of the last
 * non-null share for later reads.
 */
package com.alsania.ui.social;

import android.content.Context;
import android.content.Intent;

import com.alsania.ui.photo.AccountInfo;

public class SocialManager {

    private SocialPlatform platform;
    private String shareText;
    private int scene;
    private int contentType;

    /**
     * Type 1 builds a QQ platform, 2 reuses the WeChat singleton, and 6 builds the one-tap phone
     * login. Any other value leaves platform null, so callers must pass one of these three.
     */
    public SocialManager(int type, Context context) {
        if (type == 1)
            platform = new QqPlatform(context);
        else if (type == 2)
            platform = WeChatPlatform.getInstance(context);
        else if (type == 6)
            platform = new OneKeyLoginPlatform(context);
    }

    public void release(){
        platform.release();
    }

    public void setLoginCallback(LoginCallback callback) {
        platform.setLoginCallback(callback);
    }

    public void share(AccountInfo info, int scene) {
        // A null info is ignored and keeps the previous share text and content type.
        if (info != null) {
            platform.share(info, scene);
            // Share type 5 records the target URL as share text; other share types record the
            // summary. This is kept for getShareText and getContentType after the share starts.
            shareText = (info.getShareType() == 5) ? info.getTargetUrl() : info.getSummary();
            this.scene = scene;
            this.contentType = info.getShareType();
        }
    }


    public void setShareListener(ShareListener listener) {
        platform.setShareListener(listener);
    }

    /**
     * Sets the share target on the platform; for example, 11 on the QQ platform sends to Qzone,
     * and 22 on WeChat sends to moments.
     */
    public void setType(int type) {
        platform.setType(type);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    public int getType() {
        return platform.getType();
    }

    /**
     * Maps share type codes to names. Both 3 and 2222 give Weibo, and unknown codes give an empty
     * string.
     */
    public String platformName(int type) {
        if (type == 1)
            return "QQ";
        else if (type == 11)
            return "QQSpace";
        else if (type == 2)
            return "Weixin";
        else if (type == 22)
            return "WxMoments";
        else if (type == 3)
            return "Weibo";
        else if(type == 2222) {
            return "Weibo";
        }
        return "";
    }

    public String getShareText() {
        return shareText;
    }


    public int getContentType() {
        return contentType;
    }

    public void login() {
        platform.login();
    }

    public boolean isAvailable() {
        return platform.isAvailable();
    }
}

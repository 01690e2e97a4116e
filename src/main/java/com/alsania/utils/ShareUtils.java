package com.alsania.utils;

import android.text.TextUtils;

import com.alsania.domain.ShareContent;
import com.alsania.ui.photo.AccountInfo;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;

/**
 * 分享: hands a ShareContent to the chosen platform as an AccountInfo, from which the platforms
 * read the share data.
 */
public class ShareUtils {

    /**
     * @param type  平台类型: 1 QQ, 11 QQ空间, 2 微信, 22 朋友圈, 2222 微信小程序
     * @param scene 100001 文字, 100002 图片, 100003 网页, 100004 小程序
     */
    public static void share(ShareContent content, SocialManager socialManager, int type, int scene, ShareListener listener) {
        // A null content means the share config was missing; the caller has already told the user.
        if (content == null || socialManager == null) {
            return;
        }
        AccountInfo info = new AccountInfo();
        info.setTitle(content.title);
        info.setSummary(content.content);
        info.setTargetUrl(TextUtils.isEmpty(content.url) ? content.postUrl : content.url);
        info.setImageUrl(content.imageUrl);
        info.setImagePath(content.imagePath);
        info.setMiniProgramId(content.mProgramId);
        info.setMiniProgramPath(content.mProgramPath);
        info.setShareType(content.shareType);
        socialManager.setType(type);
        socialManager.setShareListener(listener);
        socialManager.share(info, scene);
    }

    public static void share(ShareContent content, SocialManager socialManager, int type, int scene, int roomId, ShareListener listener) {
        share(content, socialManager, type, scene, listener);
    }
}

package com.alsania.utils;

import android.text.TextUtils;

import com.alsania.domain.ShareContent;
import com.alsania.ui.photo.AccountInfo;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;

/**
 * 分享: hands a ShareContent to the chosen platform. The platforms read the share data from
 * AccountInfo fields: name the title, avatar URL the summary, address the target link, nickname a
 * remote image URL, phone a local image path, school and company the mini program id and path,
 * level the share type.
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
        info.setName(content.title);
        info.setAvatarUrl(content.content);
        info.setAddress(TextUtils.isEmpty(content.url) ? content.postUrl : content.url);
        info.setNickname(content.imageUrl);
        info.setPhone(content.imagePath);
        info.setSchool(content.mProgramId);
        info.setCompany(content.mProgramPath);
        info.setLevel(content.shareType);
        socialManager.setType(type);
        socialManager.setShareListener(listener);
        socialManager.share(info, scene);
    }

    public static void share(ShareContent content, SocialManager socialManager, int type, int scene, int roomId, ShareListener listener) {
        share(content, socialManager, type, scene, listener);
    }
}

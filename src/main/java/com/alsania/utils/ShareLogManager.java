package com.alsania.utils;

import android.content.Context;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;

/**
 * 分享日志管理类: records each share in the analytics log.
 */
public class ShareLogManager {
    private Context context;

    public ShareLogManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @param result    1 分享成功
     * @param target    分享目标平台
     * @param anchorUid 直播间主播
     * @param content   分享的内容
     * @param image     分享的图片或链接
     */
    public void logShare(int result, int target, int anchorUid, String content, String image) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Share")
                .withPage("ShowRoom")
                .withAction("Share")
                .withType(result == 1 ? EventType.Success : EventType.Failed)
                .withParam("target", target)
                .withParam("anchorUid", anchorUid)
                .withParam("content", content)
                .withParam("image", image)
                .build());
    }
}

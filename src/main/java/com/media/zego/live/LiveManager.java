package com.media.zego.live;

/**
 * 连麦/PK 推流的结果通知
 */
public class LiveManager {

    public interface LiveCallback {
        /**
         * 0 成功；-105 推流失败，-106 多次重试仍拉不到对方的流
         */
        void onPublishResult(int code);
    }
}

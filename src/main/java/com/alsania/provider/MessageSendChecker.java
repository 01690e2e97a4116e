package com.alsania.provider;

/**
 * 消息发送状态查询与更新（供MessageRetryManager重发时使用）
 */
public interface MessageSendChecker {

    /**
     * @return 消息当前的发送状态（2为发送中）
     */
    int getUnreadCountByKey(String keyMDT);

    /**
     * @return 找不到该消息时返回true
     */
    boolean updateMessageState(String rowKey, int type, int status);
}

package com.alsania.analytics;

/**
 * Only name() is used when serialised, so renaming a constant changes the "type" string the server
 * receives.
 */
public enum  EventType {
    Click,
    View,
    FlipUp, //上滑
    FlipDown, //下滑
    Browse,//浏览
    Status,//状态
    //启动app
    Start,
    //中断结束
    End,
    //网络异常
    NetworkIssue,
    //翻动
    Flip,
    //确认
    Confirm,
    //取消
    Cancel,
    //退出
    Exit,
    //失败
    Failed,
    Success,
    //左滑
    SwipeLeft,
}

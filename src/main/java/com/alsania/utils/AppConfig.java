/*
 * Static settings shared across the app: third-party ids and keys, a broadcast action, the help
 * page URL built from the host URL when the class loads, the theme color, gender values and cache
 * directory paths. Every path starts from cacheDirPath and ends with a separator, so a file name
 * can be appended directly.
 */
package com.alsania.utils;

import com.alsania.net.ServerConfig;

import java.io.File;

/**
 * 应用配置：第三方平台的 id 与 key、广播 action、主题色、缓存目录。
 * 第三方平台的 id 与 key 不在代码中，这里是占位值。
 */
public class AppConfig {

    /** 微信开放平台 AppID */
    public static final String wxAppId = "YOUR_WX_APP_ID";
    /** 微信支付签名用的商户 key */
    public static final String payKey = "YOUR_WX_PAY_KEY";
    /** QQ互联 AppID */
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    /** 一键登录 SDK 的密钥 */
    public static final String encodedKey = "YOUR_ONE_KEY_LOGIN_KEY";
    /** 下单时的支付渠道号 */
    public static final String merchantId = "YOUR_MERCHANT_ID";

    /** 未读消息数变化的广播 */
    public static final String notificationNumAction = "com.alsania.action_notification_num";

    /** 客服中心页面 */
    public static String helpUrl = ServerConfig.getHostUrl() + "/help/index.html";

    /** 主题色 */
    public static final int colorPrimary = 0xfffa4664;

    /** 服务器下发的皮肤类型 */
    public static int counter;

    /**
     * Only the female gender code has a constant here; the two strings below are the male and
     * female symbols used as text.
     */
    public static final int GENDER_FEMALE = 2;
    public static final String MALE_TEXT = "♂";
    public static final String FEMALE_TEXT = "♀";

    /** 缓存根目录，以分隔符结尾 */
    public static final String cacheDirPath = Utils.STORAGE_PATH + File.separator;
    /** 美颜道具下载目录 */
    public static final String faceunityDir = cacheDirPath + "magicDrop" + File.separator + "Faceunity" + File.separator;
    /** 魔法道具下载目录 */
    public static final String dropDir = cacheDirPath + "magicDrop" + File.separator + "Drop" + File.separator;
}

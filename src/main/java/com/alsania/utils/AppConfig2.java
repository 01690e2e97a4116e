/*
 * Static user values shared across the app: the last location fix and its place text, the gender
 * codes, and the non-VIP private-message prompt.
 */
package com.alsania.utils;

/**
 * 用户相关的共享值：定位、性别取值、VIP提示文字。
 */
public class AppConfig2 {

    /** 最近一次定位，未定位时为0 */
    public static double longitude;
    public static double latitude;
    /** 定位所在地的完整文字 */
    public static String location = "";

    public static final int GENDER_MALE = 1;
    public static final int FEMALE_GENDER = 2;

    /** 非VIP发私信时的提示 */
    public static final String vipMessageType = "开通VIP才能给TA发私信";
}

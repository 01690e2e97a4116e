package com.alsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates in the Chinese locale and the device's default time zone. A new SimpleDateFormat
 * is built on each call, since its instances are not thread-safe.
 */
public class DateFormatter {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 服务器时间（秒）格式化为 yyyy-MM-dd HH:mm
     */
    public static String format(long seconds) {
        // Server seconds become milliseconds in long arithmetic.
        return format(new Date(seconds * 1000L), "yyyy-MM-dd HH:mm");
    }

    /**
     * 今天的日期，yyyy-MM-dd，用作按天计数的键
     */
    public static String getTodayDate() {
        return format(new Date(), "yyyy-MM-dd");
    }
}

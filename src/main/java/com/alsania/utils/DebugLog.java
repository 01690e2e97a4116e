/*
 * Static switches around android.util.Log: each log method writes only when its level flag is on
 * and the message is non-null.
 */
package com.alsania.utils;

import android.util.Log;

public class DebugLog
{
    public static boolean enabled;
    /**
     * Each flag copies the value of enabled once, when the class initializes, so setting enabled
     * later does not change the flags; each has to be set on its own.
     */
    public static boolean debugEnabled = enabled;
    public static boolean warnEnabled = enabled;
    public static boolean infoEnabled = enabled;
    public static boolean verboseEnabled = enabled;
    public static boolean errorEnabled = enabled;

    private static boolean initialized = enabled;

    public static void checkInfo(String msg)
    {
        if ((infoEnabled) && (msg == null))
        {
        }
    }

    public static void logDebug(String tag, String msg)
    {
        if ((debugEnabled) && (msg != null))
            Log.d(tag, msg);
    }

    public static void logDebugError(String tag, String msg, Throwable throwable)
    {
        if ((debugEnabled) && (msg == null))
        {
        }
    }

    public static void logInfo(String tag, String msg)
    {
        if ((infoEnabled) && (msg != null))
        {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg)
    {
        if ((errorEnabled) && (msg != null))
        {
            Log.e(tag, msg);
        }
    }

}

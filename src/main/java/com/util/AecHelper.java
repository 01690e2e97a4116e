/*
 * Static helpers: one checks the audio route to decide on echo cancellation, the other debounces
 * taps through a shared timestamp.
 */
package com.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import com.alsania.ui.ShowSelfApp;

/**
 * 连麦/PK 时是否打开回声消除，以及美颜面板的防连点
 */
public class AecHelper {
    private static final long FAST_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    /**
     * 声音从扬声器放出时才需要回声消除；戴着有线耳机时不需要
     */
    @SuppressWarnings("deprecation")
    public static boolean shouldEnableAec() {
        Context context = ShowSelfApp.getAppContext();
        if (context == null) {
            // Without an app context, as with no AudioManager, echo cancellation is left on.
            return true;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null || !audioManager.isWiredHeadsetOn();
    }

    /**
     * 距上一次点击不到 500 毫秒时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // Updated on every call, so taps 400 ms apart keep counting as fast after the first one.
        lastClickTime = now;
        return fast;
    }
}

/*
 * A process-wide static flag; CameraLivingView only opens the camera while it is true, and clears
 * it in release.
 */
package com.media.laifeng.config;

/**
 * 是否允许采集摄像头画面：开播页打开时置为 true
 */
public class MediaConfig {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        MediaConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}

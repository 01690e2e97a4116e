package com.alsania.utils;

import android.content.Context;

/**
 * 设备指纹SDK开关. The device-fingerprint SDK is not part of this build, so there is no switch to
 * fetch and nothing is started.
 */
public class DeviceSdkHelper {

    public static void fetchSdkSwitch(Context context) {
    }
}

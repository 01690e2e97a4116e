/*
 * Stand-in for the Zego stream mixer (com.zego.zegoavkit2.mixstream), which Maven Central does not
 * serve. Only the members the app calls. No media is mixed: a mix task is checked and answered
 * through the callback, on the main thread as the SDK does.
 */
package com.zego.zegoavkit2.mixstream;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ZegoStreamMixer {
    /** Error code: the task has no output or no task id. */
    public static final int ERROR_INVALID_CONFIG = 10008001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IZegoMixStreamExCallback callback;

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts, updates or (with no inputs) stops the mix task mixStreamID and reports the result.
     */
    public boolean mixStreamEx(ZegoMixStreamConfig config, final String mixStreamID) {
        if (config == null) {
            return false;
        }
        final ZegoMixStreamResultEx result = new ZegoMixStreamResultEx();
        boolean hasOutput = false;
        if (config.outputList != null) {
            for (ZegoMixStreamOutput output : config.outputList) {
                if (output != null && !TextUtils.isEmpty(output.target)) {
                    result.outputList.add(output);
                    hasOutput = true;
                }
            }
        }
        if (config.inputStreamList != null) {
            for (ZegoMixStreamInfo input : config.inputStreamList) {
                if (input == null || TextUtils.isEmpty(input.streamID)) {
                    result.nonExistInputList.add(input == null ? "" : String.valueOf(input.streamID));
                }
            }
        }
        boolean stopping = config.inputStreamList == null || config.inputStreamList.length == 0;
        result.errorCode = stopping || (hasOutput && !TextUtils.isEmpty(mixStreamID)) ? 0 : ERROR_INVALID_CONFIG;
        final IZegoMixStreamExCallback listener = callback;
        if (listener != null) {
            handler.post(() -> listener.onMixStreamExConfigUpdate(result.errorCode, mixStreamID, result));
        }
        return true;
    }
}

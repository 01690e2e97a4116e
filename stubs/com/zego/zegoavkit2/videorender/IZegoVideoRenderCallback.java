/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom / com.zego.zegoavkit2), which Maven
 * Central does not serve. Only the members the app calls.
 */
package com.zego.zegoavkit2.videorender;

import java.nio.ByteBuffer;

/** Receives decoded frames when external rendering is on; the stand-in decodes none. */
public interface IZegoVideoRenderCallback {
    void onVideoRenderCallback(ByteBuffer[] data, int[] dataLen, String streamID, int width, int height, int[] strides, int pixelFormat);
}

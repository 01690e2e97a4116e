/*
 * Stand-in for the app's external video renderer of the Zego SDK (com.media.live.VideoRenderer),
 * a GL renderer of decoded frames. Called members only: it takes the frames of one stream while
 * started and keeps the size of the last one; it draws nothing.
 */
package com.media.live;

import com.zego.zegoavkit2.videorender.IZegoVideoRenderCallback;

import java.nio.ByteBuffer;

public class VideoRenderer implements IZegoVideoRenderCallback {
    private String streamId;
    private boolean running;
    private int frameWidth;
    private int frameHeight;

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void onVideoRenderCallback(ByteBuffer[] data, int[] dataLen, String streamID, int width, int height, int[] strides, int pixelFormat) {
        if (running && streamID != null && streamID.equals(streamId)) {
            frameWidth = width;
            frameHeight = height;
        }
    }
}

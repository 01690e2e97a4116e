/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.camera;

/** One camera of the device: its id, facing and the preview size chosen for it. */
public class CameraConfig {
    public int cameraId;
    public boolean front;
    public int width;
    public int height;
    public int fps;

    public CameraConfig(int cameraId, boolean front) {
        this.cameraId = cameraId;
        this.front = front;
    }
}

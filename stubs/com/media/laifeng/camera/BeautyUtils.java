/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.camera;

import android.content.Context;
import android.hardware.Camera;

import com.media.laifeng.camera.exception.CameraDeviceException;
import com.media.laifeng.camera.exception.CameraInitException;

/**
 * The library's skin-smoothing pass runs on the camera frames; the stand-in has no image
 * processing, so apply only records the levels last asked for on each camera.
 */
public class BeautyUtils {
    private static float beautyLevel;
    private static float whiteLevel;
    private static int ruddyLevel;

    /** Checks that the device has a camera and that its cameras can be listed. */
    public static void init(Context context) throws CameraInitException, CameraDeviceException {
        if (context == null) {
            throw new CameraInitException("no context");
        }
        if (Camera.getNumberOfCameras() == 0 || !CameraManager.getInstance().loadCameras()) {
            throw new CameraDeviceException("no camera");
        }
    }

    public static void apply(Camera camera, float beauty, float white, int ruddy, int beautyValue,
                             int width, int height, int bright, int facing) {
        if (camera == null) {
            return;
        }
        beautyLevel = beauty;
        whiteLevel = white;
        ruddyLevel = ruddy;
    }
}

/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.media.laifeng.camera.exception.CameraPreviewException;
import com.media.laifeng.camera.exception.CameraStartException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The one camera in use. openCamera opens the config at the head of getCameraConfigs (the front
 * camera first), so moving another config to the head and reopening switches cameras.
 */
public class CameraManager {
    public enum State {
        INIT, OPENED, PREVIEW
    }

    private static CameraManager instance;
    private final List<CameraConfig> cameraConfigs = new ArrayList<>();
    private Camera camera;
    private State state = State.INIT;
    private int width = 1280;
    private int height = 720;
    private int fps = 15;
    private boolean torchOn;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Lists the device's cameras, front ones first; false when there is none. */
    public boolean loadCameras() {
        if (!cameraConfigs.isEmpty()) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            CameraConfig config = new CameraConfig(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (config.front) {
                cameraConfigs.add(0, config);
            } else {
                cameraConfigs.add(config);
            }
        }
        return !cameraConfigs.isEmpty();
    }

    public List<CameraConfig> getCameraConfigs() {
        return cameraConfigs;
    }

    public CameraConfig getCurrentCamera() {
        return cameraConfigs.isEmpty() ? null : cameraConfigs.get(0);
    }

    public Camera getCamera() {
        return camera;
    }

    public State getState() {
        return state;
    }

    public void configure(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    /** Opens the head config's camera at the preview size nearest the configured one. */
    public void openCamera() throws CameraStartException {
        releaseCamera();
        if (!loadCameras()) {
            throw new CameraStartException("no camera");
        }
        CameraConfig config = getCurrentCamera();
        try {
            camera = Camera.open(config.cameraId);
        } catch (RuntimeException e) {
            throw new CameraStartException(e.getMessage());
        }
        if (camera == null) {
            throw new CameraStartException("camera " + config.cameraId + " did not open");
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - width * height)
                        < Math.abs(best.width * best.height - width * height)) {
                    best = size;
                }
            }
        }
        config.width = best == null ? width : best.width;
        config.height = best == null ? height : best.height;
        config.fps = fps;
        parameters.setPreviewSize(config.width, config.height);
        camera.setParameters(parameters);
        torchOn = false;
        state = State.OPENED;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(callback);
        }
    }

    public void addCallbackBuffer(byte[] buffer) {
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public void setPreviewTexture(SurfaceTexture texture) throws IOException {
        if (camera != null) {
            camera.setPreviewTexture(texture);
        }
    }

    public void startPreview() throws CameraPreviewException {
        if (camera == null) {
            throw new CameraPreviewException("camera not open");
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            throw new CameraPreviewException(e.getMessage());
        }
        state = State.PREVIEW;
    }

    /** Turns the back camera's torch on or off; false when the camera has no torch. */
    public boolean setTorch(boolean on) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        torchOn = on;
        return true;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void releaseCamera() {
        if (camera != null) {
            if (state == State.PREVIEW) {
                camera.stopPreview();
            }
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
        }
        state = State.INIT;
    }
}

/*
 * Runs the camera preview through the CameraManager singleton, which holds the camera itself,
 * while this class keeps only the requested size, the frame buffers and a listener. setPreviewSize
 * must be called first, because startPreview returns at once while no size is set. startPreview
 * then initialises BeautyUtils, configures and opens the camera, queues the buffers, attaches the
 * texture and starts the preview. recycleBuffer hands each delivered frame buffer straight back to
 * the camera, so the same arrays keep circulating. Start and error notices are posted to the main
 * looper, and switchCamera restarts on the other camera, going back to the previous one if the
 * switch fails.
 */
package com.garreza;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.media.laifeng.entity.PreviewSize;
import com.media.laifeng.utils.SizeUtils;
import com.media.laifeng.camera.BeautyUtils;
import com.media.laifeng.camera.CameraConfig;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.PreviewListener;
import com.media.laifeng.camera.exception.CameraInitException;
import com.media.laifeng.camera.exception.CameraDeviceException;
import com.media.laifeng.camera.exception.CameraStartException;
import com.media.laifeng.camera.exception.CameraPreviewException;
import com.media.laifeng.handler.MainHandler;

import java.util.List;

public class CameraPreview {

    /**
     * Sets how many arrays are allocated and queued. Every queueing loop counts up to this value,
     * so it also bounds the index into previewBuffers.
     */
    private static final int PREVIEW_BUFFER_COUNT = 3;

    private final Camera.PreviewCallback previewCallback = CameraPreview::recycleBuffer;

    /**
     * Built on the main looper, so listener calls posted through it run on the main thread,
     * whichever thread started the preview.
     */
    private final MainHandler mainHandler =
            new MainHandler(Looper.getMainLooper());

    /**
     * Holds PREVIEW_BUFFER_COUNT arrays, each one NV21 frame of the open camera. They are kept
     * across starts and switches and replaced only when the frame size changes.
     */
    private byte[][] previewBuffers;

    private PreviewSize previewSize;
    /**
     * SizeUtils aligns these in setPreviewSize, and only applyBeauty uses them; configure gets the
     * unaligned size.
     */
    private int previewWidth;
    private int previewHeight;

    private PreviewListener listener;

    private boolean previewStarted;

    /**
     * The listener is checked here and checked again in notifyError, because setListener can
     * change it between the post and the run.
     */
    private void postError(final int error) {
        if (listener != null) {
            mainHandler.post(() -> notifyError(error));
        }
    }

    /**
     * 回收缓冲区
     *
     * @param buffer 数据
     * @param camera 相机实体
     */
    private static void recycleBuffer(byte[] buffer, Camera camera) {
        CameraManager.getInstance().getCamera().addCallbackBuffer(buffer);
    }

    private void notifyPreviewStarted() {
        listener.onPreviewStarted();
    }

    private void notifyError(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Takes the facing of the current camera config and passes it, the levels and the aligned
     * preview size to BeautyUtils.apply. Any exception is printed and swallowed, so a failure here
     * reaches no listener.
     */
    public void applyBeauty(float mBeautyLevel, float mWhiteLevel, int mRuddyLevel, int mBeautyValue, int mBrightValue) {
        try {
            CameraConfig config = CameraManager.getInstance().getCurrentCamera();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(config.cameraId, cameraInfo);
            BeautyUtils.apply(CameraManager.getInstance().getCamera(),
                mBeautyLevel, mWhiteLevel, mRuddyLevel,
                mBeautyValue, previewWidth, previewHeight, mBrightValue, cameraInfo.facing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPreview(Context context, SurfaceTexture texture) {
        // If setPreviewSize has not set a size, this returns silently and posts no error.
        if (previewSize == null) {
            return;
        }
        try {
            // Init failures are reported before any camera call: CameraInitException posts code 3
            // and CameraDeviceException posts code 2.
            BeautyUtils.init(context);
        } catch (CameraInitException e) {
            postError(3);
            e.printStackTrace();
            return;
        } catch (CameraDeviceException e) {
            postError(2);
            e.printStackTrace();
            return;
        }

        // If the preview is already running, this returns without posting onPreviewStarted again.
        if (CameraManager.getInstance().getState() == CameraManager.State.PREVIEW) {
            return;
        }
        // The code stays 1 for a CameraPreviewException; a CameraStartException sets it to 4.
        int error = 1;
        try {
            // configure gets the requested size unaligned, and the buffers below are sized from
            // getCurrentCamera instead.
            CameraManager.getInstance().configure(previewSize.width, previewSize.height, previewSize.fps);
            CameraManager.getInstance().openCamera();
            CameraManager.getInstance().setPreviewCallback(previewCallback);
            // NV21 frame size: width * height * 3 / 2
            if (previewBuffers == null || previewBuffers[0].length != CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2) {
                // Sized from the camera's chosen resolution, not the requested one. For example,
                // 1280x720 gives 1382400 bytes per buffer. The buffers are reused until that
                // resolution changes.
                previewBuffers = new byte[PREVIEW_BUFFER_COUNT][CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2];
            }
            // All buffers are queued before startPreview, so the camera has somewhere to write the
            // first frames.
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                CameraManager.getInstance().addCallbackBuffer(previewBuffers[i]);
            }
            // A texture failure is only printed; the preview is still started and reported as
            // started.
            try {
                CameraManager.getInstance().setPreviewTexture(texture);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CameraManager.getInstance().startPreview();
            if (listener != null) {
                mainHandler.post(CameraPreview.this::notifyPreviewStarted);
            }
            previewStarted = true;
            // A successful start returns here, so postError below runs only after a caught
            // exception.
            return;
        } catch (CameraStartException e) {
            e.printStackTrace();
            error = 4;
        } catch (CameraPreviewException e) {
            e.printStackTrace();
        }
        postError(error);
    }

    public void switchCamera(SurfaceTexture texture) {
        // A switch is only possible while a preview is running and there is another camera to
        // switch to; with one camera the preview goes on as it is.
        if (CameraManager.getInstance().getState() != CameraManager.State.PREVIEW
                || CameraManager.getInstance().getCameraConfigs().size() < 2) {
            return;
        }
        // add(0, remove(1)) swaps the first two configs: [A, B, C] becomes [B, A, C], and a second
        // swap restores [A, B, C]. With three or more cameras, only the first two ever take turns.
        List<CameraConfig> cameraConfigs = CameraManager.getInstance().getCameraConfigs();
        try {

            // move the other camera to the front of the list
            cameraConfigs.add(0, cameraConfigs.remove(1));

            CameraManager.getInstance().openCamera();
            CameraManager.getInstance().setPreviewCallback(previewCallback);
            // The buffers are reallocated when the other camera's resolution differs.
            if (previewBuffers == null || previewBuffers[0].length != CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2) {
                previewBuffers = new byte[PREVIEW_BUFFER_COUNT][CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2];
            }
            for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                CameraManager.getInstance().addCallbackBuffer(previewBuffers[i]);
            }
            try {
                CameraManager.getInstance().setPreviewTexture(texture);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CameraManager.getInstance().startPreview();
            // Unlike startPreview, this posts no onPreviewStarted after a switch.
            previewStarted = true;
        } catch (Exception e) {
            // switching failed: restore the previous camera order and reopen it
            cameraConfigs.add(0, cameraConfigs.remove(1));
            // The fallback does not catch a texture failure on its own. Any failure here prints
            // both traces, and the listener gets no error.
            try {
                CameraManager.getInstance().openCamera();
                CameraManager.getInstance().setPreviewCallback(previewCallback);
                if (previewBuffers == null || previewBuffers[0].length != CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2) {
                    previewBuffers = new byte[PREVIEW_BUFFER_COUNT][CameraManager.getInstance().getCurrentCamera().width * CameraManager.getInstance().getCurrentCamera().height * 3 / 2];
                }
                for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
                    CameraManager.getInstance().addCallbackBuffer(previewBuffers[i]);
                }
                CameraManager.getInstance().setPreviewTexture(texture);
                CameraManager.getInstance().startPreview();
            } catch (Exception e1) {
                e1.printStackTrace();
                e.printStackTrace();
            }
        }
    }

    public void setPreviewSize(PreviewSize previewSize) {
        // Takes effect on the next startPreview, because a running preview returns early there and
        // switchCamera never calls configure. A null size throws as soon as its width is read.
        this.previewSize = previewSize;

        previewWidth = SizeUtils.align(this.previewSize.width);
        previewHeight = SizeUtils.align(this.previewSize.height);
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    public boolean isPreviewStarted() {
        return previewStarted;
    }
}

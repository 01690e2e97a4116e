/*
 * Stacks a full-size preview TextureView under a hidden watermark ImageView in the top-right
 * corner, opens the camera through CameraPreview once the surface exists, and streams through the
 * shared Zego room. The calls go in order: init, setLivingStartListener, prepare, then
 * startStream; a successful login leads to publish, which sets the CDN target and AV config before
 * publishing. The PK modes stop the normal stream and hand the room to a controller, and stopping
 * them restarts the normal stream with the saved roomId and pushUrl. Beauty, filter and prop
 * choices are kept in fields, and only smooth and whiten are passed on to the camera.
 */
package com.media.laifeng.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garreza.CameraPreview;
import com.media.beauty.prop.FaceUnityProp;
import com.media.effect.sdk.model.BeautyParam;
import com.media.laifeng.EncodeSettings;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.PreviewListener;
import com.media.laifeng.config.MediaConfig;
import com.media.laifeng.entity.PreviewSize;
import com.media.laifeng.video.watermark.BitmapWaterMark;
import com.media.laifeng.video.watermark.WaterMarkFilter;
import com.media.laifeng.view.PkView;
import com.media.pk.LiveStreamPublisher;
import com.media.pk.PkLiveController;
import com.media.zego.engine.LiveRoomProvider;
import com.media.zego.live.LiveManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 主播开播的画面：摄像头预览 (CameraPreview)、水印、美颜与道具的当前值，以及推流。
 * 推流用 Zego：以主播身份登录 "liveroom_房间号"，把流转推到 pushUrl；PK 时交给
 * PkLiveController (两人) 或 LiveStreamPublisher (多人)。
 */
public class CameraLivingView extends FrameLayout {

    /**
     * onStartFailed receives camera errors, Zego login or publish codes, or the local codes -104
     * and -105; onStartSuccess fires only after startPublishing accepts the stream.
     */
    public interface LivingStartListener {
        void onInitDone();

        void onStartFailed(int errCode);

        void onStartSuccess();
    }

    /** 暂停推流时暂停的模块：音频采集与视频采集 */
    private static final int CAPTURE_MODULES = 0x0C;

    private final TextureView previewView;
    private final ImageView waterMarkView;
    private final CameraPreview cameraPreview = new CameraPreview();
    /**
     * Non-null only between the surface's available and destroyed callbacks; startPreview and
     * switchCamera do nothing without it.
     */
    private SurfaceTexture surfaceTexture;
    private EncodeSettings settings;
    private PkView pkView;
    private LivingStartListener listener;
    private ZegoLiveRoom liveRoom;
    private PkLiveController pkController;
    private LiveStreamPublisher multiPublisher;
    private String roomId;
    private String pushUrl;
    /**
     * True only after startPublishing succeeded; stopStream checks it before calling
     * stopPublishing, and notifyFailed clears it.
     */
    private boolean streaming;
    private boolean paused;
    /**
     * Starts true, so prepare flips the preview horizontally by default.
     */
    private boolean mirror = true;
    private WaterMarkFilter waterMarkFilter;
    private FaceUnityProp faceUnityProp;
    /**
     * Keyed by nodePath/nodeKey, for example "beauty_Android_live/smooth".
     */
    private final Map<String, Double> beautyParams = new HashMap<>();
    private String filterName;
    private float filterValue;

    public CameraLivingView(Context context) {
        this(context, null);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new TextureView(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMarkView = new ImageView(context);
        waterMarkView.setVisibility(GONE);
        addView(waterMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * Must run before prepare and startStream, which read settings and liveRoom. The remote view
     * stays hidden until a PK shows it.
     */
    public void init(EncodeSettings settings, TextureView remoteView) {
        this.settings = settings;
        this.pkView = new PkView(remoteView);
        if (remoteView != null) {
            remoteView.setVisibility(GONE);
        }
        liveRoom = LiveRoomProvider.getInstance().getLiveRoom();
    }

    public void setLivingStartListener(LivingStartListener listener) {
        this.listener = listener;
    }

    /**
     * 准备摄像头：预览画面可用时打开摄像头
     */
    public void prepare() {
        // Height is passed before width, so the normal tier gives PreviewSize(960, 540, 15).
        cameraPreview.setPreviewSize(new PreviewSize(settings.getHeight(), settings.getWidth(), settings.getFps()));
        cameraPreview.setListener(new PreviewListener() {
            @Override
            public void onPreviewStarted() {
                if (listener != null) {
                    listener.onInitDone();
                }
            }

            @Override
            public void onError(int error) {
                if (listener != null) {
                    listener.onStartFailed(error);
                }
            }
        });
        // Mirroring only scales this view by -1 on X.
        previewView.setScaleX(mirror ? -1f : 1f);
        previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                // The camera opens from this callback or from resume, so prepare has to run before
                // the surface becomes available.
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceTexture = null;
                // The camera is freed with the surface; returning true lets the TextureView
                // release the SurfaceTexture.
                CameraManager.getInstance().releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void startPreview() {
        // With the flag off or no surface, nothing opens and no listener callback fires.
        if (MediaConfig.isEnabled() && surfaceTexture != null) {
            cameraPreview.startPreview(getContext(), surfaceTexture);
        }
    }

    /**
     * 回到页面：重新打开摄像头
     */
    public void resume() {
        // Does nothing unless MediaConfig is enabled and a surface exists.
        startPreview();
    }

    /**
     * 以房间号登录 Zego 房间并把画面推到 pushUrl
     */
    public void startStream(final String roomId, final String pushUrl) {
        this.roomId = roomId;
        this.pushUrl = pushUrl;
        // Example: roomId "123" gives user "anchor_123", and room id and name "liveroom_123".
        ZegoLiveRoom.setUser(roomId, "anchor_" + roomId);
        boolean sent = liveRoom.loginRoom("liveroom_" + roomId, "liveroom_" + roomId, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int code, ZegoStreamInfo[] streams) {
                // A non-zero code goes through notifyFailed; zero leads on to publish.
                if (code != 0) {
                    notifyFailed(code);
                    return;
                }
                publish();
            }
        });
        // loginRoom returning false means the request was not sent, which is reported at once as
        // -104.
        if (!sent) {
            notifyFailed(-104);
        }
    }

    private void publish() {
        Map<String, Object> config = new HashMap<>();
        // The CDN target is set before startPublishing so the stream is relayed to pushUrl.
        config.put("publish_cdn_target", pushUrl);
        liveRoom.setPublishConfig(config);
        ZegoAvConfig avConfig = new ZegoAvConfig(settings.getAvConfigPreset());
        // The preset fixes the resolution; bitrate and fps from settings then override the
        // preset's own values.
        avConfig.setVideoBitrate(settings.getVideoBitrate());
        avConfig.setVideoFPS(settings.getFps());
        liveRoom.setAVConfig(avConfig);
        liveRoom.enableCamera(true);
        if (liveRoom.startPublishing(roomId, roomId, 0, "android")) {
            streaming = true;
            if (listener != null) {
                listener.onStartSuccess();
            }
        } else {
            // -105 is reported when startPublishing refuses the stream.
            notifyFailed(-105);
        }
    }

    private void notifyFailed(int code) {
        streaming = false;
        if (listener != null) {
            listener.onStartFailed(code);
        }
    }

    /**
     * 换一个推流地址重新推
     */
    public void restartStream(String pushUrl) {
        // Reuses the roomId saved by the last startStream, so startStream must have run before.
        stopStream();
        startStream(roomId, pushUrl);
    }

    private void stopStream() {
        // stopPublishing is called only if publishing had started, but the room is always logged
        // out.
        if (streaming) {
            liveRoom.stopPublishing();
            streaming = false;
        }
        liveRoom.logoutRoom();
    }

    public void pausePush() {
        // Pauses only a running, not yet paused stream; resumePush undoes it only while paused.
        if (streaming && !paused) {
            liveRoom.pauseModule(CAPTURE_MODULES);
            paused = true;
        }
    }

    public void resumePush() {
        if (paused) {
            liveRoom.resumeModule(CAPTURE_MODULES);
            paused = false;
        }
    }

    /**
     * 两人 PK：本房间推 roomId 的流，拉对方 (streamId 频道) 的流
     */
    public void startPkRtc(String roomId, String streamId, String playUrl, String pushUrl) {
        // The parameters hide the fields, so the saved roomId and pushUrl stay those of the last
        // startStream, and stopPkRtc restarts with them. The normal stream and login are dropped
        // before the controller takes the room.
        stopStream();
        pkController = new PkLiveController(pkView, liveRoom, new LiveManager.LiveCallback() {
            @Override
            public void onPublishResult(int code) {
                // Errors go through notifyFailed, which clears streaming and calls onStartFailed.
                if (code != 0) {
                    notifyFailed(code);
                }
            }
        });
        pkController.start(roomId, pushUrl, streamId);
    }

    public void stopPkRtc() {
        if (pkController != null) {
            pkController.release();
            pkController = null;
        }
        // Runs even when no PK was active, so the normal stream always restarts here.
        startStream(roomId, pushUrl);
    }

    /**
     * 多人 PK：各房间的流放进 container，混流后推到 pushUrl
     */
    public void startMultiRtc(String roomId, String streamId, String playUrl, String pushUrl, FrameLayout container) {
        stopStream();
        multiPublisher = new LiveStreamPublisher(pkView, liveRoom, null, new LiveManager.LiveCallback() {
            @Override
            public void onPublishResult(int code) {
                if (code != 0) {
                    notifyFailed(code);
                }
            }
        });
        // The mixed stream gets the same encode settings as the normal stream.
        multiPublisher.setEncodeConfig(settings);
        multiPublisher.start(roomId, streamId, streamId, pushUrl, this, container);
    }

    public void stopMultiRtc() {
        if (multiPublisher != null) {
            multiPublisher.stop();
            multiPublisher = null;
        }
        startStream(roomId, pushUrl);
    }

    /**
     * 对方主播的音量 (0~100)
     */
    public void setRemoteVolume(int volume) {
        // During a multi-PK the volume goes to the publisher; otherwise it sets the room's play
        // volume.
        if (multiPublisher != null) {
            multiPublisher.setVolume(volume);
        } else {
            liveRoom.setPlayVolume(volume);
        }
    }

    public void enableAudio(boolean enable) {
        liveRoom.enableMic(enable);
    }

    /**
     * 前置摄像头画面是否镜像
     */
    public void setFrontCameraMirror(boolean mirror) {
        this.mirror = mirror;
        // The camera counts as front when none is known yet; only a front camera is mirrored, so
        // mirror true with the back camera gives scale 1.
        boolean front = CameraManager.getInstance().getCurrentCamera() == null || CameraManager.getInstance().getCurrentCamera().front;
        previewView.setScaleX(mirror && front ? -1f : 1f);
    }

    public void toggleTorch() {
        CameraManager.getInstance().setTorch(!CameraManager.getInstance().isTorchOn());
    }

    public void switchCamera() {
        if (surfaceTexture != null) {
            cameraPreview.switchCamera(surfaceTexture);
            // Mirroring is applied again because the switch may have changed between front and
            // back.
            setFrontCameraMirror(mirror);
        }
    }

    /**
     * 点一下画面时让摄像头重新对焦
     */
    public void handleTouch(MotionEvent event) {
        // Focus runs only on finger up while a camera is open and previewing.
        if (event.getAction() == MotionEvent.ACTION_UP && CameraManager.getInstance().getCamera() != null
                && CameraManager.getInstance().getState() == CameraManager.State.PREVIEW) {
            try {
                // A null callback asks for focus without waiting for its result; a
                // RuntimeException from the camera is printed and ignored.
                CameraManager.getInstance().getCamera().autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 水印显示在画面右上角，推出去的画面也带着它
     */
    public void setWaterMarkFilter(WaterMarkFilter filter) {
        this.waterMarkFilter = filter;
        // An empty list hides the view; only the first watermark is shown, sized to its own width
        // and height.
        if (filter.getWaterMarks().isEmpty()) {
            waterMarkView.setVisibility(GONE);
            return;
        }
        BitmapWaterMark mark = filter.getWaterMarks().get(0);
        waterMarkView.setImageBitmap(mark.getBitmap());
        // The cast holds because the constructor added this view with FrameLayout LayoutParams.
        LayoutParams params = (LayoutParams) waterMarkView.getLayoutParams();
        params.width = mark.getWidth();
        params.height = mark.getHeight();
        waterMarkView.setLayoutParams(params);
        waterMarkView.setVisibility(VISIBLE);
    }

    public void useFaceUnityProp(FaceUnityProp prop) {
        // A null prop or id 0 clears the prop.
        faceUnityProp = prop == null || prop.getId() == 0 ? null : prop;
    }

    /**
     * 取下路径为 bundlePath 的道具 (正戴着它时)
     */
    public void eraseFaceUnityProp(String bundlePath) {
        // TextUtils.equals also matches two null paths.
        if (faceUnityProp != null && TextUtils.equals(faceUnityProp.getBundlePath(), bundlePath)) {
            faceUnityProp = null;
        }
    }

    public void setBeautyParam(BeautyParam param) {
        // A later value for the same node path and key replaces the earlier one, and the camera
        // beauty is updated right away.
        beautyParams.put(param.getNodePath() + "/" + param.getNodeKey(), param.getIntensity());
        applyBeauty();
    }

    public void resetBeautyParams() {
        beautyParams.clear();
        // Clearing the map makes applyBeauty send 0 for both smooth and whiten.
        applyBeauty();
    }

    public void setFilterName(String name) {
        filterName = name;
    }

    public void setFilterValue(Float value) {
        // A null value becomes 0.
        filterValue = value == null ? 0f : value;
    }

    /**
     * 磨皮与美白交给摄像头的美颜
     */
    private void applyBeauty() {
        Double smooth = beautyParams.get("beauty_Android_live/smooth");
        Double whiten = beautyParams.get("beauty_Android_live/whiten");
        // A missing smooth or whiten entry is sent as 0.
        cameraPreview.applyBeauty(smooth == null ? 0f : smooth.floatValue(), whiten == null ? 0f : whiten.floatValue(), 0, 0, 0);
    }

    /**
     * 离开开播页：停止推流，关掉摄像头
     */
    public void release() {
        // The PK controllers are freed first, then the normal stream and camera; clearing
        // MediaConfig keeps later startPreview and resume calls from opening the camera until the
        // flag is set again.
        if (pkController != null) {
            pkController.release();
            pkController = null;
        }
        if (multiPublisher != null) {
            multiPublisher.stop();
            multiPublisher = null;
        }
        stopStream();
        CameraManager.getInstance().releaseCamera();
        MediaConfig.setEnabled(false);
    }
}

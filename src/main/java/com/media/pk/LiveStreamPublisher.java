/*
 * Publishes the local camera stream into a ZegoLiveRoom room and, as other streams appear, plays
 * each one into its own TextureView in a container. It also has a ZegoStreamMixer compose the
 * local stream with up to three remote streams into one output pushed to a URL. setEncodeConfig
 * must run before start, pushMixStream or stop, because it creates the mixer and mix config they
 * dereference. The login callback publishes and registers any streams already present; later, room
 * stream updates add or remove streams and rebuild the mix. Each mix result re-lays out the screen
 * and starts remote playback, with the remote id list and the container's children kept
 * index-aligned.
 */
package com.media.pk;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.util.AecHelper;
import com.util.ScreenSize;
import com.media.zego.core.ConfigFlags;
import com.media.zego.engine.LiveRoomProvider;
import com.media.laifeng.EncodeSettings;
import com.media.laifeng.view.PkView;
import com.media.laifeng.ui.CameraLivingView;
import com.media.zego.live.LiveManager;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public class LiveStreamPublisher {
    /**
     * Engine used for room, playback and publishing calls, though onLoginResult publishes through
     * LiveRoomProvider's instance instead of this field.
     */
    private final ZegoLiveRoom liveRoom;
    /**
     * Receives onPublishResult with 0 on success or -105 when login or publishing fails.
     */
    private final LiveManager.LiveCallback publishCallback;
    /**
     * Installed on the engine by start, not by the constructor.
     */
    private final IZegoLivePublisherCallback2 publisherCallback;
    private final RoomEventListener roomCallback;
    /**
     * Told through updatePkState whether any remote stream is present (1) or not (0); its listener
     * is cleared at the end of stop.
     */
    private final PkView stateListener;
    /**
     * Source of the mix canvas width and height; pushMixStream reads it without a null check.
     */
    private EncodeSettings encodeConfig = null;
    private FrameLayout videoContainer = null;
    /**
     * The single URL the mixed output is pushed to.
     */
    private String targetUrl = null;
    /**
     * The user id, used as user id, user name and published stream id alike.
     */
    private String streamId = null;
    /**
     * Task id handed to every mixStreamEx call, so the stop call updates the same mix task that
     * pushMixStream started.
     */
    private String mixTaskId = null;
    private CameraLivingView localPreview = null;
    /**
     * start returns at once while this is true; stop clears it.
     */
    private volatile boolean isStarted = false;
    private ZegoStreamMixer streamMixer = null;
    private ZegoMixStreamConfig mixConfig = null;
    /**
     * Remote stream ids in arrival order; the id at index i is played in videoContainer child i,
     * so every add or remove must touch both at the same index. Copy-on-write lets the for-each
     * loops iterate a snapshot without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<String> remoteStreamIds = new CopyOnWriteArrayList<>();
    /**
     * Volume written into each remote entry of the mix; set by setVolume and reset to 100 by
     * start.
     */
    private int mixVolume = 100;

    /**
     * Only stores collaborators; the room and publisher callbacks are not installed until start.
     */
    public LiveStreamPublisher(PkView pkView, ZegoLiveRoom liveRoom, IZegoLivePublisherCallback2 publisherCallback, LiveManager.LiveCallback publishCallback) {
        this.stateListener = pkView;
        this.liveRoom = liveRoom;
        this.roomCallback = new RoomEventListener();
        this.publishCallback = publishCallback;
        this.publisherCallback = publisherCallback;

        // Clears any player callback left on the shared engine.
        this.liveRoom.setZegoLivePlayerCallback(null);
    }

    /**
     * Callback for mix results: layout is refreshed first so the views exist and are sized, then
     * on state 0 every remote id is bound to the child view at its own index.
     */
    private void onMixStreamResult(int state, String taskId, ZegoMixStreamResultEx result) {
        updateLayout(state);
        if (state == 0) {
            // Open-ended loop that returns once every remote id has been started; with no remote
            // ids it returns on the first check.
            for (int i = 0; ; i++) {
                if (i >= this.remoteStreamIds.size()) {
                    return;
                }
                // Relies on the index alignment between remoteStreamIds and videoContainer
                // children kept by addRemoteStreams and removeRemoteStreams.
                this.liveRoom.startPlayingStream(this.remoteStreamIds.get(i), this.videoContainer.getChildAt(i));
                this.liveRoom.setViewMode(1, this.remoteStreamIds.get(i));
            }
        }
    }

    /**
     * Login callback from start; code 0 means the room was joined.
     */
    private void onLoginResult(String userId, int code, ZegoStreamInfo[] streamInfos) {
        if (code == 0) {
            // Publishes with the user id as both its first and second argument, so the stream id
            // equals the user id that pushMixStream uses for the local tile.
            boolean publishSuccess = LiveRoomProvider.getInstance().getLiveRoom().startPublishing(userId, userId, 0, "android");
            publishCallback.onPublishResult(!publishSuccess?-105:0);
            // Streams already in the room at login are only picked up here; later arrivals come
            // through RoomEventListener.onStreamUpdated.
            if (publishSuccess && streamInfos.length > 0) {
                addRemoteStreams(streamInfos);
                pushMixStream();
            }
        } else {
            publishCallback.onPublishResult(-105);
        }
    }

    /**
     * Appends ids not yet tracked, each with a matching hidden TextureView, so index i in both
     * collections refers to the same stream. An id repeated within one array is added once,
     * because the scan sees the copy added earlier in the same loop.
     */
    private void addRemoteStreams(ZegoStreamInfo[] streamInfos) {
        for (ZegoStreamInfo streamInfo : streamInfos) {
            boolean findFlag = false;
            for (String remoteId : this.remoteStreamIds) {
                if (remoteId.equals(streamInfo.streamID)) {
                    findFlag = true;
                    break;
                }
            }
            if (!findFlag) {
                this.remoteStreamIds.add(streamInfo.streamID);
                // Uses the preview's context, so localPreview must already be set by start.
                TextureView remoteTextureView = new TextureView(this.localPreview.getContext());
                // -1 is MATCH_PARENT in both directions; updateLayout later replaces the size and
                // margins.
                FrameLayout.LayoutParams remoteLayout = new FrameLayout.LayoutParams(-1, -1);
                // Stays hidden until updateLayout shows it for a matching stream count.
                remoteTextureView.setVisibility(View.GONE);
                this.videoContainer.addView(remoteTextureView, remoteLayout);
            }
        }
    }

    /**
     * For each reported stream, finds its index, stops playback and removes both the id and the
     * view at that index so the alignment survives. Ids not being tracked are ignored.
     */
    private void removeRemoteStreams(ZegoStreamInfo[] streamInfos) {
        for (ZegoStreamInfo streamInfo : streamInfos) {
            for (int remoteIndex=0; remoteIndex < this.remoteStreamIds.size(); remoteIndex++) {
                String remoteId = this.remoteStreamIds.get(remoteIndex);
                if (streamInfo.streamID.equals(remoteId)) {
                    this.liveRoom.stopPlayingStream(remoteId);
                    this.remoteStreamIds.remove(remoteId);
                    this.videoContainer.removeViewAt(remoteIndex);
                    // The id is gone, so scanning further would only skip an element shifted into
                    // this index.
                    break;
                }
            }
        }
    }

    /**
     * Tears the session down in an order that matters: the room callback is detached first so no
     * stream update can re-add views mid-teardown, remote playback stops, the preview returns to
     * full screen, the mixer gets an empty input list, then publishing stops and the room is left.
     */
    public void stop() {
        if (this.isStarted) {
            this.isStarted = false;
        }
        this.liveRoom.setZegoRoomCallback(null);
        this.stateListener.updatePkState(0);
        for (String remoteId : this.remoteStreamIds) {
            this.liveRoom.stopPlayingStream(remoteId);
        }
        this.remoteStreamIds.clear();
        if (this.localPreview != null) {
            FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
            previewParams.topMargin = 0;
            previewParams.width = ScreenSize.getScreenWidth();
            previewParams.height = ScreenSize.getScreenHeight();
            this.localPreview.setLayoutParams(previewParams);
        }
        this.videoContainer.removeAllViews();
        this.videoContainer.setVisibility(View.GONE);
        // An empty input list sent to the same task id rather than just stopping; mixConfig must
        // exist, so setEncodeConfig has to have run.
        this.mixConfig.inputStreamList = new ZegoMixStreamInfo[0];
        // A task id never supplied to start is replaced by an empty string so mixStreamEx always
        // receives a non-null id.
        if (this.mixTaskId == null) {
            this.mixTaskId = "";
        }
        this.streamMixer.mixStreamEx(this.mixConfig, this.mixTaskId);
        this.liveRoom.stopPublishing();
        this.liveRoom.logoutRoom();
        this.stateListener.setPkListener(null);
    }

    /**
     * Any non-zero state restores the full-screen preview and hides the remote container. State 0
     * arranges preview and remote views by remote count; with more than three remotes nothing is
     * resized and the views keep their current sizes and visibility.
     */
    public void updateLayout(int state) {
        if (state != 0) {
            if (this.localPreview != null) {
                FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
                previewParams.topMargin = 0;
                previewParams.width = ScreenSize.getScreenWidth();
                previewParams.height = ScreenSize.getScreenHeight();
                this.localPreview.setLayoutParams(previewParams);
            }

            this.videoContainer.setVisibility(View.GONE);
            return;
        }
        // Remote view margins below are relative to the container, while the preview gets
        // getPkTopMargin.
        this.videoContainer.setVisibility(View.VISIBLE);
        switch (this.remoteStreamIds.size()) {
            // Side by side: with a 1080 pixel wide screen, preview and remote each get 540 pixels,
            // the remote starting at left margin 540.
            case 1:
                if (this.localPreview != null) {
                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
                    previewParams.topMargin = ScreenSize.getPkTopMargin();
                    previewParams.width = (ScreenSize.getScreenWidth() / 2);
                    previewParams.height = ScreenSize.getPkHeight();
                    this.localPreview.setLayoutParams(previewParams);
                }
                TextureView remoteTextureView1 = (TextureView)this.videoContainer.getChildAt(0);
                remoteTextureView1.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout1 = (FrameLayout.LayoutParams)remoteTextureView1.getLayoutParams();
                remoteLayout1.topMargin = 0;
                remoteLayout1.width = (ScreenSize.getScreenWidth() / 2);
                remoteLayout1.height = ScreenSize.getPkHeight();
                remoteLayout1.leftMargin = (ScreenSize.getScreenWidth() / 2);
                remoteTextureView1.setLayoutParams(remoteLayout1);
                return;
            // Preview takes two thirds of the width; two remotes stack in the right third. With
            // width 1080 and PK height 960, preview is 720 wide and each remote 360 by 480, the
            // second at top margin 480.
            case 2:
                if (this.localPreview != null) {
                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
                    previewParams.topMargin = ScreenSize.getPkTopMargin();
                    previewParams.width = (int)(2.0D * (ScreenSize.getScreenWidth() / 3.0D));
                    previewParams.height = ScreenSize.getPkHeight();
                    this.localPreview.setLayoutParams(previewParams);
                }
                TextureView remoteTextureView2 = (TextureView)this.videoContainer.getChildAt(0);
                remoteTextureView2.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout2 = (FrameLayout.LayoutParams)remoteTextureView2.getLayoutParams();
                remoteLayout2.topMargin = 0;
                remoteLayout2.width = (int)(ScreenSize.getScreenWidth() / 3.0D);
                remoteLayout2.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout2.leftMargin = (int)(2.0D * (ScreenSize.getScreenWidth() / 3.0D));
                remoteTextureView2.setLayoutParams(remoteLayout2);
                TextureView remoteTextureView3 = (TextureView)this.videoContainer.getChildAt(1);
                remoteTextureView3.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout3 = (FrameLayout.LayoutParams)remoteTextureView3.getLayoutParams();
                remoteLayout3.topMargin = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout3.width = (int)(ScreenSize.getScreenWidth() / 3.0D);
                remoteLayout3.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout3.leftMargin = (int)(2.0D * (ScreenSize.getScreenWidth() / 3.0D));
                remoteTextureView3.setLayoutParams(remoteLayout3);
                return;
            // A 2x2 grid of half-width, half-height cells: preview top left, then remotes top
            // right, bottom left and bottom right in list order.
            case 3:
                if (this.localPreview != null) {
                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
                    previewParams.topMargin = ScreenSize.getPkTopMargin();
                    previewParams.width = (int)(ScreenSize.getScreenWidth() / 2.0D);
                    previewParams.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                    this.localPreview.setLayoutParams(previewParams);
                }
                TextureView remoteTextureView4 = (TextureView)this.videoContainer.getChildAt(0);
                remoteTextureView4.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout4 = (FrameLayout.LayoutParams)remoteTextureView4.getLayoutParams();
                remoteLayout4.topMargin = 0;
                remoteLayout4.width = (int)(ScreenSize.getScreenWidth() / 2.0D);
                remoteLayout4.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout4.leftMargin = (int)(ScreenSize.getScreenWidth() / 2.0D);
                remoteTextureView4.setLayoutParams(remoteLayout4);
                TextureView remoteTextureView5 = (TextureView)this.videoContainer.getChildAt(1);
                remoteTextureView5.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout5 = (FrameLayout.LayoutParams)remoteTextureView5.getLayoutParams();
                remoteLayout5.topMargin = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout5.width = (int)(ScreenSize.getScreenWidth() / 2.0D);
                remoteLayout5.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout5.leftMargin = 0;
                remoteTextureView5.setLayoutParams(remoteLayout5);
                TextureView remoteTextureView6 = (TextureView)this.videoContainer.getChildAt(2);
                remoteTextureView6.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams remoteLayout6 = (FrameLayout.LayoutParams)remoteTextureView6.getLayoutParams();
                remoteLayout6.topMargin = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout6.width = (int)(ScreenSize.getScreenWidth() / 2.0D);
                remoteLayout6.height = (int)(ScreenSize.getPkHeight() / 2.0D);
                remoteLayout6.leftMargin = (int)(ScreenSize.getScreenWidth() / 2.0D);
                remoteTextureView6.setLayoutParams(remoteLayout6);
                return;
            // No remote streams left: preview goes back to full screen while the container stays
            // visible but empty of visible views.
            case 0:
                if (this.localPreview != null) {
                    FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams)this.localPreview.getLayoutParams();
                    previewParams.topMargin = 0;
                    previewParams.width = ScreenSize.getScreenWidth();
                    previewParams.height = ScreenSize.getScreenHeight();
                    this.localPreview.setLayoutParams(previewParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recreates the mixer and mix config on every call, copying audio channels, bitrates, frame
     * rate and canvas size from the settings, so a later pushMixStream uses the newest values.
     */
    public void setEncodeConfig(EncodeSettings encodeSettings) {
        this.encodeConfig = encodeSettings;
        this.streamMixer = new ZegoStreamMixer();
        this.mixConfig = new ZegoMixStreamConfig();
        this.mixConfig.channels = encodeSettings.getAudioChannelCount();
        this.mixConfig.outputBitrate = encodeSettings.getVideoBitrate();
        this.mixConfig.outputFps = encodeSettings.getFps();
        this.mixConfig.outputAudioBitrate = encodeSettings.getAudioBitrate();
        this.mixConfig.outputRateControlMode = 0;
        this.mixConfig.outputWidth = encodeSettings.getWidth();
        this.mixConfig.outputHeight = encodeSettings.getHeight();
        // Fixed background color, rate-control mode and audio config values passed as given to the
        // mix config.
        this.mixConfig.outputBackgroundColor = 791892736;
        this.mixConfig.outputAudioConfig = 1;
        this.mixConfig.withSoundLevel = false;
    }

    /**
     * Null or empty arguments keep the values from a previous call, so a restart may omit them.
     */
    public void start(String userId, String roomId, String mixTaskId, String targetUrl, CameraLivingView localPreview, FrameLayout videoContainer) {
        if (this.isStarted) {
            return;
        }
        // The container and preview are replaced only when non-null, so the views from an earlier
        // session stay in use otherwise.
        if (videoContainer != null) {
            this.videoContainer = videoContainer;
        }
        if (localPreview != null) {
            this.localPreview = localPreview;
        }
        if (!TextUtils.isEmpty(userId)) {
            this.streamId = userId;
        }
        if (!TextUtils.isEmpty(mixTaskId)) {
            this.mixTaskId = mixTaskId;
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            this.targetUrl = targetUrl;
        }
        this.liveRoom.setLatencyMode(2);
        // When the helper declines, only the headset-detection flag is turned off; enableAEC
        // itself is not called.
        if (AecHelper.shouldEnableAec()) {
            this.liveRoom.enableAECWhenHeadsetDetected(true);
            this.liveRoom.enableAEC(true);
        } else {
            this.liveRoom.enableAECWhenHeadsetDetected(false);
        }
        // Installed before login so stream updates arriving right after joining are delivered.
        this.liveRoom.setZegoRoomCallback(this.roomCallback);
        this.liveRoom.setZegoLivePublisherCallback2(this.publisherCallback);
        // Static call on ZegoLiveRoom, applied before loginRoom.
        ZegoLiveRoom.setUser(this.streamId, this.streamId);
        if (ConfigFlags.forceDefaultVideoCodec) {
            this.liveRoom.setVideoCodecId(0, 0);
        }
        // A new session starts the remote mix volume at 100 regardless of setVolume in a previous
        // one.
        this.mixVolume = 100;
        // 登录房间
        this.liveRoom.loginRoom(roomId, roomId, 1, (errorCode, infos) -> onLoginResult(this.streamId, errorCode, infos));
    }

    /**
     * Rebuilds the whole mix input list from the current remote ids and resubmits it under the
     * same task id. Canvas offsets use T = H*0.108333334 and a content band of W*3/4; with W 720
     * and H 1280, T is 138 and the band ends at 678.
     */
    public void pushMixStream() {
        int remoteCount = this.remoteStreamIds.size();

        // Lets the PK view know whether any remote stream is present.
        if (remoteCount == 0) {
            this.stateListener.updatePkState(0);
        } else {
            this.stateListener.updatePkState(1);
        }
        // Mixed layout: the local stream followed by up to three remote streams
        int mixRemoteCount = Math.min(remoteCount, 3);
        // Remote streams past the third stay tracked and played but are left out of the mix.
        ZegoMixStreamInfo[] mixArray = new ZegoMixStreamInfo[1+mixRemoteCount];
        switch (mixRemoteCount) {
            // Alone: the local stream fills the whole canvas.
            case 0:
                ZegoMixStreamInfo mixStreamInfo0 = new ZegoMixStreamInfo();
                mixStreamInfo0.streamID = this.streamId;
                mixStreamInfo0.top = 0;
                mixStreamInfo0.left = 0;
                mixStreamInfo0.right = this.encodeConfig.getWidth();
                mixStreamInfo0.bottom = this.encodeConfig.getHeight();
                mixArray[0] = mixStreamInfo0;
                break;
            // Halves across the band: with W 720, local spans 0 to 360 and the remote 360 to 720,
            // both from 138 to 678.
            case 1:
                ZegoMixStreamInfo mixStreamInfo1 = new ZegoMixStreamInfo();
                mixStreamInfo1.streamID = this.streamId;
                mixStreamInfo1.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo1.left = 0;
                mixStreamInfo1.right = this.encodeConfig.getWidth() / 2;
                // The float offset is widened to double before adding the band, then truncated:
                // 138.67 plus 540 gives 678.
                mixStreamInfo1.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[0] = mixStreamInfo1;

                ZegoMixStreamInfo mixStreamInfo2 = new ZegoMixStreamInfo();
                mixStreamInfo2.volume = mixVolume;
                mixStreamInfo2.streamID = this.remoteStreamIds.get(0);
                mixStreamInfo2.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo2.left = this.encodeConfig.getWidth() / 2;
                mixStreamInfo2.right = this.encodeConfig.getWidth();
                mixStreamInfo2.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[1] = mixStreamInfo2;
                break;
            // Local gets two thirds of the width (0 to 480 for W 720); the two remotes split the
            // right third vertically at 408, mirroring updateLayout's two-remote case.
            case 2:
                ZegoMixStreamInfo mixStreamInfo3 = new ZegoMixStreamInfo();
                mixStreamInfo3.streamID = this.streamId;
                mixStreamInfo3.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo3.left = 0;
                mixStreamInfo3.right = (int)((float)this.encodeConfig.getWidth() / 3.0F * 2.0F);
                mixStreamInfo3.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[0] = mixStreamInfo3;

                ZegoMixStreamInfo mixStreamInfo4 = new ZegoMixStreamInfo();
                mixStreamInfo4.volume = mixVolume;
                mixStreamInfo4.streamID = this.remoteStreamIds.get(0);
                mixStreamInfo4.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo4.left = (int)(this.encodeConfig.getWidth() / 3.0F * 2.0F);
                mixStreamInfo4.right = this.encodeConfig.getWidth();
                mixStreamInfo4.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixArray[1] = mixStreamInfo4;

                ZegoMixStreamInfo mixStreamInfo5 = new ZegoMixStreamInfo();
                mixStreamInfo5.volume = mixVolume;
                mixStreamInfo5.streamID = this.remoteStreamIds.get(1);
                mixStreamInfo5.top = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixStreamInfo5.left = (int)(this.encodeConfig.getWidth() / 3.0F * 2.0F);
                mixStreamInfo5.right = this.encodeConfig.getWidth();
                mixStreamInfo5.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[2] = mixStreamInfo5;
                break;
            // A 2x2 grid inside the band: local top left, remote 0 top right, remote 1 bottom
            // left, remote 2 bottom right, matching updateLayout's three-remote order.
            case 3:
                ZegoMixStreamInfo mixStreamInfo6 = new ZegoMixStreamInfo();
                mixStreamInfo6.streamID = this.streamId;
                mixStreamInfo6.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo6.left = 0;
                mixStreamInfo6.right = this.encodeConfig.getWidth() / 2;
                mixStreamInfo6.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixArray[0] = mixStreamInfo6;

                ZegoMixStreamInfo mixStreamInfo7 = new ZegoMixStreamInfo();
                mixStreamInfo7.volume = mixVolume;
                mixStreamInfo7.streamID = this.remoteStreamIds.get(0);
                mixStreamInfo7.top = (int)(this.encodeConfig.getHeight() * 0.108333334f);
                mixStreamInfo7.left = this.encodeConfig.getWidth() / 2;
                mixStreamInfo7.right = this.encodeConfig.getWidth();
                mixStreamInfo7.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixArray[1] = mixStreamInfo7;

                ZegoMixStreamInfo mixStreamInfo8 = new ZegoMixStreamInfo();
                mixStreamInfo8.volume = mixVolume;
                mixStreamInfo8.streamID = this.remoteStreamIds.get(1);
                mixStreamInfo8.top = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixStreamInfo8.left = 0;
                mixStreamInfo8.right = this.encodeConfig.getWidth() / 2;
                mixStreamInfo8.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[2] = mixStreamInfo8;

                ZegoMixStreamInfo mixStreamInfo9 = new ZegoMixStreamInfo();
                mixStreamInfo9.volume = mixVolume;
                mixStreamInfo9.streamID = this.remoteStreamIds.get(2);
                mixStreamInfo9.top = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D / 2.0D);
                mixStreamInfo9.left = this.encodeConfig.getWidth() / 2;
                mixStreamInfo9.right = this.encodeConfig.getWidth();
                mixStreamInfo9.bottom = (int)(this.encodeConfig.getHeight() * 0.108333334f + (double)this.encodeConfig.getWidth() / 4.0D * 3.0D);
                mixArray[3] = mixStreamInfo9;
                break;
        }
        // Only remote entries get mixVolume; the local entry keeps whatever default
        // ZegoMixStreamInfo has.
        this.mixConfig.inputStreamList = mixArray;
        ZegoMixStreamOutput pushTarget = new ZegoMixStreamOutput();
        pushTarget.isUrl = true;
        pushTarget.target = this.targetUrl;
        // The output list always holds exactly one URL target, rebuilt on every call.
        this.mixConfig.outputList = new ZegoMixStreamOutput[]{pushTarget};
        // Re-registered on each push; its result drives onMixStreamResult, which re-lays out views
        // and restarts remote playback.
        this.streamMixer.setMixStreamExCallback((state, taskId, result) -> this.onMixStreamResult(state, taskId, result));
        this.streamMixer.mixStreamEx(this.mixConfig, this.mixTaskId);
    }

    /**
     * Does nothing when no remote stream is tracked, so the stored mix volume is left unchanged
     * then. Otherwise it sets each remote's playback volume and rebuilds the mix so the pushed
     * output uses the same volume.
     */
    public void setVolume(int volume) {
        if (this.remoteStreamIds.size() <= 0) {
            return;
        }
        this.mixVolume = volume;
        for (String remoteId : this.remoteStreamIds) {
            this.liveRoom.setPlayVolume(volume, remoteId);
        }
        pushMixStream();
    }

    /**
     * Room events; only stream additions and removals are acted on, every other callback is empty.
     */
    private class RoomEventListener implements IZegoRoomCallback {
        @Override
        public void onDisconnect(int errorCode, String roomId) {

        }

        @Override
        public void onKickOut(int reason, String roomId, String customReason) {

        }

        @Override
        public void onNetworkQuality(String userId, int txQuality, int rxQuality) {

        }

        @Override
        public void onReconnect(int errorCode, String roomId) {

        }

        @Override
        public void onRecvCustomCommand(String userId, String userName, String content, String roomId) {

        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomId) {

        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfos, String roomId) {

        }

        @Override
        public void onStreamUpdated(int stateCode, ZegoStreamInfo[] streamInfos, String roomId) {
            // Codes other than the two below are ignored, leaving the remote list and mix
            // unchanged.
            switch (stateCode) {
                case 2001: // streams added
                    // New views are added before the mix is rebuilt, so onMixStreamResult finds a
                    // child view for every id.
                    LiveStreamPublisher.this.addRemoteStreams(streamInfos);
                    LiveStreamPublisher.this.pushMixStream();
                    break;
                case 2002: // streams removed
                    // Playback stops and views are removed before re-mixing, so the mix result
                    // never binds a departed id.
                    LiveStreamPublisher.this.removeRemoteStreams(streamInfos);
                    LiveStreamPublisher.this.pushMixStream();
                    break;
            }
        }

        @Override
        public void onTempBroken(int errorCode, String roomId) {

        }

        @Override
        public void onTokenWillExpired(String roomId, int remainSeconds) {

        }
    }
}

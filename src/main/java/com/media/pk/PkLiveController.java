/*
 * Runs a PK live session. start() sets up the live room (latency, echo cancellation, CDN publish
 * target, callbacks and external RGB rendering) and logs in. The login result then publishes an
 * anchor stream and the user's own stream, and plays a peer stream. Peer streams come from the
 * login result and from stream-added room updates. The publisher and player callbacks set the
 * publishing and playing flags, and 3-second retry loops on the handler read these flags to stop,
 * or to retry up to five times before reporting -105 or -106. release() cancels pending retries,
 * detaches the callbacks and stops the session, and start() resets all per-session state so it can
 * run again.
 */
package com.media.pk;

import android.os.Handler;
import android.text.TextUtils;

import com.util.AecHelper;
import com.entity.LayoutEvent;
import com.entity.LayoutEvent.LayoutType;
import com.media.laifeng.view.PkView;
import com.media.live.VideoRenderer;
import com.media.zego.live.LiveManager.LiveCallback;
import com.media.zego.engine.LiveRoomProvider;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class PkLiveController {
    private final PkView pkView;
    private final ZegoLiveRoom liveRoom;
    private final LiveCallback liveCallback;
    private final VideoRenderer videoRenderer;
    private final RoomCallback roomCallback;
    private final PublisherCallback publisherCallback;
    private final PlayerCallback playerCallback;
    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * the controller. Every retry runnable is posted here, and release() removes them all at once.
     */
    private final Handler handler = new Handler();
    /**
     * Checked by the retry runnables and by onStreamUpdated, so calls that arrive after release()
     * do nothing.
     */
    private boolean released;
    /**
     * Starts as "", so release() passes an empty id to stopPlayingStream when no peer was ever
     * played.
     */
    private String playStreamId = "";
    private String userId;
    private int publishRetryCount = 0;
    private boolean publishing;
    /**
     * Replaced with a new list on every start(), so peers from an earlier session are not carried
     * over.
     */
    private ArrayList<ZegoStreamInfo> peerStreams = new ArrayList<>();
    private int playRetryCount = 0;
    private boolean playing;
    private String roomId;
    /**
     * Kept from an earlier start() when a later call passes an empty pushStreamUrl; null if no URL
     * was ever given.
     */
    private String cdnTarget;

    /**
     * The three callbacks are only created here. They are registered with the room in start() and
     * detached in release().
     */
    public PkLiveController(PkView pkView, ZegoLiveRoom liveRoom, LiveCallback liveCallback) {
        this.pkView = pkView;
        this.liveRoom = liveRoom;
        this.liveCallback = liveCallback;
        videoRenderer = new VideoRenderer();
        {
            roomCallback = new RoomCallback();
            publisherCallback = new PublisherCallback();
            playerCallback = new PlayerCallback();
            released = false;
        }
    }

    /**
     * Runs the login result. A nonzero code is reported as -105, and no retries are scheduled. On
     * success, the anchor stream "liveanchor_" + uid is published first and its result is passed
     * to liveCallback (0, or -105 on failure). After that the user's own stream is published, any
     * known peer is played, and both retry loops start.
     */
    private void onLoginComplete(String uid, int code, ZegoStreamInfo[] streamInfoArray) {
        if (code == 0) {
            // 收集流信息
            collectStreams(streamInfoArray);

            // publish
            boolean b = LiveRoomProvider.getInstance().getLiveRoom().startPublishing2("liveanchor_" + uid, "liveanchor_" + uid, 4, "android", 0);
            liveCallback.onPublishResult(b ? 0 : -105);

            // publishSelf
            publishSelf();

            startPlayingIfAvailable();

            scheduleRetryPublish();
            scheduleRetryPlay();
        } else {
            liveCallback.onPublishResult(-105);
        }
    }

    /**
     * Merges new streams into peerStreams, skipping any id already stored, any "liveanchor_"
     * stream and the user's own id. For example, with peerStreams [A] and input [A, liveanchor_u,
     * B], only B is added.
     */
    private void collectStreams(ZegoStreamInfo[] streamInfoArray) {
        for (var newStream : streamInfoArray) {
            boolean found = false;
            for (var currentStream : peerStreams) {
                if (currentStream.streamID.equals(newStream.streamID)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }
            if (newStream.streamID.startsWith("liveanchor_") || newStream.streamID.equals(userId)) {
                continue;
            }
            // 缓存 pk 对方
            peerStreams.add(newStream);
        }
    }

    /**
     * Publishing goes through LiveRoomProvider's room, not the liveRoom field. The layout event is
     * posted whether or not publishing started, so every retry posts it again.
     */
    private void publishSelf() {
        if (LiveRoomProvider.getInstance().getLiveRoom().startPublishing2(userId, userId, 0, "android", 1)) {
            pkView.onPublishStarted();
        }

        EventBus.getDefault().post(new LayoutEvent(LayoutType.CHANGE_LAYOUT_TO_PK_MODE, 1, true));
    }

    private void startPlayingIfAvailable() {
        if (peerStreams.size() > 0) {
            playPeerStream();
        }
    }

    /**
     * Each call posts a separate runnable, and the failure callbacks post here too, so more than
     * one publish retry can be pending at a time.
     */
    private void scheduleRetryPublish() {
        var that = this;
        handler.postDelayed(() -> that.retryPublish(), 3000L);
    }

    private void scheduleRetryPlay() {
        var that = this;
        handler.postDelayed(() -> that.retryPlay(), 3000L);
    }

    /**
     * Plays the last qualifying entry in peerStreams. For example, with [B, C] it plays C. If
     * nothing qualifies, target stays "", playStreamId is cleared and nothing is played.
     */
    private void playPeerStream() {
        if (peerStreams.size() > 0) {
            String target = "";
            for (var stream : peerStreams) {
                if (stream.streamID.startsWith("liveanchor_") || stream.streamID.equals(userId)) {
                    continue;
                }
                target = stream.streamID;
            }
            playStreamId = target;
            if (!TextUtils.isEmpty(playStreamId)) {
                // The stream id is set on the renderer before playback starts; the view receives
                // the renderer only if the room accepts the play request.
                videoRenderer.setStreamId(playStreamId);
                boolean b = liveRoom.startPlayingStream(playStreamId, null);
                if (b) {
                    pkView.setVideoRenderer(videoRenderer);
                }
            }
        }
    }

    /**
     * A successful play resets the counter and ends the loop. Without success, counts 0 to 4 each
     * replay and reschedule, and the call that finds the count at 5 reports -106 and stops
     * rescheduling.
     */
    private void retryPlay() {
        if (released) {
            return;
        }

        if (playing) {
            playRetryCount = 0;
            return;
        }
        if (playRetryCount < 5) {
            playRetryCount++;
            playPeerStream();
            scheduleRetryPlay();
        } else {
            liveCallback.onPublishResult(-106);
        }
    }

    /**
     * publishSelf runs before the count check, so even the final call that reports -105 tries to
     * publish once more. With the count at 5 it publishes, reports -105 and stops rescheduling.
     */
    private void retryPublish() {
        if (released) {
            return;
        }

        if (publishing) {
            publishRetryCount = 0;
        } else {
            publishSelf();
            if (publishRetryCount < 5) {
                if (!publishing) {
                    publishRetryCount++;
                    scheduleRetryPublish();
                }
            } else {
                liveCallback.onPublishResult(-105);
            }
        }
    }

    public void release() {
        // The flag is set and the callbacks are detached before anything is stopped, so the stop
        // calls below cannot start new retries or stream handling.
        released = true;
        handler.removeCallbacksAndMessages(null);

        liveRoom.setZegoLivePublisherCallback(null);
        liveRoom.setZegoLivePlayerCallback(null);
        liveRoom.setZegoRoomCallback(null);

        liveRoom.stopPublishing(1);
        pkView.onPublishStopped();
        pkView.updatePkState(0);
        liveRoom.stopPlayingStream(playStreamId);
        liveRoom.logoutRoom();
        videoRenderer.stop();

        // Rendering is switched off only after the renderer has stopped, which undoes the RGB
        // setup done in start().
        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_NONE);
        ZegoExternalVideoRender.setVideoRenderCallback(null);
    }

    /**
     * Empty uid, pushStreamUrl or channelId arguments keep the previous values, so a first call
     * with an empty uid leaves userId null.
     */
    public void start(String uid, String pushStreamUrl, String channelId) {
        peerStreams = new ArrayList<>();
        released = false;
        publishing = false;
        playing = false;
        publishRetryCount = 0;
        playRetryCount = 0;

        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_RGB);
        ZegoExternalVideoRender.setVideoRenderCallback(videoRenderer);

        if (!TextUtils.isEmpty(uid)) {
            userId = uid;
        }
        if (!TextUtils.isEmpty(channelId)) {
            roomId = channelId;
        }
        if (!TextUtils.isEmpty(pushStreamUrl)) {
            cdnTarget = pushStreamUrl;
        }

        liveRoom.setLatencyMode(2);

        // When the helper returns false, only the headset flag is turned off; enableAEC is not
        // called, so any earlier AEC setting stays in force.
        if (AecHelper.shouldEnableAec()) {
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }

        // 设置 CDN 推流
        var config = new HashMap<String, Object>();
        config.put("publish_cdn_target", cdnTarget);
        liveRoom.setPublishConfig(config);

        // 设置回调
        liveRoom.setZegoRoomCallback(roomCallback);
        liveRoom.setZegoLivePlayerCallback(playerCallback);
        liveRoom.setZegoLivePublisherCallback(publisherCallback);

        // start render
        videoRenderer.start();

        // login
        ZegoLiveRoom.setUser(userId, userId);
        // The user must be set before login. The lambda reads userId when the login completes, not
        // when the call is made.
        liveRoom.loginRoom(roomId, roomId, 1, (errorCode, streamInfoArray) -> onLoginComplete(userId, errorCode, streamInfoArray));
    }

    /**
     * Only onPlayStateUpdate acts; every other player event is ignored.
     */
    private class PlayerCallback implements IZegoLivePlayerCallback2 {
        @Override
        public void onPlayStateUpdate(int error, String id) {
            // The stream id is not checked, so a failure on any played stream clears playing and
            // schedules another play retry.
            if (error == 0) {
                // Play success sets PK state 2 on the view, and release() sets it back to 0.
                pkView.updatePkState(2);
                playRetryCount = 0;
                playing = true;
            } else {
                playing = false;
                scheduleRetryPlay();
            }
        }

        @Override
        public void onVideoSizeChangedTo(String s, int i, int i1) {

        }

        @Override
        public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

        }

        @Override
        public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

        }

        @Override
        public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

        }

        @Override
        public void onVideoDecoderError(int i, int i1, String s) {

        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String s) {

        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String s) {

        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String s) {

        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats zegoPlayStats) {

        }

        @Override
        public void onRemoteCameraStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onRemoteMicStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onRemoteSpeakerStatusUpdate(String s, int i, int i1) {

        }
    }

    private class PublisherCallback implements IZegoLivePublisherCallback {
        @Override
        public void onPublishStateUpdate(int error, String id, HashMap<String, Object> hashMap) {
            // Only the user's own stream changes the publishing flag; results for the
            // "liveanchor_" stream are ignored here.
            if (id.equals(userId)) {
                if (error == 0) {
                    publishing = true;
                } else {
                    publishing = false;
                    scheduleRetryPublish();
                }
            }
        }

        @Override
        public void onJoinLiveRequest(int i, String s, String s1, String s2) {

        }

        @Override
        public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {

        }

        @Override
        public void onCaptureAudioFirstFrame() {

        }

        @Override
        public void onCaptureVideoFirstFrame() {

        }

        @Override
        public void onCaptureVideoSizeChangedTo(int i, int i1) {

        }
    }

    /**
     * Connection events such as kick-out, disconnect and reconnect are ignored; only stream
     * updates change state.
     */
    private class RoomCallback implements IZegoRoomCallback {
        @Override
        public void onKickOut(int i, String s, String s1) {

        }

        @Override
        public void onDisconnect(int i, String s) {

        }

        @Override
        public void onReconnect(int i, String s) {

        }

        @Override
        public void onTempBroken(int i, String s) {

        }

        @Override
        public void onStreamUpdated(int i, ZegoStreamInfo[] streamInfoArray, String s) {

            if (released) {
                return;
            }

            // Codes 2001 and 2002 mark added and removed streams. A removed stream is not taken
            // out of peerStreams, so the retry that follows plays the same chosen id again.
            if (i == 2001) {
                // 流增加
                collectStreams(streamInfoArray);
                // Posted on every stream addition, even when the only added stream is filtered
                // out, before a play is tried.
                EventBus.getDefault().post(new LayoutEvent(LayoutType.CHANGE_LAYOUT_TO_PK_MODE, 1, true));
                playPeerStream();
            } else if (i == 2002) {
                // 流删除
                playing = false;
                scheduleRetryPlay();
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

        }

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String s) {

        }

        @Override
        public void onNetworkQuality(String s, int i, int i1) {

        }

        @Override
        public void onTokenWillExpired(String s, int i) {

        }
    }
}

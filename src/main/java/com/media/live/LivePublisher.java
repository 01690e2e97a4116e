/*
 * Publishes the local user's stream to a live room as anchor and mixes it with the other streams
 * in the room into one output pushed to a CDN URL. setConfig must come first, because it creates
 * the mixer and its output settings and supplies the encode values that startPublish reads;
 * startPublish then logs in, publishes and starts mixing. Room stream updates keep streamIds in
 * step and rebuild the mix. Live events drive a stall counter and a delayed network check, both of
 * which report codes through ErrorCallback. release tears the session down.
 */
package com.media.live;

import android.os.Handler;
import android.util.Log;

import com.media.laifeng.EncodeSettings;
import com.alsania.domain.pair.NamedValue;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.media.zego.engine.LiveRoomProvider;

public class LivePublisher {
    private ZegoLiveRoom liveRoom; // 既构视频房间
    private String streamName;
    private EncodeSettings config;
    private ErrorCallback callback;
    private String streamId;
    /**
     * Null until setConfig; stopStreaming and updateMixer both use the mixer and its config.
     */
    private ZegoStreamMixer mixer = null;
    private ZegoMixStreamConfig mixConfig = null;
    private int pts;
    /**
     * CDN target for publishing and for the mixed output; changeUrl compares new URLs against it.
     */
    private String cdnUrl;
    /**
     * Stream IDs reported by the room, kept free of duplicates by addStreams; because the list is
     * copy-on-write, every loop iterates over a snapshot even while the list changes.
     */
    private CopyOnWriteArrayList<String> streamIds;
    private LiveEventHandler eventHandler;
    private String roomId;
    private String currentStreamId;

    public LivePublisher() {
        this.mixer = null;
        this.mixConfig = null;
        streamIds = new CopyOnWriteArrayList<String>();
        init();
        EventBus.getDefault().register(this);
    }

    /**
     *
     * 移除需要拉取的流地址
     * @param streams1
     */
    private void removeStreams(ZegoStreamInfo[] streams1) {
        // The snapshot iterator lets the loop remove entries without throwing; break stops after
        // the first match, and IDs not in the list are ignored.
        for (ZegoStreamInfo stream : streams1){
            for(String streamId:streamIds){
                if(stream.streamID.equals(streamId)){
                    streamIds.remove(streamId);
                    break;
                }
            }
        }
    }

    /**
     * Linear duplicate check: with the list [a] and incoming [a, b], only b is appended, giving
     * [a, b].
     */
    private void addStreams(ZegoStreamInfo[] streams1) {
        for (ZegoStreamInfo stream : streams1) {
            boolean find = false;
            for (String streamId : streamIds)
                if (stream.streamID.equals(streamId)) {
                    find = true;
                    break;
                }
            if (!find)
                streamIds.add(stream.streamID);
        }
    }

    private void init() {
        eventHandler = new LiveEventHandler();
        liveRoom = LiveRoomProvider.getInstance().getLiveRoom();
        liveRoom.enableMic(true);
        liveRoom.enableCamera(false);
        ZegoSoundLevelMonitor.getInstance().start();
    }

    /**
     * Enables selected audio recording with mask 4 at 44100 Hz mono; it runs after a successful
     * login and before publishing.
     */
    private void configureAudioRecord() {
        if (liveRoom != null){
            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            config.mask = 4;
            config.sampleRate = 44100;
            config.channels = 1;
            liveRoom.enableSelectedAudioRecord(config);
        }
    }

    /**
     * Remote playback stops and the mixer gets an empty input list for the current URL before the
     * list is cleared; then publishing, playback and the room session end. A null cdnUrl is
     * replaced with "" before it is passed to mixStreamEx.
     */
    private void stopStreaming() {
            for (String streamId : streamIds) {
                liveRoom.stopPlayingStream(streamId);
            }
            mixConfig.inputStreamList = new ZegoMixStreamInfo[0];
            cdnUrl = cdnUrl == null ? "" : cdnUrl;
            mixer.mixStreamEx(mixConfig, cdnUrl);
            streamIds.clear();
            liveRoom.stopPublishing();
            liveRoom.stopPlayingStream(currentStreamId);
            liveRoom.logoutRoom();
    }
    private void updateMixer() {
        // Slot 0 holds this user's stream and slot i+1 the i-th remote stream, so remote streams a
        // and b give [self, a, b].
        ZegoMixStreamInfo[] mixStreams = new ZegoMixStreamInfo[streamIds.size() + 1];
        ZegoMixStreamInfo info = new ZegoMixStreamInfo(); // 自己
        info.streamID = streamId;
        mixStreams[0] = info;
        for (int i = 0; i < streamIds.size(); i++) {
            ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
            streamInfo.streamID = streamIds.get(i);
            mixStreams[i + 1] = streamInfo;
        }
        mixConfig.inputStreamList = mixStreams;
        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        output.isUrl = true;
        output.target = cdnUrl;
        mixConfig.outputList = new ZegoMixStreamOutput[]{output};
        // The callback is replaced on every rebuild; once the mixer reports 0 for the new config,
        // each current remote stream starts local playback.
        mixer.setMixStreamExCallback(new IZegoMixStreamExCallback() {
            @Override
            public void onMixStreamExConfigUpdate(int i, String s, ZegoMixStreamResultEx zegoMixStreamResultEx) {
                if (i == 0) {
                    for (String stream : streamIds)
                        liveRoom.startPlayingStream(stream, null);
                }
            }
        });
        mixer.mixStreamEx(mixConfig, cdnUrl);
    }

    /**
     * Reads the EncodeSettings stored by setConfig; the video bitrate is fixed at 300000 whatever
     * the preset.
     */
    public void applyEncodeConfig() {
        liveRoom.setAudioBitrate(config.getAudioBitrate());
        liveRoom.setAudioChannelCount(config.getAudioChannelCount());
        liveRoom.setVideoKeyFrameInterval(config.getKeyFrameInterval());
        ZegoAvConfig avConfig = new ZegoAvConfig(config.getAvConfigPreset());
        avConfig.setVideoBitrate(300000);
        liveRoom.setAVConfig(avConfig);
    }

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    public void pause(int mode) {
        liveRoom.pauseModule(mode);
    }

    public void resume(int mode) {
        liveRoom.resumeModule(mode);
    }

    /**
     * isStable is reset even when the URL is unchanged; a new URL tears the session down and
     * restarts it with the stored stream name and room ID.
     */
    public void changeUrl(String url) {
        isStable = false;
        if (!url.equals(cdnUrl)) {
            stopStreaming();
            startPublish(streamName,roomId,url);
        } else {
            Log.d("DXD_DEBUG", "Same stream URL, won't change anything");
        }
    }

    public void setConfig(EncodeSettings config) {
        this.config = config;
        this.mixer = new ZegoStreamMixer();
        this.mixConfig = new ZegoMixStreamConfig();
        // The mix output takes its audio channels, fps, audio bitrate and size from the encode
        // settings, while the video bitrate is fixed at 300000.
        this.mixConfig.channels = config.getAudioChannelCount();
        this.mixConfig.outputBitrate = 300000;
        this.mixConfig.outputFps = config.getFps();
        this.mixConfig.outputAudioBitrate = config.getAudioBitrate();
        this.mixConfig.outputRateControlMode = 0; // CBR
        this.mixConfig.outputWidth = config.getWidth();
        this.mixConfig.outputHeight = config.getHeight();
        this.mixConfig.outputBackgroundImage = "preset-id://4286427962_live_showself_audio_mai_bg.jpg";
        this.mixConfig.outputAudioConfig = 1;
        this.mixConfig.withSoundLevel = false;
    }


    public void setMute(boolean mute){
        // The capture volume is either 0 or full 100, with no level in between.
        liveRoom.setCaptureVolume(mute?0:100);
    }
    /**
     * roomId : 直播的女主播id
     * channel: 房间地址
     *
     * */
    public void startPublish(String name, String roomId, String channel) {
        // Resetting isStable re-arms stall reporting in LiveEventHandler for the new session.
        isStable = false;
        this.streamName = name;
        // For example, room "88" and name "u1" give "88_u1", which is reused as user ID, user
        // name, published stream and first mix input; the login room ID becomes "liveroom_88".
        this.streamId = roomId + "_" +name;
        this.roomId = roomId;
        this.cdnUrl = channel;
        applyEncodeConfig();
        Map<String, Object> config = new HashMap<>();
        // The publish config carries the same CDN URL that later becomes the mixer's output
        // target.
        config.put("publish_cdn_target", channel);
        liveRoom.setPublishConfig(config);
        liveRoom.setZegoRoomCallback(new RoomEventHandler());
        liveRoom.setZegoLiveEventCallback(eventHandler);
        liveRoom.setLatencyMode(2);
        // 耳机AEC处理
        if (Utils.isHeadsetConnected()) {
            // With a headset attached, AEC is forced on; without one, only the headset-detected
            // switch is turned off and the general AEC setting is left as it was.
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }
        final String userId = streamId;
        String userName = streamId;
        ZegoLiveRoom.setUser(userId, userName);
        String temp = "liveroom_" + roomId;
        // role 1: join as anchor
        liveRoom.loginRoom(temp, temp, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                // Only success (0) continues to recording, publishing and mixing; a failed login
                // is reported to the callback as -105.
                if (i == 0) {
                    configureAudioRecord();
                    boolean publishResult = LiveRoomProvider.getInstance().getLiveRoom().startPublishing(userId, userId,
                            0, "android");
                    // Streams already in the room at login are merged before updateMixer so the
                    // first mix includes them; setCallback must have run by now, because both
                    // outcomes call it.
                    addStreams(zegoStreamInfos);
                    updateMixer();
                    // -105: publishing could not be started
                    callback.onError(publishResult ? 0 : -105);
                } else {
                    callback.onError(-105);
                }
            }
        });
    }

    public interface ErrorCallback {
        void onError(int errCode);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSettingVolune(IndexedLabel name){
    }

    /**
     * stopStreaming uses the mixer from setConfig; the pending network check is cancelled before
     * the shared room is released, then the uninit event is posted and the subscriber is
     * unregistered.
     */
    public void release() {
        stopStreaming();
        ZegoSoundLevelMonitor.getInstance().stop();
        handler.removeCallbacks(timeoutTask);
        LiveRoomProvider.getInstance().release();
        EventBus.getDefault().post(new NamedValue("UNINIT_ZEGO_SDK",""));
        EventBus.getDefault().unregister(this);
    }

    private class RoomEventHandler implements IZegoRoomCallback {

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
        public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfos, String s) {
            // 2001: streams added, 2002: streams removed
            if (i == 2001) {
                // New streams are merged without duplicates, and the mix is rebuilt to include
                // them.
                addStreams(zegoStreamInfos);
                updateMixer();
            } else if (i == 2002) {
                // Removed streams stop playing locally, leave streamIds and drop out of the
                // rebuilt mix.
                if(zegoStreamInfos != null && zegoStreamInfos.length>0){
                    for(ZegoStreamInfo info :zegoStreamInfos){
                        liveRoom.stopPlayingStream(info.streamID);
                    }
                }
                removeStreams(zegoStreamInfos);
                updateMixer();
                currentStreamId = null;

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
        public void onTokenWillExpired(String s, int i) {

        }

        @Override
        public void onNetworkQuality(String s, int i, int i1) {

        }
    }

    /**
     * Runs 5 seconds after live event 6 unless event 4 cancels it first; it reports -107 only if
     * no network is available at that moment.
     */
    private class ReconnectTask implements Runnable {

        @Override
        public void run() {
            if(!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())){
                // -107: no network
                callback.onError(-107);
            }
        }
    }

    /**
     * Field initializers run before the constructor body even though they appear here; the
     * no-argument Handler binds to the constructing thread's Looper, so the object must be built
     * on a thread that has one.
     */
    private Handler handler = new Handler();
    private ReconnectTask timeoutTask = new ReconnectTask();
    /**
     * Starts true, so stalls are ignored until startPublish or changeUrl sets it false, and again
     * after each -108 report.
     */
    private boolean isStable = true;
    private int stallCount = 0;

    private class LiveEventHandler implements IZegoLiveEventCallback {

        @Override
        public void onLiveEvent(int i, HashMap<String, String> hashMap) {
            // Event 3 counts only while isStable is false: the sixth such event (6 > 5) reports
            // -108, sets isStable true and zeroes the count, so later ones are ignored until the
            // next restart. Event 4 zeroes the count and cancels any pending network check, event
            // 6 schedules one 5000 ms later, and other codes are ignored.
            switch (i) {
                case 3:
                    if (!isStable) {
                        stallCount++;
                        if (stallCount > 5) {
                            // -108: publishing keeps stalling
                            callback.onError(-108);
                            isStable = true;
                            stallCount = 0;
                        }
                    }
                    break;
                case 4:
                    stallCount = 0;
                    handler.removeCallbacks(timeoutTask);
                    break;
                case 6:
                    handler.postDelayed(timeoutTask, 5000);
                    break;
            }
        }
    }
}

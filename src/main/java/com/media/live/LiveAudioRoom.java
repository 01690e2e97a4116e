/*
 * Joins a live room as an audience member, plays every stream the room reports, and can publish
 * the local user's audio. The constructor configures the shared room object from LiveRoomProvider,
 * sets the user identity and starts sound-level monitoring. joinRoom then logs in, and
 * RoomCallback keeps playback in step as streams are added and removed. leaveRoom stops monitoring
 * and logs out.
 */
package com.media.live;

import android.os.Build;
import android.text.TextUtils;

import com.media.zego.engine.LiveRoomProvider;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public class LiveAudioRoom {

    /**
     * Playback volume applied after every successful login.
     */
    public static int DEFAULT_VOLUME = 100;
    private ZegoLiveRoom liveRoom;
    private String channel;
    /**
     * Built once in init as "<anchorId>_<user id>"; it goes into the user identity and serves as
     * both the stream ID and the title when publishing.
     */
    private String streamId;

    public LiveAudioRoom(int anchorId) {
        init(anchorId);
    }

    /**
     * Null or empty arrays and entries with an empty stream ID are skipped; each remaining stream
     * is started with no view and the result is logged.
     */
    private void playStreams(ZegoStreamInfo[] streams) {
        if (streams != null && streams.length > 0) {
            for (ZegoStreamInfo s : streams) {
                if (!TextUtils.isEmpty(s.streamID)) {
                    boolean result = liveRoom.startPlayingStream(s.streamID, null);
                    DebugLog.checkInfo(result + "---既构sdk--流地址播放结果----->>"+s.streamID) ;
                }
            }
        }
    }

    private void init(int anchorId) {
        // For example, anchor 7 and login user 42 give "7_42", and the user name becomes
        // "VT_<device model with commas as dots>_7_42".
        streamId = anchorId + "_" + PrefsHelper.loadLoginUser(ShowSelfApp.getInstance()).getUserId();
        String userName = String.format("VT_%s_%s", Build.MODEL.replaceAll(",", "."), streamId);
        String userId = SettingsManager.buildUserId(streamId);
        // Static settings, applied process-wide before the shared room object below is configured.
        ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");
        ZegoLiveRoom.setUser(userId, userName);
        liveRoom = LiveRoomProvider.getInstance().getLiveRoom();
        // Room events go to RoomCallback, which starts and stops stream playback.
        liveRoom.setZegoRoomCallback(new RoomCallback());
        // The session is audio only: camera off, with automatic gain and noise suppression on.
        liveRoom.enableCamera(false);
        liveRoom.enableAGC(true);
        liveRoom.enableNoiseSuppress(true);
        liveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {

            @Override
            public void onPlayStateUpdate(int i, String s) {
                // Code 0 is logged as success and any other code as failure.
                DebugLog.checkInfo((i!=0?"既构sdk拉流失败：":"既构sdk拉流成功：")+i+",s="+s);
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
            public void onVideoSizeChangedTo(String s, int i, int i1) {

            }
        });
        ZegoSoundLevelMonitor.getInstance().start();
    }

    /**
     * Passes the volume straight through and returns 0 whatever the outcome.
     */
    public int setPlayVolume(int v){
        liveRoom.setPlayVolume(v);
        return 0;
    }

    public void stopPublish(){
        if(liveRoom != null){
            liveRoom.stopPublishing();
        }
    }

    /**
     * Any earlier session is logged out first, and the room ID doubles as the room name. A
     * successful login plays the reported streams and applies DEFAULT_VOLUME; a nonzero
     * asynchronous code and a false synchronous return each show a toast.
     */
    public void joinRoom(String roomId) {
        this.channel = roomId;
        if (liveRoom != null) {
            liveRoom.logoutRoom();
        }
        DebugLog.checkInfo( "--既构sdk-channel->>"+channel);
        // role 2: join as audience
        boolean loginFlag = liveRoom.loginRoom(channel, channel, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                if (i == 0) {
                    DebugLog.checkInfo( "---既构sdk--流地址---onLoginCompletion-->>");
                    playStreams(zegoStreamInfos);
                    setPlayVolume(DEFAULT_VOLUME);
                } else {
                    Utils.toast("login room fail, err:" + i);
                }
            }
        });
        if (!loginFlag){
            Utils.toast("login room fail(sync)");
        }
    }

    public void setMute(boolean mute){
        // Muting sets the capture volume to 0, and unmuting restores it to 100.
        liveRoom.setCaptureVolume(mute ?0:100);
    }

    public void leaveRoom() {
        // Stops the monitor that init started, then leaves the room.
        ZegoSoundLevelMonitor.getInstance().stop();
        if (liveRoom != null) {
            liveRoom.logoutRoom();
        }
    }

    public void startPublish() {
        // Uses preset 1 with a 300000 bitrate and 15 fps, then publishes under streamId as both
        // stream ID and title with flag 0; a false return shows a toast.
        ZegoAvConfig config = new ZegoAvConfig(1);
        config.setVideoBitrate(300000);
        config.setVideoFPS(15);
        if (liveRoom != null) {
            liveRoom.setAVConfig(config);
        }
        boolean result =liveRoom.startPublishing(streamId, streamId, 0, "android");
        if (!result) Utils.toast("publish stream fail");
    }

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
        public void onStreamUpdated(int i, ZegoStreamInfo[] zegoStreamInfos, String s) {
            DebugLog.checkInfo(i+"--既构sdk---流地址--onStreamUpdated->>"+zegoStreamInfos.length);
            // 2001: streams added, 2002: streams removed
            if (i == 2001) {
                playStreams(zegoStreamInfos);
            } else if (i == 2002) {
                // Removed streams are stopped by ID without the empty-ID filter that playStreams
                // applies.
                if (zegoStreamInfos != null && zegoStreamInfos.length > 0) {
                    for (ZegoStreamInfo info : zegoStreamInfos) {
                        liveRoom.stopPlayingStream(info.streamID);
                    }
                }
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

}

/*
 * Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), which Maven Central does not serve.
 * Only the members the app calls. There is no device and no streaming server: the rooms live in
 * this process. Login, publish, play and their stream-added/removed events are answered through
 * the callbacks the app registers, on the main thread as the SDK does.
 */
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {
    /** Stream added / deleted, as passed to IZegoRoomCallback.onStreamUpdated. */
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;
    /** Error codes: not logged in, stream not in the room. */
    public static final int ERROR_NOT_LOGGED_IN = 10000105;
    public static final int ERROR_STREAM_NOT_FOUND = 12301004;
    /** The audio capture and playback modules (pauseModule/resumeModule). */
    private static final int AUDIO_MODULE = 0x0C;

    /** The rooms of this process: room id to the instances logged into it. */
    private static final Map<String, List<ZegoLiveRoom>> ROOMS = new HashMap<>();
    private static String userID = "";
    private static String userName = "";
    private static final List<String> CONFIGS = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String roomID;
    private String loginUserID;
    private String loginUserName;
    private final List<ZegoStreamInfo> published = new ArrayList<>();
    private final Set<String> playing = new HashSet<>();
    private final Map<String, Integer> playVolumes = new HashMap<>();
    private Map<String, Object> publishConfig = new HashMap<>();
    private IZegoRoomCallback roomCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePublisherCallback2 publisherCallback2;
    private IZegoLiveEventCallback liveEventCallback;
    private boolean micEnabled = true;
    private boolean cameraEnabled = true;
    private int captureVolume = 100;
    private int playVolume = 100;
    private int pausedModules;

    public static boolean setUser(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return false;
        }
        userID = id;
        userName = name;
        return true;
    }

    public static void setConfig(String config) {
        // Each config string is only collected and changes nothing in this stub, while the SDK
        // applies such settings to its engine.
        CONFIGS.add(config);
    }

    public boolean initSDK(long appID, byte[] appSignature) {
        // appID and appSignature are ignored and this always succeeds, while the SDK starts its
        // engine with them; the initialized flag is never checked, so loginRoom works here even
        // without initSDK.
        initialized = true;
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePublisherCallback2(IZegoLivePublisherCallback2 callback) {
        publisherCallback2 = callback;
    }

    public void setZegoLiveEventCallback(IZegoLiveEventCallback callback) {
        liveEventCallback = callback;
    }

    /**
     * Joins the room as the user given to setUser and reports the streams already published there.
     * False when no user is set or the room id is empty.
     */
    public boolean loginRoom(String roomID, String roomName, int role, final IZegoLoginCompletionCallback callback) {
        // roomName and role are not used, so every role logs in alike and the login always reports
        // code 0, while the SDK uses the role to tell its roles apart and can report failures.
        if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(userID)) {
            return false;
        }
        if (this.roomID != null) {
            logoutRoom();
        }
        this.roomID = roomID;
        this.loginUserID = userID;
        this.loginUserName = userName;
        List<ZegoLiveRoom> members = ROOMS.get(roomID);
        if (members == null) {
            members = new ArrayList<>();
            ROOMS.put(roomID, members);
        }
        final List<ZegoStreamInfo> streams = new ArrayList<>();
        for (ZegoLiveRoom member : members) {
            streams.addAll(member.published);
        }
        members.add(this);
        if (callback != null) {
            handler.post(() -> callback.onLoginCompletion(0, streams.toArray(new ZegoStreamInfo[0])));
        }
        return true;
    }

    public boolean logoutRoom() {
        if (roomID == null) {
            return true;
        }
        stopPublishing();
        playing.clear();
        List<ZegoLiveRoom> members = ROOMS.get(roomID);
        if (members != null) {
            members.remove(this);
            if (members.isEmpty()) {
                ROOMS.remove(roomID);
            }
        }
        roomID = null;
        return true;
    }

    public boolean startPublishing(String streamID, String title, int flag, String params) {
        return startPublishing2(streamID, title, flag, params, 0);
    }

    /**
     * Publishes streamID into the room: the others logged in get a stream-added event and the
     * publisher callback gets state 0. False when not logged in or the id is empty.
     */
    public boolean startPublishing2(final String streamID, String title, int flag, String params, int channelIndex) {
        if (roomID == null || TextUtils.isEmpty(streamID)) {
            return false;
        }
        for (ZegoStreamInfo info : published) {
            if (info.streamID.equals(streamID)) {
                return true;
            }
        }
        // a stream id is published once in a room: another member (another device) holds it
        for (ZegoLiveRoom member : ROOMS.get(roomID)) {
            for (ZegoStreamInfo info : member.published) {
                if (member != this && info.streamID.equals(streamID)) {
                    return false;
                }
            }
        }
        ZegoStreamInfo info = new ZegoStreamInfo();
        info.userID = loginUserID;
        info.userName = loginUserName;
        info.streamID = streamID;
        info.extraInfo = title == null ? "" : title;
        published.add(info);
        notifyOthers(STREAM_ADDED, info);
        final HashMap<String, Object> streamInfo = new HashMap<>();
        // rtmpList holds only a publish_cdn_target set through setPublishConfig, and flvList and
        // hlsList are always empty, while the SDK fills these lists with the addresses its servers
        // give for the stream.
        Object target = publishConfig.get("publish_cdn_target");
        ArrayList<String> urls = new ArrayList<>();
        if (target != null) {
            urls.add(String.valueOf(target));
        }
        streamInfo.put("rtmpList", urls.toArray(new String[0]));
        streamInfo.put("flvList", new String[0]);
        streamInfo.put("hlsList", new String[0]);
        final IZegoLivePublisherCallback callback = publisherCallback;
        if (callback != null) {
            handler.post(() -> callback.onPublishStateUpdate(0, streamID, streamInfo));
        }
        return true;
    }

    public boolean stopPublishing() {
        while (!published.isEmpty()) {
            notifyOthers(STREAM_DELETED, published.remove(0));
        }
        return true;
    }

    public boolean stopPublishing(int channelIndex) {
        return stopPublishing();
    }

    /**
     * Plays a stream of the room; the player callback gets state 0, or an error when the stream is
     * not published there. False when not logged in.
     */
    public boolean startPlayingStream(final String streamID, Object view) {
        if (roomID == null || TextUtils.isEmpty(streamID)) {
            return false;
        }
        // The view argument is never used, so nothing is drawn, while the SDK renders the played
        // stream into that view.
        boolean found = false;
        for (ZegoLiveRoom member : ROOMS.get(roomID)) {
            for (ZegoStreamInfo info : member.published) {
                found |= info.streamID.equals(streamID);
            }
        }
        if (found) {
            playing.add(streamID);
        }
        final int state = found ? 0 : ERROR_STREAM_NOT_FOUND;
        final IZegoLivePlayerCallback callback = playerCallback;
        if (callback != null) {
            handler.post(() -> callback.onPlayStateUpdate(state, streamID));
        }
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        playing.remove(streamID);
        return true;
    }

    private void notifyOthers(int type, ZegoStreamInfo info) {
        List<ZegoLiveRoom> members = ROOMS.get(roomID);
        if (members == null) {
            return;
        }
        final ZegoStreamInfo[] list = {info};
        final String room = roomID;
        for (final ZegoLiveRoom member : members) {
            if (member == this) {
                continue;
            }
            if (type == STREAM_DELETED) {
                member.playing.remove(info.streamID);
            }
            final IZegoRoomCallback callback = member.roomCallback;
            if (callback != null) {
                member.handler.post(() -> callback.onStreamUpdated(type, list, room));
            }
        }
    }

    public boolean setViewMode(int mode, String streamID) {
        return playing.contains(streamID);
    }

    public void setPublishConfig(Map<String, Object> config) {
        publishConfig = config == null ? new HashMap<String, Object>() : new HashMap<>(config);
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        // Only a null config is rejected; its resolution, bitrate and frame rate have no effect
        // here, while the SDK applies them to capture and encoding.
        return config != null;
    }

    public boolean setAudioBitrate(int bitrate) {
        return bitrate > 0;
    }

    public boolean setAudioChannelCount(int count) {
        return count == 1 || count == 2;
    }

    public boolean setVideoKeyFrameInterval(int seconds) {
        return seconds > 0;
    }

    public boolean setVideoCodecId(int codecId, int channelIndex) {
        return true;
    }

    /**
     * An empty body: the mode is dropped, while the SDK applies it to its latency handling.
     */
    public void setLatencyMode(int mode) {
    }

    public boolean enableMic(boolean enable) {
        // Only the flag is stored; no microphone or camera is opened or closed, and nothing reads
        // the flag, while the SDK switches the device.
        micEnabled = enable;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        cameraEnabled = enable;
        return true;
    }

    public boolean enableAGC(boolean enable) {
        // This and the two switches that follow return true and do no audio processing, while the
        // SDK turns its gain control, noise suppression and echo cancellation on or off.
        return true;
    }

    public boolean enableNoiseSuppress(boolean enable) {
        return true;
    }

    public boolean enableAEC(boolean enable) {
        return true;
    }

    public void enableAECWhenHeadsetDetected(boolean enable) {
    }

    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        return config != null;
    }

    public boolean setCaptureVolume(int volume) {
        captureVolume = Math.max(0, Math.min(200, volume));
        return true;
    }

    public boolean setPlayVolume(int volume) {
        playVolume = Math.max(0, Math.min(200, volume));
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        playVolumes.put(streamID, Math.max(0, Math.min(200, volume)));
        return true;
    }

    public void pauseModule(int modules) {
        boolean wasMuted = (pausedModules & AUDIO_MODULE) != 0;
        pausedModules |= modules;
        notifyMicState(wasMuted);
    }

    public void resumeModule(int modules) {
        boolean wasMuted = (pausedModules & AUDIO_MODULE) != 0;
        pausedModules &= ~modules;
        notifyMicState(wasMuted);
    }

    /**
     * The audio module paused or resumed: those playing this instance's streams get the remote
     * mic's state (10 muted, 0 open) when it changed.
     */
    private void notifyMicState(boolean wasMuted) {
        final boolean muted = (pausedModules & AUDIO_MODULE) != 0;
        List<ZegoLiveRoom> members = roomID == null ? null : ROOMS.get(roomID);
        if (members == null || muted == wasMuted) {
            return;
        }
        for (final ZegoLiveRoom member : members) {
            if (member == this || !(member.playerCallback instanceof IZegoLivePlayerCallback2)) {
                continue;
            }
            final IZegoLivePlayerCallback2 callback = (IZegoLivePlayerCallback2) member.playerCallback;
            for (final ZegoStreamInfo info : published) {
                if (member.playing.contains(info.streamID)) {
                    member.handler.post(() -> callback.onRemoteMicStatusUpdate(info.streamID, muted ? 10 : 0, 0));
                }
            }
        }
    }
}

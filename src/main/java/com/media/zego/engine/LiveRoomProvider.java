/*
 * Lazily creates one shared room, initialising the SDK on first use; release tears it down so the
 * next getLiveRoom builds a new one. Both methods lock the same object, so they cannot interleave.
 */
package com.media.zego.engine;

import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * 整个进程共用的一个 Zego 房间对象：语音房观众端、语音开播、连麦与 PK 都从这里取
 */
public class LiveRoomProvider {
    private static LiveRoomProvider instance;
    private ZegoLiveRoom liveRoom;

    public static synchronized LiveRoomProvider getInstance() {
        if (instance == null) {
            instance = new LiveRoomProvider();
        }
        return instance;
    }

    /**
     * 第一次取时创建并初始化 SDK
     */
    public synchronized ZegoLiveRoom getLiveRoom() {
        if (liveRoom == null) {
            liveRoom = new ZegoLiveRoom();
            liveRoom.initSDK(0L, new byte[0]);
        }
        return liveRoom;
    }

    /**
     * 开播结束：反初始化 SDK，下次取时重新创建
     */
    public synchronized void release() {
        if (liveRoom != null) {
            liveRoom.unInitSDK();
            // Nulling the field is what makes the next get create and initialise a new room.
            liveRoom = null;
        }
    }
}

/*
 * Anchor-side live room. onCreate sets isLoading and pushStreamEnabled and then calls init. init
 * picks the stream fragment: an AudioPushFragment when roomInfo says audio room, otherwise a
 * CameraLiveFragment; it places that fragment with the control and input fragments. Leaving is
 * routed through showControlFragment.exitRoom: exitRoom passes true, while finishLive sets
 * exitRequested and passes false.
 */
package com.alsania.ui.show;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alsania.show.fragment.AudioPushFragment;
import com.alsania.show.fragment.CameraLiveFragment;
import com.alsania.show.fragment.ChatInputFragment;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.bradavio.ui.R;

/**
 * 主播开播的直播间。由 ActivityLauncher.openPushStream 经 initialRooms 打开，
 * 带入 roomid、pAvatar (主播封面) 与可选的 showType。
 */
public class PushStreamActivity extends AudioShowActivity {

    /** 房间的聊天连接与主播的控制层 */
    public ShowRoomFragment2 showControlFragment;
    /** 语音房的推流 (视频房没有) */
    public AudioPushFragment audioPushFragment;
    /** 视频房的摄像头推流 */
    public CameraLiveFragment cameraLiveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are set after super.onCreate but before init builds the fragments.
        isLoading = true;
        pushStreamEnabled = true;
        setContentView(R.layout.room_push_stream_layout);
        init();
    }

    @Override
    public void init() {
        showControlFragment = new ShowRoomFragment2();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A null roomInfo takes the camera branch, which then receives a null quality value.
        if (roomInfo != null && roomInfo.isAudioRoom()) {
            audioPushFragment = AudioPushFragment.newInstance(roomInfo.getParamQuality());
            transaction.replace(R.id.fl_room_stream, audioPushFragment);
        } else {
            cameraLiveFragment = CameraLiveFragment.newInstance(roomInfo == null ? null : roomInfo.getParamQuality());
            transaction.replace(R.id.fl_room_stream, cameraLiveFragment);
        }
        transaction.replace(R.id.fl_room_control, showControlFragment)
                .replace(R.id.fl_room_input, new ChatInputFragment())
                .commit();
    }

    /**
     * 离开前先问是否结束直播 (控制层发出结束直播)
     */
    @Override
    public void exitRoom() {
        // Relies on showControlFragment, which init creates, so it must not run before init.
        showControlFragment.exitRoom(true);
    }

    /**
     * 推流出错：结束直播并离开
     */
    public void exitPush(boolean stopLive) {
        // Only forwards to finishLive with the same argument.
        finishLive(stopLive);
    }

    /**
     * 出错时不再询问，直接结束直播并离开
     */
    @Override
    public void finishLive(boolean stopLive) {
        // exitRequested is set before the control layer is told to exit, and false is passed where
        // exitRoom passes true.
        exitRequested = true;
        showControlFragment.exitRoom(false);
    }
}

/*
 * Viewer-side live room screen. init builds a RoomPagerController for vertical room switching and
 * a two-page horizontal pager whose selected page sets isHidden and so the control layer's
 * visibility; it then attaches the control, left-controls and input fragments and requests
 * recommended rooms. onNewIntent reuses the activity for a different room: it rereads the intent,
 * resets per-room state, closes a running game, tells the pager the room changed and swaps in a
 * new ShowRoomFragment2. Leaving goes through exitRoom, which can first show an offline
 * recommendation dialog once per room.
 */
package com.alsania.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ShowCommand;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.show.fragment.ChatInputFragment;
import com.alsania.show.fragment.LeftControlsFragment;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.alsania.show.utils.RoomPagerController;
import com.alsania.show.view.OfflineRecommendation;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 观众的直播间。上下滑动切换房间 (RoomPagerController)，左右滑动清屏。
 * 在房间里再打开一个房间 (launchMode singleTask) 时由 onNewIntent 切换到新房间。
 */
public class PullStreamActivity extends AudioShowActivity {

    private RoomPagerController roomPager;
    /** 大图 (切换房间时显示的封面) */
    private String bigAvatar;
    /** 9:16 竖屏流 */
    public boolean is9vs16;
    public boolean supportAudioRoom = true;
    public int liveType;
    /** 清屏 (控制层隐藏) */
    public boolean isHidden;
    public boolean newbieChestBannerClosed;
    /** 静音观看时不展开新手宝箱横幅 */
    public boolean isMuted;
    private View controlLayer;
    private DialogHelper recommendationDialog;
    private boolean recommendationShown;
    private View guidanceView;
    /** 房间的聊天连接与控制层 */
    public ShowRoomFragment2 showControlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_pull_stream_layout);
        init();
    }

    @Override
    protected void readIntent(Intent intent) {
        super.readIntent(intent);
        // bigAvatar is null when the extra is absent; getRoomTag returns it and onNewIntent hands
        // it to the pager.
        bigAvatar = intent.getStringExtra("bigAvatar");
        // roomInfo comes from the superclass readIntent; when it is null, is9vs16 and liveType
        // keep their previous values (false and 0 on first launch, the old room's values after
        // onNewIntent).
        if (roomInfo != null) {
            is9vs16 = roomInfo.is_9vs16_player();
            liveType = roomInfo.getApp_live_status();
        }
    }

    @Override
    public void init() {
        controlLayer = findViewById(R.id.fl_room_control);
        roomPager = new RoomPagerController(this);
        // Only the page position matters here; the adapter's pages are empty views.
        roomPager.getHorizontalPager().setAdapter(new ClearScreenAdapter());
        roomPager.getHorizontalPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 第 0 页为清屏
                isHidden = position == 0;
                updateControlLayer();
            }
        });
        roomPager.refreshScrollMode();
        // Applies the current isHidden before any page is selected, so the layer's visibility
        // starts in step with the flag.
        updateControlLayer();
        roomPager.refreshAudioRoomState();
        showControlFragment = new ShowRoomFragment2();
        // Only the control fragment is kept in a field, because permission results and onNewIntent
        // must reach it; the left-controls and input fragments are not referenced again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_room_control, showControlFragment)
                .replace(R.id.fl_room_left, new LeftControlsFragment())
                .replace(R.id.fl_room_input, new ChatInputFragment())
                .commit();
        roomPager.requestRecommendRooms();
    }

    /**
     * 重新准备播放器 (RoomPlayerView)，之后聊天层发出 INIT_AND_PLAY
     */
    @Override
    public void initPlayer() {
        // The player is reached only through this INITPLAYER event on the default EventBus.
        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.INITPLAYER));
    }

    /**
     * 上麦前申请录音权限 (AudioMicroMenu) 的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Guarded because the control fragment or its mic menu may not exist when the result
        // arrives.
        if (showControlFragment != null && showControlFragment.audioMicroMenu != null) {
            showControlFragment.audioMicroMenu.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int newRoomId = intent.getIntExtra("roomid", 0);
        // The comparison runs before readIntent, so roomId is still the current room; for example,
        // reopening room 1001 while in room 1001 returns here. An intent without a serialized
        // roomInfo is ignored as well.
        if (newRoomId == roomId || intent.getSerializableExtra("roomInfo") == null) {
            return;
        }
        // setIntent comes first so later getIntent calls see the new room's extras; readIntent
        // then updates roomId, roomInfo, bigAvatar and the stream flags.
        setIntent(intent);
        readIntent(intent);
        // Dropping roomBaseInfo and anchor stops the old room's data from showing in the new room;
        // resetting recommendationShown lets the offline recommendation appear once again here.
        roomBaseInfo = null;
        anchor = null;
        recommendationShown = false;
        // 游戏属于开始它的房间 (收它的消息)：换房间时像游戏自己关闭那样关掉它，交还它收起的飞屏
        if (gameRunning) {
            onGameClosed();
            // Fly-screen touch handling is turned back on only if the user had not closed the fly
            // screen themselves.
            if (!isFlyScreenClosedByUser()) {
                setShouldHandleTouch(true);
            }
        }
        // roomId here is already the new room's id, set by readIntent above.
        roomPager.onRoomSwitched(roomId, bigAvatar);
        roomPager.refreshAudioRoomState();
        // 新房间用新的聊天连接：旧的在控制层销毁时离开
        showControlFragment = new ShowRoomFragment2();
        // commitNow finishes the swap synchronously, so the new control fragment is in place
        // before ENTER_ROOM is posted below.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_room_control, showControlFragment)
                .commitNow();
        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.ENTER_ROOM));
        roomPager.requestRecommendRooms();
    }

    private void updateControlLayer() {
        // INVISIBLE, not GONE, so the control layer keeps its space in the layout while hidden.
        controlLayer.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 点了麦上的用户：打开他的资料卡
     */
    public void onUserSelected(UserBean user) {
        // Stores the user in the inherited currentUser field, then asks for the profile dialog
        // through an event that carries only the uid.
        currentUser = user;
        EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                new ShowDialogEvent.ShowDialogParams(user.getUid())));
    }

    public String getRoomTag() {
        return bigAvatar;
    }

    /**
     * initialRooms 重新取到房间信息后刷新语音房/视频房的布局
     */
    public void resumeRoom() {
        roomPager.refreshAudioRoomState();
    }

    /**
     * 1 视频房，2 语音房 (显示语音房背景)
     */
    public void setRoomType(int type) {
        // Any type other than 2 hides the audio background, not only type 1.
        roomPager.getAudioBgView().setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 第一次点关闭时提示可以上下滑动切换房间
     */
    public boolean shouldShowSwitchGuidance() {
        // True only while the saved flag is unset and vertical switching is possible;
        // showSwitchGuidance sets the flag, so the guidance appears at most once.
        return !PrefsHelper.isSlideGuidanceShown() && roomPager.isVerticalScrollAvailable();
    }

    public void showSwitchGuidance() {
        PrefsHelper.saveSlideGuidance(true);
        guidanceView = findViewById(R.id.rl_room_switch_guidance);
        guidanceView.setVisibility(View.VISIBLE);
        // Tapping the overlay hides it; onBackClick also hides it before it would exit.
        guidanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 主播不在直播时，第一次离开前先推荐正在直播的主播
     */
    @Override
    public void exitRoom() {
        exitRoom(false);
    }

    /**
     * @param force true 直接离开，不再推荐
     */
    public void exitRoom(boolean force) {
        // The dialog is shown only when the exit is not forced, it has not yet been shown for this
        // room, roomInfo is known and live_status is not 1. For example, with live_status 0 the
        // first exit shows the dialog and returns, and the next exit reaches super.exitRoom; a
        // null roomInfo always exits at once.
        if (!force && !recommendationShown && roomInfo != null && roomInfo.getLive_status() != 1) {
            recommendationShown = true;
            recommendationDialog = new DialogHelper();
            OfflineRecommendation recommendation = new OfflineRecommendation(this, recommendationDialog);
            recommendationDialog.showDialog(this, recommendation.createView(), 1.0f, Gravity.BOTTOM);
            return;
        }
        super.exitRoom();
    }

    @Override
    public void onBackClick() {
        if (guidanceView != null && guidanceView.getVisibility() == View.VISIBLE) {
            guidanceView.setVisibility(View.GONE);
            return;
        }
        exitRoom();
    }

    @Override
    protected void onDestroy() {
        // The dialog exists only if the recommendation was shown; it is dismissed before the
        // player is released and the superclass is torn down.
        if (recommendationDialog != null) {
            recommendationDialog.dismissIfAttached();
        }
        roomPager.releasePlayer();
        super.onDestroy();
    }

    /**
     * 左右两页：第 0 页清屏，第 1 页显示控制层
     */
    private class ClearScreenAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added; because the page view itself is the key
            // object, isViewFromObject is a plain identity check.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

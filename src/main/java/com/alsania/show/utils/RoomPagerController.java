/*
 * Keeps a vertical pager of rooms in which one inflated room container (horizontal pager, audio
 * background, player) is moved onto whichever page a swipe settles on. The page-change listener
 * writes the scroll position to currentIndex, and the page transformer compares each page's id
 * with it. It detaches the container from pages scrolling away, and once a new page settles it
 * attaches the container there and opens that room. The room list grows at its end from
 * recommendation responses and from rooms entered another way, and is trimmed after the current
 * index on each switch. Vertical swiping is locked while a room opens and while any of three flags
 * holds, and is unlocked once a recommendation response arrives.
 */
package com.alsania.show.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.CodeLabel;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ServerApi;
import com.alsania.show.adapter.RoomPagerAdapter2;
import com.alsania.show.fragment.RoomPlayerView;
import com.alsania.show.view.VerticalViewPager;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.CustomViewPager;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RoomPagerController {
    private VerticalViewPager verticalPager;
    /**
     * Starts with the activity's own room, so position 0 always exists and the transformer never
     * runs with an empty list after construction.
     */
    private List<CodeLabel> roomList = new ArrayList<>();
    private RoomPagerAdapter2 adapter;
    /**
     * Overwritten on every onPageScrolled callback, so during a drag it holds the pager's reported
     * position, not a settled page.
     */
    private int currentIndex;
    /**
     * Position where the container was last attached; both indexes start at 0, so settling on page
     * 0 never re-enters the first room.
     */
    private int lastIndex;
    private PullStreamActivity activity;
    private RelativeLayout roomContainer;
    /**
     * Set when a swipe already updated the list, so onRoomSwitched skips insertRoom for that
     * switch.
     */
    private boolean flippedUp = false; //是不是上翻到某一个房间
    private boolean flippedDown = false; //是不是下翻到某一个房间
    private RoomPlayerView playerView;
    private ImageView audioRoomBgView; //语聊房背景
    private CustomViewPager horizontalPager;
    private boolean scrollLocked; //是否禁止滚动
    private boolean lockedScroll; //是否不展开详细资料
    private boolean audioRoom;//是否是语聊房

    public RoomPagerController(PullStreamActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void detachFromParent(View view){
        // On removal the old page's big avatar is shown again, so the page left behind shows its
        // cover instead of a blank area.
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            //把容器从其他房间滑出的ViewGroup移除
            ViewGroup group = (ViewGroup) view.getParent();
            group.removeView(view);
            //显示之前房间的大头像
            group.findViewById(R.id.iv_room_big_avatar).setVisibility(View.VISIBLE);
        }
    }
    /**
     * 上下翻页滑动中
     * 1. 把原来房间的容器从原ViewGroup中间移除，把容器添加到切换后的ViewGroup中
     * 2. 显示或隐藏切换中的封面
     */
    private void onRoomPageScroll(View page, float positionOffset) {
        if(roomList.size() == 0)
            return;
        ViewGroup group = (ViewGroup) page;
        // Page ids are compared with list positions, so this relies on each page's view id
        // matching its position.
        if (positionOffset < 0 && group.getId() != currentIndex) {
            detachFromParent(group.findViewById(R.id.room_container));
        }
        //切换完成，把容器添加到切换后的ViewGroup中
        if (group.getId() == currentIndex && positionOffset == 0 && lastIndex != currentIndex) {
            //把其他房间滑出的ViewGroup移除，并且显示它的大头像
            detachFromParent(roomContainer);

            attachAndEnterRoom(group);
        }
    }

    /**
     * 记录用户翻房操作并打开新房间
     */
    private void attachAndEnterRoom(ViewGroup group) {
        //把容器添加到切换后的ViewGroup中
        group.addView(roomContainer, 0);
        // The room to open comes from the activity on first load, otherwise from the list entry at
        // currentIndex.
        int roomId;
        if (activity.roomBaseInfo == null) {
            //第一次是要加载用户房间号
            roomId = activity.getRoomId();
        } else {
            // Moving to an earlier position: for example with 3 entries, lastIndex 2 and
            // currentIndex 1, index 2 is removed, leaving 2 entries.
            if (currentIndex < lastIndex) {
                //下翻 去掉当前index以后的所有数据
                CodeLabel roomInfo = roomList.get(currentIndex);
                for (int i = roomList.size() - 1; i > currentIndex; i--) {
                    roomList.remove(i);
                }
                adapter.notifyDataSetChanged();
                flippedDown = true;
                roomId = roomInfo.getCode();

                Tracker.getInstance().track(EventBuilder.create().withCategory("Room").withPage("RoomHome").withAction("Room")
                        .withType(EventType.FlipDown).withParam("roomId", activity.getRoomId())
                        .withParam("toRoomId", roomId).build());

            } else {
                //上翻
                flippedUp = true;
                roomId = roomList.get(currentIndex).getCode();
                // Trims only when entries exist beyond the current one; when it is the last entry
                // nothing changes.
                if (roomList.size() > currentIndex + 1) {
                    for (int i = roomList.size() - 1; i > currentIndex; i--) {
                        roomList.remove(i);
                    }
                    adapter.notifyDataSetChanged();
                }

                Tracker.getInstance().track(EventBuilder.create().withCategory("Room").withPage("RoomHome").withAction("Room")
                        .withType(EventType.FlipUp).withParam("roomId", activity.getRoomId())
                        .withParam("toRoomId", roomId).build());
            }
        }
        //记录切换后的position，用于判断是否切换完成
        lastIndex = currentIndex;
        //锁定上下翻页
        verticalPager.setNoScroll(true);
        //打开新房间
        ActivityLauncher.openRoomStream(activity, roomId);
    }

    /**
     * 请求推荐房间，加入列表后解除翻页锁定
     */
    public void requestRecommendRooms() {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> args = new HashMap<>();
        args.put("uid", PrefsHelper.getInstance(activity).getUserId());
        ServerApi serverApi = ServerApi.getInstance();
        String url = serverApi.buildUrlWithParams("v2/homepage/scrollUpRecommendRoom", args);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        // Any response that is not a JSONObject with statuscode 0 and a data object leaves
        // roomInfo null.
        request.get((request1, object) -> {
            CodeLabel roomInfo = null;
            if (object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                int ret = json.optInt("statuscode");
                if (ret == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // Missing fields become 0 and an empty string through optInt and optString
                        // rather than throwing.
                        roomInfo = new CodeLabel(data.optInt("roomId"), data.optString("bigAvator"));
                    }
                }
            }
            addRoom(roomInfo);
        });
    }

    private void addRoom(CodeLabel roomInfo) {
        if (roomInfo != null) {
            roomList.add(roomInfo);
            adapter.notifyDataSetChanged();
        }
        // Unlocks even when no room was added, so a failed request does not leave swiping locked
        // by this flag.
        setPageLocked(false);
    }

    /**
     * Makes a room entered without a swipe the last entry and shows it.
     */
    private void insertRoom(int roomId, String tag) {
        int insertPos = currentIndex;
        //用户有翻删除与其重复的房间
        if (roomList.size() > 1) {
            // Only positions before the current one are searched, and only the first match is
            // removed.
            for (int i = 0; i < insertPos; i++) {
                if (roomList.get(i).getCode() == roomId) {
                    roomList.remove(i);
                    insertPos--;
                    break;
                }
            }
        }

        //去掉当前显示的房间以后所有的
        for (int i = roomList.size() - 1; i > insertPos; i--) {
            roomList.remove(i);
        }

        roomList.add(new CodeLabel(roomId, tag));
        adapter.notifyDataSetChanged();

        // Jumps without animation to the newly appended entry.
        verticalPager.setCurrentItem(roomList.size() - 1, false);
    }

    /**
     * 把房间容器加入页面，并隐藏该页面的大头像
     */
    private void attachHiddenContainer(ViewGroup container) {
        // Index 0 places the container beneath the page's other children; the big avatar is hidden
        // because the live room now covers it.
        container.addView(roomContainer, 0);
        container.findViewById(R.id.iv_room_big_avatar).setVisibility(View.INVISIBLE);
    }

    private void setPageLocked(boolean locked) {
        scrollLocked = locked;
        updateScrollLock();
    }

    private void initViews() {
        verticalPager = activity.findViewById(R.id.vertical_view_pager);
        // Inflated once with no parent; the same instance is moved between pages instead of one
        // per page.
        roomContainer = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_room_container, null);
        roomContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        horizontalPager = roomContainer.findViewById(R.id.horizontal_view_pager);
        audioRoomBgView = roomContainer.findViewById(R.id.audio_room_bg_view);
        playerView = roomContainer.findViewById(R.id.room_player_view);

        //重设占位view和播放器的高度
        roomContainer.findViewById(R.id.rl_scroll_view_player_container).getLayoutParams().height = Utils.getScreenHeight() - Utils.getStatusBarHeight() ;
        playerView.getLayoutParams().height = Utils.getScreenHeight() - Utils.getStatusBarHeight() ;

        initPager();
    }

    private void initPager() {
        //添加房间号
        roomList.add(new CodeLabel(activity.getRoomId(), activity.getRoomTag()));

        adapter = new RoomPagerAdapter2(activity, roomList, this::attachHiddenContainer);
        verticalPager.setAdapter(adapter);
        verticalPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated before the transformer runs for the same scroll, so onRoomPageScroll
                // sees the latest position.
                currentIndex = position;
            }
        });
        verticalPager.setPageTransformer(false, this::onRoomPageScroll);
    }

    private void updateScrollLock(){
        // Vertical swiping is blocked if any one of the three flags is true.
        verticalPager.setNoScroll(scrollLocked || audioRoom || lockedScroll);
    }

    public void onRoomSwitched(int code, String tag) {
        // After a swipe the list is already correct, so only rooms entered another way need
        // inserting.
        if (!flippedDown && !flippedUp) {
            //上下翻页切换后默认是在列表最后一位，所以只需要补中间缺漏的，不需要处理上下翻
            insertRoom(code, tag);
        }


        //由于滑动机制使当前页面移除了，会显示大头像，这里要设置为隐藏
        ViewGroup group = (ViewGroup) roomContainer.getParent();
        if(group != null){
            group.findViewById(R.id.iv_room_big_avatar).setVisibility(View.INVISIBLE);
        }
        // Both flags are cleared so the next switch not caused by a swipe calls insertRoom.
        flippedUp = false;
        flippedDown = false;
        refreshScrollMode();
        playerView.reload();
        // Locked last, after refreshScrollMode has recomputed the lock, and stays locked until
        // addRoom clears this flag.
        setPageLocked(true);
    }

    public void setPlayerVisible(boolean visible){
        activity.isHidden = visible;
        // Page 0 when visible is true, page 1 when false.
        horizontalPager.setCurrentItem(visible ? 0 : 1);
    }

    public RoomPlayerView getPlayerView() {
        return playerView;
    }



    public ImageView getAudioBgView() {
        return audioRoomBgView;
    }

    public CustomViewPager getHorizontalPager() {
        return horizontalPager;
    }

    /**
     * 刷新左右滑动情况
     */
    public void refreshScrollMode(){
        lockedScroll = Utils.isHorizontalScrollLocked();
        horizontalPager.setNoScroll(lockedScroll);
        // A locked horizontal pager forces page 0.
        setPlayerVisible(lockedScroll);
        updateScrollLock();
    }

    public void refreshAudioRoomState(){
        // Without room info the audio flag keeps its previous value.
        if(activity.roomInfo != null){
            audioRoom = activity.roomInfo.isAudioRoom();
            updateScrollLock();
        }
    }

    public boolean isVerticalScrollAvailable(){
        return verticalPager.isScrollEnabled();
    }

    public void releasePlayer(){
        playerView.release();
    }
}

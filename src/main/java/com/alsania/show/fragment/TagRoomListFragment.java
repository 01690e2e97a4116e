/*
 * Lists the rooms for one tag page by page and auto-plays a live preview in the top-most visible
 * room. A list request goes out as ServiceTask 20017, and its reply returns through messageHandler
 * to onRoomListResult, which appends rooms, updates paging and, on a first page, schedules
 * playVisibleItem. playVisibleItem marks one VideoItem for playback, the adapter then calls
 * onPlayVideo to start the MediaPlayer into that row's TextureView, and onPlayStart reveals the
 * view. When playback fails, retryPlay goes through delayHandler to requestMediaUrl and
 * onMediaUrlResult. playingPosition, tagInfo (play position, room id and visible range) and
 * videoItems, which is shared with the adapter, hold the playback state, and visibleToUser gates
 * both loading and playback.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsania.adapter.RoomListAdapter;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.domain.pair.NamedValue;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.TagBean;
import com.alsania.show.bean.VideoItem;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.media.live.MediaPlayer;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TagRoomListFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private PullToRefreshAnchorView refreshView;
    private ListView listView;
    private LoadMoreView loadMoreView;
    private View footerView;
    private RoomListAdapter  roomAdapter;
    // 可见区域与播放位置
    private TagBean tagInfo;
    private TextureView textureView;
    private int lastListSize;
    private int startIndex = 0;
    // 是否可以加载更多
    private boolean hasMore = true;
    // 是否正在加载
    private boolean loading = false;
    // 房间数据
    private ArrayList<ShowRoomInfo> rooms = new ArrayList<>();
    private int tagId;
    /**
     * Message 1110 comes only from retryPlay and triggers a fresh media URL request for the
     * playing row.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1110) {
                requestMediaUrl();
            }
            super.handleMessage(msg);
        }
    };
    private int scrollState;
    // 消息处理
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls this field, so a reply that arrives after destruction is dropped.
            if (messageHandler == null) return;
            try {
                // msg.what becomes params[0] (the task type) and msg.obj becomes params[1] (the
                // result map); arg1 is passed but never read. Any exception, such as a missing
                // status code failing to unbox, is logged instead of thrown.
                onRoomListResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    // 创建实例
    public static TagRoomListFragment newInstance(int tabInfo) {
        TagRoomListFragment tagRoomListFragment = new TagRoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", tabInfo);
        tagRoomListFragment.setArguments(bundle);
        return tagRoomListFragment;
    }

    // 请求房间数据
    private void requestRoomList(String refreshType) {
        // Only one request runs at a time, and onRoomListResult clears the flag when the reply
        // arrives.
        if (loading) return;
        loading = true;
        // A startIndex of 0 means a reload from the top, so the current preview is stopped first.
        if (startIndex == 0) {
            stopPlayback();
            loadMoreView.setFooterState(0);
        } else {
            loadMoreView.setFooterState(1);
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("startindex", startIndex);
        // The page size of 20 must match the hasMore threshold in onRoomListResult.
        params.put("recordnum", 20);
        params.put("tag_id", tagId);
        params.put("refresh_type", refreshType);
        ServiceTask task = new ServiceTask(20017, params);
        getTaskHost().addTask(task, getTaskHost(), messageHandler);
    }

    // 埋点
    private void reportRefresh(String refreshType, ArrayList<ShowRoomInfo> rooms) {
        // Any refresh type other than these three is not tracked.
        EventType eventType = null;
        if ("enter_refresh".equals(refreshType)) {
            eventType = EventType.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            eventType = EventType.FlipDown;
        } else if ("pull_up_loading".equals(refreshType)) {
            eventType = EventType.FlipUp;
        }
        if (eventType == null) return;
        JSONArray jsonArray = new JSONArray();
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                jsonArray.put(rooms.get(i).roomid);
            }
        }
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Navigation")
                .withPage("Tabs")
                .withAction("RoomList")
                .withType(eventType)
                .withParam("tabName", tagId)
                .withParam("rooms", jsonArray.toString())
                .build());
    }

    // 处理房间数据
    @SuppressWarnings("unchecked")
    private void onRoomListResult(Object... params) {
        // The loading state is cleared before the result is checked, so a null or failed reply
        // still allows the next request.
        Utils.dismissLoading(null);
        refreshView.stopHeaderRefresh();
        loading = false;
        // 任务类型
        int type = (Integer) params[0];
        // 任务结果
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            // 判断是否为标签房间列表请求
            if (type == 20017) {
                if (statusCode == 0) {
                    ArrayList<ShowRoomInfo> listData = (ArrayList<ShowRoomInfo>) result.get("tagRooms");
                    // The refresh type is read back from the result rather than kept locally, so
                    // the report matches the reply.
                    String refreshType = (String) result.get("refresh_type");
                    reportRefresh(refreshType, listData);
                    boolean excuteScroll = false;
                    // On the first page the old rooms, the retry count and the video items are
                    // cleared, and autoplay is scheduled.
                    if (startIndex == 0) {
                        rooms.clear();
                        retryCount = 0;
                        videoItems.clear();
                        excuteScroll = true;
                    }
                    if (listData != null && !listData.isEmpty()) {
                        rooms.addAll(listData);
                        // 这页大于等于20才继续加载
                        hasMore = listData.size() >= 20;
                        startIndex += listData.size();
                    } else {
                        hasMore = false;
                    }
                    // 根据是否还有记录设置底部状态
                    if (hasMore) {
                        loadMoreView.setFooterState(0);
                    } else {
                        loadMoreView.setFooterState(2);
                    }
                    // 数字等级转换为等级图标
                    for (ShowRoomInfo info : rooms) {
                        if (NumberUtils.isNumber(info.level_url)) {
                            info.level_url = ResourceConstants.getShallUserGradeIcon(Integer.parseInt(info.level_url));
                        }
                    }
                    roomAdapter.setRooms(rooms, tagId);
                    roomAdapter.notifyDataSetChanged();
                    if (excuteScroll) {
                        // The 100 ms delay gives the list time to lay out the new rows before
                        // their visible positions are read.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVisibleItem();
                            }
                        }, 100);
                    }
                } else {
                    Utils.showToast(message);
                }
            }
        }
        // The dialog is dismissed whatever the outcome, even for a null result or another task
        // type.
        Utils.dismissProgressDialog(getActivity());
    }

    /**
     * Orders items by list row and then by position inside the row, so (3,1) comes before (3,2),
     * which comes before (4,0).
     */
    private static int compareVideoItems(VideoItem left, VideoItem right) {
        if (left.getListViewPosition() < right.getListViewPosition()) {
            return -1;
        } else if (left.getListViewPosition() == right.getListViewPosition()) {
            if (left.getItemPosition() < right.getItemPosition()) {
                return -1;
            } else if (left.getItemPosition() > right.getItemPosition()) {
                return 1;
            }
            return 0;
        } else {
            return 1;
        }
    }

    private void onScrollIdle() {
        int count = videoItems.size();
        if (count == 0)
            return;
        if (listView != null) {
            if (tagInfo == null) {
                tagInfo = new TagBean();
            }

            // Sorting runs only when the item count has changed since the last sort, and
            // lastListSize caches that count.
            if (lastListSize != count) {
                sortVideoItems();
                lastListSize = count;
            }
            playVisibleItem();
        }
    }

    private void sortVideoItems() {
        Collections.sort(videoItems, (left,right)-> compareVideoItems(left, right));
    }

    private void initPlayer() {
        // A player is created only while the page is visible and none exists yet, keyed by the
        // current user id.
        if (visibleToUser && mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create("" + PrefsHelper.getInstance(ShowSelfApp.getInstance()).getUserId());
            setPlayerListener();
        }
    }

    private void setPlayerListener() {
        playerListener = new MediaPlayer.PlayerCallback() {

            @Override
            public void onStateChanged(int errorCode) {
                // Every state change resets the player, and only a non-zero error code leads to a
                // retry.
                mediaPlayer.reset();
                if (errorCode != 0) {
                    retryPlay();
                }
            }

            @Override
            public void onMessage(String streamId) {
            }

            @Override
            public void onPlayStart(String roomId) {
                VideoItem playItem = findPlayingItem();
                if (playItem != null) {
                    // The preview is shown only if the reported id contains the playing row's room
                    // id as text; for example, "r1234" matches room 1234.
                    if (!TextUtils.isEmpty(roomId)
                            && roomId.contains("" + playItem.getRoomId())) {
                        if (textureView != null) {
                            textureView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        mediaPlayer.setCallback(playerListener);
    }

    private void retryPlay() {
        // No retry happens while offline. With counts 0 and 1 a retry is sent; on the third
        // failure the count returns to 0 and the play state is cleared.
        if (!Utils.isNetworkAvailable(getTaskHost())) return;
        if (retryCount < 2) {
            retryCount++;
            delayHandler.sendEmptyMessage(1110);
        } else {
            retryCount = 0;
            resetPlayState();
        }
    }

    private void requestMediaUrl() {
        // The position is captured so that onMediaUrlResult can discard a reply once playback has
        // moved to another row.
        final int lastPlay = playingPosition;
        final VideoItem playItem = findPlayingItem();
        // playItem is null here if no item sits at this position, and the request is skipped.
        if (videoItems == null || videoItems.size() <= lastPlay || playItem == null) {
            return;
        }
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        // The room id goes into the path, and the URL is signed before the request is sent.
        String url = String.format("v2/yrooms/%d/mediaurlapp", playItem.getRoomId());
        url = HttpRequest.sign(url, 1);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                onMediaUrlResult(result, lastPlay);
            }
        });
    }

    private boolean visibleToUser = false;

    /**
     * Stops playback when the playing row has scrolled out of view, then stores the new visible
     * range in tagInfo.
     */
    public void updateVisibleRange() {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (tagInfo == null) {
            tagInfo = new TagBean();
        }
        if (tagInfo.getPlayPosition() < firstVisiblePosition || tagInfo.getPlayPosition() > lastVisiblePosition) {
            if (mediaPlayer != null)
                stopPlayback();
        }
        tagInfo.setFirstVisiblePosition(firstVisiblePosition);
        tagInfo.setLastVisiblePosition(lastVisiblePosition);
    }

    private int playingPosition;
    private MediaPlayer mediaPlayer = null;
    private MediaPlayer.PlayerCallback playerListener = null;
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    private int retryCount = 0;

    /**
     * Picks the first video item whose row is visible, which is the top-most one once videoItems
     * is sorted. Playback itself starts later, when the adapter sees setPlayVideo(true) and calls
     * onPlayVideo.
     */
    private void playVisibleItem() {
        if (!visibleToUser) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (videoItems.size() == 0) {
            return;
        }
        updateVisibleRange();
        // After the SDK-uninit event clears both fields, this path builds a new player; otherwise
        // a fresh callback is attached to the existing one.
        if (playerListener == null) {
            initPlayer();
        } else {
            setPlayerListener();
        }
        for (int i = 0; i < videoItems.size(); i++) {
            int listPosition = videoItems.get(i).getListViewPosition();
            // 判断可见区域的item, 播放时保证是最靠近顶部
            if (listPosition >= tagInfo.getFirstVisiblePosition()
                    && listPosition <= tagInfo.getLastVisiblePosition()) {
                // A visible row above the one playing takes over, so the current preview is
                // stopped first.
                if (listPosition < tagInfo.getPlayPosition()) {
                    stopPlayback();
                }
                // The same room with its view already showing means it is playing, so nothing
                // changes.
                if (tagInfo.getRoomId() == videoItems.get(i).getRoomId()) {
                    if (textureView != null && textureView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
                tagInfo.setRoomId(videoItems.get(i).getRoomId());
                tagInfo.setPlayPosition(listPosition);
                playingPosition = listPosition;
                videoItems.get(i).getRoomInfo().setPlayVideo(true);
                roomAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The row is unflagged and hidden even when no player exists, but the player is stopped and
     * the state reset only when one does.
     */
    private void stopPlayback() {
        VideoItem playItem = findPlayingItem();
        if (playItem != null && textureView != null) {
            playItem.getRoomInfo().setPlayVideo(false);
            textureView.setVisibility(View.GONE);
            roomAdapter.notifyDataSetChanged();
        }
        if (mediaPlayer == null)
            return;
        mediaPlayer.stop(true);
        resetPlayState();
    }

    /**
     * Returns the first item whose row equals playingPosition, or null.
     */
    private VideoItem findPlayingItem() {
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getListViewPosition() == playingPosition) {
                return videoItems.get(i);
            }
        }
        return null;
    }

    private void resetPlayState() {
        // playingPosition returns to 0, not -1, so after a reset findPlayingItem matches an item
        // in row 0 if there is one.
        playingPosition = 0;
        if (tagInfo == null)
            return;
        tagInfo.setRoomId(-1);
        tagInfo.setPlayPosition(-1);
    }


    // 创建视图
    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.refresh_hall_layout, null);
    }

    /**
     * A live room whose reply still matches the captured position is played. A room that is not
     * live is removed from videoItems, and a non-zero status clears the play state. A status of 0
     * with no data returns without any reset.
     */
    protected void onMediaUrlResult(Object result, int lastPlay) {
        if (result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            int status = json.optInt("statuscode");
            if (status == 0) {
                JSONObject userVideo = json.optJSONObject("data");
                if (userVideo == null) {
                    return;
                }
                boolean onShow = userVideo.optBoolean("onShow");
                String mediaUrl = userVideo.optString("mediaUrlApp");
                int roomid = userVideo.optInt("roomid");
                if (onShow) {
                    VideoItem playItem = findPlayingItem();
                    if (playItem == null) {
                        return;
                    }
                    if (lastPlay == playingPosition && visibleToUser && mediaPlayer != null) {
                        playItem.setUrl(mediaUrl);
                        playItem.setRoomId(roomid);
                        tagInfo.setRoomId(roomid);
                        mediaPlayer.play(roomid, mediaUrl, false, textureView, playerListener);
                        retryCount = 0;
                        return;
                    }
                    return;
                } else {
                    VideoItem playItem = findPlayingItem();
                    if (playItem != null) {
                        videoItems.remove(playItem);
                    }
                }
            }
            resetPlayState();
        }
    }

    @Override
    protected void initViews() {
        // Registration here is matched by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        tagId = getArguments().getInt("id");
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        loadMoreView = new LoadMoreView(getActivity());
        footerView = loadMoreView.createView();
        // 可见区域与播放位置
        tagInfo = new TagBean();
        initPlayer();
        // videoItems is shared with the adapter; this fragment only clears, sorts and removes its
        // entries.
        roomAdapter = new RoomListAdapter(getActivity(), videoItems);
        roomAdapter.setFunctionType(1);
        roomAdapter.setPlayVideoListener(new RoomThemeAdapter.PlayVideoListener() {
            @Override
            public void onPlayVideo(TextureView view, ShowRoomInfo showRoomInfo, String url) {
                textureView=view;
                // Playing only while the view is hidden keeps an already visible preview from
                // being restarted.
                if (textureView.getVisibility() != View.VISIBLE) {
                    mediaPlayer.setTextureView(textureView);
                    mediaPlayer.play(showRoomInfo.getRoomid(), url, false, textureView, playerListener);
                }
            }
        });
        listView.addFooterView(footerView);
        listView.setAdapter(roomAdapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // If the page is not yet visible, setUserVisibleHint starts the first load later.
        if (visibleToUser) {
            startIndex = 0;
            requestRoomList("enter_refresh");
        }
        // 顶部留白高度: 标题栏高度 + 状态栏高度
        findView(R.id.v_refrsh_layout_blank).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.hall_title_bar_height) + StatusBarUtils.getStatusBarHeight())));
    }

    @Override
    public void loadData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(NamedValue msg) {
        String key = msg.getKey();
        switch (key) {
            // This key drops both references so that the next playVisibleItem builds a new player.
            case "UNINIT_ZEGO_SDK":
                mediaPlayer = null;
                playerListener = null;
                break;
        }
    }

    @Override
    public void onDestroy() {
        messageHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        if (loading) return;
        // A pull-down reloads from the first page.
        startIndex = 0;
        requestRoomList("enter_refresh");
    }

    @Override
    public void onPause() {
        // Playback stops on pause, and onResume picks the visible row again.
        stopPlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playVisibleItem();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page while scrolling once the last row, counting the footer, is visible;
        // for example, first 10, count 8 and total 18 gives 17 == 17.
        if (scrollState != 0 && (firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {
            if (hasMore && !loading) {
                requestRoomList("pull_up_loading");
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // refreshView is null before initViews, which then reads this flag and loads itself. Each
        // later time the page becomes visible, it reloads from the first page.
        visibleToUser = visible;
        if (visible) {
            if (refreshView != null) {
                startIndex = 0;
                requestRoomList("enter_refresh");
            }
            initPlayer();
            playVisibleItem();
        }
        super.setUserVisibleHint(visible);
    }

}

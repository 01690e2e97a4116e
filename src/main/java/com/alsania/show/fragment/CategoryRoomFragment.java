/*
 * Runs the category room list for tag 1: a pull-to-refresh list of room themes loaded 20 at a
 * time, a poster header, and an inline preview that plays the stream of the first visible room.
 * List requests go out as ServiceTasks, and their replies come back through dataHandler into
 * handleRoomResponse, where isRequesting allows only one request at a time and startIndex follows
 * the size of the last theme. App broadcasts and values cached in PrefsHelper drive three
 * overlays: a floating anchor guide, a rotating trio of fate avatars that opens a paged, swipeable
 * card popup, and a timed floating button that opens a browser dialog. EventBus scroll messages
 * feed playVisibleVideo. Playback state is shared through playTag, playingIndex and mediaPlayer,
 * and stopPlayback runs when the tab is hidden or paused and before each refresh.
 */
package com.alsania.show.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.media.live.MediaPlayer;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.army.RoomListFragment;
import com.alsania.domain.FateListParser;
import com.alsania.domain.ScoreEntry;
import com.alsania.domain.pair.NamedValue;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.show.bean.TagBean;
import com.alsania.show.bean.VideoItem;
import com.alsania.show.event.BottomIconEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.BrowserDialog;
import com.alsania.view.LoadMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.TinderCardView;
import com.alsania.view.TinderStackLayout;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.HallHeader;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间分类列表
 */
public class CategoryRoomFragment extends BaseFragment implements View.OnClickListener, PullToRefreshAnchorView.OnHeaderRefreshListener {


    /**
     * Offset sent with the next page request. After every successful load it equals the number of
     * rooms in the last theme, so a further page continues that theme from where it ends.
     */
    private int startIndex = 0;
    /**
     * True only after a non-empty theme list has loaded and the last page came back full.
     * onLoadMore checks it before requestMoreRooms, so that method can rely on themeList having a
     * last element.
     */
    private boolean hasMoreRooms = false;
    /**
     * One flag shared by first-page and more-page requests. It is set when a task is queued and
     * cleared on every reply in handleRoomResponse, including a reply with a null map, so a second
     * request made meanwhile is dropped instead of queued.
     */
    private boolean isRequesting = false;
    /**
     * Themes currently shown. It is replaced only when a first-page reply holds at least one
     * theme, and more-page replies append their rooms to its last element.
     */
    private LinkedList<ShowRoomThemeInfo> themeList = new LinkedList<>();
    private RoomThemeAdapter roomAdapter;
    /**
     * Time of the last first-page request, in epoch milliseconds. onResume compares it against a
     * ten-minute window.
     */
    private long lastRefreshTime;
    private View titleBarBackground;
    /**
     * Copied from setUserVisibleHint, which can run before the views exist. initViews reads it to
     * make the first request, and the playback paths read it so nothing plays while the tab is
     * hidden.
     */
    private boolean isVisibleToUser = false;
    /**
     * Context values from the last successful first-page reply. The header posters receive them,
     * and a banner click attaches them to the intent it starts.
     */
    private HashMap<String, String> contextMap;
    /**
     * Receives the replies of queued ServiceTasks on the thread that created the fragment.
     * msg.what carries the task id and msg.obj the result map. The null check lets onDestroy,
     * which clears the field, make messages that are still queued return without touching views.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dataHandler == null) {
                return;
            }
            try {
                // Any exception from a malformed reply is printed and swallowed here, so one bad
                // response does not end the app.
                handleRoomResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * List of preview-capable items that was handed to the adapter's constructor. The playback
     * code looks items up in it by list position, sorts it, and removes rooms that turn out not to
     * be live.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private Context appContext;
    private RelativeLayout categoryRootLayout;
    private PullToRefreshAnchorView refreshView;
    private CategoryRoomListView roomListView;
    private LoadMoreView loadMoreController;
    private View listHeaderView;


    //聚合直播间
    private ImageView suspendButton;
    private BrowserDialog suspendDialog;
    /**
     * Set once the expiry timer has hidden the floating button, so closing the browser dialog
     * afterwards does not show the button again.
     */
    private boolean suspendExpired;

    //心动
    private ImageLoader imageLoader;
    /**
     * Card width in pixels, set each time the fate popup is built: screen width minus 60 dp.
     */
    public static int cardWidth;
    private ImageView fateCloseButton;
    private ImageView fateTipsButton;
    private ImageView fateFollowButton;
    private ImageView followCloseButton;
    private ImageView fateAvatarFirst;
    private ImageView fateAvatarSecond;
    private ImageView fateAvatarThird;
    private ImageView anchorAvatarView;
    private RelativeLayout fateBackgroundLayout;
    private RelativeLayout anchorGuideLayout;
    private LinearLayout fateBottomBar;
    private ProgressBar fateLoading;
    private PopupWindow fatePopup;
    /**
     * Entries parsed from the last fate broadcast or cached value. The avatar timer draws random
     * entries from it every ten seconds.
     */
    private ArrayList<ScoreEntry> fateList;
    private TinderStackLayout tinderStack;
    /**
     * Timer that redraws the three fate avatars. It stays non-null while running, so
     * showFateAvatars starts only one. Every path that hides the avatar bubble for good cancels it
     * and sets it back to null.
     */
    private Timer posterTimer;
    private IntentFilter receiverFilter;
    private AnchorActionReceiver actionReceiver;
    /**
     * Room id taken from the anchor guide data. It is used by the guide's click handler and by the
     * close tracking event.
     */
    private int anchorRoomId;
    /**
     * Offset used by requestFateList. It grows by fatePageCount as cards run out, returns to 0 on
     * wrap-around or on a push_down_the_line broadcast, and is set to swipeCount when the popup
     * closes, so reopening resumes after the cards already swiped.
     */
    private int fatePageStart = 0;
    private int fatePageCount = 30;
    /**
     * Number of cards swiped in the popup since the last reset. The popup's dismiss listener
     * copies it into fatePageStart.
     */
    private int swipeCount = 0;
    /**
     * Marks a wrap-around to the first fate page. requestFateList then appends the page to the
     * stack instead of replacing it. showFatePopup clears it.
     */
    private boolean needsReset;
    /**
     * Last hasNext value from a fate page reply. onNeedMoreCards uses it to choose between the
     * next page and a wrap-around to the start.
     */
    private Boolean hasNextPage;
    /**
     * True while a fate page request is pending. onNeedMoreCards ignores card-exhaustion events
     * until the request finishes.
     */
    private boolean isFateLoading;
    //直播播放
    private TextureView playerView;
    private MediaPlayer mediaPlayer = null;
    private MediaPlayer.PlayerCallback playerCallback = null;
    /**
     * Number of retries made for the current stream. retryPlayback allows two before giving up,
     * and a successful play sets it back to 0.
     */
    private int retryCount = 0;
    //记录直播间播放位置
    private TagBean playTag;
    /**
     * Zero-based list position of the item being played or fetched. getVideoAtTagPosition matches
     * it against each item's getListViewPosition, and resetPlayTag sets it back to 0.
     */
    private int playingIndex;
    /**
     * videoItems size at the last scroll event. The list is sorted again only when this count
     * changes.
     */
    private int lastVideoCount;

    public static CategoryRoomFragment newInstance() {
        return new CategoryRoomFragment();
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.category_room_layout, null);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy. Scroll and player
        // messages arrive through getMessage for the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    //region ==================初始化View==================

    @Override
    protected void initViews() {
        // The application context is kept so callbacks that outlive the activity, such as image
        // loads, HTTP requests and room launches, do not hold on to it.
        appContext = getActivity().getApplicationContext();
        imageLoader = ImageLoader.getInstance(appContext);
        categoryRootLayout = (RelativeLayout) findView(R.id.rl_category);

        titleBarBackground = findView(R.id.v_white_bg);
        // The white title backdrop is as tall as the hall title bar plus the status bar, so it
        // also covers the translucent status bar area.
        titleBarBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.hall_title_bar_height) + StatusBarUtils.getStatusBarHeight())));

        anchorGuideLayout = (RelativeLayout) findView(R.id.rl_audio_show_gift_guide);
        followCloseButton = (ImageView) findView(R.id.iv_follow_anchor_close);
        anchorAvatarView = (ImageView) findView(R.id.iv_audio_show_gift_anchor_avatar);
        followCloseButton.setOnClickListener(this);

        playTag = new TagBean();
        // The player is created before the adapter's play listener is set, because that listener
        // uses mediaPlayer and playerCallback directly.
        initMediaPlayer();
        findView(R.id.iv_home_get_task_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getTaskHost(), TaskAwardActivity.class));
            }
        });
        findView(R.id.iv_home_cancle_task_award).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.rl_home_task_award).setVisibility(View.GONE);
                // Turning the cache flag off keeps the task award banner hidden, because onResume
                // shows the banner only while this flag is true.
                ShowSelfApp.setEnableCache(false);
            }
        });

        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        roomListView = (CategoryRoomListView) findView(R.id.lv_store_content_cr);
        loadMoreController = new LoadMoreView(getActivity());
        listHeaderView = loadMoreController.createView();
        roomAdapter = new RoomThemeAdapter(getActivity(), videoItems);
        roomListView.setUpList(listHeaderView, roomAdapter, titleBarBackground, new CategoryRoomListView.HeaderCallback() {
                    @Override
                    public void onLoadMore() {
                        // Scrolling near the end asks for more rooms only when the last page was
                        // full and no request is pending.
                        if (hasMoreRooms && !isRequesting) {
                            requestMoreRooms();
                        }
                    }

                    @Override
                    public void onHeaderStateChanged(boolean isGreen) {
                        //切换大厅都功能底部icon图标颜色
                        if (getParentFragment() instanceof RoomListFragment) {
                            RoomListFragment fragment = (RoomListFragment) getParentFragment();
                            if (fragment.viewPager != null && fragment.viewPager.getCurrentItem() == 0) {
                                EventBus.getDefault().post(new BottomIconEvent(BottomIconEvent.BottomIconType.UPDATE_BOTTOM_ICON, isGreen));
                            }
                        }
                    }
                }
        );

        roomAdapter.setPlayVideoListener(new RoomThemeAdapter.PlayVideoListener() {
            @Override
            public void onPlayVideo(TextureView textureView, ShowRoomInfo showRoomInfo, String url) {
                playerView = textureView;
                // A TextureView that is already visible is already showing a stream, so play is
                // called only for a hidden one. The player callback's onPlayStart makes it visible
                // once the stream starts.
                if (playerView.getVisibility() != View.VISIBLE) {
                    mediaPlayer.setTextureView(playerView);
                    mediaPlayer.play(showRoomInfo.getRoomid(), url, false, playerView, playerCallback);
                }

            }
        });
        roomListView.setOnPosterScrollListener(new HallHeader.OnPosterScrollListener() {
            @Override
            public void onPosterColorChanged(int color) {
                applyHeaderColor(color);
            }
        });
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));

        // When setUserVisibleHint reported the tab as visible before the views existed, its own
        // request was skipped because refreshView was null, so the first page is requested here
        // instead.
        if (isVisibleToUser) {
            startIndex = 0;
            requestRoomList("enter_refresh");
        }

        fateBackgroundLayout = (RelativeLayout) findView(R.id.rlv_fate_anchor_bg);
        fateCloseButton = (ImageView) findView(R.id.iv_fate_close);
        fateAvatarFirst = (ImageView) findView(R.id.iv_fate_anchor_first);
        fateAvatarSecond = (ImageView) findView(R.id.iv_fate_anchor_second);
        fateAvatarThird = (ImageView) findView(R.id.iv_fate_anchor_third);
        fateBackgroundLayout.setOnClickListener(this);
        fateCloseButton.setOnClickListener(this);
        LinearLayout leftBg = (LinearLayout) findView(R.id.ll_fate_left_bg);
        // The left background keeps a 607:141 width-to-height ratio against a 65 dp height. On a
        // density of 2, 65 dp is 130 px and 130 * 607 / 141 gives 559 px in integer math.
        leftBg.getLayoutParams().width = DensityUtils.dip2px(getActivity(), 65) * 607 / 141;

        // Four actions share one receiver. It is registered on the application context and
        // unregistered in onDestroy, which therefore relies on initViews having run.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.alsania.show_anchor");
        receiverFilter.addAction("com.alsania.fate");
        receiverFilter.addAction("com.alsania.push_down_the_line");
        receiverFilter.addAction("com.alsania.suspend_button");
        actionReceiver = new AnchorActionReceiver();
        // From API 33 the registration takes an export flag. RECEIVER_NOT_EXPORTED restricts
        // delivery to broadcasts sent from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ShowSelfApp.getAppContext().registerReceiver(actionReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ShowSelfApp.getAppContext().registerReceiver(actionReceiver, receiverFilter);
        }
    }
    //endregion

    private void applyHeaderColor(int color) {
        // Over a white poster color the refresh header text turns gray. Any other color gets the
        // normal hall text color. The root layout and the header background take the poster color
        // in both cases.
        if (color == Color.WHITE) {
            refreshView.setHeaderTextColor(R.color.hall_text_color_gray);
        } else {
            refreshView.setHeaderTextColor(R.color.hall_text_color);
        }
        categoryRootLayout.setBackgroundColor(color);
        refreshView.setHeaderBgColor(color);
    }

    private void playScaleAnimation(ImageView imageView) {
        // Grows the view from nothing to full size on both axes together, over 300 ms, slowing
        // toward the end.
        AnimatorSet scaleSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1.0f);
        scaleSet.setDuration(300);
        scaleSet.setInterpolator(new DecelerateInterpolator());
        scaleSet.play(scaleX).with(scaleY);
        scaleSet.start();
    }

    private void requestRoomList(String type) {
        if (isRequesting) {
            return;
        }

        // Any preview is stopped before the list is refetched, because the reply clears videoItems
        // and renumbers the items.
        stopPlayback();
        isRequesting = true;
        // The footer state is set to 0 for a first-page request. requestMoreRooms uses state 1
        // while loading.
        loadMoreController.setFooterState(0);
        lastRefreshTime = System.currentTimeMillis();
        HashMap<Object, Object> map = new HashMap<>();
        map.put("startindex", startIndex);
        // Pages hold 20 rooms. The more-page reply handler treats a reply of 20 or more rooms as a
        // sign that another page exists.
        map.put("recordnum", 20);
        map.put("tag_id", 1);
        map.put("refresh_type", type);
        ServiceTask task = new ServiceTask(20017, map);
        getTaskHost().addTask(task, getTaskHost(), dataHandler);
    }

    public void refreshRoomList() {
        // Scroll handling is held off for 3000 ms while the list jumps back to its first row, and
        // then the first page is requested again as an enter refresh.
        roomListView.suppressScrollFor(3000);
        roomListView.requestFocusFromTouch();
        roomListView.setSelection(0);
        startIndex = 0;
        requestRoomList("enter_refresh");
    }

    private void requestMoreRooms() {

        if (isRequesting) {
            return;
        }
        isRequesting = true;
        loadMoreController.setFooterState(1);

        HashMap<Object, Object> map = new HashMap<>();
        map.put("ver", Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext()).versionName);
        // More pages belong to the last theme, so its theme_id is sent along with the current
        // startIndex.
        map.put("theme_id", themeList.get(themeList.size() - 1).theme_id);
        map.put("startIndex", startIndex);
        map.put("recordNum", 20);
        ServiceTask task = new ServiceTask(20018, map);
        getTaskHost().addTask(task, getTaskHost(), dataHandler);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // A pull gesture always restarts at offset 0. Its refresh type "dropdown_refresh" is
        // tracked as FlipDown when the reply echoes it.
        startIndex = 0;
        roomListView.updateTitleAlpha();
        requestRoomList("dropdown_refresh");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // refreshView is still null when this runs before initViews. initViews then makes the
            // request itself based on isVisibleToUser.
            if (refreshView != null) {
                startIndex = 0;
                requestRoomList("enter_refresh");
            }
            // The player can be released by an UNINIT_ZEGO_SDK message, so a new one is created
            // when the tab becomes visible again.
            if (mediaPlayer == null) {
                initMediaPlayer();
            }
            playVisibleVideo();
        } else {
            stopPlayback();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The header poster scroll is started on resume and stopped in onPause, so it runs only
        // while the fragment is in front.
        roomListView.startHeaderPoster();
        super.onResume();
        playVisibleVideo();
        // 10 * 60 * 1000 is 600000 ms. When ten minutes have passed since the last first-page
        // request, or roaming was enabled, the roam flag is cleared.
        if (System.currentTimeMillis() - lastRefreshTime >= 10 * 60 * 1000 || ShowSelfApp.isEnableRoam()) {
            ShowSelfApp.setEnableRoam(false);

        }
        // The task award banner follows the app cache flag, which its close button turns off.
        if (ShowSelfApp.isEnableCache()) {
            findView(R.id.rl_home_task_award).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.rl_home_task_award).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        roomListView.stopHeaderPoster();
        stopPlayback();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // The avatar timer runs on its own thread and is cancelled first, so no more redraw
        // messages are queued for the views being released.
        if (posterTimer != null) {
            posterTimer.cancel();
        }
        roomListView.release();
        EventBus.getDefault().unregister(this);
        ShowSelfApp.getAppContext().unregisterReceiver(actionReceiver);
        // Both handlers are cleared last. dataHandler's own null check then drops any room reply
        // that arrives late.
        dataHandler = null;
        uiHandler = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded to the browser dialog only while it is showing, because it is the
        // component that started those activities.
        if (suspendDialog != null && suspendDialog.isShowing()) {
            suspendDialog.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * result holds the task id, the reply map and a number, matching msg.what, msg.obj and
     * msg.arg1 from dataHandler. A null map still stops the header refresh, clears isRequesting
     * and dismisses the progress dialog.
     */
    private void handleRoomResponse(Object... result) {
        refreshView.stopHeaderRefresh();
        isRequesting = false;
        int taskId = (int) result[0];
        HashMap<String, Object> resultMap = (HashMap<String, Object>) result[1];
        if (resultMap != null) {
            Object curPost = resultMap.get(ApiPaths.statusCodeKey);
            int code = (int) curPost;
            String message = (String) resultMap.get(ApiPaths.messageKey);
            switch (taskId) {
                case 20017:

                    // startIndex is rebased on the current last theme before the status code is
                    // checked, so a failed refresh keeps paging consistent with what is still
                    // displayed.
                    if (!themeList.isEmpty()) {
                        startIndex = themeList.get(themeList.size() - 1).roominfolist.size();
                    }
                    if (code == 0) {
                        // A successful first page clears videoItems and sets playingIndex to 0, so
                        // playback tracking starts over for the new rows.
                        playingIndex = 0;
                        videoItems.clear();
                        LinkedList<ShowRoomThemeInfo> newThemeList = (LinkedList<ShowRoomThemeInfo>) resultMap.get("themelist");
                        String refreshType = (String) resultMap.get("refresh_type");
                        contextMap = (HashMap<String, String>) resultMap.get("contextMap");
                        reportRoomListView(refreshType, newThemeList);

                        JSONArray posters = (JSONArray) resultMap.get("poster");
                        posters = ResourceConstants.getHomepageTopPosters();
                        roomListView.setHeaderData(posters, contextMap);


                        // An empty or missing theme list leaves the old themes and paging state in
                        // place. Otherwise the themes are replaced, startIndex becomes the room
                        // count of the new last theme, and loading more is allowed again.
                        if (newThemeList != null && !newThemeList.isEmpty()) {
                            themeList.clear();
                            themeList.addAll(newThemeList);
                            ShowRoomThemeInfo lastTheme = themeList.get(themeList.size() - 1);
                            startIndex = lastTheme.roominfolist.size();
                            hasMoreRooms = true;
                            loadMoreController.setFooterState(0);
                        }
                        posters = (JSONArray) resultMap.get("posters2");
                        posters = ResourceConstants.getHomepageMidPosters();
                        if (posters != null) {
                            roomAdapter.setPosters(posters);
                            roomAdapter.setPosterClickListener(bannerClickListener);
                        }
                        roomAdapter.setThemes(themeList);
                        roomAdapter.notifyDataSetChanged();


                        // Playback is tried 100 ms later rather than right away, after
                        // notifyDataSetChanged has been posted to the list.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVisibleVideo();
                            }
                        }, 100);

                        // Overlays cached while the list was loading, such as anchor guide, fate
                        // avatars or floating button, are shown once a first page has arrived.
                        restoreCachedState();
                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    break;
                case 20018:
                    if (code == 0) {
                        ArrayList<ShowRoomInfo> moreRooms = (ArrayList<ShowRoomInfo>) resultMap.get("rooms");
                        reportRoomFlipUp(moreRooms);
                        if (moreRooms == null || moreRooms.isEmpty()) {
                            hasMoreRooms = false;
                        } else {
                            // A full page of 20 rooms means another page may exist. For example,
                            // 20 rooms keep loading enabled, while 13 rooms turn it off and set
                            // the footer to state 3.
                            hasMoreRooms = moreRooms.size() >= 20;
                            ShowRoomThemeInfo lastTheme = themeList.get(themeList.size() - 1);
                            // New rooms are appended to the last theme, and startIndex becomes its
                            // new size. A theme that held 20 rooms and receives 20 more requests
                            // the next page at 40.
                            lastTheme.roominfolist.addAll(moreRooms);
                            startIndex = lastTheme.roominfolist.size();
                        }
                        loadMoreController.setFooterState(hasMoreRooms ? 0 : 3);
                        roomAdapter.setThemes(themeList);
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getActivity(), message);

                    }
                    break;
                case 20028:
                    if (code == 0) {
                        // For this task, a positive maxReminderForHomepage reads the room id of
                        // the first closeTo entry.
                        int remindCount = (int) resultMap.get("maxReminderForHomepage");
                        ArrayList<AffinityAnnBean> followAnchors = (ArrayList<AffinityAnnBean>) resultMap.get("closeTo");
                        if (remindCount > 0) {
                            followAnchors.get(0).getRoomId();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        Utils.dismissProgressDialog(getActivity());
    }

    private void reportRoomListView(String refreshType, LinkedList<ShowRoomThemeInfo> themes) {

        EventType eventType = null;
        // Only the two known refresh types are tracked, as View and FlipDown. Any other value,
        // including null, returns without an event.
        if ("enter_refresh".equals(refreshType)) {
            eventType = EventType.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            eventType = EventType.FlipDown;
        }
        if (eventType == null) {
            return;
        }
        JSONArray rooms = new JSONArray();
        if (themes != null && themes.size() > 0) {
            // Every room id from every theme is put into one JSON array, in display order, for the
            // tracking event.
            for (int i = 0; i < themes.size(); i++) {
                ArrayList<ShowRoomInfo> roominfolist = themes.get(i).roominfolist;
                if (roominfolist != null && roominfolist.size() > 0) {
                    for (int j = 0; j < roominfolist.size(); j++) {
                        rooms.put(roominfolist.get(j).roomid);
                    }
                }
            }
        }

        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Navigation").withPage("Tabs").withAction("RoomList").withType(eventType)
                .withParam("tabName", "1")
                .withParam("rooms", rooms.toString())
                .build());
    }

    /**
     * Tracks a FlipUp event with the ids of the rooms a more-page reply returned. An empty or null
     * list sends an empty array.
     */
    private void reportRoomFlipUp(ArrayList<ShowRoomInfo> moreRooms) {

        JSONArray rooms = new JSONArray();
        if (moreRooms != null && moreRooms.size() > 0) {
            for (int j = 0; j < moreRooms.size(); j++) {
                rooms.put(moreRooms.get(j).roomid);
            }
        }
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Navigation").withPage("Tabs").withAction("RoomList").withType(EventType.FlipUp)
                .withParam("tabName", "1")
                .withParam("rooms", rooms.toString())
                .build());
    }


    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Rapid repeat taps and taps from a user who still has to log in end here, before any
            // tracking or navigation.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            if (LoginListDialogActivity.promptLoginIfNeeded(getActivity(), true)) {
                return;
            }
            // The poster's JSON is read from the clicked view's tag, and its action string becomes
            // the target of the intent and the tracked url.
            JSONObject data = (JSONObject) v.getTag();
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Banner").withPage("Home").withAction("Poster").withType(EventType.Click)
                    .withParam("url", data.optString("action"))
                    .withParam("PosterType", 2)
                    .build());
            Intent intent = null;
            try {
                intent = SchemeIntentFactory.buildIntentForType(data.optString("action"), getActivity().getApplicationContext(), 1);
                // The context values from the last first-page reply go along with the intent when
                // there are any.
                if (contextMap != null && contextMap.size() > 0) {
                    intent.putExtra("contextMap", contextMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SchemeIntentFactory.launchFromIntent(getActivity(), intent);

        }
    };

    /**
     * 通过广播将固定值传递过来
     */
    public class AnchorActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action carries its JSON in the "msg" extra. The fate and guide handlers clear
            // their cached copy in PrefsHelper once they receive it.
            if ("com.alsania.show_anchor".equals(intent.getAction())) {
                String roomInfo = intent.getStringExtra("msg");
                showAnchorGuide(roomInfo);
            } else if ("com.alsania.fate".equals(intent.getAction())) {
                String fateList = intent.getStringExtra("msg");
                showFateList(fateList);
            } else if ("com.alsania.push_down_the_line".equals(intent.getAction())) {
                fatePageStart = 0;
                swipeCount = 0;
                needsReset = false;
                if (fatePopup != null) {
                    fatePopup.dismiss();
                }
                if (fateBackgroundLayout != null) {
                    if (posterTimer != null) {
                        posterTimer.cancel();
                        posterTimer = null;
                    }
                    fateBackgroundLayout.setVisibility(View.GONE);
                }
                if (anchorGuideLayout != null) {
                    anchorGuideLayout.setVisibility(View.GONE);
                }
            } else if ("com.alsania.suspend_button".equals(intent.getAction())) {
                String json = intent.getStringExtra("msg");
                showSuspendButton(json);
            }
        }
    }

    //region ==================心动传递值==================
    private void showAnchorGuide(String roomInfo) {
        try {
            // The cached guide is cleared first so restoreCachedState does not show it again after
            // the next list load.
            PrefsHelper.saveShowAnchor(appContext, "");
            // The anchor guide takes the place of the fate avatars, so their timer stops and their
            // bubble is hidden. showFateList also refuses to run while the guide is visible.
            if (posterTimer != null) {
                posterTimer.cancel();
                posterTimer = null;
            }
            fateBackgroundLayout.setVisibility(View.GONE);
            anchorGuideLayout.setVisibility(View.VISIBLE);
            JSONObject dataObj = new JSONObject(roomInfo);
            // getInt and getString throw JSONException when roomid, avatar or nickname is missing.
            // The catch below then skips the rest of the setup.
            anchorRoomId = dataObj.getInt("roomid");
            String anchorAvatar = dataObj.getString("avatar");
            String anchorName = dataObj.getString("nickname");
            TextView anchorNameView = (TextView) findView(R.id.tv_anchor_guide_name);
            anchorNameView.setText(anchorName);
            ImageView guideLabel = (ImageView) findView(R.id.iv_anchor_guide_label);
            ImageLoader2.loadResImage(getContext(), R.drawable.begin_broadcast, guideLabel);
            ImageLoader2.loadImageCached(getContext(), anchorAvatar, R.drawable.icon_fate_avatar_default, R.drawable.icon_fate_avatar_default, anchorAvatarView);
            anchorGuideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guide click opens the anchor's room, tracks it as a FloatingRoom click and
                    // hides the guide.
                    ActivityLauncher.openPullStreamWithFlags(appContext, anchorRoomId, 276824064, 0);
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Navigation").withPage("Home").withAction("FloatingRoom").withType(EventType.Click)
                            .withParam("roomId", "" + anchorRoomId).build());
                    anchorGuideLayout.setVisibility(View.GONE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFateList(String json) {
        // The cached fate value is cleared even when the anchor guide blocks showing it, so it is
        // not replayed later.
        PrefsHelper.saveFate(appContext, "");
        if (anchorGuideLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(json);
            JSONArray avatarArray = dataObj.optJSONArray("data");
            fateList = new ArrayList<>();
            if (avatarArray != null && avatarArray.length() > 0) {
                for (int i = 0; i < avatarArray.length(); i++) {
                    JSONObject objFate = avatarArray.optJSONObject(i);
                    ScoreEntry scoreEntry = new ScoreEntry();
                    // Fate fields are stored in a ScoreEntry: uid in rank, roomid in score,
                    // showStart in level and the avatar address in name. Card clicks later open
                    // the room from score.
                    scoreEntry.rank = objFate.optInt("uid");
                    scoreEntry.score = objFate.optInt("roomid");
                    scoreEntry.level = objFate.optInt("showStart");
                    scoreEntry.name = objFate.optString("avatar");
                    fateList.add(scoreEntry);
                }
            }
            // Called even for an empty array. pickRandomFateAvatars returns early when fateList is
            // empty.
            pickRandomFateAvatars();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSuspendRoom(String ref) {
        // When the dialog closes, the floating button comes back unless its expiry has passed
        // meanwhile. The button stays hidden while the dialog is open.
        suspendDialog = new BrowserDialog(getTaskHost(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!suspendExpired) {
                    suspendButton.setVisibility(View.VISIBLE);
                }
            }
        });
        suspendDialog.loadPage(ref);
        suspendButton.setVisibility(View.GONE);
    }

    //悬浮聚合直播间
    private void showSuspendButton(String json) {
        if (suspendButton == null) {
            suspendButton = (ImageView) findView(R.id.iv_suspend);
            suspendButton.setOnClickListener(this);
        }
        // The cached value is cleared as soon as it is read, so it shows only once.
        PrefsHelper.saveSuspendHall("");
        try {
            JSONObject dataObj = new JSONObject(json);
            long expire = dataObj.optLong("expire");
            // expire is in epoch seconds. For an expire 90 seconds after now, seconds is 90, the
            // button is shown and then hidden 90000 ms later. A missing expire reads as 0, which
            // gives a negative value, so nothing is shown.
            long seconds = expire - System.currentTimeMillis() / 1000;
            Log.i("tag", "--1004---->>" + seconds);
            if (seconds > 0) {
                String bg = dataObj.optString("bg");
                suspendButton.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getActivity()).displayImage(bg, suspendButton);
                // The ref string is stored on the button's tag, and onClick reads it to open the
                // browser dialog.
                suspendButton.setTag(dataObj.optString("ref"));
                suspendButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (suspendButton != null) {
                            suspendExpired = true;
                            suspendButton.setVisibility(View.GONE);
                        }
                    }
                }, seconds * 1000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void restoreCachedState() {
        String context = PrefsHelper.getShowAnchor(appContext);
        String fateList = PrefsHelper.getFate(appContext);
        // A cached anchor guide takes precedence over cached fate data. The floating button is
        // independent of both.
        if (!TextUtils.isEmpty(context)) {
            showAnchorGuide(context);
        } else if (!TextUtils.isEmpty(fateList)) {
            showFateList(fateList);
        }
        String suspendContext = PrefsHelper.getSuspendHall();
        if (!TextUtils.isEmpty(suspendContext)) {
            showSuspendButton(suspendContext);
        }
    }

    /**
     * Runs, on the main thread, work requested from other threads: message 10001 comes from the
     * avatar timer and redraws the avatars, and 1210 comes from retryPlayback and fetches the
     * stream address again.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                pickRandomFateAvatars();
            } else if (msg.what == 1210) {
                requestMediaUrl();
            }
            super.handleMessage(msg);
        }
    };

    private void pickRandomFateAvatars() {
        if (fateList == null || fateList.size() <= 0) {
            return;
        }
        // Up to 10 random draws, stopping as soon as 3 distinct entries are collected. The set
        // keeps one copy of an entry drawn twice and keeps draw order. A list of 2 entries yields
        // at most 2, and a list of 1 always yields that single entry.
        LinkedHashSet<ScoreEntry> avatarSet = new LinkedHashSet<>();
        ArrayList<ScoreEntry> randomList = new ArrayList<>();
        int attempts = 0;
        while (attempts < 10 && avatarSet.size() < 3) {
            int index = (int) (Math.random() * fateList.size());
            avatarSet.add(fateList.get(index));
            ++attempts;
        }
        randomList.addAll(avatarSet);
        showFateAvatars(randomList);
    }

    private void showFatePopup() {
        // needsReset is cleared on every opening, so the first page after opening replaces the
        // card stack.
        needsReset = false;
        if (fatePopup == null) {
            View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.popw_fate_anchor_layout, null);
            tinderStack = (TinderStackLayout) cardView.findViewById(R.id.fv_tinder_fate_anchor);
            // Cards fill the screen width minus 30 dp on each side. The title is cardWidth * 144 /
            // 576, a quarter of the width.
            cardWidth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 60);
            int cardHeight = DensityUtils.getScreenHeight(getActivity());
            View anchorBackground = cardView.findViewById(R.id.fate_anchor_gray_bg);
            Drawable bgDrawable = anchorBackground.getBackground();
            bgDrawable.setAlpha(100);
            RelativeLayout titleLayout = (RelativeLayout) cardView.findViewById(R.id.rv_fate_pop_title);
            fateTipsButton = (ImageView) cardView.findViewById(R.id.iv_tips);
            fateFollowButton = (ImageView) cardView.findViewById(R.id.iv_fate_follow);
            titleLayout.getLayoutParams().width = cardWidth;
            titleLayout.getLayoutParams().height = cardWidth * 144 / 576;
            // Centers the title plus the square card vertically, after removing 60 dp and the
            // status bar. With a 1080x1920 screen at density 3 and a 72 px status bar: cardWidth
            // 900, title 225, (1920 - 225 - 900 - 180 - 72) / 2 = 271.
            int cardTopMargin = (cardHeight - cardWidth * 144 / 576 - cardWidth - DensityUtils.dip2px(getActivity(), 60) - Utils.getStatusBarHeight(getActivity())) / 2;
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardView.findViewById(R.id.rlv_popw_fate_bg).getLayoutParams();
            cardParams.setMargins(DensityUtils.dip2px(getActivity(), 30), cardTopMargin, DensityUtils.dip2px(getActivity(), 30), 0);
            fateLoading = (ProgressBar) cardView.findViewById(R.id.tv_fate_loading);
            fateBottomBar = (LinearLayout) cardView.findViewById(R.id.lv_fate_bottom);
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) fateBottomBar.getLayoutParams();
            // Places the buttons below title and card: 225 + 900 + 20 + 120 = 1265 px in the
            // example above. The stack starts at x = 90 and y = 271 + 225 = 496.
            bottomParams.setMargins(0, cardWidth * 144 / 576 + cardWidth + 20 + DensityUtils.dip2px(getActivity(), 40), 0, 0);
            tinderStack.setCardLayout(DensityUtils.dip2px(getActivity(), 30), cardTopMargin + cardWidth * 144 / 576, cardWidth);
            fatePopup = new PopupWindow(cardView, DensityUtils.getScreenWidth(getActivity()), DensityUtils.getScreenHeight(getActivity()));
            fatePopup.setFocusable(true);
            fatePopup.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            fatePopup.setBackgroundDrawable(new BitmapDrawable());
            fatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup stores the number of swiped cards as the next page offset
                    // and shows the avatar bubble again.
                    fatePageStart = swipeCount;
                    fateBackgroundLayout.setVisibility(View.VISIBLE);
                }
            });
            cardView.findViewById(R.id.iv_fate_pop_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fatePopup.dismiss();
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Fate").withPage("Home").withAction("HideFate").withType(EventType.Click).build());
                }
            });
            fateTipsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are disabled during a card animation and enabled again by
                    // onCardSwipeEnd, so a second tap cannot act on the same card.
                    setFateButtonsClickable(false);
                    tinderStack.skipTopCard();
                }
            });
            fateFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFateButtonsClickable(false);
                    tinderStack.followTopCard();
                }
            });
        }
        // The buttons stay hidden and the spinner shows until the first page arrives in
        // requestFateList.
        fateBottomBar.setVisibility(View.INVISIBLE);
        fateLoading.setVisibility(View.VISIBLE);
        requestFateList();
        tinderStack.setStackEventListener(new TinderStackLayout.OnStackEventListener() {
            @Override
            public void onNeedMoreCards() {
                // While a request is pending nothing happens. When the server reported more pages,
                // the offset advances by 30. When it reported none, paging starts again from 0
                // with swipes reset and needsReset set, so that page is appended to the cards
                // still shown.
                if (!hasNextPage || isFateLoading) {
                    if (hasNextPage || isFateLoading) {
                        return;
                    }
                    fatePageStart = 0;
                    swipeCount = 0;
                    needsReset = true;
                } else {
                    fatePageStart += fatePageCount;
                }
                requestFateList();
            }

            @Override
            public void onShowLoading() {
                fateLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCardSwipeEnd() {
                setFateButtonsClickable(true);
            }
        });
        tinderStack.setClickListener(new TinderCardView.OnCardClickListener() {
            @Override
            public void onCardSwiped() {
                swipeCount++;
            }

            @Override
            public void onCardClick(ScoreEntry scoreEntry) {
                if (scoreEntry != null) {
                    // The card's score holds the room id, as filled in showFateList or by the
                    // parser.
                    ActivityLauncher.openPullStreamWithFlags(appContext, scoreEntry.score, 276824064, 3);
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Fate").withPage("Home").withAction("Room")
                            .withType(EventType.Click).withParam("rommId", scoreEntry.score)
                            .build());
                }
            }
        });
        setFateButtonsClickable(true);
        fatePopup.showAtLocation(refreshView, Gravity.CENTER, 0, 0);
    }


    private void setFateButtonsClickable(boolean clickable) {
        fateTipsButton.setClickable(clickable);
        fateFollowButton.setClickable(clickable);
    }

    private void requestFateList() {
        isFateLoading = true;
        RequestParams params = new RequestParams();
        // Offset and page size are added to the signed URL as query parameters. fatePageCount is
        // fixed at 30.
        String url = HttpRequest.sign(ApiPaths.destinyPath, 1) + "&start=" + fatePageStart + "&count=" + fatePageCount;
        FateListParser parser = new FateListParser();
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                // The loading flag is cleared before the null check, so a failed request does not
                // block later requests.
                isFateLoading = false;
                if (result == null) {
                    return;
                }
                HashMap<String, Object> dataMap = (HashMap<String, Object>) result;
                Object hasNextObj = dataMap.get("hasNext");
                if (hasNextObj != null) {
                    hasNextPage = (Boolean) hasNextObj;
                }
                Object fateObj = dataMap.get("fateList");
                if (fateObj != null) {
                    if (fateLoading.getVisibility() == View.VISIBLE) {
                        fateLoading.setVisibility(View.GONE);
                    }
                    if (fateBottomBar.getVisibility() != View.VISIBLE) {
                        fateBottomBar.setVisibility(View.VISIBLE);
                    }
                    ArrayList<ScoreEntry> scoreList = (ArrayList<ScoreEntry>) fateObj;
                    // Replaces the stack for a fresh opening, either offset 0 or offset equal to
                    // swipeCount after a reopen, for example 7 swiped cards and start=7. Later
                    // pages and a wrap-around to 0 (needsReset) append instead.
                    if ((fatePageStart == 0 || fatePageStart == swipeCount) && !needsReset) {
                        tinderStack.setDatas(scoreList);
                    } else {
                        tinderStack.setMoreData(scoreList);
                    }
                }
            }
        });
    }

    private void sendFateStatus() {
        RequestParams params = new RequestParams();
        // Sends a request to the fate path followed by the user id. The reply is ignored. It runs
        // when the fate bubble or the anchor guide is closed.
        String url = HttpRequest.sign(ApiPaths.destinyPath + "/" + PrefsHelper.loadLoginUser(getActivity()).getUserId(), 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, params, parser, getTaskHost());
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
            }
        });
    }

    private void showFateAvatars(ArrayList<ScoreEntry> fateList) {
        if (fateList.size() == 0) {
            return;
        }
        // The bubble is shown here only before the popup has ever been built. After that, the
        // popup's dismiss listener shows it again.
        if (fatePopup == null) {
            fateBackgroundLayout.setVisibility(View.VISIBLE);
        }
        // Each avatar is loaded with a placeholder, drawn as a round bitmap on success, and plays
        // the grow animation on success and on error alike.
        imageLoader.displayImage(fateList.get(0).name, fateAvatarFirst, R.drawable.fate_header, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                playScaleAnimation(fateAvatarFirst);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                fateAvatarFirst.setImageBitmap(Utils.toRoundBitmap(response.getBitmap()));
                playScaleAnimation(fateAvatarFirst);
            }
        });
        // The second and third slots fall back to an empty address when fewer entries were drawn.
        imageLoader.displayImage(fateList.size() > 1 && fateList.get(1) != null ? fateList.get(1).name : "", fateAvatarSecond, R.drawable.fate_header, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                playScaleAnimation(fateAvatarSecond);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                fateAvatarSecond.setImageBitmap(Utils.toRoundBitmap(response.getBitmap()));
                playScaleAnimation(fateAvatarSecond);
            }
        });
        imageLoader.displayImage(fateList.size() > 2 && fateList.get(2) != null ? fateList.get(2).name : "", fateAvatarThird, R.drawable.fate_header, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                playScaleAnimation(fateAvatarThird);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                fateAvatarThird.setImageBitmap(Utils.toRoundBitmap(response.getBitmap()));
                playScaleAnimation(fateAvatarThird);
            }
        });
        // Only one timer runs. Later calls just redraw the avatars.
        if (posterTimer != null) {
            return;
        }
        posterTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    Message message = new Message();
                    message.what = 10001;
                    uiHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        // Fires at once and then every 10000 ms. The task only posts message 10001, so the redraw
        // itself runs on the main thread.
        posterTimer.schedule(timerTask, 0, 10000);
    }
    //endregion

    //region ==================视频播放==================

    private void sortVideoItems() {
        // Puts the items in list order so that playVisibleVideo's loop meets the topmost visible
        // item first.
        Collections.sort(videoItems, (o1, o2) -> compareByPosition(o1, o2));
    }


    /**
     * Orders by list position and then by position within the row. For example (2,1) comes before
     * (2,3), which comes before (3,0).
     */
    private static int compareByPosition(VideoItem o1, VideoItem o2) {
        if (o1.getListViewPosition() < o2.getListViewPosition())
            return -1;
        else if (o1.getListViewPosition() == o2.getListViewPosition()) {
            if (o1.getItemPosition() < o2.getItemPosition())
                return -1;
            else if (o1.getItemPosition() > o2.getItemPosition())
                return 1;
            else return 0;
        } else
            return 1;
    }

    /**
     * 请求抽取到的直播间地址
     */
    private void requestMediaUrl() {
        // The index is captured now so the reply can be compared against playingIndex and dropped
        // if the user moved on.
        int index = playingIndex;
        VideoItem videoItem = getVideoAtTagPosition();
        if (videoItems == null || videoItem == null || videoItems.size() <= index) return;
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url;
        //通过房间号获取直播间地址
        url = HttpRequest.sign(String.format("v2/yrooms/%d/mediaurlapp", videoItem.getRoomId()), 1);
        HttpRequest request = new HttpRequest(url, params, parser, appContext);
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                handleMediaUrlResponse(result, index);
            }
        });
    }


    /**
     * Plays the returned stream when the room is live. A room that is not live is removed from
     * videoItems and the play state is reset. A non-zero status also resets. A reply that is not a
     * JSONObject changes nothing.
     */
    protected void handleMediaUrlResponse(Object result, int listViewCurrentPos) {
        if (result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;
            int code = jsonObject.optInt("statuscode");
            if (code == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) return;
                boolean onShow = data.optBoolean("onShow");
                String urlApp = data.optString("mediaUrlApp");
                int roomId = data.optInt("roomid");
                if (onShow) {
                    VideoItem videoItem = getVideoAtTagPosition();
                    // The URL reply is asynchronous. It is dropped if the user moved to another
                    // item, the tab was hidden or the player was dropped while the request was
                    // pending, so a stale stream never starts.
                    if (videoItem == null || listViewCurrentPos != playingIndex || !isVisibleToUser || mediaPlayer == null)
                        return;
                    videoItem.setUrl(urlApp);
                    videoItem.setRoomId(roomId);
                    // The room id from the reply updates the item and playTag, so onPlayStart and
                    // later scroll checks match the stream that actually plays.
                    playTag.setRoomId(roomId);
                    mediaPlayer.play(roomId, urlApp, false, playerView, playerCallback);
                    retryCount = 0;
                    return;
                } else {
                    VideoItem videoItem = getVideoAtTagPosition();
                    if (videoItem != null) {
                        videoItems.remove(videoItem);
                    }
                }
            }
            resetPlayTag();
        }

    }

    // 播放列表可见范围内的视频,根据视频position更新adapter
    private void playVisibleVideo() {
        // Returns when the tab is hidden, before initViews, or when no previews exist.
        if (!isVisibleToUser || roomListView == null || videoItems.size() == 0) return;
        updateVisibleRange();
        // A null callback means the player was released, so player and callback are both rebuilt.
        // Otherwise only a new callback is attached to the existing player.
        if (playerCallback == null) {
            initMediaPlayer();
        } else {
            initPlayerCallback();
        }
        //判断可见列表有的播放位置
        for (int i = 0; i < videoItems.size(); i++) {
            // Item positions are zero-based and shifted by one to compare with the list's visible
            // range. An item at 2 becomes 3, and with rows 1 to 5 visible it is chosen and
            // playingIndex becomes 2 again.
            int listViewPosition = videoItems.get(i).getListViewPosition() + 1;
            if (listViewPosition >= playTag.getFirstVisiblePosition() && listViewPosition <= playTag.getLastVisiblePosition()) {
                // Choosing an item above the one that is playing stops the current stream first.
                if (listViewPosition < playTag.getPlayPosition()) {
                    stopPlayback();
                }
                // The first visible item is already playing with its view shown, so nothing
                // changes.
                if (playTag.getRoomId() == videoItems.get(i).getRoomId() && playerView != null && playerView.getVisibility() == View.VISIBLE) {
                    break;
                }
                playTag.setRoomId(videoItems.get(i).getRoomId());
                playTag.setPlayPosition(listViewPosition);
                playingIndex = listViewPosition - 1;
                // Only the first match is used. Its room info is marked for playback and the
                // adapter is refreshed so the row is drawn again with that flag.
                videoItems.get(i).getRoomInfo().setPlayVideo(true);
                roomAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void initMediaPlayer() {
        // The player is keyed by the logged-in user's id as a string.
        mediaPlayer = MediaPlayer.create(PrefsHelper.loadLoginUser(ShowSelfApp.getAppContext()).getUserId() + "");
        initPlayerCallback();
    }


    private void initPlayerCallback() {
        playerCallback = new MediaPlayer.PlayerCallback() {
            @Override
            public void onPlayStart(String s) {
                VideoItem videoItem = getVideoAtTagPosition();
                // The view is shown only when the started stream's identifier contains the current
                // item's room id, so a late start of another room stays hidden.
                if (videoItem != null && !TextUtils.isEmpty(s) && s.contains(videoItem.getRoomId() + "")) {
                    if (playerView != null) {
                        playerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMessage(String s) {
            }

            @Override
            public void onStateChanged(int errorCode) {
                // Every state change resets the player. A non-zero code also starts a retry.
                mediaPlayer.reset();
                if (errorCode != 0) {
                    retryPlayback();
                }
            }
        };
        mediaPlayer.setCallback(playerCallback);

    }

    // 返回指定位置的VideoItem
    private VideoItem getVideoAtTagPosition() {
        // Linear search by list position. It returns null when no item sits at playingIndex.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).getListViewPosition() == playingIndex) {
                return videoItems.get(i);
            }
        }
        return null;
    }

    // 播放失败的重连机制
    private void retryPlayback() {
        // No retry happens without a network. Otherwise there are two retries: counts 0 and 1 each
        // send 1210, and the third failure resets the counter and the play state.
        if (!Utils.isNetworkAvailable(appContext)) {
            return;
        }
        if (retryCount < 2) {
            retryCount++;
            uiHandler.sendEmptyMessage(1210);
        } else {
            retryCount = 0;
            resetPlayTag();
        }
    }

    public void updateVisibleRange() {
        int start = roomListView.getFirstVisiblePosition();
        int end = roomListView.getLastVisiblePosition();
        if (playTag == null) {
            playTag = new TagBean();
        }
        // Playback stops when the playing row has left the visible range. The new range is then
        // stored for playVisibleVideo.
        if ((playTag.getPlayPosition() < start || playTag.getPlayPosition() > end) && mediaPlayer != null) {
            stopPlayback();
        }
        playTag.setFirstVisiblePosition(start);
        playTag.setLastVisiblePosition(end);
    }

    private void stopPlayback() {
        VideoItem videoItem = getVideoAtTagPosition();
        // The play flag and the texture view are cleared only when an item and a view exist. The
        // player is stopped whenever it exists.
        if (videoItem != null && playerView != null) {
            videoItem.getRoomInfo().setPlayVideo(false);
            playerView.setVisibility(View.GONE);
            roomAdapter.notifyDataSetChanged();
        }
        if (mediaPlayer == null) return;
        mediaPlayer.stop(true);
        resetPlayTag();
    }

    private void resetPlayTag() {
        // -1 marks that no room and no position are playing. playingIndex goes back to 0.
        playingIndex = 0;
        if (playTag == null) return;
        playTag.setRoomId(-1);
        playTag.setPlayPosition(-1);
    }

    /**
     * Runs on the main thread for every NamedValue posted on the default bus. The key selects the
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(NamedValue namedValue) {

        switch (namedValue.getKey()) {
            case "UNINIT_ZEGO_SDK":
                // After this, setUserVisibleHint and playVisibleVideo rebuild the player, because
                // they check these fields for null.
                mediaPlayer = null;
                playerCallback = null;
                break;
            case "LISTVIEW_ONSCROLL":
                /*在滑动的过程当中找到视频，并播放视频，在播放的时候异步返回视频播放地址
                 *在请求到视频地址后交给播放器播放
                 * */
                int listSize = videoItems.size();
                if (listSize == 0) return;
                if (roomListView != null) {
                    if (playTag == null) {
                        playTag = new TagBean();
                    }
                    // Sorting happens only when the number of preview items changed since the last
                    // scroll event.
                    if (lastVideoCount != listSize) {
                        sortVideoItems();

                        lastVideoCount = listSize;
                    }
                    playVisibleVideo();
                }
                break;
            case "CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER":
                // A true value stops the header poster scroll, and false starts it again.
                if ((boolean) namedValue.getValue()) {
                    roomListView.stopHeaderPoster();
                } else {
                    Log.e("------>>>", "startPosterScroll111");
                    roomListView.startHeaderPoster();
                }
                break;
            default:
                break;
        }
    }
    //endregion

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlv_fate_anchor_bg:
                // Tapping the bubble hides it and opens the card popup, which requests its first
                // page.
                fateBackgroundLayout.setVisibility(View.GONE);
                showFatePopup();
                break;
            case R.id.iv_fate_close:
                // Closing the bubble stops the avatar timer for good, and sendFateStatus reports
                // the close.
                if (posterTimer != null) {
                    posterTimer.cancel();
                    posterTimer = null;
                }
                fateBackgroundLayout.setVisibility(View.GONE);
                sendFateStatus();
                break;
            case R.id.iv_follow_anchor_close:
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Navigation").withPage("Home").withAction("CancelFloatingRoom")
                        .withType(EventType.Click).withParam("roomId", "" + anchorRoomId)
                        .build());
                anchorGuideLayout.setVisibility(View.GONE);
                sendFateStatus();
                break;
            case R.id.iv_suspend:
                // The browser dialog opens with the ref string that showSuspendButton stored on
                // the button's tag.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                String ref = (String) v.getTag();
                showSuspendRoom(ref);
                break;
        }
    }
}

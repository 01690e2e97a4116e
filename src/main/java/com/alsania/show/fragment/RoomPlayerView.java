/*
 * Hosts a room's stream player and, when the room is not live or is an audio room, a stage that
 * flips through the anchor's album photos over a leave message. Commands arrive over EventBus in
 * onRoomPlayerEvent on the main thread; they set liveStatus, play a URL, refetch room info or
 * resize the layout. Room info is fetched asynchronously by requestInitialRoom and applied in
 * handleRoomInfoResponse, which stores it on the activity and schedules playback through
 * messageHandler; failures come back through retryPull, which allows three retries before offering
 * to exit. For the album, setLiveStatus queues a request whose reply fills albumUrls; eventHandler
 * then downloads bitmaps on its own thread and messageHandler flips them on the main thread, so
 * both lists are locked on themselves. release() must be called to unregister from EventBus, drop
 * pending messages and stop the download thread.
 */
package com.alsania.show.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.media.live.MediaPlayer;
import com.alsania.domain.Post;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ShowCommand;
import com.alsania.show.event.TextEvent;
import com.alsania.show.utils.PictureLoader;
import com.alsania.show.view.ScrollingTextView;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The hosting Context must be a PullStreamActivity whose roomInfo is already set, because
 * initViews casts getContext() to it and several setup steps read activity.roomInfo.
 */
public class RoomPlayerView extends RelativeLayout {

    /**
     * Holds the same object as getContext(); it is used as the Context for album tasks and HTTP
     * requests.
     */
    private Context context;
    private MediaPlayer player;
    private TextureView playView;
    private PullStreamActivity activity;

    /**
     * 1 is the status that playUrl and the player callback treat as live; setLiveStatus turns 2
     * and 3 into the stage, and the initial 0 makes playUrl stop the player instead of playing.
     */
    private int liveStatus; // live status

    private RelativeLayout playerContainer;
    private RelativeLayout playerCover;
    private RelativeLayout playerLoad;
    private RelativeLayout playerUi;
    private ImageView loadingAnimView;
    private AnimationDrawable loadingAnimation;

    private ImageView coverImage;

    private PictureLoader coverLoader;

    // handle album
    private HandlerThread eventThread;
    /**
     * Runs on eventThread, so the blocking album downloads in message 1 never run on the main
     * thread.
     */
    private AlbumLoadHandler eventHandler;

    private RelativeLayout stageLayout; // stage of audio room
    private ViewFlipper albumFlipper; // album to show in stage
    private ScrollingTextView messageView; // message to show in stage

    private MediaPlayer.PlayerCallback playerListener;
    private AnimatorSet stageAnimator;
    private String mediaUrl;
    private final int albumType = 1;
    /**
     * Routed by messageHandler to requestAlbum(0, 5); the album reply comes back under code 1011.
     */
    private final int msgRequestAlbum = 1211; // request album url
    private final int msgFlipAlbum = 1212; //  flip album
    /**
     * Set by setLiveStatus once an album request or flip has been queued, so later status 2 or 3
     * commands skip the queueing; stopAlbumFlipping and requestAlbum without an anchor set it back
     * to false.
     */
    private boolean isRequestingMedia; // flag for request media
    /**
     * Written on the main thread from the album reply and copied by the download thread, so every
     * access locks on the list itself.
     */
    private List<String> albumUrls = new ArrayList<>(); // album url
    /**
     * Filled by the download thread and read by startAlbumFlipping on the main thread under this
     * list's lock; once non-empty it is reused until clearAlbum empties it.
     */
    private List<Bitmap> albumBitmaps = new ArrayList<>(); // album to flip in stage

    /**
     * Counts consecutive retryPull calls; onPlayStart resets it to 0, so only failures without a
     * successful start in between reach the limit of three.
     */
    private int retryCount = 0;
    /**
     * Drops overlapping requestInitialRoom calls; handleRoomInfoResponse clears it when a reply
     * arrives for a running activity.
     */
    private boolean isRequestingRoom = false;   // if the request to get the room info is underway
    private boolean isPlayPending = true;
    /**
     * Set by release() so onDetachedFromWindow skips resetting views on a released instance.
     */
    private boolean isDestroyed;
    private boolean isVisible = true;

    /**
     * Order matters: the layout must be inflated before initViews looks up children, and
     * applyRoomTheme needs coverImage, which initViews assigns last.
     */
    public RoomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = getContext();
        EventBus.getDefault().register(this);
        View.inflate(this.context, R.layout.room_player_fragment_layout, this);
        initViews();
        applyRoomTheme();
    }

    /**
     * Queues ServiceTask 1011 with the anchor uid and paging values; messageHandler's case 1011
     * handles a message with that code. With requestAlbum(0, 5) it asks for up to five records
     * starting at index 0. Without an anchor it clears isRequestingMedia so a later status change
     * can queue the request again.
     */
    private void requestAlbum(int startIndex, int recordNum) {
        if (activity.anchor != null) {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", activity.anchor.getAnchor_uid());
            params.put("startindex", startIndex);
            params.put("recordnum", recordNum);
            params.put("type", 0);
            params.put("gender", 0);
            activity.addTask(new ServiceTask(1011, params), context, messageHandler);
        } else {
            isRequestingMedia = false;
        }
    }

    /**
     * Applies a room-info reply, or schedules a retry. A JSON reply with statuscode 0 and a data
     * object updates activity.roomInfo and resumes the room; anything else (not JSON, other
     * status, missing data) calls retryPull with the same retryType 2000 ms later, unless
     * release() has cleared messageHandler.
     */
    private void handleRoomInfoResponse(Object object, final int retryType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cleared before parsing so a retry issued below is not rejected by the in-flight guard in
        // requestInitialRoom.
        isRequestingRoom = false;
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            int statuscode = json.optInt("statuscode");
            if (statuscode == 0 && json.optJSONObject("data")!=null) {
                RoomInfo roomInfo = RoomInfo.jsonToBean(json.optJSONObject("data").toString());
                String mediaUrl = roomInfo.getMedia_url_app();
                // Room type 2 needs both the activity's audio support and an audio room; every
                // other case is 1.
                activity.setRoomType(activity.supportAudioRoom && roomInfo.isAudioRoom() ? 2 : 1);

                // The stage branch needs all three: the audio retry type, an audio room and a
                // non-empty URL. An audio room refetched with retryType 0 falls to the else branch
                // and has its URL played like a video room.
                if (retryType == 1
                        && roomInfo.isAudioRoom()
                        && !TextUtils.isEmpty(mediaUrl)) {
                    showStage();

                    // Staying in audio mode only swaps the info; a switch from a video room also
                    // posts AUDIO_REPLAY and re-syncs the 9:16 mode and container size.
                    RoomInfo oldInfo = activity.roomInfo;
                    if (oldInfo.isAudioRoom()) {
                        activity.roomInfo = roomInfo;
                        activity.resumeRoom();
                    } else {
                        activity.roomInfo = roomInfo;
                        activity.resumeRoom();
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.AUDIO_REPLAY));
                        // recheck if is9vs16
                        if (activity.is9vs16 != roomInfo.is_9vs16_player()) {
                            // The refresh event is posted only when the 9:16 flag actually
                            // changes, so repeated replies for the same room do not force a mode
                            // refresh.
                            activity.is9vs16 = roomInfo.is_9vs16_player();
                            EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_REFRESH_MODE"));
                        }
                        updateBackground();
                    }
                } else {
                    // Video path: the info is applied before playback so updateBackground sees the
                    // new 9:16 flag when sizing the container.
                    activity.roomInfo = roomInfo;
                    activity.resumeRoom();
                    // recheck is9vs16
                    if (activity.is9vs16 != roomInfo.is_9vs16_player()) {
                        activity.is9vs16 = roomInfo.is_9vs16_player();
                        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_REFRESH_MODE"));
                    }
                    updateBackground();
                    // An empty URL still applies the room info but plays nothing and schedules no
                    // retry.
                    if (!TextUtils.isEmpty(mediaUrl)) {
                        this.mediaUrl = mediaUrl;
                        if (null != messageHandler) {
                            // Playback runs 50 ms later on the main handler; the album is stopped
                            // first so the stage does not keep flipping under the video, and
                            // playUrl still plays only while liveStatus is 1.
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (RoomPlayerView.this == null || activity == null || activity.isExiting()) {
                                        DebugLog.logDebug("VideoShowFragment", "onError() -> sub thread -> mShouldExitActivity=true");
                                        return;
                                    }
                                    stopAlbumFlipping();
                                    playUrl(RoomPlayerView.this.mediaUrl);
                                }
                            }, 50);
                        }
                    }
                }
                // Returning here keeps a successful reply from also scheduling the retry below.
                return;
            }
        }
        // messageHandler is null after release(), which stops the retry chain.
        if (null != messageHandler) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryPull(retryType);
                }
            }, 2000);
        }
    }

    /**
     * Wires the inflated views, creates the player and starts the album thread. The container and
     * UI layers get Utils' player height and top margin; updateBackground and setFullScreen later
     * change the container's values.
     */
    protected void initViews() {
        activity = (PullStreamActivity) getContext();

        playerContainer = findViewById(R.id.rl_player_container);
        playerCover = findViewById(R.id.rl_player_cover);

        // The player is created before any command can arrive, since onRoomPlayerEvent calls into
        // it.
        initPlayer();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        playerUi = findViewById(R.id.rl_player_ui);
        // The UI layer is sized once here; later layout changes only touch the container and play
        // view.
        playerUi.getLayoutParams().height = Utils.getPlayerHeight();

        playerContainer.getLayoutParams().height = Utils.getPlayerHeight();
        ((LayoutParams) playerContainer.getLayoutParams()).topMargin = Utils.getPlayerTopMargin();
        ((LayoutParams) playerUi.getLayoutParams()).topMargin = Utils.getPlayerTopMargin();

        playerLoad = findViewById(R.id.player_load);
        loadingAnimView = findViewById(R.id.iv_loading_anim);
        // Ten frames at 300 ms each give a 3000 ms loop, which keeps running until play starts or
        // the stage is shown.
        loadingAnimation = new AnimationDrawable();
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_1), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_2), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_3), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_4), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_5), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_6), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_7), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_8), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_9), 300);
        loadingAnimation.addFrame(getResources().getDrawable(R.drawable.showself_mzbj_jiazai01_10), 300);
        loadingAnimView.setImageDrawable(loadingAnimation);
        loadingAnimation.start();

        // for audio room
        albumFlipper = findViewById(R.id.photo_live_show_view_flipper);
        messageView = findViewById(R.id.photo_live_show_message);
        stageLayout = findViewById(R.id.photo_live_show_stage);
        stageLayout.setBackgroundResource(R.drawable.room_player_album_bg);
        stageLayout.setVisibility(GONE);

        // event handler thread
        eventThread = new HandlerThread("event handler thread", 10);
        // Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND; the looper below exists
        // only after start(), which is why the handler is created afterwards.
        eventThread.start();
        eventHandler = new AlbumLoadHandler(eventThread.getLooper());

        // Audio rooms show the stage rather than video, so the loading spinner and cover are
        // hidden straight away.
        if (activity.roomInfo.isAudioRoom()) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            playerLoad.setVisibility(GONE);
            playerCover.setVisibility(GONE);
        }

        // cover image
        coverImage = findViewById(R.id.iv_room_bg);
    }

    /**
     * An empty URL just clears the cover. Otherwise the image loads through PictureLoader and
     * coverImage is scaled from 1.0 to scaleRatio on both axes; ratio 1.2 with duration 3000 grows
     * it by 20% over 3 s. The animation always starts from 1.0, whatever scale a previous run
     * left.
     */
    public void playScaleAnimation(float scaleRatio, long duration, String url) {
        if (TextUtils.isEmpty(url)) {
            clearCover();
            return;
        }

        // Kept in a field so reload() and release() can cancel a load still in progress.
        coverLoader = new PictureLoader(url, this::loadCover);
        coverLoader.load();

        // end() jumps a running animation to its final scale before the new set replaces it.
        if (stageAnimator != null && stageAnimator.isRunning()) {
            stageAnimator.end();
        }
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(coverImage, View.SCALE_X, 1.0f, scaleRatio);
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(coverImage, View.SCALE_Y, 1.0f, scaleRatio);

        stageAnimator = new AnimatorSet();
        stageAnimator.setDuration(duration);
        stageAnimator.play(scaleXAnimator).with(scaleYAnimator);
        stageAnimator.start();
    }

    /**
     * Called back by PictureLoader with the URL; Glide loads it into coverImage without its disk
     * cache, so a later load fetches it again.
     */
    private void loadCover(String url) {
        ((RequestBuilder) Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)).into(coverImage);
    }

    /**
     * Full screen drops the top margin and uses the screen height minus the status bar, e.g. 2340
     * - 80 = 2260 px; leaving it goes back to the size updateBackground picks from the 9:16 flag.
     */
    private void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            // full screen mode
            LayoutParams layoutParams = (LayoutParams) playerContainer.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.height = Utils.getScreenHeight() - Utils.getStatusBarHeight();
        } else {
            // live mode
            updateBackground();
        }
    }

    /**
     * Builds a player tied to the logged-in user's id (converted to a string) and installs the
     * callback; it runs from initViews, reload and the INITPLAYER command, and each call replaces
     * player and playerListener.
     */
    private void initPlayer() {
        playView = findViewById(R.id.play_view);

        player = MediaPlayer.create("" + PrefsHelper.loadLoginUser(ShowSelfApp.getAppContext()).getUserId());
        player.setTextureView(playView);
        playerListener = new MediaPlayer.PlayerCallback() {

            @Override
            public void onStateChanged(int status) {
                // Status 0 is ignored; any other status counts as a playback problem and may
                // trigger a retry.
                if (status ==  0) {
                    return;
                }
                // No retry while offline, so a lost connection does not use up the three attempts.
                if (!Utils.isNetworkAvailable(activity)) {
                    return;
                }
                if (liveStatus == 1) {
                    // playing failed while live, retry pulling the stream
                    if (!activity.roomInfo.isAudioRoom()) {
                        showLoading();
                    }
                    // Type 0 sends the retry down the video path (message 1210) even for an audio
                    // room.
                    retryPull(0);
                }
            }

            @Override
            public void onMessage(String url) {
            }

            // The first frame ends loading: the spinner and cover go away, and retryCount resets
            // so a later failure gets three fresh retries.
            @Override
            public void onPlayStart(String url) {
                if (loadingAnimation.isRunning()) {
                    loadingAnimation.stop();
                }

                playerLoad.setVisibility(View.GONE);
                playerCover.setVisibility(View.GONE);
                if (playView.getVisibility() != View.VISIBLE) {
                    playView.setVisibility(View.VISIBLE);
                }

                retryCount = 0;
            }
        };
        player.setCallback(playerListener);
    }

    /**
     * For 9:16 rooms the play view height becomes screen width * 16 / 9, e.g. 1080 px wide gives
     * 1920 px; the container grows to fit but never shrinks here, and the view's width is left as
     * it was.
     */
    private void adjustPkLayout() {
        // shrink content view for two player
        if (activity.is9vs16) {
            LayoutParams layoutParams = (LayoutParams) playerContainer.getLayoutParams();
            LayoutParams playLayoutParams = (LayoutParams) playView.getLayoutParams();
            playLayoutParams.height = (int) (Utils.getScreenWidth() * 1.0f / 9.0f * 16.0f);

            if (playLayoutParams.height > layoutParams.height){
                layoutParams.height = playLayoutParams.height;
                playerContainer.setLayoutParams(layoutParams);
            }
            playView.setLayoutParams(playLayoutParams);
        }
    }

    /**
     * Restores the container through updateBackground, then lets the play view fill it again in
     * both directions.
     */
    private void resetPkLayout() {
        updateBackground();
        if (activity.is9vs16) {
            LayoutParams playLayoutParams = (LayoutParams) playView.getLayoutParams();
            playLayoutParams.width = LayoutParams.MATCH_PARENT;
            playLayoutParams.height = LayoutParams.MATCH_PARENT;
            playView.setLayoutParams(playLayoutParams);
        }
    }

    // retryType: 1 for audio rooms, 0 for video
    private void requestInitialRoom(final int retryType) {
        // Only one room-info request runs at a time; a call made while one is in flight is dropped
        // rather than queued.
        if (isRequestingRoom) {
            return;
        }

        isRequestingRoom = true;
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        // The request path is built from the room id and signed before sending; the reply is
        // handled asynchronously by handleRoomInfoResponse.
        String path = HttpRequest.sign(String.format("v2/yrooms/%d/initialRooms", activity.getRoomId()), 1);
        HttpRequest httpRequest = new HttpRequest(path, params, parser, activity);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object object) {
                handleRoomInfoResponse(object, retryType);
            }
        });

    }

    /**
     * Plays only while liveStatus is 1; an empty URL is ignored without stopping the current
     * stream. Any exception from play() shows a dialog whose action exits the room. Any other
     * status stops the player.
     */
    private void playUrl(String url) {
        if (liveStatus == 1) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // Stored so later steps that replay by URL use the value last passed in.
            mediaUrl = url;

            try {
                player.play(activity.getRoomId(), mediaUrl, true, playView, playerListener);
            } catch (Exception e) {
                Utils.showCustomDialog(activity, null, "播放器异常，请退出重试", null, 0, Utils.getString(R.string.positive),
                        activity.getResources().getColor(R.color.custom_dialog_positive), new OnUserActionListener() {
                            @Override
                            public void userAction(boolean sure) {
                                activity.exitRoom();
                            }
                        }, true);
            }
        } else {
            player.stop();
        }
    }

    /**
     * Shows loading and refetches room info on the video path; it needs both roomInfo and
     * playView, otherwise nothing happens.
     */
    private void refreshVideo() {
        if (activity.roomInfo != null && playView != null) {
            showLoading();
            requestInitialRoom(0);
        }
    }

    /**
     * Same steps as refreshVideo: loading shown and room info refetched with retryType 0.
     */
    private void refresh3dVideo() {
        if (activity.roomInfo != null && playView != null) {
            showLoading();
            requestInitialRoom(0);
        }
    }

    /**
     * 9:16 rooms get a container of full screen height minus the status bar with no top margin and
     * the main background color; other rooms get the player height and margin from Utils and the
     * player background color.
     */
    private void updateBackground() {
        LayoutParams layoutParams = (LayoutParams) playerContainer.getLayoutParams();
        if (activity.is9vs16) {
            layoutParams.topMargin = 0;
            layoutParams.height = Utils.getScreenHeight() - Utils.getStatusBarHeight();
            playerCover.setBackgroundColor(getResources().getColor(R.color.color_room_main_bg));
        } else {
            layoutParams.topMargin = Utils.getPlayerTopMargin();
            layoutParams.height = Utils.getPlayerHeight();
            playerCover.setBackgroundColor(getResources().getColor(R.color.color_room_player_bg));
        }

    }

    private void onVideoComeBack() {
    }

    /**
     * Allows three retries: with retryCount at 0, 1 and 2 it sends 1213 (type 1) or 1210 (any
     * other type), which messageHandler turns into requestInitialRoom(1) or (0). The fourth call,
     * with retryCount at 3, shows the pull-failed dialog that exits the room.
     */
    protected void retryPull(int type) {
        if (activity.roomInfo == null) {
            return;
        }

        Log.e("RoomPlayerFragment", "retry...............");

        if (retryCount < 3) {
            retryCount++;
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(type == 1 ? 1213 : 1210);
                // Audio rooms keep showing the stage during a retry instead of the loading
                // spinner.
                if (!activity.roomInfo.isAudioRoom()) {
                    showLoading();
                }

            }
        } else {
            Utils.showCustomDialog(activity, null, Utils.getString(R.string.tex_pull_stream_failed), Utils.getString(R.string.positive),
                    getResources().getColor(R.color.custom_dialog_positive), null, 0,
                    new OnUserActionListener() {
                        @Override
                        public void userAction(boolean sure) {
                            activity.exitRoom();
                        }
                    });
        }
    }

    /**
     * The audio-path refetch happens only for live status 1.
     */
    private void requestMediaIfLive() {
        if (liveStatus == 1) {
            requestInitialRoom(1);
        }
    }

    /**
     * Runs on eventThread. Message 1 downloads every album URL into albumBitmaps, but only while
     * that list is empty, then asks messageHandler to start flipping.
     */
    class AlbumLoadHandler extends Handler {
        public AlbumLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.isExiting()) {
                return;
            }

            // After release() there is no main handler to notify, so the download is skipped.
            if (messageHandler == null) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    Bitmap bitmap;
                    // Bitmaps already downloaded are reused; clearAlbum in reload() empties the
                    // list so the next message downloads again.
                    if (albumBitmaps.size() == 0) {
                        List<String> urls;
                        synchronized (albumUrls) {
                            // A copy is taken so the lock is not held during network I/O and the
                            // main thread can replace the URLs meanwhile.
                            urls = new ArrayList<>(albumUrls);
                        }
                        Iterator<String> iter = urls.iterator();
                        while (iter.hasNext()) {
                            try {
                                String urlStr = iter.next();
                                URL url = new URL(urlStr);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                // A connection that cannot be opened within 10000 ms throws; the
                                // catch below skips that URL and moves to the next.
                                conn.setConnectTimeout(10000);
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                InputStream is = conn.getInputStream();
                                bitmap = BitmapFactory.decodeStream(is);
                                synchronized (albumBitmaps) {
                                    albumBitmaps.add(bitmap);
                                }
                                is.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // The flip is requested even if every download failed; startAlbumFlipping then
                    // does nothing for an empty list.
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(msgFlipAlbum);
                    }
                }
                break;
            }
        }
    }

    /**
     * Main-thread side of the album: rebuilds the flipper's children from albumBitmaps under its
     * lock and starts cycling with fade animations. Two or more images change every 4000 ms, a
     * single image every 15000 ms; an empty list leaves the flipper untouched.
     */
    private void startAlbumFlipping() {
        synchronized (albumBitmaps) {
            if (!albumBitmaps.isEmpty()) {
                if (albumFlipper.isFlipping()) {
                    albumFlipper.stopFlipping();
                }

                // Old children are removed first so repeated flips do not pile up duplicate
                // images.
                albumFlipper.removeAllViews();
                for (Bitmap bitmap : albumBitmaps) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageBitmap(bitmap);
                    imageView.setBackgroundColor(0x0);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    albumFlipper.addView(imageView);
                }

                Animation fadeInAnimation = AnimationUtils.loadAnimation(
                        activity, R.anim.in_alpha);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.out_alpha);

                if (albumBitmaps.size() >= 2) {
                    albumFlipper.setFlipInterval(4000);
                } else {
                    albumFlipper.setFlipInterval(15000);
                }

                albumFlipper.setInAnimation(fadeInAnimation);
                albumFlipper.setOutAnimation(fadeOutAnimation);
                albumFlipper.startFlipping();
            }
        }
    }

    public void onPause() {
    }

    /**
     * Loading state: spinner and cover visible, stage hidden and album stopped; each view is
     * null-checked because this also runs from onDetachedFromWindow.
     */
    private void showLoading() {
        if (playerLoad != null) {
            if (!loadingAnimation.isRunning()) {
                loadingAnimation.start();
            }
            playerLoad.setVisibility(View.VISIBLE);
        }
        if (playerCover != null) {
            playerCover.setVisibility(View.VISIBLE);
        }
        if (stageLayout != null) {
            stageLayout.setVisibility(View.GONE);
        }
        if (albumFlipper != null && albumFlipper.isFlipping()) {
            albumFlipper.stopFlipping();
        }
    }

    /**
     * Stage state: spinner stopped and hidden while the cover stays visible behind the stage, and
     * the leave message is refreshed.
     */
    private void showStage() {
        if (playerLoad != null) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            playerLoad.setVisibility(View.GONE);
        }
        if (playerCover != null) {
            playerCover.setVisibility(View.VISIBLE);
        }
        if (stageLayout != null) {
            stageLayout.setVisibility(View.VISIBLE);
        }
        updateLeaveMessage();
    }

    /**
     * Without an anchor the text is empty. With one it is the nickname, a space and the note, e.g.
     * nickname Ann and note back at 8 give Ann back at 8; a null or blank note swaps in a fixed
     * default sentence after the nickname.
     */
    private void updateLeaveMessage() {
        if (messageView != null) {
            String leaveMessage = "";
            if (activity != null && activity.anchor != null) {
                String note = activity.anchor.getLeaveNote();
                if (note == null || note.trim().length() <= 0) {
                    leaveMessage = activity.anchor.getAnchor_nickname() + " 期待再次与您相遇哦~~";
                } else {
                    leaveMessage = activity.anchor.getAnchor_nickname() + " " + note;
                }
            }
            messageView.setText(leaveMessage);
        }
    }

    /**
     * Also clears isRequestingMedia, so the next status 2 or 3 command can queue an album request
     * again; downloaded bitmaps are kept.
     */
    private void stopAlbumFlipping() {
        if (albumFlipper.isFlipping()) {
            albumFlipper.stopFlipping();
        }

        albumFlipper.removeAllViews();
        isRequestingMedia = false;
    }

    /**
     * Each list is cleared under its own lock, the same locks the download thread uses.
     */
    private void clearAlbum() {
        synchronized (albumBitmaps) {
            albumBitmaps.clear();
        }
        synchronized (albumUrls) {
            albumUrls.clear();
        }
    }

    /**
     * Status 1 shows loading. Statuses 2 and 3 stop the player and, unless an album request is
     * already queued, show the stage and either flip cached bitmaps or request the album, then set
     * isRequestingMedia. Other values are only stored.
     */
    private void setLiveStatus(int status) {
        liveStatus = status;
        switch (liveStatus) {
            case 1:
                showLoading();
                break;
            case 2:
            case 3:
                isPlayPending = true;
                player.stop();

                if (isRequestingMedia) {
                    break;
                }
                showStage();
                // Cached bitmaps go straight to flipping; an empty cache starts the request, reply
                // and download chain.
                if (!albumBitmaps.isEmpty()) {
                    messageHandler.sendEmptyMessage(msgFlipAlbum);
                } else if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(msgRequestAlbum);
                } else {
                    break;
                }
                isRequestingMedia = true;
                break;
        }
    }

    /**
     * Resource id 0 removes the current cover image.
     */
    public void clearCover() {
        coverImage.setImageResource(0);
    }

    /**
     * Requests a stream for the activity's liveType, room id and access token from a signed URL
     * with a GET; handleMediaResponse applies the result.
     */
    public void get3DMediaUrl() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("liveType", activity.liveType);
        params.put("roomId", activity.getRoomId());
        params.put("accessToken", activity.loginUser.getAccessToken());

        RequestParams get = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String path =
                ServerApi.getInstance().buildSignedUrl(
                        "v2/gameshow/switchStreamByLiveType", params);
        HttpRequest httpRequest = new HttpRequest(path, get, parser, context);
        httpRequest.get(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object object) {
                handleMediaResponse(object);
            }
        });
    }

    /**
     * Only statuscode 0 with a non-empty data.str changes anything: the URL is stored and played
     * 50 ms later after the album stops. Any other reply is ignored, with no retry.
     */
    protected void handleMediaResponse(Object object) {
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            int statuscode = json.optInt("statuscode");
            if (statuscode == 0) {
                JSONObject dataObj = json.optJSONObject("data");
                String data = dataObj != null ? dataObj.optString("str") : null;
                if (!TextUtils.isEmpty(data)) {
                    this.mediaUrl = data;
                    if (null != messageHandler) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (RoomPlayerView.this == null || activity == null || activity.isExiting()) {
                                    DebugLog.logDebug("VideoShowFragment", "onError() -> sub thread -> mShouldExitActivity=true");
                                    return;
                                }
                                stopAlbumFlipping();
                                playUrl(RoomPlayerView.this.mediaUrl);
                            }
                        }, 50);
                    }
                }
            }
        }
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Resets for a new room: the old player is released before a new one is built, the album and
     * its cache are dropped, loading is shown, a pending cover load is cancelled and the theme is
     * reapplied from the current roomInfo. liveStatus and retryCount keep their values.
     */
    public void reload() {

        if (player != null) {
            player.release(true);
        }
        initPlayer();
        isPlayPending = true;
        stopAlbumFlipping();
        clearAlbum();

        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
        playerLoad.setVisibility(View.VISIBLE);
        playerCover.setVisibility(View.VISIBLE);
        stageLayout.setVisibility(GONE);
        if (coverLoader != null) {
            coverLoader.cancel();
            coverLoader = null;
        }
        applyRoomTheme();
    }

    /**
     * Teardown order: unregister first so no new command arrives, then drop both handlers' queues
     * and null them so pending retries and delayed plays find no handler, quit the download thread
     * and cancel the cover load.
     */
    public void release() {
        isDestroyed = true;
        EventBus.getDefault().unregister(this);

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (eventThread != null) {
            // quit() discards queued messages; a download already running finishes, then finds
            // messageHandler null.
            eventThread.quit();
        }
        if (coverLoader != null) {
            coverLoader.cancel();
        }
        stopAlbumFlipping();
    }

    /**
     * A detach that release() did not precede leaves the view in its loading state with no cover.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // detached without release(): clear the cover and show the loading views
        if (!isDestroyed) {
            clearCover();
            showLoading();
        }
    }

    /**
     * Runs on the main thread. INIT_AND_PLAY sets the status before playing because playUrl checks
     * it: payload status 1 shows loading and plays the URL, status 2 shows the stage and the play
     * call stops the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPlayerEvent(ShowCommand command) {
        // audio rooms only handle SET_LIVE_STATUS_AND_GET_MEDIA
        if (activity.roomInfo.isAudioRoom() && command.getAction() != ShowCommand.Action.SET_LIVE_STATUS_AND_GET_MEDIA) {
            return;
        }
        switch (command.getAction()) {
            case INIT_AND_PLAY:
                updateBackground();
                setLiveStatus(command.getPayload().getLiveStatus());
                playUrl(command.getPayload().getMediaUrl());
                break;
            case SET_LIVE_STATUS_AND_GET_MEDIA:
                setLiveStatus(command.getPayload().getLiveStatus());
                requestMediaIfLive();
                break;
            case GET_ALBUM:
                setLiveStatus(command.getPayload().getLiveStatus());
                break;
            case REFRESH_VIDEO:
                refreshVideo();
                break;
            case REFRESH_3D_VIDEO:
                refresh3dVideo();
                break;
            case ROTATE_VIDEO:
                setFullScreen(command.getPayload().isFullScreen());
                break;
            case VIDEO_COME_BACK:
                onVideoComeBack();
                break;
            case INITPLAYER:
                initPlayer();
                break;
            case START_PK:
                // Posting defers adjustPkLayout to a later pass of the current thread's looper
                // instead of resizing inside the event callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPkLayout();
                    }
                });
                break;
            case STOP_PK:
                resetPkLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field, so it binds to the looper of the thread constructing the view. It routes
     * retry codes 1210 and 1213 to requestInitialRoom, the album request and flip codes, and album
     * replies under 1011.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Once the activity is exiting, every queued message is dropped.
            if (activity.isExiting()) {
                return;
            }
            switch (msg.what) {
                case 1210:
                    requestInitialRoom(0);
                    break;
                case msgRequestAlbum:
                    requestAlbum(0, 5);
                    break;
                case msgFlipAlbum:
                    startAlbumFlipping();
                    break;
                case 1213:
                    requestInitialRoom(1);
                    break;
                case 1011:
                    // On a status equal to ApiPaths.lastStatus, albumUrls is replaced by each
                    // post's big URL, or by the anchor's avatar alone when there are no posts, and
                    // the download thread is woken; any other status shows the reply's message as
                    // a toast. The leave message is refreshed in both cases.
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    if (result != null) {
                        int statuscode = (Integer) result.get(ApiPaths.statusCodeKey);
                        String message = (String) result.get(ApiPaths.messageKey);
                        if (statuscode == ApiPaths.lastStatus) {
                            List<Post> postList = (List<Post>) result.get("album");
                            synchronized (albumUrls) {
                                albumUrls.clear();
                                if (postList != null && postList.size() > 0) {
                                    for (Post post : postList) {
                                        albumUrls.add(post.getBigUrl());
                                    }
                                } else if (activity != null && activity.anchor != null) {
                                    albumUrls.add(activity.anchor.getAnchor_avatar());
                                }
                            }

                            // The thread and handler are checked because release() may already
                            // have quit the thread or nulled the handler.
                            if (eventThread != null && eventThread.isAlive()
                                    && eventHandler != null) {
                                eventHandler.sendEmptyMessage(1);
                            }
                        } else {
                            Utils.showToast(activity.getApplicationContext(), message);
                        }
                    }
                    updateLeaveMessage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * No theme, or an empty theme name, clears the cover; otherwise the theme name selects the
     * cover URL, scale ratio and duration from ResourceConstants for playScaleAnimation.
     */
    private void applyRoomTheme() {
        RoomInfo.RoomThemeBean themeBean = activity.roomInfo.getRoomTheme();
        if (themeBean == null) {
            clearCover();
            return;
        }
        String theme = themeBean.getTheme();
        if (!TextUtils.isEmpty(theme)) {
            String url = ResourceConstants.getThemeUrl(theme);
            float ratio = ResourceConstants.getRoomThemeScale(theme);
            long duration = ResourceConstants.getRoomThemeScaleDuration(theme);
            playScaleAnimation(ratio, duration, url);
        } else {
            clearCover();
        }
    }
}

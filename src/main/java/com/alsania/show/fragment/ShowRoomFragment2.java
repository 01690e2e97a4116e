/*
 * Runs the overlay of a live or audio show room: it enters the room over HTTP, joins the room's
 * Openfire chat, keeps a heartbeat going and routes incoming chat packets to the widget
 * controllers it builds in initViews. An ENTER_ROOM event calls enterRoom; handleRoomEnterResult
 * stores the room data on the shared AudioShowActivity and, 500 ms later, calls connectChat. A
 * successful chat entry reaches onConnected, which starts the heartbeat timer and loads the
 * panels. Packets arrive on PacketReceiver and are replayed on the UI thread as PacketHandlerTask,
 * while service task results return through uiHandler into handleServiceResult. onStop stops the
 * heartbeat, onResume reconnects, and onDestroy leaves the room and releases the handler, timer
 * and connection.
 */
package com.alsania.show.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsania.image.ImageLoader;
import com.util.ScreenSize;
import com.media.beauty.BeautyPanel;
import com.media.beauty.MoveImageView;
import com.media.beauty.prop.FaceUnityProp;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.audio.control.AudioFunctionPanel;
import com.alsania.audio.control.AudioMicroMenu;
import com.alsania.audioroom.AudioRoomController;
import com.alsania.army.BaseFragment;
import com.alsania.domain.ContextMapRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.message.MessageDispatcher;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.GetRedPacketEnterBean;
import com.alsania.show.bean.UserBean;
import com.alsania.show.connector.OpenfireConnector;
import com.alsania.show.connector.ShowRequest;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.event.ShowCommand;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.event.TextEvent;
import com.alsania.show.event.UserEvent;
import com.alsania.show.event.ViewCommand;
import com.alsania.show.utils.AdHelper;
import com.alsania.show.utils.AnchorRankPanel;
import com.alsania.show.utils.AudienceListPanel;
import com.alsania.show.utils.AudioShowAudienceHelper;
import com.alsania.show.utils.FreeFlowerController;
import com.alsania.show.utils.BroadEffectQueue;
import com.alsania.show.utils.GiftDialogController;
import com.alsania.show.utils.GlobalMsgManager;
import com.alsania.show.utils.PosterManager;
import com.alsania.show.utils.RedPacketEnterView;
import com.alsania.show.utils.RedPacketNewView;
import com.alsania.show.utils.UserProfileDialog;
import com.alsania.show.utils.VipSeatsPanel;
import com.alsania.show.utils.WeekStarPanel;
import com.alsania.show.utils.flyscreen.FlyQueueManager;
import com.alsania.show.utils.flyscreen.FlyScreenManager;
import com.alsania.show.utils.pk.PkGoldCenterManager;
import com.alsania.show.utils.pk.PkManager;
import com.alsania.show.utils.pk.PkScoreView;
import com.alsania.show.utils.preview.CameraSettingsPanel;
import com.alsania.show.utils.preview.FacePropManager;
import com.alsania.show.utils.preview.MagicPropPreview;
import com.alsania.show.utils.preview.PkLaunchingManager;
import com.alsania.show.view.CustomShowMessageView;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.AffinityAnimManager;
import com.alsania.view.ArmyRankDialog;
import com.alsania.view.CustomArmyLvlView;
import com.bradavio.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowRoomFragment2 extends BaseFragment {

    /**
     * retryConnect increments connectRetryCount before comparing it with this limit. With 3, the
     * chat entry is tried three times in all (the first call plus two retries) before the exit
     * dialog appears.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Read once, when the fragment object is constructed, from the stored login user's uid.
     * handlePkScore passes it to Utils.getAnimationId.
     */
    private final int pushQuality = PrefsHelper.loadLoginUser(ShowSelfApp.getInstance()).getUid();

    /**
     * uiHandler message codes handled in place. Every other `what` falls to the default branch and
     * is treated as a service task code, so these values must not equal a code such as 10052,
     * 20004 or 200028.
     */
    private static final int FLOWER_RANK_GONE = 1;

    private static final int FLOWER_RANK_VISIBLE = 2;

    /**
     * Static, so it is shared by every instance of this fragment; initViews resets it to 0 each
     * time the views are built.
     */
    public static int sSelectedTab;

    /**
     * Shared by onConnected, startHeartbeat, stopHeartbeat, HeartbeatTask and onDestroy. Each
     * starter cancels the previous Timer first, so at most one heartbeat schedule exists for this
     * fragment.
     */
    private Timer timer;

    private ConstraintLayout topLayout;
    public ImageView anchorAvatar;
    public ImageView anchorLevelIcon;
    public TextView anchorNicknameText;
    public TextView roomIdText;
    public ImageView clockIcon;
    public TextView lastStartTimeText;
    private TextView membersText;
    private RelativeLayout audienceContainer;
    private AudienceListPanel audienceController;
    private AudioShowAudienceHelper horizontalAudience;
    private FreeFlowerController freeFlowerController;
    private RelativeLayout anchorRankContainer;
    private AnchorRankPanel anchorRankController;
    private RelativeLayout smallMsgContainer;
    private RelativeLayout smallGlobalMsg;
    private BroadEffectQueue smallGlobalMsgController;
    private RelativeLayout broadcastMsg;
    private BroadEffectQueue broadcastMsgController;
    private CustomShowMessageView flipMsgView;
    private RelativeLayout roomPlayerCover;
    private RelativeLayout posterContainer;
    private PosterManager posterController;
    private ConstraintLayout posterBanner;
    private TextView flowerNumText;
    private RelativeLayout flowerRankContainer;
    /**
     * Last positive flower total. setFlowerNum keeps the old value when it receives zero or a
     * negative number.
     */
    private int flowerNum;
    private LinearLayout weekStarContainer;
    private WeekStarPanel weekStarController;
    private VipSeatsPanel vipSeatsController;
    private LinearLayout bottomBar;
    private ConstraintLayout lowerLayout;
    private RelativeLayout talkContainer;
    private TextView talkHintText;
    private RelativeLayout talkSwitchContainer;
    private int talkTab;//0-public; 1-private
    private TextView publicTalkText;
    private TextView privateTalkText;
    private TextView talkSwitchIndicator;
    private ImageView gameIcon;
    private ImageView chestIcon;
    private ImageView giftIcon;
    private GiftDialogController giftDialogController;
    private RedPacketEnterView redPacketController;
    private RedPacketNewView gameRedPacketController;
    private RelativeLayout redPacketContainer;
    private UserProfileDialog minimizedGameController;
    private View minimizedGameView;
    private AudioShowActivity activity;
    /** 与主播的亲密度：进房查询后设置，送花、订阅、关注时累加 */
    public static int affinityValue;
    private int affinityLevel;
    private AffinityAnimManager affinityAnimView;
    /** 正在发出的关注请求：1 关注，2 取消关注 */
    private int followType;
    /**
     * Set by onStop and consumed by onResume, which then restarts the heartbeat and reconnects the
     * chat with from = 1.
     */
    private boolean wasPaused;
    private HttpRequest enterRoomTask;
    /**
     * Kept so that onDestroy can cancel the room-entry request if the screen closes while the
     * request is still in flight.
     */
    private HttpRequest shallEnterTask;
    private ViewClickListener clickListener;
    private OpenfireConnector chatConnection;
    private PacketReceiver packetListener;
    /**
     * Extra bottom margin computed by adjustLayoutForKeyboard and applied to the lower layout.
     */
    private int bottomOffset;
    /**
     * Counts failed chat-entry attempts for retryConnect. onConnected resets it to zero.
     */
    private int connectRetryCount;
    private LinearLayout redPacketNewLayout;
    /**
     * Loaded in onCreate. RoomTouchListener checks whether either animation is still running so
     * that a tap does not toggle the bottom bar mid-animation.
     */
    private Animation bottomEnterAnim;
    private Animation bottomExitAnim;
    /**
     * The running bottom-margin animation of the poster container. adjustBottomBanner cancels it
     * before starting a new one, so two animations never write the margin at once.
     */
    private ValueAnimator bannerAnimator;

    private RelativeLayout pkContainer;
    private PkManager pkController;
    private View pkDot;
    private ImageView pkIcon;
    private ImageView cameraIcon;

    private BeautyPanel beautyController;

    private CameraSettingsPanel cameraController;
    private MagicPropPreview dropController;
    private PkLaunchingManager pkPanelController;

    private RelativeLayout lianmaiLayout;
    private ImageView menuIcon;
    private TextView lianmaiDot;
    private FacePropManager arAnimationController;

    private RelativeLayout selfScoreContainer;
    private PkScoreView selfScoreController;

    private RelativeLayout talkContainerLayout;

    private FrameLayout publicTalkFrame;
    private FrameLayout privateTalkFrame;
    private TalkManager publicTalkManager;
    private TalkManager privateTalkManager;

    private View publicTalkDot;
    private View privateTalkDot;

    private MessageDispatcher roomMessageDispatcher;
    private FlyScreenManager flyingScreenController;
    private FlyQueueManager broadcastScreenController;
    private ConstraintLayout vipSeatsContainer;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. onDestroy clears it and sets it to null, and several callbacks test
     * it for null to learn that the room was left.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (uiHandler != null) {
                switch (msg.what) {
                    case FLOWER_RANK_VISIBLE:
                        // Each branch acts only when the container's shown state differs. A
                        // repeated message, such as a tap followed by the delayed hide, therefore
                        // changes nothing.
                        if (!flowerRankContainer.isShown()) {
                            flowerRankContainer.setVisibility(View.VISIBLE);
                            selfScoreContainer.setVisibility(View.GONE);
                            weekStarContainer.setVisibility(View.GONE);
                            vipSeatsController.setVipListVisible(true);
                            animateBottomBar(false);
                        }
                        break;
                    case FLOWER_RANK_GONE:
                        if (flowerRankContainer.isShown()) {
                            flowerRankContainer.setVisibility(View.GONE);
                            // After the rank is hidden, the PK self-score bar returns only in
                            // video rooms. Audio rooms keep it gone, as initViews set it.
                            selfScoreContainer.setVisibility(ShowRoomFragment2.this.activity.roomInfo.isAudioRoom() ? View.GONE : View.VISIBLE);
                            weekStarContainer.setVisibility(View.VISIBLE);
                            vipSeatsController.setVipListVisible(false);
                            animateBottomBar(true);
                        }
                        break;
                    default:
                        // Service tasks queued with activity.addTask and this handler come back
                        // here with the task code as `what` and the result map as `obj`.
                        handleServiceResult(msg.what, msg.obj, msg.arg1);
                        break;
                }
            }
        }
    };

    private void setPosterVisible(boolean visible) {
        posterController.setVisible(visible);
    }


    /**
     * Driven by the SOFT_INPUT event. While the input is open, the poster, VIP seats and PK area
     * are hidden; the PK area uses INVISIBLE, so it keeps its space. On close, both talk lists
     * scroll to the bottom and the poster's visibility is restored from the saved posterState.
     */
    private void setTalkVisible(boolean visible) {
        if (visible) {
            setPosterVisible(false);
            vipSeatsContainer.setVisibility(View.GONE);
            pkContainer.setVisibility(View.INVISIBLE);
        } else {
            publicTalkManager.scrollToBottom();
            privateTalkManager.scrollToBottom();
            updateStreamState();
            vipSeatsContainer.setVisibility(View.VISIBLE);
            pkContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fire-and-forget HTTP report of the push state. For room 123 and true, the unsigned path is
     * "v2/yrooms/123/pushStatus?pushStatus=true&liveType=1". The callback ignores the result.
     */
    private void pushStreamStatus(boolean state) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String method = HttpRequest.sign(String.format("v2/yrooms/%d/pushStatus?pushStatus=%s&liveType=1", activity.getRoomId(), state ? "true" : "false"), 1);
        HttpRequest request = new HttpRequest(method, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest HttpRequest, Object result) {
            }
        });
    }

    /**
     * `from` is 0 on first entry (handleRoomEnterResult) and 1 on resume (onResume); onConnected
     * uses it to skip the red-packet fetch on reconnects. It returns quietly if the activity is
     * finishing, the room info has not arrived or the connector has not been built.
     */
    private void connectChat(final int from) {
        if (activity.isFinishing() || activity.roomBaseInfo == null
                || chatConnection == null) {
            return;
        }
        // Host and port come from the room info and must be set before connect. sendEnterRequest
        // later relies on them being present.
        chatConnection.setHost(activity.roomInfo.getShall_serv_ip());
        chatConnection.setPort(activity.roomInfo.getShall_serv_port());
        try {
            // Connects as the current user. The packet listener is added right after connecting,
            // so room messages are received from the moment of entry.
            chatConnection.connect(currentUser.getUid());
            chatConnection.addListener(packetListener);
            DebugLog.logDebug("connectOpenFire", "after connect");
            // Entry packet of type 104, the same shape that sendEnterRequest sends without a reply
            // handler.
            JSONObject chatIn = new JSONObject();
            chatIn.put("type", 104);
            chatIn.put("uid", currentUser.getUid());
            // sourceType is included only when it is non-zero.
            if (activity.sourceType != 0) {
                chatIn.put("sourceType", activity.sourceType);
            }
            chatIn.put("roomid", activity.getRoomId());
            chatIn.put("avatar", currentUser.getAvatar());
            chatIn.put("nickname", currentUser.getNickname());

            ShowRequest openfireCall = new ShowRequest(chatIn.toString()) {
                @Override
                public void onResponse(JSONObject response) {
                    // uiHandler is null only after onDestroy, so a late reply neither starts the
                    // heartbeat nor schedules a retry.
                    if (uiHandler == null) {
                        // the room was left (onDestroy) before its chat server answered
                        return;
                    }
                    // Entry counts as successful only when the reply carries a status object whose
                    // statuscode is 0. A null reply or a missing status falls to retryConnect.
                    boolean connected = false;
                    if (response != null) {
                        JSONObject status = response.optJSONObject("status");
                        connected = status != null && status.optInt("statuscode") == 0;
                    }
                    if (connected) {
                        onConnected(from);
                    } else {
                        retryConnect(from);
                    }
                }

            };
            DebugLog.logDebug("connectOpenFire", "sendIQ 104");
            chatConnection.sendIQ(openfireCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from initRoomData. It passes mode flags to the message dispatcher, both talk
     * lists and the VIP seats, applies the room's drawables to the bottom bar, talk switch and
     * icons, and colours the tabs for the public tab that talkTab starts on.
     */
    private void applyDarkModeTheme() {
        roomMessageDispatcher.setWhiteMode(false);
        privateTalkManager.setSimpleMode(false);
        publicTalkManager.setSimpleMode(false);
        vipSeatsController.setDarkTheme(false);

        bottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        talkContainer.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.room_talk_bg));
        talkSwitchContainer.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.room_talk_switch_bg));
        talkSwitchIndicator
                .setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.room_talk_switch_indicator_bg));
        gameIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.icon_show_game));
        chestIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.icon_show_chest));
        giftIcon.setImageDrawable(getResources()
                .getDrawable(R.drawable.icon_show_gift));

        int colorSelected = getResources().getColor(R.color.room_dark_mode_talk_selected);
        int colorUnSelected = getResources().getColor(R.color.room_dark_mode_talk_un_selected);

        publicTalkText.setTextColor(colorSelected);
        privateTalkText.setTextColor(colorUnSelected);
        talkHintText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_together_half_screen));
        talkHintText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_together_full_screen));
        // Applies the not-in-PK padding for the new PK layout, giving the talk area its default
        // insets before any PK message arrives.
        updatePkLayout("PK_TYPE_NEW_PK", false);
    }

    /**
     * First and second failures schedule another connectChat after 500 ms. On the third,
     * connectRetryCount reaches 3 and the exit dialog with code -104 appears. The dialog also
     * appears whenever uiHandler is already null.
     */
    private void retryConnect(final int from) {
        connectRetryCount++;
        if (connectRetryCount < MAX_RETRY_COUNT && uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The room may be closing by the time the delay ends; a retry then would
                    // reconnect a screen that is going away.
                    if (activity == null || activity.exitRequested) {
                        DebugLog.logDebug("AudioShowActivity",
                                "TASK_SHOW_ENTER->sub thread->mShouldExitActivity=true");
                        return;
                    }
                    try {
                        connectChat(from);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            // runOnUiThread lets this branch work from whichever thread delivers the chat reply.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showExitDialog(getString(R.string.dialog_text_can_not_connect_serv), -104);
                }
            });
        }
    }

    /**
     * Runs once the chat server has accepted the entry packet. It restarts the one-second
     * heartbeat timer, loads posters, the army ranking and the audience, tells the activity and
     * stream that chat is up, and may start the live broadcast.
     */
    private void onConnected(final int from) {
        connectRetryCount = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new HeartbeatTask(), 1000, 1000);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                posterController.requestPosters();
                // Room red packets are fetched only on the first entry (from 0), not on the
                // reconnect after onResume (from 1).
                if (from != 1) {
                    gameRedPacketController.fetchRoomRedPackets();
                }
                armyPanel.loadData(0);
                horizontalAudience.requestAudience();
                activity.onChatConnected();
                EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_STREAM, true));
                // The anchor side can ask to go live as soon as chat is connected. sendStartLive
                // sends the start packet and reports the push state over HTTP.
                if (activity.autoStartLive) {
                    sendStartLive();
                }
                updateAudioLayout();
            }
        });
        // Set right away, possibly before the UI runnable above has run.
        activity.chatConnected = true;
    }

    /**
     * Called at the end of initViews. It sends the stream quality only when one is configured,
     * initialises the player, applies the theme and asks the player to start with the room's live
     * status and media URL.
     */
    private void initRoomData() {
        String paramQuality = activity.roomInfo.getParamQuality();
        if (!TextUtils.isEmpty(paramQuality)) {
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SET_PARAMS, new StreamEvent.StreamParams(paramQuality)));
        }
        if (activity.roomInfo != null) {
            activity.initPlayer();
            activity.playerInitialized = true;
            applyDarkModeTheme();
            EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.INIT_AND_PLAY, new ShowCommand.Payload(activity.roomInfo.getLive_status(), activity.roomInfo.getMedia_url_app())));
        } else {
            activity.showExitDialog(getString(R.string.dialog_text_get_baseinfo_failed),
                    -102);
        }
    }

    /**
     * Shows a progress dialog that consumes every key; Back dismisses it and leaves the room. It
     * then requests room entry over HTTP, and handleRoomEnterResult receives the parsed map.
     */
    private void enterRoom() {
        Utils.showProgressDialog(activity, true, false, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Utils.dismissProgressDialog();
                    if (activity != null) {
                        activity.onBackClick();
                    }
                }
                // Returning true for every key keeps the dialog from closing any other way while
                // entry is pending.
                return true;
            }
        });
        RequestParams params = new RequestParams();
        params.put("roomid", activity.getRoomId());
        params.put("app_show", 0);
        // Signed PHP endpoint. ContextMapRequest turns the reply into the HashMap that
        // handleRoomEnterResult reads by key.
        String method = HttpRequest.sign("serv_enterroom_shall.php", 0);
        ContextMapRequest parser = new ContextMapRequest(activity);
        shallEnterTask = new HttpRequest(method, params, parser, activity);
        shallEnterTask.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest HttpRequest, Object result) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                handleRoomEnterResult(data);
            }
        });
    }

    /**
     * Only a status equal to ApiPaths.lastStatus leads to the full entry path. Other statuses end
     * in a force-offline, an exit dialog or the room-unavailable screen; the session-invalid and
     * session-error codes fall through to relogin(true) at the bottom. Nothing happens if the
     * activity is gone or already exiting.
     */
    protected void handleRoomEnterResult(HashMap<Object, Object> data) {
        if (activity == null || activity.exitRequested) {
            return;
        }
        int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
        String msg = (String) data.get(ApiPaths.messageKey);
        Utils.dismissProgressDialog();
        if (ApiPaths.lastStatus == statusCode) {
            // With login type -1, a session-expired broadcast with a re-login prompt goes to the
            // app package and the user is sent to log in again, before any room data is read.
            if (SettingsManager.getInstance().getLoginType() == -1) {
                Intent intent = new Intent();
                intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                intent.setPackage("com.alsania.ui");
                intent.putExtra("message", "请重新登录");
                intent.putExtra("skip_to_page", 1);
                activity.sendBroadcast(intent);
                activity.relogin(true);
                return;
            }
            activity.isPopup = (Integer) data.get("is_popup");
            activity.grade = (Integer) data.get("grade");
            activity.wand = (Integer) data.get("wand");
            activity.roomBaseInfo = (BaseInfoInRoom) data.get("roominfo");
            if (activity.roomBaseInfo != null) {
                // Kick flag 1 ends entry at once with an exit dialog showing the server's message.
                if (activity.roomBaseInfo.getKick() == 1) {
                    activity.showExitDialog(activity.roomBaseInfo.getMsg(), -103);
                    return;
                }
                // Only the first anchor of the list is used; an absent list leaves anchor null,
                // and later code null-checks it.
                activity.anchor = activity.roomBaseInfo.getAnchors() == null ? null : activity.roomBaseInfo.getAnchors().get(0);
                // 房管 (role 1) 管麦位：空麦位打开锁麦/上麦菜单，功能菜单按管理权限显示 (AudioMicroMenu)
                activity.hasFlipIn = activity.roomBaseInfo.getRole() == 1;
                activity.retryCount = (Integer) data.get("has_subscribed");
                // The flower total, free-flower settings and poster state must be set before
                // refreshRoomData and the chat connection, which display them.
                setFlowerNum(((Integer) data.get("flower_total_num")).intValue());
                freeFlowerController.setup((Integer) data.get("free_flowerid"), (Integer) data.get("flower_grow_speed"), (String) data.get("desc"));
                freeFlowerController.reset();
                activity.posterState = PrefsHelper.loadPosterState();
                updateStreamState();
                if (activity.anchor != null) {
                    anchorRankController.setScore(activity.anchor.getHostvalue());
                }
                // Any status other than 1 asks the player side to fetch the album instead of
                // waiting for a stream.
                if (activity.roomInfo.getLive_status() != 1) {
                    EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.GET_ALBUM, new ShowCommand.Payload(activity.roomInfo.getLive_status())));
                }
                refreshRoomData();
                requestRedPacketEnter();
                EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.INIT));
                // Chat resource name: resourcePrefix, the room id and "_2". Visitors also get the
                // server-assigned resource id appended and their visitor credentials stored. For
                // room 123 the result is prefix + "_123_2".
                String resource = OpenfireConnector.resourcePrefix + "_" + activity.getRoomId() + "_2";
                if (SettingsManager.isVisitor()) {
                    int visitorUid = (Integer) data.get("visitor_uid");
                    String resourceId = (String) data.get("resource_id");
                    String visitorPass = (String) data.get("visitor_pass");
                    SettingsManager.getInstance().saveAccount(4, "" + visitorUid, visitorPass);
                    resource = resource + "_" + resourceId;
                }
                // The resource must be set before connectChat connects, which is why the
                // connection is delayed until here.
                if (chatConnection != null) {
                    chatConnection.setResource(resource);
                }
                // The chat connection starts 500 ms later on the UI handler and is skipped if the
                // user has started leaving by then.
                if (uiHandler != null) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && !activity.exitRequested) {
                                try {
                                    connectChat(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 500L);
                }
                return;
            }
            // A success status without room info shows the base-info failure dialog, except for
            // the two session codes, which fall through to relogin.
            if (statusCode != ApiPaths.sessionInvalidCode && statusCode != ApiPaths.sessionErrorCode) {
                activity.showExitDialog(getString(R.string.dialog_text_get_baseinfo_failed), statusCode);
                return;
            }
        } else {
            // -4004 forces the user offline app-wide; -4049 shows the server's own message; -4111
            // opens the room-unavailable screen; any other non-session code shows the generic
            // cannot-connect dialog.
            if (statusCode == -4004) {
                ShowSelfApp.setForceOffline(true);
                activity.onForceOffline(msg);
                return;
            }
            if (statusCode != ApiPaths.sessionInvalidCode && statusCode != ApiPaths.sessionErrorCode) {
                if (statusCode == -4049) {
                    activity.showExitDialog(msg, statusCode);
                } else if (statusCode == -4111) {
                    activity.onRoomUnavailable();
                } else {
                    activity.showExitDialog(getString(R.string.dialog_text_can_not_connect_serv), statusCode);
                }
                return;
            }
        }
        // Reached only with a session-invalid or session-error status.
        activity.relogin(true);
    }

    /**
     * Queues service task 21001 with type 1. Its result comes back through uiHandler, but
     * handleServiceResult has no case for this code.
     */
    private void leaveRoom() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.roomId);
        params.put("type", 1);
        params.put("app_show", 0);
        activity.addTask(new ServiceTask(21001, params), activity, uiHandler);
    }

    private void stopHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Starts the heartbeat again after onResume, but only while room info exists and the user is
     * not kicked. onConnected starts it without that check.
     */
    private void startHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (activity.roomBaseInfo == null
                || activity.roomBaseInfo.getKick() == 1) {
            return;
        }
        timer = new Timer();
        timer.schedule(new HeartbeatTask(), 1000, 1000);
    }


    /**
     * In audio rooms, the mic-queue entry and the function menu replace the PK and camera icons,
     * and the week-star bar is hidden. Video rooms get the reverse and hide the audio function
     * layout.
     */
    private void updateAudioLayout() {

        if (activity.roomInfo.isAudioRoom()) {
            talkController.refreshLayout();
            lianmaiLayout.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            pkIcon.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.GONE);
            weekStarContainer.setVisibility(View.GONE);
        } else {
            talkController.functionLayout.setVisibility(View.GONE);
            lianmaiLayout.setVisibility(View.GONE);
            menuIcon.setVisibility(View.GONE);
            pkIcon.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.VISIBLE);
            weekStarContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Re-sends the type 104 entry packet after a heartbeat recovery (see handleServiceResult,
     * action 22). It needs host and port already set by connectChat. No reply handler is attached,
     * so neither onConnected nor retryConnect runs from it.
     */
    private void sendEnterRequest() {

        if (activity.roomBaseInfo == null || chatConnection == null
                || TextUtils.isEmpty(chatConnection.getHost())
                || chatConnection.getPort() == 0) {
            return;
        }
        chatConnection.connect(PrefsHelper.loadLoginUser(activity.getApplicationContext()).getUid());
        try {
            JSONObject chatIn = new JSONObject();
            chatIn.put("type", 104);
            chatIn.put("uid", currentUser.getUid());
            chatIn.put("roomid", activity.getRoomId());
            if (activity.sourceType != 0) {
                chatIn.put("sourceType", activity.sourceType);
            }

            chatIn.put("avatar", currentUser.getAvatar());
            chatIn.put("nickname", currentUser.getNickname());
            ShowRequest openfireCall = new ShowRequest(chatIn.toString());
            chatConnection.sendIQ(openfireCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Processes one chat packet on the UI thread. Every message goes first to the
     * MessageDispatcher, which updates the talk lists and screen effects; the switch below then
     * updates this fragment's own widgets. Any exception, including a non-message packet or bad
     * JSON, is caught at the end, so only that packet is lost.
     */
    private class PacketHandlerTask implements Runnable {

        private Packet message;

        PacketHandlerTask(Packet message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // The cast throws for packets that are not chat messages; the outer catch turns
                // that into a skipped packet.
                String body = ((org.jivesoftware.smack.packet.Message) message).getBody();
                if (TextUtils.isEmpty(body)) {
                    return;
                }

                // Packets that arrive before room entry has filled roomBaseInfo are dropped.
                if (activity.roomBaseInfo == null) {
                    return;
                }

                // Strips CDATA markers so the body parses as plain JSON. For example,
                // "<![CDATA[{\"type\":105}]]>" becomes "{\"type\":105}".
                body = body.replaceAll("<!\\[CDATA\\[", "");
                body = body.replaceAll("\\]\\]>", "");
                JSONObject jsonobj = new JSONObject(body);
                int type = jsonobj.optInt("type");
                int roomId = jsonobj.optInt("roomid");
                // Messages for another room are ignored, except type 222, the site-wide broadcast
                // shown whatever its roomid.
                if (type != 222 && roomId != activity.getRoomId()) {
                    return;
                }
                roomMessageDispatcher.dispatchMessage(roomId, jsonobj, body, activity.roomId, activity.loginUser.getUid(), publicTalkFrame, privateTalkFrame, publicTalkDot, privateTalkDot);
                Log.e(">>>", body);
                switch (type) {
                    case 103:
                        horizontalAudience.removeAudience(jsonobj);
                        break;
                    case 104: {
                        // A type 104 message about the current user also updates that user's
                        // stored VIP level.
                        if (currentUser != null && jsonobj.optInt("uid") == currentUser.getUid()) {
                            activity.vipLevel = jsonobj.optInt("vip");
                        }
                        horizontalAudience.addAudience(jsonobj);
                        break;
                    }
                    case 105: {
                        int totalFlowerNum = jsonobj.optInt("flowerTotalNum");
                        setFlowerNum(totalFlowerNum);
                        break;
                    }
                    case 107:
                    case 208: {
                        // Gift messages add the anchor's host value first. An isAppShow of 2 then
                        // returns without touching the audience count, which has the same effect
                        // as break because nothing follows the switch.
                        int isAppShow1 = jsonobj.optInt("isAppShow");
                        long giftValue1 = jsonobj.optLong("giftAddHostValue");
                        if (giftValue1 > 0) {
                            anchorRankController.addScore(giftValue1);
                        }
                        if (isAppShow1 == 2) {
                            return;
                        } else {
                            String vnum_plus = jsonobj.optString("vnum_plus_guest");
                            if (!TextUtils.isEmpty(vnum_plus)) {
                                activity.roomBaseInfo.setMember_num(vnum_plus);
                                setAudienceCount(vnum_plus);
                            }
                        }
                    }
                    break;
                    case 111:
                        anchorRankController.addScore(jsonobj.optLong("giftAddHostValue"));
                        break;
                    case 114: {
                        // dataJson is a JSON object encoded as a string, so it is parsed a second
                        // time.
                        JSONObject dataJson = new JSONObject(jsonobj.optString("dataJson"));
                        if (!TextUtils.isEmpty(dataJson.optString("taskUrl"))) {
                            activity.openTaskUrl(dataJson.optString("taskUrl"));
                        }
                        break;
                    }
                    case 121: {
                        String posterUrl = jsonobj.optString("subposterurl");
                        if (!TextUtils.isEmpty(posterUrl)) {
                            posterController.refreshPoster(
                                    posterUrl,
                                    jsonobj.optString("data")
                            );
                        }
                        break;
                    }
                    case 201:
                    case 221: {
                        // A live-type change forces portrait. If the screen was landscape, the
                        // page is switched back and the video is rotated before the new status is
                        // applied.
                        int liveType = jsonobj.optInt("liveType");
                        int liveStatus = jsonobj.optInt("liveStatus");

                        activity.roomInfo.setApp_live_status(liveType);
                        activity.orientationState = 0;
                        if (activity.isLandscape) {
                            activity.isLandscape = false;
                            activity.switchPage(false);
                            EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.ROTATE_VIDEO, new ShowCommand.Payload(false)));
                        }

                        activity.roomInfo.getLive_status();
                        activity.roomInfo.setLive_status(liveStatus);
                        // Status 3 means the anchor is removed: the kicked dialog is shown and a
                        // stop-live packet and HTTP report are sent. The status event is still
                        // posted afterwards.
                        if (liveStatus == 3) {
                            activity.showExitDialog(getString(
                                    R.string.dialog_text_get_kicked), -103);
                            sendStopLive();
                        }
                        EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.SET_LIVE_STATUS_AND_GET_MEDIA, new ShowCommand.Payload(activity.roomInfo.getLive_status())));
                        break;
                    }
                    case 202: {
                        // Carries both VIP seat data and the anchor's PK grade, power and win
                        // streak; the score view and the PK launch panel each get a copy.
                        vipSeatsController.updateFromJson(jsonobj);
                        JSONObject scoreJson = jsonobj.optJSONObject("anchorPower");
                        if (scoreJson != null) {
                            selfScoreController.setScore(scoreJson.optInt("pkGrade"), scoreJson.optInt("pkPower"));
                            pkPanelController.updateGradeInfo(scoreJson.optInt("pkGrade"), scoreJson.optInt("pkPower"), scoreJson.optInt("winTimes"));
                            selfScoreController.updateStreak(scoreJson.optInt("winTimes"));
                        }
                        break;
                    }
                    case 209:
                        // The flower total and host value change only when the gift went to this
                        // room's anchor.
                        if (ShowRoomFragment2.this.activity.anchor.getAnchor_uid() == jsonobj.optInt("toUid")) {
                            int totalFlower = jsonobj.optInt("flowerTotalNum");
                            anchorRankController.addScore(jsonobj.optLong("giftAddHostValue"));
                            setFlowerNum(totalFlower);
                        }
                        if (activity.anchor != null && currentUser != null) {
                            if (jsonobj.optInt("toUid") == activity.anchor.getAnchor_uid()
                                    && jsonobj.optInt("toUid") == currentUser.getUid()
                                    && (jsonobj.optInt("giftType") == 7 || jsonobj.optInt("gift_type") == 7)) {
                                String filePath = (String) ResourceConstants.getResource2("{\"res\":\"giftTemplateAnimations\", \"cons\":{\"giftId\":\"" + jsonobj.optInt("giftId") + "\",\"templateId\":\"" + jsonobj.optInt("templateId") + "\"},\"property\":\"animUrl\"}");
                                int animationTimes = jsonobj.optInt("animationTimes");
                                if (jsonobj.has("faceUnitType")) {
                                    int isFaceUnity = jsonobj.optInt("faceUnitType");

                                }
                                String effectKey = jsonobj.optString("ar_punish_effects");

                            }
                        }
                        break;
                    case 220: {
                        // Same audience count and PK score update as types 107 and 202, carried by
                        // one message.
                        String vnum_plus_flower = jsonobj.optString("vnum_plus_guest");
                        if (!TextUtils.isEmpty(vnum_plus_flower)) {
                            activity.roomBaseInfo.setMember_num(vnum_plus_flower);
                            setAudienceCount(vnum_plus_flower);
                        }
                        JSONObject scoreJson = jsonobj.optJSONObject("anchorPower");
                        if (scoreJson != null) {
                            selfScoreController.setScore(scoreJson.optInt("pkGrade"), scoreJson.optInt("pkPower"));
                            pkPanelController.updateGradeInfo(scoreJson.optInt("pkGrade"), scoreJson.optInt("pkPower"), scoreJson.optInt("winTimes"));
                            selfScoreController.updateStreak(scoreJson.optInt("winTimes"));
                        }
                        break;
                    }
                    case 222: {
                        // Prefers richTextV2 and falls back to base64RichText. The chosen value is
                        // Base64-decoded into JSON holding the text and style, and a plain
                        // richtext field is used only when both are empty.
                        String htmlRichText = jsonobj.optString(!TextUtils.isEmpty(jsonobj.optString("richTextV2")) ? "richTextV2" : "base64RichText");
                        if (!TextUtils.isEmpty(htmlRichText)) {
                            htmlRichText = new String(Base64.decode(htmlRichText, Base64.DEFAULT));
                            JSONObject richTextJson = new JSONObject(htmlRichText);
                            if (!TextUtils.isEmpty(richTextJson.optString("text"))) {
                                showBroadcast(richTextJson.optString("text"),
                                        null, richTextJson.optString("style"), jsonobj.optString("BigTrackType"));
                            }
                        } else if (!TextUtils.isEmpty(jsonobj.optString("richtext"))) {
                            showBroadcast(jsonobj.optString("richtext"),
                                    null, null, jsonobj.optString("BigTrackType"));
                        }
                        break;
                    }
                    case 223:
                        // Subtypes 1 and 2 update the anchor level (subtype 1 with event_type 10
                        // updates an audience entry instead); 4 and 5 show a small global message
                        // decoded from Base64 JSON; 8 stores the VIP level; 6 logs a click and
                        // opens a game.
                        switch (jsonobj.optInt("subtype")) {
                            case 1:
                                int event_type = jsonobj.optInt("event_type");
                                if (event_type == 11) {
                                    int newlevel = jsonobj.optInt("newlevel");
                                    setAnchorLevel(newlevel);
                                } else if (event_type == 10) {
                                    if (horizontalAudience != null) {
                                        horizontalAudience.updateAudience(jsonobj);
                                    }
                                }
                                break;
                            case 2:
                                int newlevel = jsonobj.optInt("newlevel");
                                setAnchorLevel(newlevel);
                                break;
                            case 4:
                            case 5:
                                String richText = jsonobj.optString("base64RichText");
                                if (!TextUtils.isEmpty(richText)) {
                                    richText = new String(Base64.decode(richText, Base64.DEFAULT));
                                    JSONObject richTextJson = new JSONObject(richText);
                                    if (!TextUtils.isEmpty(richTextJson.optString("text"))) {
                                        showSmallMsg(richTextJson.optString("text"),
                                                richTextJson.optString("color"), null);
                                    }
                                }
                                break;
                            case 8:
                                activity.vipLevel = jsonobj.optInt("level");
                                break;
                            case 6:
                                Tracker.getInstance().track(
                                        EventBuilder.create()
                                                .withCategory("Room")
                                                .withPage("OF")
                                                .withAction("Game")
                                                .withType(EventType.Click)
                                                .withParam("gameCode", 56)
                                                .build()
                                );
                                activity.openGame(56);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 226:
                        anchorRankController.addScore(jsonobj.optLong("giftAddHostValue"));
                        break;
                    case 229: {
                        String richText = jsonobj.optString("richtext");
                        int subtype = jsonobj.optInt("subtype");
                        int massRoomId = jsonobj.optInt("massRoomId");
                        String massRoomName = jsonobj.optString("massRoomName");

                        // Subtype 1 is an invitation naming the sender; subtype 2 is a notice that
                        // uses the rich text. Both lead to the same target room.
                        if (subtype == 1) {
                            String msg = jsonobj.optString("sendMassNickname");
                            Utils.showMassInviteDialog(activity, msg, massRoomName, massRoomId);
                        } else if (subtype == 2) {
                            Utils.showMassNoticeDialog(activity, richText, massRoomName, massRoomId);
                        }
                    }
                    break;
                    case 231:
                        redPacketController.show(GetRedPacketEnterBean.jsonToBean(jsonobj));
                        break;
                    case 232:
                        // Posts START_STREAM with false, the opposite flag to the one onConnected
                        // sends.
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_STREAM, false));
                        break;
                    case 234:
                        pkController.dispatchPkMessage(jsonobj);
                        break;
                    case 235:
                        SettingsManager.getInstance().setRefreshFlag(Boolean.valueOf(true));
                        break;
                    case 236:
                        // Types 236 and 237 only matter in audio rooms; video rooms ignore them.
                        if (activity.roomInfo.isAudioRoom()) {
                            handleEventMessage(jsonobj);
                        }
                        break;
                    case 237:
                        if (activity.roomInfo.isAudioRoom()) {
                            handlePkScore(jsonobj);
                        }
                        break;
                    case 245: {
                        String dataJson = jsonobj.optString("dataJson");
                        JSONObject json = new JSONObject(dataJson);
                        weekStarController.showStar(json.optInt("status"), json.optInt("roomid"),
                                json.optString("nickname"), json.optString("giftUrl"));
                        break;
                    }
                    case 261:
                        gameRedPacketController.onRedPacketMessage(jsonobj);
                        break;
                    case 263: {
                        // Visitors do not load game red packets.
                        if (SettingsManager.isVisitor()) {
                            break;
                        }
                        int gameId = jsonobj.optInt("gameId");
                        gameRedPacketController.loadRedPacketsForGame(gameId);
                        break;
                    }
                    case 271: {
                        // getInt throws when subtype is missing; the outer catch then drops the
                        // message. Only subtype 2 removes a prop.
                        if (jsonobj.getInt("subtype") != 2) {
                            break;
                        }
                        // The prop name is the last path segment without ".zip". For
                        // "a/b/heart.zip" the parts are a, b and heart.zip, so the prop erased is
                        // "heart".
                        String[] animParts = jsonobj.optString("ar_anim").split("/");
                        String propName = animParts[animParts.length - 1].replace(".zip", "");
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.ERASE_FACE_UNITY_PROP, propName));
                        break;
                    }
                    case 299:
                        // Game messages must run on the GL thread that hosts the game, so the JSON
                        // string is handed over there.
                        ShowRoomFragment2.this.activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowRoomFragment2.this.activity.appToCocoXmppMessage(jsonobj.toString());
                            }
                        });
                        break;
                    case 334:
                        posterController.updatePosters(jsonobj);
                        break;
                    case 3009: {
                        int operate = 1;
                        DebugLog.logDebug("ArAnimation-佩戴脸萌消息", body);
                        int ar_id = jsonobj.optInt("ar_id");
                        // operate is always 1 here, and duration defaults to 1 when the field is
                        // absent.
                        int duration = jsonobj.optInt("duration", 1);
                        arAnimationController.applyGiftProp(duration, ar_id, operate);
                        break;
                    }
                    case 3010: {
                        DebugLog.logDebug("ArAnimation-取消脸萌消息", body);
                        // getJSONArray throws if ar_ids is missing, and the outer catch then drops
                        // the message.
                        JSONArray ar_ids = jsonobj.getJSONArray("ar_ids");
                        arAnimationController.removeProps(ar_ids);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Audio-room event messages. Any message with a real messageTextKey first shows a toast, then
     * the subtype updates the mic-queue badge, the week-star list, the room type or the mic
     * permission.
     */
    private void handleEventMessage(JSONObject jsonobj) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String subtype = jsonobj.optString("subtype");
        String messageTextKey = jsonobj.optString("messageTextKey");
        // The literal text "null" is treated like an empty key. The toast reads the sender's
        // nickname, or nothing, followed by the text that ResourceConstants maps to the key.
        if (!TextUtils.isEmpty(messageTextKey) && !"null".equals(messageTextKey)) {
            JSONObject info = jsonobj.optJSONObject("data");
            String from = "";
            if (info != null && !info.isNull("nickname")) {
                from = info.optString("nickname");
            }
            messageTextKey = from + ResourceConstants.getConstantValueByKey(messageTextKey);
            Utils.showToast(messageTextKey);
        }
        switch (subtype) {
            case "0":
                JSONObject data = jsonobj.optJSONObject("data");
                int count = data.optInt("count");
                int uid = data.optInt("uid");

                // The queue badge shows the count only in invite-type rooms with a positive count,
                // for example "3" for three requests; otherwise it is hidden.
                if (count > 0 && activity.roomInfo.isInviteType()) {
                    lianmaiDot.setVisibility(View.VISIBLE);
                    lianmaiDot.setText("" + count);
                } else {
                    lianmaiDot.setVisibility(View.GONE);
                }
                talkController.refreshInviteState();
                break;
            case "1":
                updateWeekStar(jsonobj.optJSONArray("data"));
                break;
            case "7":
                // Type 7 switches the audio room type and rebuilds the seat layout before the
                // badge is recomputed. A missing data object returns without touching the badge.
                int roomType = jsonobj.optInt("roomType");
                activity.roomInfo.setAudioRoomType(roomType);
                talkController.refreshLayout();
                JSONObject dataJson = jsonobj.optJSONObject("data");
                if (dataJson == null) return;
                int countJson = dataJson.optInt("count");
                if (activity.roomInfo.isInviteType() && countJson > 0) {
                    lianmaiDot.setVisibility(View.VISIBLE);
                    lianmaiDot.setText("" + countJson);
                } else {
                    lianmaiDot.setVisibility(View.GONE);
                }
                break;
            case "40":
                talkController.setMicEnabled(true);
                break;
            case "50":
                talkController.setMicEnabled(false);
                break;
        }
    }

    /**
     * Passes the week-star array to the audio function panel when it exists.
     */
    public void updateWeekStar(JSONArray data) {
        if (talkController != null) {
            talkController.updateList(data);
        }
    }

    /**
     * Called from uiHandler with the task code, the result map and arg1; only the first two are
     * read. The UI is unregistered from RequestCenter first, and a null result map is ignored.
     */
    private void handleServiceResult(Object... obj) {
        RequestCenter.unregisterUi(activity);
        int code = (Integer) obj[0];
        HashMap<Object, Object> container = (HashMap<Object, Object>) obj[1];
        if (container != null) {
            int statusCode = (Integer) container.get(ApiPaths.statusCodeKey);
            String msg = (String) container.get(ApiPaths.messageKey);

            switch (code) {
                // Result of requestRedPacketEnter. Status 0 turns the map into the red-packet
                // entry shown to the user.
                case 200028:
                    if (statusCode == 0) {
                        redPacketController.show(GetRedPacketEnterBean.mapToBean(container));
                    }
                    break;
                case 10052:
                    // Result of requestFollow. Either success code posts the relation change with
                    // the followType stored when the request was made. The affinity animation
                    // plays only for follow (1), not unfollow (2); other statuses show the server
                    // message.
                    if (statusCode == ApiPaths.lastStatus || statusCode == -770) {
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.RELATION_CHANGE_STATE,
                                new ActionEvent.ActionParams(followType, activity.anchor.getAnchor_uid())));
                        if (followType == 1) {
                            playAffinityAnim(ShowSelfApp.getAffinityValue("3Follow"));
                        }
                    } else {
                        Utils.showToast(msg);
                    }
                    break;
                case 20004:
                    // Results of sendTalkAction, chosen by the echoed action. Actions 7 and 8 also
                    // set the role to 1 and 0.
                    int action = (Integer) container.get("action");
                    switch (action) {
                        case 7:
                            minimizedGameController.setRole(1);
                            Utils.showToast(msg);
                            break;
                        case 5:
                        case 6:
                            Utils.showToast(msg);
                            break;
                        case 8:
                            minimizedGameController.setRole(0);
                            Utils.showToast(msg);
                            break;
                        case 22:
                            // Action 22 is the recovery check sent by the heartbeat. Unless it
                            // succeeded and reports online as 2, the entry packet is sent again.
                            if (statusCode != 0 || (Integer) container.get("online") != 2) {
                                //重新发送进房请求
                                sendEnterRequest();
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Needs both the controller and an anchor. Invite-type rooms open the gift panel in queue
     * mode.
     */
    private void updateGiftDialog(String selectedName) {
        if (giftDialogController == null || activity.anchor == null) {
            return;
        }
        boolean isQueue = activity.roomInfo.isInviteType();
        giftDialogController.showGiftPanel(selectedName, isQueue);
    }

    /**
     * Only the first two scores are used, and only when at least two are present; otherwise both
     * stay 0. A status of 2 marks the PK as not started on start and end messages.
     */
    private void handlePkScore(final JSONObject json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String subtype = json.optString("subtype");
        JSONObject dataJson = json.optJSONObject("data");
        JSONArray scores = dataJson.optJSONArray("scores");
        int canShow = dataJson.optInt("status");
        int[] showScore = {0, 0};
        if (scores != null && scores.length() > 1) {
            showScore[0] = scores.optInt(0);
            showScore[1] = scores.optInt(1);
        }

        switch (subtype) {
            case "1":
                talkController.updateScores(canShow, showScore[0], showScore[1]);
                break;
            case "0":
                // The start message carries the remaining seconds for the countdown. If its
                // animation key maps to a resource, the PK start animation plays first.
                int startCountTime = dataJson.optInt("pkRestSecond");
                String animationKey = dataJson.optString("animationKey");
                animationKey = ResourceConstants.getConstantValueByKey(animationKey);
                boolean playEffect = !TextUtils.isEmpty(animationKey);
                if (playEffect) {
                    int ar_id = Utils.getAnimationId(json, pushQuality);
                    activity.playAnimation(activity.getRoomId(), ar_id, "pk", animationKey, 1, null, null);
                }

                talkController.setPkStarted(canShow == 2 ? false : true);
                talkController.startPk();
                talkController.startCountdown(startCountTime);
                break;
            case "3":
                talkController.showPkResult(canShow, showScore[0], showScore[1]);
                break;
            case "2":
                talkController.setPkStarted(canShow == 2 ? false : true);
                talkController.endPk();
                break;
        }
    }

    private void reportRoomClick(String action) {
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Chat")
                        .withPage("RoomHome")
                        .withAction(action)
                        .withType(EventType.View)
                        .withParam("roomId", activity.getRoomId())
                        .build()
        );
    }

    /**
     * Zero and negative totals keep the last positive value, but the text is always redrawn. After
     * 120 and then 0, the label still shows "120".
     */
    public void setFlowerNum(int num) {
        if (num > 0) {
            this.flowerNum = num;
        }
        flowerNumText.setText(this.flowerNum + "");
    }

    /**
     * The argument is only null-checked; the header is filled from the activity's anchor. The
     * clock shows the current local time as hours and minutes, the moment the header was bound.
     */
    public void bindRoomInfo(BaseInfoInRoom info) {
        if (info == null) {
            return;
        }
        AnchorBean anchor = activity.anchor;
        if (anchor != null) {
            try {
                ImageLoader.getInstance(appContext).displayImage(anchor.getAnchor_avatar(), anchorAvatar, new ScaledImageListener(anchorAvatar, 4));
                anchorNicknameText.setText(anchor.getAnchor_nickname());
                roomIdText.setText(activity.getRoomId() + "");
                setAnchorLevel(anchor.getGrade());
                clockIcon.setVisibility(View.VISIBLE);
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                String currentTime = df1.format(new Date());
                lastStartTimeText.setText(currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The params are marked handled before the SHOW_DIALOG user event is posted.
     */
    public void showUserDialog(UserBean bean) {
        UserEvent.UserParams params = new UserEvent.UserParams(bean);
        params.setHandled(true);
        EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.SHOW_DIALOG, params));
    }

    public void setAudienceCount(String number) {
        membersText.setText(Utils.formatCount(number));
    }


    public void setAnchorLevel(int level) {
        ImageLoader.getInstance(appContext).displayImage(Utils.getAnchorLevelUrl(level), anchorLevelIcon);
    }

    /**
     * An empty nickname switches to the no-army background and text and hides the level view.
     */
    public void setArmyInfo(String nickname, int level) {
        if (!TextUtils.isEmpty(nickname)) {
            armyBackground.setBackgroundResource(R.drawable.show_room_army_bg);
            armyNameText.setText(nickname);
            armyLevelView.setHeight(6);
            armyLevelView.setNumber(level);
        } else {
            armyBackground.setBackgroundResource(R.drawable.show_room_no_army_bg);
            armyNameText.setText(R.string.show_room_no_lastweek_army);
            armyLevelView.setVisibility(View.GONE);
        }
    }

    /**
     * The container is made visible before the message is queued.
     */
    public void showSmallMsg(String text, String color, String extra) {
        smallGlobalMsg.setVisibility(View.VISIBLE);
        smallGlobalMsgController.addMessage(text, color, extra);
    }

    public void showBroadcast(String content, String color, String extra, String trackType) {
        globalMsgContainer.setVisibility(View.VISIBLE);
        globalMsgController.showMessage(content, color, extra, trackType);
    }


    /**
     * Header army widgets, filled by setArmyInfo from the SET_ARMY_INFO text event.
     */
    protected LinearLayout armyBackground;
    protected TextView armyNameText;
    protected CustomArmyLvlView armyLevelView;

    /**
     * Audio-room seat and function panel built in initViews. Many audio events and the PK score
     * handlers go through it.
     */
    public AudioFunctionPanel talkController;
    /** 观众端的麦位菜单 (上下麦、连麦权限)；没有创建时为 null */
    public AudioMicroMenu audioMicroMenu;
    /**
     * Kept INVISIBLE from initViews until the ENTER_ROOM event.
     */
    private RelativeLayout rootLayout;
    public RelativeLayout globalMsgContainer;
    public GlobalMsgManager globalMsgController;
    private Context appContext;
    /**
     * loadData(0) runs after chat connects and loadData(1) when the army badge is tapped.
     */
    private ArmyRankDialog armyPanel;
    /**
     * Reloaded in onResume and lazily by the heartbeat when null. Entry packets and the heartbeat
     * read its uid.
     */
    public UserInfo currentUser;

    /**
     * Moves the small-message container and pads the talk area around a PK. New and fight-king PKs
     * also send the PK state event and hide posters while active; the old PK pads only the right
     * side; the rich-man PK only shifts the small messages. It does nothing before initViews has
     * found the talk container.
     */
    public void updatePkLayout(String type, boolean isPKing) {
        if (talkContainerLayout == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallMsgContainer.getLayoutParams();

        switch (type) {
            case "PK_TYPE_NEW_PK":
            case "PK_TYPE_FIGHT_KING_PK":
                int defaultSize;
                // The new PK clears the PK header (21 dp plus PkGoldCenterManager.headerHeight);
                // the fight-king PK uses a fixed 37 dp.
                if (type.equals("PK_TYPE_NEW_PK")) {
                    defaultSize = DensityUtils.dp2px(21) + PkGoldCenterManager.headerHeight;
                } else {
                    defaultSize = DensityUtils.dp2px(37);
                }
                int leftMargin = DensityUtils.dp2px(8);
                if (isPKing) {
                    EventBus.getDefault().post(new ViewCommand(ViewCommand.ViewAction.PK_STATE, new ViewCommand.VisibilityState(false)));
                } else {
                    EventBus.getDefault().post(new ViewCommand(ViewCommand.ViewAction.PK_STATE, new ViewCommand.VisibilityState(true)));
                }


                if (isPKing) {
                    params.topMargin = defaultSize;
                    talkContainerLayout.setPadding(
                            leftMargin,
                            type.equals("PK_TYPE_NEW_PK") ? defaultSize : DensityUtils.dp2px(17),
                            (int) (Utils.getScreenWidth() / 2 - Utils.getScreenHeight() / 667.0 * 197.0 / 2.0),
                            0);
                    posterController.setHidden(true);
                } else {
                    params.topMargin = 0;
                    talkContainerLayout.setPadding(
                            DensityUtils.dp2px(8),
                            0,
                            DensityUtils.dp2px(50),
                            0);
                    posterController.setHidden(false);
                }
                break;
            case "PK_TYPE_OLD_PK":
                params.topMargin = 0;
                if (isPKing) {
                    talkContainerLayout.setPadding(
                            DensityUtils.dp2px(8),
                            0,
                            (int) (Utils.getScreenWidth() / 2 - Utils.getScreenHeight() / 667.0 * 197.0 / 2.0),
                            0);
                    posterController.setHidden(true);
                } else {
                    talkContainerLayout.setPadding(
                            DensityUtils.dp2px(4),
                            0,
                            DensityUtils.dp2px(4),
                            0);
                    posterController.setHidden(false);
                }
                break;
            // Only this case reapplies the small-message layout params, and it returns before any
            // talk padding change.
            case "PK_TYPE_RICH_MAN_PK":
                if (isPKing) {
                    params.topMargin = DensityUtils.dp2px(21);
                } else {
                    params.topMargin = 0;
                }
                smallMsgContainer.setLayoutParams(params);
                return;
            default:
                break;
        }

    }


    /**
     * With feedback on and the room visible, a confirm dialog is shown first, and confirming calls
     * this method again without feedback. The direct path sends the stop-live packet and HTTP
     * report, then finishes the activity.
     */
    public void exitRoom(boolean enableFeedback) {
        if (enableFeedback && rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            String text = getStopLiveTip();

            Utils.showCustomDialog(activity, null, text, getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive), new OnUserActionListener() {
                @Override
                public void userAction(boolean cancel) {
                    if (!cancel) {
                        exitRoom(false);
                    }
                }
            });
        } else {
            sendStopLive();
            activity.finish();
        }
    }

    /**
     * 底部栏弹入/弹出动画
     */
    public void animateBottomBar(boolean show) {
        // The lower layout is looked up on every call. When showing, the enter animation sets
        // VISIBLE only when it ends; when hiding, GONE is set at the end of the exit animation. A
        // layout already in the wanted state just has its visibility set.
        final ConstraintLayout layer = (ConstraintLayout) findView(R.id.ll_room_lower_layout);
        if (show) {
            // 底部栏是隐藏的。则弹入底部栏
            if (!layer.isShown()) {
                bottomEnterAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // The animation is attached to the view and started, rather than started on the
                // view, so it runs with the next draw.
                layer.setAnimation(bottomEnterAnim);
                bottomEnterAnim.start();
            } else {
                // 本来就是呈现状态,不需要设置物理变换
                layer.setVisibility(View.VISIBLE);
            }
        } else {
            if (layer.isShown()) {
                bottomExitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                layer.startAnimation(bottomExitAnim);
            } else {
                layer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the minimized-game tile with the decoded background image, or a default image when the
     * path is empty or decoding fails. The activity's touch handling stays off until the game is
     * restored.
     */
    public void setMinimizedGame(boolean minimized, String bgPath) {
        // 缩小游戏
        if (minimized) {
            minimizedGameView.setVisibility(View.VISIBLE);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(bgPath)) {
                bitmap = BitmapFactory.decodeFile(bgPath);
            }

            if (bitmap != null) {
                minimizedGameView.setBackground(new BitmapDrawable(getResources(), bitmap));
            } else {
                minimizedGameView.setBackgroundResource(R.drawable.defalt_big_image);
            }
            activity.setShouldHandleTouch(false);
        } else {
            minimizedGameView.setVisibility(View.GONE);
            minimizedGameView.setBackground(null);
            activity.setShouldHandleTouch(true);
        }
    }

    /**
     * One listener serves every clickable view; the view id chooses the action.
     */
    class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Fast double taps are dropped.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // Until room info has arrived, only the back button works.
            if (activity.roomBaseInfo == null && view.getId() != R.id.btn_nav_left) {
                return;
            }

            int viewId = view.getId();
            switch (viewId) {
                case R.id.btn_nav_left:
                    activity.onBackClick();
                    return;
                case R.id.rl_talk:
                    Tracker.getInstance().track(
                            EventBuilder.create()
                                    .withCategory("Chat")
                                    .withPage("RoomHome")
                                    .withAction("Chat")
                                    .withType(EventType.Click)
                                    .withParam("roomId", activity.getRoomId())
                                    .build()
                    );
                    // Silent flag 1 means the user is muted, and a toast replaces the speak event.
                    if (activity.roomBaseInfo.getSilent() == 1) {
                        Utils.toast(appContext, "您已经被禁言，请稍后再试");
                    } else {
                        EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.NORMAL_SPEAK, new ChatEvent.ChatParams(false)));
                    }
                    return;
                case R.id.tv_talk_switch_public:
                    switchTalkTab(0);
                    return;
                case R.id.tv_talk_switch_private:
                    switchTalkTab(1);
                    return;
                case R.id.icon_show_pk:
                    pkPanelController.show();
                    return;
                case R.id.icon_show_camera:
                    cameraController.showCameraMenu(cameraIcon);
                    return;
                case R.id.iv_head_icon:
                    Tracker.getInstance().track(
                            EventBuilder.create()
                                    .withCategory("Room")
                                    .withPage("RoomHome")
                                    .withAction("AnchorAvatar")
                                    .withType(EventType.Click)
                                    .withParam("roomId", activity.getRoomId())
                                    .build()
                    );
                    AnchorBean anchor = activity.anchor;
                    EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                            new ShowDialogEvent.ShowDialogParams(anchor.getAnchor_uid())));
                    return;
                case R.id.icon_show_gift:
                    Tracker.getInstance().track(
                            EventBuilder.create()
                                    .withCategory("Gift")
                                    .withPage("RoomHome")
                                    .withAction("Gift")
                                    .withType(EventType.Click)
                                    .withParam("roomId", activity.getRoomId())
                                    .build()
                    );
                    updateGiftDialog(GiftDialogController.selectedTabName);
                    return;
                case R.id.iv_audience_number:
                    audienceController.showDialog();
                    return;
                case R.id.icon_show_chest:

                    Tracker.getInstance().track(
                            EventBuilder.create()
                                    .withCategory("TreasureBox")
                                    .withPage("RoomHome")
                                    .withAction("TreasureBox")
                                    .withType(EventType.View)
                                    .withParam("roomId", activity.getRoomId())
                                    .build()
                    );
                    // The game panel opens at the talk container's height; the second argument is
                    // 1 for the chest and 2 for games.
                    activity.showGamePanel(talkContainerLayout.getHeight(), 1);
                    return;
                case R.id.icon_show_game:
                    Tracker.getInstance().track(
                            EventBuilder.create()
                                    .withCategory("GameBox")
                                    .withPage("RoomHome")
                                    .withAction("GameBox")
                                    .withType(EventType.View)
                                    .withParam("roomId", activity.getRoomId())
                                    .build()
                    );
                    activity.showGamePanel(talkContainerLayout.getHeight(), 2);
                    return;
                case R.id.view_minimized_game_icon:
                    resumeMinimizedGame();
                    return;
                case R.id.ll_show_room_army_bg:
                    armyPanel.loadData(1);
                    return;
                case R.id.show_lianmai_layout:
                    talkController.showMicQueue(0);
                    return;
                case R.id.icon_show_menu:
                    // The audience-side mic menu takes priority. The anchor keeps talkController's
                    // function menu because its AudioMicroMenu is not stored in this field.
                    if (audioMicroMenu != null) {
                        audioMicroMenu.showFunctionMenu();
                        return;
                    }
                    talkController.showFunctionMenu();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Tapping the video cover toggles the contribution rank. Showing it schedules a hide after 5
     * seconds, and removing pending hides first keeps an earlier timer from cutting a new 5-second
     * window short. Taps during a bottom-bar animation are ignored, and returning false leaves the
     * touch to other handlers.
     */
    class RoomTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 底部栏弹入、弹出动画都未在进行时
            if (!(bottomEnterAnim.hasStarted() && !bottomEnterAnim.hasEnded()) && !(bottomExitAnim.hasStarted() && !bottomExitAnim.hasEnded())) {
                uiHandler.removeMessages(FLOWER_RANK_GONE);
                if (flowerRankContainer.isShown()) {
                    // 如果贡献榜显示则隐藏
                    uiHandler.sendEmptyMessage(FLOWER_RANK_GONE);
                } else {
                    uiHandler.sendEmptyMessage(FLOWER_RANK_VISIBLE);
                    uiHandler.sendEmptyMessageDelayed(FLOWER_RANK_GONE,
                            5000);
                }
            }
            return false;
        }
    }

    public void showRedPacketDialog(int redPacketPrice) {
        redPacketController.showGiftDialog(redPacketPrice);
    }

    /**
     * 关闭礼物对话框
     */
    public void closeGiftDialog() {
        // 礼物对话框关闭
        giftDialogController.hideDialog();
    }

    /**
     * @param index 切换聊天页
     *              talkTab=0 public;
     *              talkTab=1 private
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void switchTalkTab(final int index) {
        // A tap on the tab already selected does nothing. The indicator slides across the
        // difference between the switch and indicator widths: with 200 px and 110 px it moves from
        // 0 to 90 px towards private and from 90 to 0 towards public.
        if (talkTab == index) {
            return;
        }
        final int switchWidth = talkSwitchContainer.getWidth();
        final int indicatorWidth = talkSwitchIndicator.getWidth();
        final int translation = switchWidth - indicatorWidth;
        float[] values = {0, translation};
        if (index == 0) {
            reportRoomClick("PublicChat");
            values = new float[]{translation, 0};
        } else {
            reportRoomClick("PrivateChat");
        }

        ValueAnimator translateAnimator = ValueAnimator.ofFloat(values);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation
                        .getAnimatedValue();
                talkSwitchIndicator.setTranslationX(value);
            }
        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // talkTab changes only when the 100 ms animation ends. At that point the selected
                // label takes the indicator's width and the other takes the rest (110 and 90 in
                // the example), and the selected tab's unread dot is cleared.
                talkTab = index;
                if (index == 0) {
                    publicTalkFrame.setVisibility(View.VISIBLE);
                    privateTalkFrame.setVisibility(View.GONE);
                    publicTalkDot.setVisibility(View.GONE);
                    publicTalkText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_selected));
                    privateTalkText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_un_selected));
                    // 公聊：
                    // 1. 占位宽度
                    // 2. 文字位置移动
                    publicTalkText.getLayoutParams().width = indicatorWidth;
                    privateTalkText.getLayoutParams().width = translation;
                    publicTalkText.setPadding(0, 0, 0, 0);
                    privateTalkText.setPadding(0, 0, DensityUtils.dp2px(3), 0);
                } else {
                    publicTalkFrame.setVisibility(View.GONE);
                    privateTalkFrame.setVisibility(View.VISIBLE);
                    privateTalkDot.setVisibility(View.GONE);
                    privateTalkText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_selected));
                    publicTalkText.setTextColor(getResources().getColor(R.color.room_dark_mode_talk_un_selected));

                    // 聊天点位变为私聊,私聊宽度需要调整
                    publicTalkText.getLayoutParams().width = translation;
                    privateTalkText.getLayoutParams().width = indicatorWidth;
                    privateTalkText.setPadding(0, 0, 0, 0);
                    publicTalkText.setPadding(DensityUtils.dp2px(3), 0, 0, 0);
                }

                publicTalkText.requestLayout();
                privateTalkText.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.setTarget(talkSwitchIndicator);
        translateAnimator.setDuration(100).start();
    }

    /**
     * Sends a type 221 chat packet with status 3 and live status 1, then reports push state true
     * over HTTP. It needs chatConnection and currentUser to be set.
     */
    public void sendStartLive() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", 221);
            json.put("uid", currentUser.getUid());
            json.put("roomid", activity.getRoomId());
            json.put("status", 3);
            json.put("live_status", 1);
            ShowRequest openfireCall = new ShowRequest(json.toString());
            chatConnection.sendIQ(openfireCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pushStreamStatus(true);
    }

    /**
     * Same packet type with status 4 and no live status, then push state false. Kicks and exitRoom
     * both use it.
     */
    private void sendStopLive() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", 221);
            json.put("uid", currentUser.getUid());
            json.put("roomid", activity.getRoomId());
            json.put("status", 4);
            ShowRequest openfireCall = new ShowRequest(json.toString());
            chatConnection.sendIQ(openfireCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pushStreamStatus(false);
    }

    /**
     * Runs every second on the Timer thread. Each tick feeds at most one queued game message and
     * applies the default face prop. Every fifteenth tick it sends a type 109 heartbeat and
     * recovers the connection if the heartbeat gets no reply.
     */
    private class HeartbeatTask extends TimerTask {
        private final int period = 15;
        /**
         * Starts at -1, so the first run increments to 0 and sends a heartbeat about one second
         * after the timer starts. It is then reset to 0 and sends again when it reaches 15. With
         * the network down it returns before the reset, but 30, 45 and so on still hit the check.
         */
        int tickCount = -1;
        /**
         * Built on the first heartbeat and reused. Every timer restart creates a new task, so it
         * is rebuilt with the user and room of that moment.
         */
        String heartbeatJson = "";

        @Override
        public void run() {
            try {
                tickCount++;
                // A finishing activity cancels the whole timer from inside its own task.
                if (activity.isFinishing()) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    return;
                }
                // One pending game message is sent per tick, and only once the game and SDK are
                // ready. If game messages are disabled, the queue is emptied instead.
                if (activity.pendingGameMessages != null
                        && !activity.pendingGameMessages.isEmpty()) {
                    if (activity.gameMessagesDisabled) {
                        activity.pendingGameMessages.clear();
                    } else if (activity.gameReady && activity.mGLSurfaceView != null) {
                        if (ShowSelfApp.getInstance().sdkReady) {
                            JSONObject msg = activity.pendingGameMessages.remove(0);
                            activity.sendToGame(msg);
                        }
                    }
                }

                arAnimationController.applyDefaultProp();

                if (tickCount % period == 0) {
                    if (!Utils.isNetworkAvailable(activity.getApplicationContext())) return;
                    if (currentUser == null) {
                        currentUser = PrefsHelper.loadLoginUser(activity
                                .getApplicationContext());
                    }
                    // Re-adds the packet listener if the connection lost it, so chat messages keep
                    // arriving after a reconnect.
                    if (chatConnection != null
                            && !chatConnection.hasListener(packetListener)) {
                        chatConnection.addListener(packetListener);
                    }
                    tickCount = 0;
                    if (TextUtils.isEmpty(heartbeatJson)) {
                        heartbeatJson = new JSONObject()
                                .put("type", 109)
                                .put("uid", currentUser.getUid())
                                .put("roomid", activity.getRoomId()).toString();
                    }
                    ShowRequest openfireCall = new ShowRequest(heartbeatJson) {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null reply is read as a dead connection. The connector is closed,
                            // reconnected with the listener restored, and action 22 is sent; its
                            // result in handleServiceResult decides whether the entry packet must
                            // be re-sent.
                            if (response == null && currentUser != null
                                    && !activity.isFinishing()) {
                                DebugLog.logDebug("ShowTimerTask",
                                        "empty response. Try to recover connection.");
                                if (chatConnection != null) {
                                    chatConnection.close();
                                    chatConnection.connect(currentUser.getUid());
                                    if (!chatConnection
                                            .hasListener(packetListener)) {
                                        chatConnection
                                                .addListener(packetListener);
                                    }
                                }

                                sendTalkAction(22, 0, "");
                            }
                        }
                    };
                    if (chatConnection != null)
                        chatConnection.sendIQ(openfireCall);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maximizes the game on the GL thread, then hides the tile and gives touch handling back to
     * the activity.
     */
    private void resumeMinimizedGame() {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                activity.appToCocoMaximize();
            }
        });
        setMinimizedGame(false, null);
    }

    private class PacketReceiver implements PacketListener {

        public PacketReceiver() {
        }

        @Override
        public void processPacket(Packet message) {
            // Smack delivers packets off the UI thread, so each one is reposted to the UI thread
            // before any view is touched.
            activity.runOnUiThread(new PacketHandlerTask(message));
        }
    }

    /**
     * Queues service task 20004 for the room with the given action, target uid and note. The
     * result returns through uiHandler to handleServiceResult.
     */
    private void sendTalkAction(int action, int fuid, String note) {
        HashMap params = new HashMap<Object, Object>();
        params.put("roomid", this.activity.getRoomId());
        params.put("fuid", fuid);
        params.put("action", action);
        params.put("note", note);
        params.put("app_show", 0);
        ServiceTask task = new ServiceTask(20004, params);
        this.activity.addTask(task, this.activity, this.uiHandler);
    }

    /**
     * Shifts the flying-screen container by the height and moves the poster container's bottom
     * margin. A duration of 0 resets the margin to 0 at once; any other duration animates it from
     * 0 to the height.
     */
    private void adjustBottomBanner(int height, int duration) {
        if (posterContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) posterContainer.getLayoutParams();
            if (bannerAnimator != null) {
                bannerAnimator.cancel();
            }
            flyingScreenController.translateContainer(height);
            if (duration == 0) {
                params.bottomMargin = 0;
                posterContainer.setLayoutParams(params);
            } else {
                animateBannerMargin(params, height, duration);
            }
        }
    }

    private void animateBannerMargin(ViewGroup.MarginLayoutParams marginParams, final int offset, final int duration) {
        int value = activity.getResources().getInteger(R.integer.config_animTime);
        // The configured animation time is scaled by (duration − offset) / duration. With a
        // configured time of 300, a duration of 400 and an offset of 100, the result is 300 × 300
        // / 400 = 225 ms. adjustBottomBanner routes a duration of 0 away, so it never divides by
        // zero here.
        int animDuration = ((duration - offset) * value) / duration;

        int startValue = 0;
        int endValue = offset;
        bannerAnimator = ValueAnimator.ofInt(startValue, endValue);
        bannerAnimator.addUpdateListener((ValueAnimator animator) -> {
            applyBannerMargin(marginParams, animator);
        });
        bannerAnimator.setDuration(animDuration);
        bannerAnimator.start();
    }

    private void applyBannerMargin(ViewGroup.MarginLayoutParams marginParams, ValueAnimator animator) {
        // Each animation frame writes the current value into the shared params and reapplies them
        // so that the layout updates.
        marginParams.bottomMargin = (Integer) animator.getAnimatedValue();
        posterContainer.setLayoutParams(marginParams);
    }

    /**
     * posterState 0 hides the poster and 1 shows it; any other value leaves it unchanged.
     */
    private void updateStreamState() {
        if (activity.posterState == 0) {
            setPosterVisible(false);
        } else if (activity.posterState == 1) {
            setPosterVisible(true);
        }
    }

    /**
     * Flips posterState between 0 and 1 and applies it. The state is saved whichever value it
     * holds, so enterRoom restores it next time.
     */
    private void togglePushState() {
        if (this.activity.posterState == 0) {
            this.activity.posterState = 1;
            updateStreamState();
        } else if (this.activity.posterState == 1) {
            this.activity.posterState = 0;
            updateStreamState();
        }
        // 保存状态
        PrefsHelper.savePosterState(this.activity.posterState);
    }

    /**
     * 亲密度等级 (AffinityDialog 查询到的)
     */
    public void setAffinityLevel(int level) {
        affinityLevel = level;
    }

    /**
     * 飘出爱心与增加的亲密度 value
     */
    public void playAffinityAnim(int value) {
        // A width of 0 means the view has not been laid out or is gone, and the animation is
        // skipped.
        if (affinityAnimView != null && affinityAnimView.getWidth() > 0) {
            affinityAnimView.showLove();
            affinityAnimView.showAddedValue(value);
        }
    }

    /**
     * 关注 (1) 或取消关注 (2) 主播，结果在 handleServiceResult 的 10052
     */
    public void requestFollow(int type) {
        if (activity.anchor == null) {
            return;
        }
        // Stored so that the asynchronous result in handleServiceResult knows whether it was a
        // follow or an unfollow.
        followType = type;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", activity.anchor.getAnchor_uid());
        params.put("type", type);
        activity.addTask(new ServiceTask(10052, params), activity, uiHandler);
    }

    /**
     * In an invite-type room with mic users, the linked-mic warning is returned as soon as any
     * seat has status 1. Otherwise, an audio room asks about going off air and a video room about
     * stopping the stream.
     */
    private String getStopLiveTip() {
        String text = "确认要停播吗？";
        if (activity.roomInfo.isInviteType() && talkController != null && talkController.micUsers.size() > 0) {
            for (int index = 0; index < talkController.micUsers.size(); index++) {
                int status = talkController.micUsers.get(index).getSeatStatus();
                if (status == 1) {
                    return "您正在连麦中，确定要下播吗";
                } else {
                    text = "确认要停播吗？";
                }
            }
        } else {
            if (activity.roomInfo.isAudioRoom()) {
                text = "确认要下播吗？";
            } else {
                text = "确认要停播吗？";
            }
        }
        return text;
    }

    /**
     * Asks for the room's red-packet entry. Task 200028's result is shown by handleServiceResult
     * when its status is 0.
     */
    private void requestRedPacketEnter() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        params.put("app_show", 0);
        ServiceTask task = new ServiceTask(200028, params);
        activity.addTask(task, activity, uiHandler);
    }

    private void hideGameIcon() {
        minimizedGameView.setVisibility(View.GONE);
        minimizedGameView.setBackground(null);
    }

    /**
     * Compares the laid-out root height with the real screen height. A difference above the 48 dp
     * navigation height is reduced by that height, a difference of 0 or less becomes 0, and one in
     * between is kept. For example, 2000 − 1800 = 200 px with a 144 px navigation height gives 56
     * px. The talk frames' margins are increased, not replaced, so each call adds again; initViews
     * posts it once.
     */
    private void adjustLayoutForKeyboard() {
        int contentHeight = rootLayout.getMeasuredHeight();
        int fullHeight = ScreenSize.getRealHeight();

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) lowerLayout.getLayoutParams();

        int height = contentHeight - fullHeight;
        int navHeight = DensityUtils.dp2px(48);
        if (height > navHeight) {
            height = height - navHeight;
        } else if (height <= 0 || height > navHeight) {
            height = 0;
        }
        bottomOffset = height;
        marginParams.bottomMargin = bottomOffset;
        RelativeLayout.LayoutParams marginParamsPublic = (RelativeLayout.LayoutParams) publicTalkFrame.getLayoutParams();
        RelativeLayout.LayoutParams marginParamsPrivate = (RelativeLayout.LayoutParams) privateTalkFrame.getLayoutParams();
        marginParamsPublic.bottomMargin += (bottomOffset + DensityUtils.dp2px(10));
        marginParamsPrivate.bottomMargin += (bottomOffset + DensityUtils.dp2px(10));
    }


    @Override
    protected View createView() {
        // Inflates the room layout with the host activity; initViews looks up every view in it.
        return View.inflate(activity, R.layout.room_push_stream_fragment_layout, null);
    }

    /**
     * Builds every controller and binds the views. The talk managers come before the
     * MessageDispatcher that feeds them and are then given it as their queue. The root stays
     * invisible until ENTER_ROOM, and initRoomData runs last because the theme and player use the
     * views found here.
     */
    @Override
    protected void initViews() {
        // Clears the saved face-unity prop so that a new room starts without one.
        PrefsHelper.savePropUrl((FaceUnityProp) null);
        sSelectedTab = 0;
        publicTalkManager = new TalkManager(activity);
        privateTalkManager = new TalkManager(activity);
        RelativeLayout flyingScreenContainer = (RelativeLayout) findView(R.id.fl_flying_screen_container);
        flyingScreenController = new FlyScreenManager(activity, flyingScreenContainer);
        broadcastScreenController = new FlyQueueManager(activity, flyingScreenContainer);
        roomMessageDispatcher = new MessageDispatcher(activity, publicTalkManager, privateTalkManager, flyingScreenController,
                broadcastScreenController);
        publicTalkManager.setMessageQueue(roomMessageDispatcher);
        privateTalkManager.setMessageQueue(roomMessageDispatcher);
        roomMessageDispatcher.refreshGiftResources();
        roomMessageDispatcher.refreshPcResources();
        clickListener = new ViewClickListener();
        chatConnection = new OpenfireConnector();
        packetListener = new PacketReceiver();
        rootLayout = (RelativeLayout) findView(R.id.rl_push_stream_root);
        affinityAnimView = (AffinityAnimManager) findView(R.id.affinity_anim_view);
        rootLayout.setVisibility(View.INVISIBLE);
        topLayout = (ConstraintLayout) findView(R.id.ll_show_top);
        // The top bar takes the height from Utils; the global message container below sits 42 dp
        // above that height.
        topLayout.getLayoutParams().height = Utils.getTopBarHeight();

        anchorAvatar = (ImageView) findView(R.id.iv_head_icon);
        anchorAvatar.setOnClickListener(clickListener);
        anchorLevelIcon = (ImageView) findView(R.id.iv_anchor_level);
        anchorNicknameText = (TextView) findView(R.id.tv_anchor_nickname);
        roomIdText = (TextView) findView(R.id.tv_roomid);
        clockIcon = (ImageView) findView(R.id.iv_clock);
        lastStartTimeText = (TextView) findView(R.id.tv_last_starttime);
        armyNameText = (TextView) findView(R.id.tv_show_room_army_name);
        armyPanel = new ArmyRankDialog(activity);
        armyBackground = (LinearLayout) findView(R.id.ll_show_room_army_bg);
        armyBackground.setBackgroundResource(R.drawable.show_room_no_army_bg);
        armyNameText.setText(R.string.show_room_no_lastweek_army);
        armyLevelView = (CustomArmyLvlView) findView(R.id.cv_show_room_army_level);
        armyBackground.setOnClickListener(clickListener);
        //左上角返回
        ImageView backButton = (ImageView) findView(R.id.btn_nav_left);
        backButton.setOnClickListener(clickListener);
        //观众数
        ImageView audienceIcon = (ImageView) findView(R.id.iv_audience_number);
        audienceIcon.setOnClickListener(clickListener);
        membersText = (TextView) findView(R.id.tv_members);
        //水平观众列表
        audienceContainer = (RelativeLayout) findView(R.id.rl_horizontal_audience_container);
        horizontalAudience = new AudioShowAudienceHelper(activity);
        audienceContainer.addView(horizontalAudience.createView());
        //免费鲜花
        freeFlowerController = new FreeFlowerController(activity, this);
        freeFlowerController.createView((RelativeLayout) findView(R.id.rl_free_flower));
        //主播排行榜
        anchorRankContainer = (RelativeLayout) findView(R.id.rl_anchor_rank_container);
        anchorRankController = new AnchorRankPanel(activity);
        anchorRankController.createView(anchorRankContainer);
        //小全站飞屏，大全站飞屏
        smallMsgContainer = (RelativeLayout) findView(R.id.rl_small_global_msg_and_broadcast);

        globalMsgContainer = (RelativeLayout) findView(R.id.fl_global_msg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) globalMsgContainer.getLayoutParams();
        params.topMargin = Utils.getTopBarHeight() - DensityUtils.dp2px(42);
        globalMsgContainer.setVisibility(View.GONE);
        globalMsgController = new GlobalMsgManager(activity, globalMsgContainer);

        smallGlobalMsg = (RelativeLayout) findView(R.id.small_global_msg);
        smallGlobalMsg.setVisibility(View.GONE);
        smallGlobalMsgController = new BroadEffectQueue(activity, smallGlobalMsg, false);

        broadcastMsg = (RelativeLayout) findView(R.id.broadcast_msg);
        broadcastMsg.setVisibility(View.GONE);
        broadcastMsgController = new BroadEffectQueue(activity, broadcastMsg, true);
        flipMsgView = (CustomShowMessageView) findView(R.id.flip_in_msg_view);
        roomPlayerCover = (RelativeLayout) findView(R.id.room_player_cover);
        // The transparent video cover sized to the video height receives the taps that toggle the
        // contribution rank.
        roomPlayerCover.setOnTouchListener(new RoomTouchListener());
        roomPlayerCover.getLayoutParams().height = Utils.getVideoHeight();

        audienceController = new AudienceListPanel(activity, roomPlayerCover);

        posterContainer = (RelativeLayout) findView(R.id.rl_poster_normal_container);
        posterController = new PosterManager(activity);
        posterContainer.addView(posterController.getView());

        redPacketController = new RedPacketEnterView(activity);

        //新版游戏红包
        redPacketNewLayout = (LinearLayout) findView(R.id.ll_red_packet_new);
        gameRedPacketController = new RedPacketNewView(activity, redPacketNewLayout);

        redPacketContainer = (RelativeLayout) findView(R.id.rlv_redpacket_container);
        redPacketController.inflate2(redPacketContainer);

        //周星
        flowerRankContainer = (RelativeLayout) findView(R.id.rl_flower_anchor_rank_container);
        flowerNumText = (TextView) findView(R.id.tv_audio_flower_num);
        weekStarContainer = (LinearLayout) findView(R.id.rl_week_star_container);

        weekStarController = new WeekStarPanel(activity);
        weekStarController.createView(weekStarContainer);
        //PK贡献值显示
        selfScoreContainer = (RelativeLayout) findView(R.id.rl_score_self_container);

        selfScoreController = new PkScoreView(activity);
        selfScoreController.createView(selfScoreContainer);

        RelativeLayout scoreToContainer = (RelativeLayout) findView(R.id.rl_score_to_container);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) scoreToContainer.getLayoutParams();
        // The opponent's score view starts 7 dp right of the screen's centre.
        marginParams.leftMargin = Utils.getScreenWidth() / 2 + DensityUtils.dp2px(7);

        PkScoreView scoreToController = new PkScoreView(activity);
        scoreToController.createView(scoreToContainer);

        //聊天、公聊、私聊
        talkContainerLayout = (RelativeLayout) findView(R.id.rl_talk_container);

        privateTalkFrame = (FrameLayout) findView(R.id.fl_private);
        publicTalkFrame = (FrameLayout) findView(R.id.fl_public);
        publicTalkFrame.addView(publicTalkManager.getView());
        privateTalkFrame.addView(privateTalkManager.getView());
        publicTalkFrame.setVisibility(View.VISIBLE);
        privateTalkFrame.setVisibility(View.GONE);

        publicTalkDot = findView(R.id.dot_public_talk);
        privateTalkDot = findView(R.id.dot_private_talk);
        publicTalkDot.setVisibility(View.GONE);
        privateTalkDot.setVisibility(View.GONE);

        posterBanner = (ConstraintLayout) findView(R.id.rl_poster_banner_container);
        posterController.attach(posterBanner);
        vipSeatsContainer = (ConstraintLayout) findView(R.id.rl_vip_seats_container);
        vipSeatsController = new VipSeatsPanel(activity);
        vipSeatsController.attachTo(vipSeatsContainer);
        lowerLayout = (ConstraintLayout) findView(R.id.ll_room_lower_layout);

        bottomBar = (LinearLayout) findView(R.id.ll_room_bottom);
        talkContainer = (RelativeLayout) findView(R.id.rl_talk);
        talkHintText = (TextView) findView(R.id.tv_talk_hint);
        talkContainer.setOnClickListener(clickListener);
        talkSwitchContainer = (RelativeLayout) findView(R.id.rl_talk_switch);
        publicTalkText = (TextView) findView(R.id.tv_talk_switch_public);
        privateTalkText = (TextView) findView(R.id.tv_talk_switch_private);
        talkSwitchIndicator = (TextView) findView(R.id.tv_talk_switch_indicator);
        publicTalkText.setOnClickListener(clickListener);
        privateTalkText.setOnClickListener(clickListener);

        pkContainer = (RelativeLayout) findView(R.id.rl_pk_container);

        // The PK manager gets both score views and the poster container, so PK messages of type
        // 234 can update them.
        pkController = new PkManager(activity, pkContainer, selfScoreController, scoreToController, posterContainer);
        pkIcon = (ImageView) findView(R.id.icon_show_pk);
        cameraIcon = (ImageView) findView(R.id.icon_show_camera);
        pkDot = findView(R.id.dot_room_pk);

        beautyController = new BeautyPanel(activity);
        cameraController = new CameraSettingsPanel(activity);
        pkPanelController = new PkLaunchingManager(activity);

        MoveImageView dropView = (MoveImageView) findView(R.id.rl_drop);
        dropController = new MagicPropPreview(dropView);

        arAnimationController = new FacePropManager(activity);
        pkDot.setVisibility(View.GONE);
        pkIcon.setOnClickListener(clickListener);
        cameraIcon.setOnClickListener(clickListener);

        lianmaiLayout = (RelativeLayout) findView(R.id.show_lianmai_layout);
        lianmaiDot = (TextView) findView(R.id.dot_room_lianmai);

        menuIcon = (ImageView) findView(R.id.icon_show_menu);
        lianmaiLayout.setOnClickListener(clickListener);
        menuIcon.setOnClickListener(clickListener);

        talkController = new AudioFunctionPanel(activity, rootView);
        // The audience side (PullStreamActivity) keeps its AudioMicroMenu in a field for the
        // function menu. The anchor in an audio room only shares seats with one, which leaves
        // audioMicroMenu null so that the menu icon falls back to talkController.
        if (activity instanceof PullStreamActivity) {
            // 观众端：麦位的点击与功能菜单由 AudioMicroMenu 处理，麦位数据与 talkController 共用
            audioMicroMenu = new AudioMicroMenu(activity, rootView);
            talkController.shareSeatsWith(audioMicroMenu);
        } else if (activity.roomInfo.isAudioRoom()) {
            // 主播端 (麦位只在语音房)：麦位的点击 (空麦位的锁麦/上麦菜单) 同样由 AudioMicroMenu 处理，功能菜单仍是 talkController 的
            talkController.shareSeatsWith(new AudioMicroMenu(activity, rootView));
        }

        // Audio rooms never show the PK self score or the normal poster container.
        if (activity.roomInfo.isAudioRoom()) {
            selfScoreContainer.setVisibility(View.GONE);
            posterContainer.setVisibility(View.GONE);
        }
        gameIcon = (ImageView) findView(R.id.icon_show_game);
        gameIcon.setOnClickListener(clickListener);
        chestIcon = (ImageView) findView(R.id.icon_show_chest);
        chestIcon.setOnClickListener(clickListener);
        giftIcon = (ImageView) findView(R.id.icon_show_gift);
        giftIcon.setOnClickListener(clickListener);
        giftDialogController = new GiftDialogController(activity);

        minimizedGameController = new UserProfileDialog(activity);
        minimizedGameView = findView(R.id.view_minimized_game_icon);
        minimizedGameView.setOnClickListener(clickListener);

        initRoomData();
        //布局完成后按实际高度调整底部边距
        rootLayout.post(() -> {
            adjustLayoutForKeyboard();
        });
    }

    @Override
    public void loadData() {
    }

    /**
     * Needs roomBaseInfo to be set, as it is when handleRoomEnterResult calls it. It rebinds the
     * header, audience count, both chat histories and the gift list.
     */
    public void refreshRoomData() {
        BaseInfoInRoom info = activity.roomBaseInfo;
        bindRoomInfo(info);
        setAudienceCount(activity.roomBaseInfo.getMember_num());
        publicTalkManager.refreshHistory();
        privateTalkManager.refreshHistory();
        giftDialogController.refreshGifts();
    }

    /**
     * Shows the VIP seats and contribution rank now and hides them again after 5 seconds.
     */
    public void showVipSeats() {
        this.uiHandler.sendEmptyMessage(FLOWER_RANK_VISIBLE);
        this.uiHandler.sendEmptyMessageDelayed(FLOWER_RANK_GONE, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity and application context are taken before super.onCreate runs; the two
        // bottom-bar animations are loaded after it.
        this.appContext = this.getTaskHost().getApplicationContext();
        this.activity = (AudioShowActivity) this.getTaskHost();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        bottomEnterAnim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_enter);
        bottomExitAnim = AnimationUtils.loadAnimation(appContext, R.anim.bottom_exit);
    }

    /**
     * Releases the dispatcher and the event bus subscription and queues the leave-room task, then
     * cancels the entry requests. Clearing and nulling uiHandler tells late callbacks that the
     * room is gone; the timer and the chat connection are stopped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper.getInstance().release();
        roomMessageDispatcher.release();
        EventBus.getDefault().unregister(this);
        leaveRoom();
        if (audioMicroMenu != null) {
            audioMicroMenu.onPauseAudio();
        }
        if (enterRoomTask != null) {
            enterRoomTask.cancel();
        }
        if (shallEnterTask != null) {
            shallEnterTask.cancel();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (chatConnection != null) {
            try {
                chatConnection.removeListener(packetListener);
                chatConnection.close();
                chatConnection.cleanup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reloads the login user on every resume. After an onStop, it restarts the heartbeat and
     * reconnects the chat with from = 1. The contribution rank is always hidden on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.currentUser = PrefsHelper.loadLoginUser(this.getContext());
        if (this.wasPaused) {
            this.wasPaused = false;
            this.startHeartbeat();
            this.connectChat(1);
        }

        this.uiHandler.removeMessages(FLOWER_RANK_GONE);
        this.uiHandler.sendEmptyMessage(FLOWER_RANK_GONE);
    }

    /**
     * Events from the rest of the room arrive on the main thread. ENTER_ROOM starts the whole
     * entry flow, and SEND_IQ lets other components send packets on this fragment's chat
     * connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUIMainEvent(ActionEvent event) {
        ActionEvent.ActionParams params = event.getParams();
        switch (event.getType()) {
            case SEND_IQ:
                if (this.chatConnection != null) {
                    this.chatConnection.sendIQ(event.getParams().getPayload());
                }
                break;
            case CHANGE_POSTER_STATE:
                togglePushState();
                break;
            case FOLLOW:
                requestFollow(1);
                break;
            case SEND_PRIVILEGE_REQUEST:
                this.sendTalkAction(event.getParams().getCode(), event.getParams().getExtra(), "");
                break;
            case CHANGE_USER_IDENTITY:
                if (this.talkController != null) {
                    // Code 1 is sent to the panel as command 18 and any other code as 17, with the
                    // uid from the event's extra field.
                    this.talkController.sendCommand(event.getParams().getCode() == 1 ? 18 : 17, -2, event.getParams().getExtra(), false);
                }
                break;
            case SOFT_INPUT:
                this.setTalkVisible(event.getParams().isFlag());
                break;
            case UPDATE_MONEY:
                if (params == null || this.activity == null || this.activity.roomBaseInfo == null) {
                    return;
                }
                this.activity.roomBaseInfo.setMoney(params.getCode());
                break;
            case UPDATE_PK_MESSAGE_DOT_STATUS:
                // The PK badge appears only while the PK launch panel is closed; a false state
                // always hides it.
                Object[] args = event.getArgs();
                boolean pkState = (Boolean) args[0];
                if (pkState) {
                    if (!this.pkPanelController.isShowing()) {
                        this.pkDot.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.pkDot.setVisibility(View.GONE);
                }
                break;
            case SHOW_BEAUTY_SETTING:
                beautyController.show();
                break;
            case ENTER_ROOM:
                rootLayout.setVisibility(View.VISIBLE);
                enterRoom();
                break;
            case SEND_START_OF:
                this.sendStartLive();
                break;

            case INVITE_LIAN_MAI:
                this.talkController.sendMessage("" + params.getExtra(), 0, new AudioRoomController.ResultCallback() {
                    @Override
                    public void result(Object result) {

                    }
                });
                break;
            case MICRO_SPEAKING:
                if (talkController != null) {
                    String uid = (String) event.getArgs()[0];
                    talkController.setSpeaking(uid, true);
                }
                break;
            case MICRO_SILENT:
                if (talkController != null) {
                    String uid = (String) event.getArgs()[0];
                    talkController.setSpeaking(uid, false);
                }
                break;
            case SHOW_RED_PACKET_DIALOG:
                gameRedPacketController.loadRedPackets();
                break;
            case DISSMISS_WEBVIEW_DIALOG:
                activity.dismissWebViewDialog();
                break;
            case RESUME_MINIMIZED_GAME:
                this.resumeMinimizedGame();
                break;
            case ON_GAME_CLOSED:
                this.hideGameIcon();
                break;
            case SHOW_GIFT_DIALOG:
                // sendGuideType 1 opens the gift dialog in PK mode with the current match state. 2
                // opens the backpack tab.
                GiftDialogController.sendGuideType = 1;
                giftDialogController.showGiftDialogForPk("", pkController.getPkMatchState(), pkController.getPkMatchCount());
                break;
            case SHOW_PACK_DIALOG:
                GiftDialogController.sendGuideType = 2;
                giftDialogController.showGiftDialogForPk("背包", 0, 0);
                break;
            case SHOW_DIALOG:
                if (pkController != null && event.getParams() != null) {
                    pkController.setMicStatus(true, event.getParams().getCode());
                }
                break;
            case DISMISS_DIALOG:
                if (pkController != null && event.getParams() != null) {
                    pkController.setMicStatus(false, event.getParams().getCode());
                }
                break;
            default:
                break;
        }
    }

    /**
     * String-keyed events from the push and pull screens, each mapped to one of the public update
     * methods above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUIPushPullMainEvent(TextEvent text) {
        switch (text.getText()) {
            case "ROOM_UI_PUSH_PULL_EVENT_SET_ARMY_INFO":
                //主播房间信息
                this.setArmyInfo((String) text.getArgs()[0], ((Integer) text.getArgs()[1]).intValue());
                break;
            case "ROOM_UI_PUSH_PULL_EVENT_UPDATE_AUDIENCE_COUNT":
                //房间总人数
                this.setAudienceCount((String) text.getValue());
                break;
            case "ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT":
                this.updatePkLayout((String) text.getArgs()[0], ((Boolean) text.getArgs()[1]).booleanValue());
                break;
            case "ROOM_UI_PUSH_PULL_EVENT_SHOW_VIP_SEATS":
                // 显示VIP座位
                this.showVipSeats();
                break;
            case "ROOM_UI_PUSH_PULL_EVENT_SHOW_SEND_RED_PACKET_DIALOG":
                showRedPacketDialog(((Integer) text.getValue()).intValue());
                break;
            case "UPDATE_BANNER_LAYOUT":
                adjustBottomBanner(((Integer) text.getArgs()[0]).intValue(), ((Integer) text.getArgs()[1]).intValue());
                break;
            default:
                break;
        }
    }

    /**
     * Marks the pause so that onResume reconnects, and stops the heartbeat while the room is not
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.wasPaused = true;
        this.stopHeartbeat();
    }
}

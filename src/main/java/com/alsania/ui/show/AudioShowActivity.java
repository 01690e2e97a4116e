/*
 * Shared room screen for the watching and broadcasting sides. onCreate reads the room id, room
 * config and entry source from the intent and sets up screenshot sharing. The first onResume posts
 * ENTER_ROOM once, after which other layers fill the room state fields. Gift and entrance
 * animations go through one queue that plays strictly one item at a time, with EventData 0 to
 * start an item and EventData 1 to clear a layer. A cocos2d-x game can be laid over the room:
 * startGame adds its view, onGameReady and onGameClosed track its life, and room messages for it
 * pile up in pendingGameMessages. Leaving sets exitRequested, which makes isExiting true and stops
 * new animations and exit dialogs.
 */
package com.alsania.ui.show;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.domain.UserInfo;
import com.alsania.domain.pk.PKAnchorInfo;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.RoomInfo;
import com.alsania.show.bean.UserBean;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.RowEvent;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.alsania.show.utils.PosterWebDialog;
import com.alsania.show.utils.TreasureBoxDialog;
import com.alsania.show.utils.TreasureBoxHelper;
import com.alsania.show.utils.helper.AuctionGiftHelper;
import com.alsania.show.utils.helper.ScreenshotHelper;
import com.alsania.show.utils.helper.ShareHelper;
import com.alsania.show.event.EventData;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.AnimResource;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 直播间：观看端 PullStreamActivity 与开播端 PushStreamActivity 的共同部分。
 * 进房时由 RoomEnterHelper 带入 roomid 与 initialRooms 返回的 roomInfo；房间内的聊天连接
 * (serv_enterroom_shall.php 与 openfire) 返回后填入 roomBaseInfo 与 anchor。
 */
public abstract class AudioShowActivity extends BaseActivity implements Cocos2dxJavascriptJavaBridge.GameListener {

    /**
     * 0 when the intent has no roomid.
     */
    public int roomId;
    /** initialRooms 返回的房间配置：直播状态、流地址、聊天服务器、是否语音房 */
    public RoomInfo roomInfo;
    /** 进房返回的用户在房间内的信息：余额、角色、禁言、主播列表 */
    public BaseInfoInRoom roomBaseInfo;
    public AnchorBean anchor;
    /** 当前登录用户 */
    public UserInfo loginUser;
    public UserInfo userLevelInfo;
    /** 观众列表中选中的用户 */
    public UserBean currentUser;
    public int userLevel;
    public int vipLevel;
    /** true：本人是开播的主播 (PushStreamActivity)；false：观众 */
    public boolean isLoading;
    /** 本页面是否推流 (主播端) */
    public boolean pushStreamEnabled;
    /** 是否显示飞屏 */
    public boolean shouldHandleTouch = true;
    /** 飞屏是否因游戏等原因被程序隐藏 (不是用户关闭的) */
    private boolean flyScreenHiddenByApp;
    /** 已开始退出房间 */
    public boolean exitRequested;
    public boolean isCountingDown;
    public boolean roomReady;
    public boolean hasFlipIn;
    /** 百宝箱中的功能项 */
    public ArrayList<BoxItemBean> boxItems = new ArrayList<>();
    public List<Integer> gameCodes = new ArrayList<>();
    /** 是否已订阅主播：1 已订阅，0 未订阅 */
    public int retryCount;
    public int gameState;
    public boolean gameRunning;
    /**
     * Set by startGame and reset to 0 in onGameClosed.
     */
    public int currentGameCode;
    /** 连麦/PK 中的主播 */
    public ArrayList<PKAnchorInfo> bubbleQueue = new ArrayList<>();
    /** 进房来源，随 104 进房请求发给聊天服务器 (0 不发) */
    public int sourceType;
    /** 海报显示状态：0 隐藏，1 显示 */
    public int posterState;
    public int isPopup;
    public int grade;
    public int wand;
    /** 聊天服务器已连上 */
    public boolean chatConnected;
    /** 聊天连上后自动开播 */
    public boolean autoStartLive;
    public boolean playerInitialized;
    /** 横屏观看：orientationState 为横屏的方向，isLandscape 为当前是否横屏 */
    public int orientationState;
    public boolean isLandscape;
    /** 房间游戏的画面与消息：游戏准备好之前收到的消息先排队 */
    public GLSurfaceView mGLSurfaceView;
    /**
     * Set by onGameReady and cleared by onGameClosed; appToCocoXmppMessage queues messages
     * regardless of it.
     */
    public boolean gameReady;
    public boolean gameMessagesDisabled;
    /**
     * Filled by appToCocoXmppMessage and emptied only by onGameClosed; nothing in this class sends
     * from it.
     */
    public List<JSONObject> pendingGameMessages = new ArrayList<>();
    /** 房间里的网页 (半屏) */
    private PosterWebDialog webDialog;
    /** 皇冠 (拍卖礼物) */
    private AuctionGiftHelper auctionGiftHelper;
    /** 正在分享的平台：分享结果 (QQ 等) 经 onActivityResult 交给它 */
    private SocialManager sharePlatform;
    /** 截屏后弹出的分享框 (ScreenshotHelper) 与它的分享 (截屏图片分到 QQ、微信) */
    private ShareHelper screenshotShare;
    private ScreenshotHelper screenshotHelper;
    /** 排队的 SVGA 动画，一个播完 (playSVGAAnimationFinish) 再播下一个 */
    private final LinkedList<JSONObject> animationQueue = new LinkedList<>();
    /**
     * True from the moment an item is posted until playSVGAAnimationFinish runs or its layer is
     * cleared; while it is true, playNextAnimation does nothing.
     */
    private boolean animationPlaying;
    /**
     * The playTemplate of the item playing; optInt yields 0 when the item had no template, so
     * clears of layer 1 or 2 never match it.
     */
    private int playingLayer;
    /**
     * Grows by one per queued copy, so times 3 after two earlier items gives playIndex 3, 4 and 5.
     */
    private int animationIndex;
    /** 当前房间是否已发出进房 */
    private boolean roomEntered;
    /** 百宝箱与游戏盒 */
    private TreasureBoxHelper boxHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        readIntent(getIntent());
        // userLevelInfo points at the same object as loginUser, and userLevel stays 0 when no user
        // is stored.
        loginUser = PrefsHelper.loadLoginUser(this);
        userLevelInfo = loginUser;
        if (loginUser != null) {
            userLevel = loginUser.getLevel();
        }
        // screenshotShare is built before screenshotHelper, which takes it; both are released in
        // onDestroy, receivers first.
        screenshotShare = new ShareHelper(this);
        screenshotShare.requestShareSettings(this, roomId);
        screenshotHelper = new ScreenshotHelper(this, screenshotShare);
        screenshotHelper.registerReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenshotHelper.start();
        // 控制层此时已登记事件：开始进房 (serv_enterroom_shall.php 与聊天服务器)
        if (!roomEntered) {
            roomEntered = true;
            EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.ENTER_ROOM));
        }
    }

    @Override
    protected void onPause() {
        screenshotHelper.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // boxHelper exists only once showGamePanel has run.
        if (boxHelper != null) {
            boxHelper.release();
        }
        screenshotHelper.unregisterReceivers();
        screenshotShare.release();
        super.onDestroy();
    }

    /**
     * 读取进房参数：roomid 与 initialRooms 返回的 roomInfo
     */
    protected void readIntent(Intent intent) {
        roomId = intent.getIntExtra("roomid", 0);
        roomInfo = (RoomInfo) intent.getSerializableExtra("roomInfo");
        // enterType wins; without it userRoute is used, and without both the value is 0. For
        // example, only userRoute=5 gives 5, and neither extra gives 0.
        sourceType = intent.getIntExtra("enterType", intent.getIntExtra("userRoute", 0));
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isExiting() {
        // Also true once the system is finishing the activity, even if no exit method ran.
        return exitRequested || isFinishing();
    }

    /**
     * 程序 (游戏最小化等) 显示或隐藏飞屏
     */
    public void setShouldHandleTouch(boolean shouldHandleTouch) {
        this.shouldHandleTouch = shouldHandleTouch;
        // For example, passing false marks the hide as the app's, so isFlyScreenClosedByUser
        // returns false; writing the public field to false directly skips this and reads as a user
        // close.
        flyScreenHiddenByApp = !shouldHandleTouch;
    }

    /**
     * 飞屏是用户在百宝箱里关掉的
     */
    public boolean isFlyScreenClosedByUser() {
        return !shouldHandleTouch && !flyScreenHiddenByApp;
    }

    /**
     * 聊天连接建立 (ShowRoomFragment2 随后置 chatConnected)
     */
    public void onChatConnected() {
    }

    /**
     * 准备播放器，之后聊天层会发出 INIT_AND_PLAY
     */
    public void initPlayer() {
    }

    /**
     * 横屏/竖屏切换
     */
    public void switchPage(boolean landscape) {
        isLandscape = landscape;
        // isLandscape is set before the request, so it holds the requested orientation even before
        // the rotation happens.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 在游戏画面的线程上执行；没有游戏画面时在主线程上执行
     */
    public void runOnGLThread(Runnable runnable) {
        // After onGameClosed nulls the view, work falls back to the UI thread.
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * 房间消息转给游戏：先排队，游戏准备好后由聊天层的定时器逐条 sendToGame
     */
    public void appToCocoXmppMessage(String message) {
        // While game messages are disabled they are dropped, not queued; text that is not valid
        // JSON is logged and dropped.
        if (gameMessagesDisabled) {
            return;
        }
        try {
            pendingGameMessages.add(new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 交给游戏 (在游戏画面的线程上执行游戏的脚本)
     */
    public void sendToGame(final JSONObject message) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // JSONObject.toString yields an object literal, so the script receives the message
                // as an argument.
                Cocos2dxJavascriptJavaBridge.evalString("appToCocoXmppMessage(" + message + ")");
            }
        });
    }

    /**
     * 恢复最小化的游戏 (在游戏画面的线程上)
     */
    public void appToCocoMaximize() {
        // Runs the script on the calling thread, then shows the view on the UI thread; a game view
        // must already exist.
        Cocos2dxJavascriptJavaBridge.evalString("appToCocoMaximize()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGLSurfaceView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 游戏已启动：此后排队的房间消息交给它
     */
    @Override
    public void onGameReady() {
        ShowSelfApp.getInstance().sdkReady = true;
        gameReady = true;
    }

    /**
     * 游戏最小化：收起游戏画面，房间里显示可恢复游戏的图标
     */
    @Override
    public void onGameMinimized(final String bgPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Expects the fragment at fl_room_control to be a ShowRoomFragment2; otherwise the
                // cast fails.
                mGLSurfaceView.setVisibility(View.GONE);
                ((ShowRoomFragment2) getSupportFragmentManager().findFragmentById(R.id.fl_room_control))
                        .setMinimizedGame(true, bgPath);
            }
        });
    }

    /**
     * 游戏结束：去掉游戏画面，可以再开游戏
     */
    @Override
    public void onGameClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) mGLSurfaceView.getParent()).removeView(mGLSurfaceView);
                // Resetting these lets startGame run again and sends later runOnGLThread work to
                // the UI thread.
                mGLSurfaceView = null;
                gameReady = false;
                gameRunning = false;
                currentGameCode = 0;
                pendingGameMessages.clear();
                EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.ON_GAME_CLOSED));
            }
        });
    }

    /**
     * 播放礼物、进场、PK 等动画：下载 name 指向的动画包 (AnimResource)，其中的 SVGA 交给
     * RoomSvgaView 依次播放 times 次。template 为动画所在的层 (1 礼物，2 进场)，removeAnimationDelayed
     * 按层清除；宝箱里关掉的层 (礼物特效、座驾特效) 不再排新的动画。没有 SVGA 的动画包 (游戏引擎的动画)
     * 在这里没有引擎可以播放。
     */
    public void playAnimation(int msgType, int orientation, String type, String name, final int times,
                              HashMap<String, Object> params, final String template) {
        // No resource is loaded while the room is being left.
        if (isExiting()) {
            return;
        }
        new AnimResource(name, new AnimResource.AnimInfoListener() {
            @Override
            public void onAnimInfo(final JSONObject animInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Queueing on the UI thread keeps the queue and its flags on one thread.
                        queueAnimation(animInfo, times, template);
                    }
                });
            }
        }, type, params).load();
    }

    private void queueAnimation(JSONObject animInfo, int times, String template) {
        // && binds tighter than ||, so each template test pairs with its own switch; a null
        // template passes both tests and is queued.
        if (isExiting() || !animInfo.has("svga")
                || "1".equals(template) && !TreasureBoxDialog.giftEffectsEnabled
                || "2".equals(template) && !TreasureBoxDialog.enterRoomEffectsEnabled) {
            return;
        }
        for (int i = 0; i < times; i++) {
            try {
                // Each copy is a fresh JSONObject, so each gets its own playIndex instead of all
                // sharing one.
                JSONObject item = new JSONObject(animInfo.toString());
                item.put("playIndex", ++animationIndex);
                if (template != null) {
                    item.put("playTemplate", template);
                }
                animationQueue.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Starts play only if nothing is playing; otherwise the new items wait their turn.
        playNextAnimation();
    }

    private void playNextAnimation() {
        if (animationPlaying || animationQueue.isEmpty() || isExiting()) {
            return;
        }
        animationPlaying = true;
        JSONObject next = animationQueue.removeFirst();
        playingLayer = next.optInt("playTemplate");
        // Type 0 carries the item to play; removeAnimationDelayed uses type 1 for a layer clear.
        EventBus.getDefault().post(new EventData(0, next));
    }

    /**
     * RoomSvgaView 播完一个动画
     */
    public void playSVGAAnimationFinish(String result) {
        // result is not read; any finish moves the queue on.
        animationPlaying = false;
        playNextAnimation();
    }

    /**
     * 清除一层的动画 (1 礼物，2 进场)：排队的不再播，正在播的停下
     */
    public void removeAnimationDelayed(int layer) {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // list.
        Iterator<JSONObject> queued = animationQueue.iterator();
        while (queued.hasNext()) {
            if (queued.next().optInt("playTemplate") == layer) {
                queued.remove();
            }
        }
        // The clear event is posted even when nothing from the layer was queued or playing.
        EventBus.getDefault().post(new EventData(1, layer));
        // 停下的动画不会报告播完
        if (animationPlaying && playingLayer == layer) {
            animationPlaying = false;
            playNextAnimation();
        }
    }

    public void setSharePlatform(SocialManager sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sharePlatform != null) {
            // Both the platform and the screenshot share see every result; the platform is skipped
            // while it is unset.
            sharePlatform.onActivityResult(requestCode, resultCode, data);
        }
        screenshotShare.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在房间里以半屏网页打开 url (海报、充值、商城等)
     */
    public void playUrl(String url) {
        // One dialog is created on first use and reused for every url.
        if (webDialog == null) {
            webDialog = new PosterWebDialog(this);
        }
        webDialog.showPoster(url);
    }

    /**
     * type 1：守护、座驾等购买页，同样在房间里打开
     */
    public void openPlayUrl(String url, int type) {
        // type is not used; every kind opens the same way.
        playUrl(url);
    }

    /**
     * 聊天消息带来的任务页
     */
    public void openTaskUrl(String url) {
        playUrl(url);
    }

    /**
     * 商城海报：带上公共参数在房间里打开
     */
    public void showLogger(String url) {
        playUrl(Utils.appendCommonParams(this, url));
    }

    /**
     * 拍卖礼物 (皇冠 410)：取拍卖状态后显示出价或结果对话框，toName/toUid 为收礼人
     */
    public void showRoomDialog(int giftId, String toName, int toUid) {
        // The helper is created on first use and reused for later gifts.
        if (auctionGiftHelper == null) {
            auctionGiftHelper = new AuctionGiftHelper();
        }
        auctionGiftHelper.requestAuctionGift(this, giftId, toName, toUid);
    }

    /**
     * 百宝箱 (type 1) 或游戏盒 (type 2)，由控制层的按钮打开；panelHeight 为聊天区的高度
     * (TreasureBoxHelper)
     */
    public void showGamePanel(int panelHeight, int type) {
        // panelHeight is ignored here; only roomId and type reach the helper.
        if (boxHelper == null) {
            boxHelper = new TreasureBoxHelper(this);
        }
        boxHelper.showGameDialog(roomId, type);
    }

    /**
     * 运行已下载的房间游戏：游戏画面 (cocos2d-x，引擎的 renderer) 盖在房间上，游戏启动后报告 onGameReady
     */
    public void startGame(int gameCode) {
        // Each call adds a new full-screen view over the room; only onGameClosed removes it.
        gameRunning = true;
        currentGameCode = gameCode;
        Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
        view.setCocos2dxRenderer(ShowSelfApp.getInstance().getRenderer());
        mGLSurfaceView = view;
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 海报、礼物横幅的 showself://startGame/<gameCode> 链接：打开游戏盒，游戏盒显示 (登记事件) 后按
     * 这个游戏的状态处理 (ChestBoxDialog.refreshGame：下载、恢复运行中的、拒绝第二个或开始)
     */
    public void openBoxByGameCode(final int gameCode) {
        showGamePanel(0, 2);
        // Posting to the decor view runs the event on a later main-thread pass, after
        // showGamePanel has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RowEvent(0, String.valueOf(gameCode)));
            }
        });
    }

    /**
     * 聊天消息 (223 子类型 6) 打开的游戏：同样在游戏盒里打开
     */
    public void openGame(int gameCode) {
        openBoxByGameCode(gameCode);
    }

    public void dismissWebViewDialog() {
        // Does nothing until playUrl has created the dialog.
        if (webDialog != null) {
            webDialog.clear();
        }
    }

    public ArrayList<BoxItemBean> getBoxItems() {
        return boxItems;
    }

    /**
     * 离开房间
     */
    public void exitRoom() {
        // Setting the flag before finish makes isExiting true at once.
        exitRequested = true;
        finish();
    }

    /**
     * 开播出错时结束直播并离开
     */
    public void finishLive(boolean stopLive) {
        // stopLive is not used; both values just leave the room.
        exitRoom();
    }

    public void onBackClick() {
        exitRoom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves the room and is consumed, so the default handling never runs.
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 无法留在房间时的提示：-102 取不到房间信息，-103 被踢出，-104 连不上聊天服务器，
     * -4004 被强制下线。确定后离开房间；-4004 还回到登录页。
     */
    public void showExitDialog(String message, final int code) {
        if (isExiting()) {
            return;
        }
        // The flag is set before the dialog shows, so a second call while it is open returns
        // early; -4111 from onRoomUnavailable and every code other than -4004 just finish.
        exitRequested = true;
        Utils.showCustomDialog(this, null, message, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), null, 0, new OnUserActionListener() {
                    @Override
                    public void userAction(boolean isOk) {
                        if (code == -4004) {
                            // relogin(true) sends the session-expired broadcast before finishing.
                            relogin(true);
                        } else {
                            finish();
                        }
                    }
                }, false);
    }

    public void onForceOffline(String message) {
        showExitDialog(message, -4004);
    }

    public void onRoomUnavailable() {
        showExitDialog(getString(R.string.room_unavailable), -4111);
    }

    /**
     * 登录失效：离开房间，showLogin 为 true 时转到登录页
     */
    public void relogin(boolean showLogin) {
        exitRequested = true;
        if (showLogin) {
            Intent intent = new Intent();
            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
            // Setting the package delivers the broadcast only to this app's receivers, with roomid
            // and skip_to_page 1 attached.
            intent.setPackage(getPackageName());
            intent.putExtra("roomid", roomId);
            intent.putExtra("skip_to_page", 1);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... param) {
    }
}

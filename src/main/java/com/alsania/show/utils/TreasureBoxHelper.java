/*
 * Runs the room's treasure box and game box panels for an AudioShowActivity. showGameDialog fills
 * activity.boxItems from the room's box and game codes, and filterBoxItems keeps the entries that
 * fit the room's current state. Item clicks arrive as PropEvent GET_PROP events on EventBus and
 * are routed by code in handleItemClick, which logs an analytics event and then opens a page or
 * dialog, or sends a request. Song and dance list requests are queued through the activity with
 * this helper's Handler; their results come back to onTaskResult, which opens the matching dialog
 * or toasts the server message. The constructor registers with EventBus, so release has to be
 * called when the activity ends.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.alsania.domain.UserInfo;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.ui.show.RoomRankActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.bradavio.ui.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 工具类
 */
public class TreasureBoxHelper {
    public static int instanceCounter;
    /**
     * Dialog for the treasure box or game box panel. showGameDialog creates it on first use and
     * reuses it afterwards, and it is closed only by a DISMISS_DIALOG event.
     */
    private com.alsania.view.DialogHelper boxDialog;
    /**
     * Holds the most recent secondary dialog: room list, manager, fan rank, song request or dance
     * request. Each show method dismisses it if it is showing before replacing it, and
     * dismissDialog closes it.
     */
    private com.alsania.view.DialogHelper currentDialog;
    /**
     * 当前请求的记录数量
     */
    private int recordNum = 20;
    /**
     * Application context taken from the activity in the constructor. It is handed to queued tasks
     * and used for toasts.
     */
    private Context appContext;
    /**
     * 锚主用户 UID，用于标识主播
     */
    private int anchorUid;
    /**
     * 持有 AudioShowActivity 的引用，用于获取当前上下文信息
     */
    private AudioShowActivity activity;
    /**
     * 当前用户信息
     */
    private UserInfo userInfo;

    /**
     * 分享帮助类
     */
    private ShareHelper shareHelper;
    /**
     * 设置管理器
     */
    private com.alsania.utils.SettingsManager settingsManager;

    /**
     * 主线程 Handler，用于处理异步任务结果和 UI 更新。
     */
    private Handler handler = new Handler() {
        // Unpacks the message into onTaskResult's varargs: what becomes the task id at index 0 and
        // obj the result map at index 1. arg1 is passed as a third element that onTaskResult does
        // not read.
        public void handleMessage(Message msg) {
            onTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };
    /**
     * 构造函数
     *
     * @param context 调用该类的 Activity
     */
    public TreasureBoxHelper(AudioShowActivity context) {
        activity = context;
        appContext = activity.getApplicationContext();
        // The login user is read once here, and the song and dance dialogs receive this same
        // object.
        userInfo = PrefsHelper.loadLoginUser(activity);
        settingsManager = com.alsania.utils.SettingsManager.getInstance();
        shareHelper = new ShareHelper(activity);
        // Registering makes onChestEvent receive PropEvents. The registration stays in place until
        // release unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
    /**
     * 读取一个具体的assets文件，并将其内容转换成一个字符串
     *
     * @param fileName assets目录下的文件
     * @param context  调用的activity
     * @return 文件的内容
     */
    private String readAssetFile(String fileName, Context context) {
        //得到资源管理器
        AssetManager am = context.getAssets();
        StringBuilder stringBuilder = new StringBuilder(); // StringBuilder
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    am.open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = null;
            // Lines are joined with no separator, so line breaks are dropped from the returned
            // text.
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }

        } catch (IOException e) {
            // On a read error the stack trace is printed and whatever was read up to that point is
            // returned, which can be nothing at all.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 追踪房间滑动事件
     *
     * @param page 当前页面名称
     */
    private void trackRoomSwipe(String page) {
        // Logs a RoomSwipeLeft click for the given page. handleItemClick calls it in place of the
        // TreasureBox event when the action came from a swipe.
        com.alsania.analytics.Tracker.getInstance().track(
                com.alsania.analytics.EventBuilder.create()
                        .withCategory("RoomSwipeLeft")
                        .withPage(page)
                        .withAction("Room")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
        );
    }
    /**
     * 添加宝箱项
     *
     * @param array    宝箱列表
     * @param boxItem 宝箱项
     * @param show     是否显示
     */
    private void addBoxItem(ArrayList<BoxItemBean> array, BoxItemBean boxItem, boolean show) {
        // show true sets displayState to 2 and false sets it to 1. filterBoxItems uses the same
        // two values for its other state-dependent items.
        boxItem.displayState = show ? 2 : 1;
        array.add(boxItem);
    }

    /**
     * 处理点击事件
     *
     * @param isSwipe 是否是滑动事件
     * @param code        玩法
     */
    private void handleItemClick(boolean isSwipe, int code){
        // Code 45 is handled before the switch. It only posts a SHOW_RED_PACKET_DIALOG action on
        // the default EventBus and logs nothing.
        if (code == 45) {
            EventBus.getDefault().post(new com.alsania.show.event.ActionEvent(com.alsania.show.event.ActionEvent.ActionType.SHOW_RED_PACKET_DIALOG));
            return;
        }
        // Codes 1, 2, 3, 9 and 1126 first call tryShowPatriarchalDialog and return when it reports
        // true, before any logging. A code that matches no case does nothing.
        switch (code) {
            case 1:
                // 守护
                if (com.alsania.image.DialogManager.tryShowPatriarchalDialog(activity)) return;
                // anchorUid is filled lazily from the first anchor of roomBaseInfo. It stays 0
                // while roomBaseInfo is not loaded, and get(0) needs at least one anchor.
                if (anchorUid == 0 && activity.roomBaseInfo != null) {
                    anchorUid = activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid();
                }
                // The URL stays empty unless the H5 branch below sets it.
                String url = "";
                if (isSwipe) {
                    trackRoomSwipe("WardPage");
                } else {
                    com.alsania.analytics.Tracker.getInstance().track(
                        com.alsania.analytics.EventBuilder.create()
                            .withCategory("TreasureBox")
                            .withPage("WardPage")
                            .withAction("Ward")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build()
                    );
                }
                // In H5 mode the anchor id is appended with '?' or '&', depending on whether the
                // URL already has a query. For example, page?x=1 becomes page?x=1&anchorId=123. A
                // null URL is passed to openPlayUrl unchanged.
                if (com.alsania.image.ResourceConstants.isGuardH5Enabled()) {
                    url = com.alsania.image.ResourceConstants.getGuardRoomUrl();
                    if (url != null) {
                        url = url + (url.contains("?") ? "&anchorId=" : "?anchorId=") + activity.anchor.getAnchor_uid();
                    }
                } else {
                    // In native mode WardVehicleDialog loads props: false here for the guard, true
                    // in the vehicle branch. The break skips openPlayUrl.
                    WardVehicleDialog wardVehicleDialog = new WardVehicleDialog(activity);
                    wardVehicleDialog.loadProps(false, anchorUid);
                    break;
                }
                activity.openPlayUrl(url, 1);
                break;
            case 2:
                // 座驾
                if (com.alsania.image.DialogManager.tryShowPatriarchalDialog(activity)) return;
                if (anchorUid == 0 && activity.roomBaseInfo != null) {
                    anchorUid = activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid();
                }
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("VehiclePage")
                        .withAction("Vehicle")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                if (com.alsania.image.ResourceConstants.isVehicleH5Enabled()) {
                    String vehicleUrl = com.alsania.image.ResourceConstants.getVehicleRoomMallUrl();
                    // The vehicle mall URL gets the app's versionName as the androidV parameter.
                    url = new com.alsania.net.request.UrlBuilder(vehicleUrl)
                            .addParam("androidV", Utils.getPackageInfo(activity).versionName)
                            .getUrl();
                } else {
                    WardVehicleDialog wardVehicleDialog = new WardVehicleDialog(activity);
                    wardVehicleDialog.loadProps(true, anchorUid);
                    break;
                }
                activity.openPlayUrl(url, 1);
                break;
            case 3:
                // 直接充值
                if (com.alsania.image.DialogManager.tryShowPatriarchalDialog(activity)) return;
                if (isSwipe) {
                    trackRoomSwipe("ChargePage");
                } else {
                    com.alsania.analytics.Tracker.getInstance().track(
                        com.alsania.analytics.EventBuilder.create()
                            .withCategory("TreasureBox")
                            .withPage("TreasureBoxPage")
                            .withAction("Charge")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build()
                    );
                }
                // The recharge page opens only if the user is logged in.
                com.alsania.image.ActivityLauncher.openRechargeIfLoggedIn(activity);
                break;
            // Only the song list request is sent here. The dialog opens later in onTaskResult,
            // once task 30001 returns status 0.
            case 9:
                // 点歌
                if (com.alsania.image.DialogManager.tryShowPatriarchalDialog(activity)) return;
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("SongReqPage")
                        .withAction("SongReq")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                //请求歌单列表
                requestSongList();
                break;
            case 1126:
                // 点舞
                if (com.alsania.image.DialogManager.tryShowPatriarchalDialog(activity)) return;
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("DanceReqPage")
                        .withAction("DanceReq")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                // Like the song case, the dialog waits for task 30008 to succeed in onTaskResult.
                requestDanceList();
                break;
            // The rank page is logged only when it is reached by a swipe. A tap from the box opens
            // it without any analytics event.
            case 1128:
                // 排行榜
                if (isSwipe) {
                    trackRoomSwipe("RankingPage");
                }
                Intent rankIntent = new Intent(activity, RoomRankActivity.class);
                activity.startActivity(rankIntent);
                break;
            case 10:
                // 粉丝榜
                if (isSwipe) {
                    trackRoomSwipe("FollowingPage");
                } else {
                    // This case logs a View event rather than a Click, with an extra type
                    // parameter set to Daily.
                    com.alsania.analytics.Tracker.getInstance().track(
                        com.alsania.analytics.EventBuilder.create()
                            .withCategory("TreasureBox")
                            .withPage("FollowingPage")
                            .withAction("FanList")
                            .withType(com.alsania.analytics.EventType.View)
                            .withParam("roomId", activity.getRoomId())
                            .withParam("type", "Daily")
                            .build()
                    );
                }
                showFollowingDialog();
                break;
            // The gift pack opens without any analytics event, and openGiftPack may return without
            // opening anything.
            case 11:
                // 赠送礼包
                openGiftPack();
                break;
            // The task page opens with no analytics event and no parental check.
            case 13:
                // 任务
                Intent intent = new Intent(activity, TaskAwardActivity.class);
                activity.startActivity(intent);
                break;
            case 14:
                // 房间列表
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("ChangeRoomPage")
                        .withAction("RoomList")
                        .withType(com.alsania.analytics.EventType.View)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                showChangeRoomDialog();
                break;
            case 15:
                // 管理
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("TreasureBoxPage")
                        .withAction("Manager")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                showManagerDialog();
                break;
            case 19:
                // 皇冠
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("CrownPage")
                        .withAction("Crown")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                // Passes 410 together with the current anchor's nickname and uid to the activity's
                // room dialog.
                activity.showRoomDialog(410, activity.anchor.getAnchor_nickname(), activity.anchor.getAnchor_uid());
                break;
            case 20:
                // 分享
                if (isSwipe) {
                    trackRoomSwipe("SharePage");
                } else {
                    com.alsania.analytics.Tracker.getInstance().track(
                        com.alsania.analytics.EventBuilder.create()
                            .withCategory("TreasureBox")
                            .withPage("SharePage")
                            .withAction("Share")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build()
                );
                }
                // shareHelper always exists, since the constructor creates it.
                shareHelper.showDialog();
                break;
            case 21:
                // 举报
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("TreasureBoxPage")
                        .withAction("Report")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                openReportPage();
                break;
            case 22:
                // 军团
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("TreasureBoxPage")
                        .withAction("Army")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                // Codes 22 and 23 differ only in the mode given to ArmyMassSender: 1 here and 2
                // below. Both start by requesting the join status.
                ArmyMassSender armyMassSender = new ArmyMassSender(activity, 1);
                armyMassSender.requestJoinStatus();
                break;
            case 23:
                // 召集集结号
                if (isSwipe) {
                    trackRoomSwipe("GatherPage");
                } else {
                    com.alsania.analytics.Tracker.getInstance().track(
                        com.alsania.analytics.EventBuilder.create()
                            .withCategory("TreasureBox")
                            .withPage("TreasureBoxPage")
                            .withAction("Gather")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build()
                    );
                }
                ArmyMassSender armyMassSender1 = new ArmyMassSender(activity, 2);
                armyMassSender1.requestJoinStatus();
                break;
        }
    }

    /**
     * 处理任务结果
     *
     * @param obj 任务结果
     */
    private void onTaskResult(Object... obj) {
        // Runs for every task result delivered to the handler. The progress dialog is dismissed
        // and the activity's UI registration dropped before the result is examined.
        Utils.dismissProgressDialog(activity);
        com.alsania.service.RequestCenter.unregisterUi(activity);
        int id = (Integer) obj[0];
        // The result map may be null, in which case nothing further happens.
        HashMap<String, Object> objMap = (HashMap<String, Object>) obj[1];
        if (objMap != null) {
            // The status key must hold an Integer, because unboxing a missing value throws.
            int result = (Integer) objMap.get(com.alsania.net.ApiPaths.statusCodeKey);
            String msg = (String) objMap.get(com.alsania.net.ApiPaths.messageKey);
            // Only task ids 30001 and 30008 are handled, and any other id returns silently. Status
            // 0 opens the matching dialog.
            switch (id) {
                case 30001:
                    if (result == 0) {
                        showSongReqDialog();
                        return;
                    }
                    break;
                case 30008:
                    if (result == 0) {
                        showDanceReqDialog();
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only when one of the two handled tasks has a nonzero status. For example,
            // status 1 with message "x" shows a toast "x".
            Utils.showToast(appContext, msg);
        }
    }

    /**
     * 解析后台配置id
     * @param boxIds
     * @param gameIds
     */
    private void parseBoxIds(String boxIds,String gameIds) {
        // gameCodes is rebuilt from scratch: box codes first, then game codes, with duplicates
        // kept. For example, "[1,9]" and "[9,45]" give [1,9,9,45].
        activity.gameCodes.clear();
        try {
            // Both strings are parsed before either array is read. Invalid JSON in either one
            // leaves gameCodes empty, and optInt turns a non-numeric entry into 0.
            JSONArray gameArray = new JSONArray(boxIds);
            JSONArray gameArrayLive = new JSONArray(gameIds);
            if (gameArray.length() > 0) {
                for (int i = 0; i < gameArray.length(); i++) {
                    activity.gameCodes.add(gameArray.optInt(i));
                }
            }
            if (gameArrayLive.length() > 0) {
                for (int i = 0; i < gameArrayLive.length(); i++) {
                    activity.gameCodes.add(gameArrayLive.optInt(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 加载默认宝箱列表
     */
    private ArrayList<BoxItemBean> loadDefaultBoxList() {
        // Fallback list parsed by BoxListRequest from the bundled chestdata/chestdata.json asset.
        // It returns the box_list entry, or null when parsing yields no map.
        String chestData = readAssetFile("chestdata/chestdata.json", activity);
        com.alsania.domain.BoxListRequest boxListRequest = new com.alsania.domain.BoxListRequest();
        HashMap map= boxListRequest.parseBoxList(chestData);
        if (map != null) {
            return (ArrayList<BoxItemBean>) map.get("box_list");
        }
        return null;
    }
    /**
     * 显示房间列表
     */
    private void showChangeRoomDialog() {
        // Any showing secondary dialog is dismissed first, so at most one of them is open.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissIfAttached();
        }
        currentDialog = new com.alsania.view.DialogHelper();
        com.alsania.view.RecommendRoomList recommendList = new com.alsania.view.RecommendRoomList(activity, currentDialog, activity.getRoomId());
        View view = recommendList.createView();
        currentDialog.showDialog(activity, view, 1f, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
        // The listener is attached after showDialog and logs a ChangeRoomPage Cancel click
        // whenever this dialog is dismissed.
        currentDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("ChangeRoomPage")
                        .withAction("Cancel")
                        .withType(com.alsania.analytics.EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
            }
        });
    }
    /**
     * 打开礼包
     */
    private void openGiftPack() {
        Intent giftPackIntent = new Intent(activity, GiftPackActivity.class);
        giftPackIntent.putExtra("roomid", activity.getRoomId());
        // The first anchor is read only once roomBaseInfo has loaded, like the guard and vehicle
        // branches.
        if (activity.roomBaseInfo == null) {
            return;
        }
        giftPackIntent.putExtra("anchor_uid", activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid());
        activity.startActivity(giftPackIntent);
    }

    /**
     * 显示管理员对话框
     */
    private void showManagerDialog() {
        // Same replace-then-show pattern as the room list, but without a dismiss listener.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissIfAttached();
        }
        currentDialog = new com.alsania.view.DialogHelper();
        com.alsania.view.RoomManageDialog manageDialog = new com.alsania.view.RoomManageDialog(activity, currentDialog, activity.getRoomId());
        View view = manageDialog.createView();
        currentDialog.showDialog(activity, view, 1f, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
    }

    /**
     * 显示粉丝榜
     */
    private void showFollowingDialog() {
        if(currentDialog != null && currentDialog.isShowing()){
            currentDialog.dismissIfAttached();
        }
        currentDialog = new com.alsania.view.DialogHelper();
        // The fan rank view receives the room id before the dialog helper, an argument order
        // different from the other views.
        com.alsania.view.ConsumptionRankView consumptionRankView = new com.alsania.view.ConsumptionRankView(activity, activity.getRoomId(),currentDialog);
        View rootView = consumptionRankView.createView();
        currentDialog.showDialog(activity, rootView, 1f, Gravity.BOTTOM, -1, -2,0, R.style.dialog_transparent);
    }

    /**
     * 打开举报页面
     */
    private void openReportPage() {
        Intent intent = new Intent(activity, HtmlDisplayActivity.class);
        // The report URL is built from the current anchor's uid and the room id. The page is shown
        // without a title bar.
        String url = com.alsania.image.ResourceConstants.buildReportH5Url(activity.anchor.getAnchor_uid(), activity.getRoomId());
        intent.putExtra("url", url);
        intent.putExtra("displayTitle", false);
        activity.startActivity(intent);
    }

    /**
     * 显示点歌对话框
     */
    private void showSongReqDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissIfAttached();
        }
        currentDialog = new com.alsania.view.DialogHelper();
        com.alsania.view.SongRequestDialog songReqDialog = new com.alsania.view.SongRequestDialog(activity, currentDialog, userInfo);
        View rootView = songReqDialog.createView();
        // Unlike the other bottom dialogs, this call passes no style argument.
        currentDialog.showDialog(activity, rootView, 1f, Gravity.BOTTOM, -1, -2,0);
    }
    /**
     * 显示点舞对话框
     */
    private void showDanceReqDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissIfAttached();
        }
        currentDialog = new com.alsania.view.DialogHelper();
        com.alsania.view.ClickDanceView clickDanceView = new com.alsania.view.ClickDanceView(activity, currentDialog, userInfo);
        View rootView = clickDanceView.createView();
        // The dance dialog has a fixed height: 372dp converted to pixels for the current screen.
        currentDialog.showDialog(activity, rootView, 1f, Gravity.BOTTOM, -1, com.alsania.utils.DensityUtils.dip2px(activity, 372F),0);
    }
    /**
     * 释放资源
     */
    public void release() {
        // Call once when the owning activity ends. Pending handler messages are dropped and
        // handler is set to null, so no song or dance request should be made after this.
        EventBus.getDefault().unregister(this);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 显示游戏对话框
     */
    public void showGameDialog(int roomId,int type) {
        // anchorUid is refreshed on every call once roomBaseInfo is loaded, so later guard and
        // vehicle clicks use the current first anchor.
        if(activity.roomBaseInfo != null){
            anchorUid = activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid();
        }
        if (boxDialog == null) {
            boxDialog = new com.alsania.view.DialogHelper();
        }
        // Calling again while the panel is showing does nothing, so a repeated tap does not stack
        // dialogs.
        if (!boxDialog.isShowing()) {
            View dialogView = null;
            // Type 1 builds the treasure box from filtered items. Any other type logs a GameBox
            // view and opens ChestBoxDialog after loading the list without filtering.
            if (type == 1) {
                // 按房间的宝箱编号 (initialRooms 的 treasureBoxes 与 playBoxCodes) 加载道具，只留本房间可显示的
                if (activity.roomInfo != null) {
                    loadBoxes(activity.roomInfo.getTreasureBoxes(), activity.roomInfo.getPlayBoxCodes());
                    ArrayList<BoxItemBean> shownItems = filterBoxItems();
                    // filterBoxItems returns a separate list, so clearing activity.boxItems first
                    // does not lose the items added back.
                    activity.boxItems.clear();
                    activity.boxItems.addAll(shownItems);
                }
                TreasureBoxDialog dialog = new TreasureBoxDialog(activity);
                dialogView = dialog.createView();
                boxDialog.showDialog(activity, dialogView, 1.0F, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
            } else {
                com.alsania.analytics.Tracker.getInstance().track(
                    com.alsania.analytics.EventBuilder.create()
                        .withCategory("GameBox")
                        .withPage("RoomHome")
                        .withAction("GameBox")
                        .withType(com.alsania.analytics.EventType.View)
                        .withParam("roomId", activity.getRoomId())
                        .build()
                );
                // 游戏盒列出本房间的游戏 (playBoxCodes 中 category 4 的部件)
                if (activity.roomInfo != null) {
                    loadBoxes(activity.roomInfo.getTreasureBoxes(), activity.roomInfo.getPlayBoxCodes());
                }
                ChestBoxDialog chestDialog = new ChestBoxDialog(activity);
                dialogView = chestDialog.createView();
                boxDialog.showDialog(activity, dialogView, 1.0F, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
            }
        }
    }
    /**
     * 处理 activity result
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 结果数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the share helper, which handles share-related request codes.
        shareHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理 new intent
     * @param intent 意图
     */
    public void onNewIntent(Intent intent) {
        if (shareHelper != null) {
            shareHelper.onNewIntent(intent);
        }
    }

    /**
     * 加载宝箱列表
     */
    public void loadBoxes(String boxIds,String gameIds) {
        // Rebuilds activity.boxItems. It keeps enabled entries of the treasureBoxes resource whose
        // id is in gameCodes, ordered by ascending seq, and falls back to the bundled default list
        // when nothing matches.
        parseBoxIds(boxIds,gameIds);
        activity.boxItems.clear();
        List<BoxItemBean> jsonData = com.alsania.image.ResourceConstants.getJsonResourceList(BoxItemBean.class, "treasureBoxes");
        List<BoxItemBean> filteredData = new ArrayList<>();
        // An empty resource list or an empty gameCodes skips the filtering and goes straight to
        // the fallback.
        if (jsonData.size() > 0 && activity.gameCodes.size() > 0) {
            for (int i = 0; i < jsonData.size(); i++) {
                BoxItemBean item = jsonData.get(i);
                if(item.enabled){
                    for (int j = 0; j < activity.gameCodes.size(); j++) {
                        if (item.id == activity.gameCodes.get(j)) {
                            filteredData.add(item);
                            // Stopping at the first match adds each resource entry at most once,
                            // even when its code appears twice in gameCodes.
                            break;
                        }
                    }
                }
            }
            //按seq排序
            if(filteredData.size() > 0){
                Collections.sort(filteredData, new Comparator<BoxItemBean>() {
                    @Override
                    public int compare(BoxItemBean o1, BoxItemBean o2) {
                        // Orders by ascending seq, so an entry with seq 1 comes before one with
                        // seq 3.
                        return o1.seq > o2.seq ? 1 : -1;
                    }
                });
            }
            activity.boxItems.addAll(filteredData);
        }
        // For example, gameCodes [9,45] with entries id 9 (enabled, seq 2), id 45 (disabled) and
        // id 1 (enabled) keeps only id 9. An empty result loads the default list.
        if(activity.boxItems.size() == 0){
            ArrayList<BoxItemBean> defaultBoxList = loadDefaultBoxList();
            activity.boxItems.addAll(defaultBoxList);
        }
    }
    /**
     * 过滤宝箱列表
     */
    public ArrayList<BoxItemBean> filterBoxItems() {
        // Returns a new list holding the same BoxItemBean objects in their original order. Each
        // visited item's displayState is reset to 1 and set to 2 by the toggle cases below.
        ArrayList<BoxItemBean> boxItems = new ArrayList<>();
        if (activity.boxItems != null && activity.boxItems.size() > 0) {
            for (int i = 0; i < activity.boxItems.size(); i++) {
                int codeKey = activity.boxItems.get(i).codeKey;
                boolean enabled = activity.boxItems.get(i).enabled;
                BoxItemBean boxItem = activity.boxItems.get(i);
                // 默认显示
                boxItem.displayState = 1;
                if (!enabled) {
                    continue;
                }
                // Only category 0 items are kept, after disabled items have already been dropped.
                if (boxItem.category != 0) {
                    continue;
                }
                // Codes 1, 4, 9, 14, 17, 19, 21, 24 and 1126 are hidden while activity.isLoading
                // is true.
                switch (codeKey) {
                    case 14:
                        // 房间列表
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    case 1:
                        // 守护
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    case 9:
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    case 17:
                        if (activity.isLoading) {
                            continue;
                        }
                        // This case needs roomBaseInfo to be loaded. anonymous equal to 1 gives
                        // displayState 1, and any other value gives 2.
                        if (activity.roomBaseInfo.getAnonymous() == 1) {
                            boxItem.displayState = 1;
                        } else {
                            boxItem.displayState = 2;
                        }
                        break;
                    case 18:
                        // 不显示
                        continue;
                    case 24:
                        if (activity.isLoading) {
                            continue;
                        }
                        // When posterState is neither 0 nor 1, displayState stays at the reset value
                        // of 1.
                        if (activity.posterState == 0) {
                            boxItem.displayState = 1;
                        } else if (activity.posterState == 1) {
                            boxItem.displayState = 2;
                        }
                        break;
                    // displayState follows shouldHandleTouch directly: true gives 2, false gives
                    // 1.
                    case 26:
                        if (activity.shouldHandleTouch) {
                            boxItem.displayState = 2;
                        } else if (!activity.shouldHandleTouch) {
                            boxItem.displayState = 1;
                        }
                        break;
                    // Both animation switches are added through addBoxItem with their static
                    // TreasureBoxDialog flag, then skip to the next item so they are not added a
                    // second time at the end.
                    case 28:
                        // 礼物动画开关
                        addBoxItem(boxItems, boxItem, TreasureBoxDialog.giftEffectsEnabled);
                        continue;
                    case 29:
                        // 进场动画开关
                        addBoxItem(boxItems, boxItem, TreasureBoxDialog.enterRoomEffectsEnabled);
                        continue;
                    case 42:
                        // 仅音频房显示
                        if (!activity.roomInfo.isAudioRoom()) {
                            continue;
                        }
                        break;
                    case 4:
                        if (activity.isLoading) {
                            continue;
                        }
                        // retryCount 0 gives displayState 1 and 1 gives 2. Any other count keeps
                        // the reset value of 1.
                        if (activity.retryCount == 0) {
                            boxItem.displayState = 1;
                        } else if (activity.retryCount == 1) {
                            boxItem.displayState = 2;
                        }
                        break;
                    case 10:
                        // 粉丝榜 音频房不显示
                        if (activity.roomInfo.isAudioRoom()) {
                            continue;
                        }
                        break;
                    case 19:
                        // 皇冠
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    case 21:
                        // 举报
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    case 1126:
                        // 点舞
                        if (activity.isLoading) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                boxItems.add(boxItem);
            }
        }
        return boxItems;
    }
    /**
     * 请求歌单列表
     */
    public void requestSongList() {
        // Asks for the first recordNum (20) records from index 0 as a non-anchor user. The result
        // reaches onTaskResult through handler with id 30001.
        HashMap httpParams = new HashMap();
        httpParams.put("roomid", activity.getRoomId());
        httpParams.put("startindex", 0);
        httpParams.put("recordnum", recordNum);
        httpParams.put("isAnchor", 0);
        com.alsania.service.ServiceTask mTask = new com.alsania.service.ServiceTask(30001, httpParams);
        activity.addTask(mTask, appContext, handler);
    }
    /**
     * 请求点舞列表
     */
    public void requestDanceList() {
        // Same parameters as the song request, sent as task 30008, whose success opens the dance
        // dialog.
        HashMap httpParams = new HashMap();
        httpParams.put("roomid", activity.getRoomId());
        httpParams.put("startindex", 0);
        httpParams.put("recordnum", recordNum);
        httpParams.put("isAnchor", 0);
        com.alsania.service.ServiceTask mTask = new com.alsania.service.ServiceTask(30008, httpParams);
        activity.addTask(mTask, appContext, handler);
    }
    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // Closes only the secondary dialog. The box panel is closed by a DISMISS_DIALOG event
        // instead.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismissIfAttached();
        }
    }
    /**
     * 接收事件
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChestEvent(com.alsania.show.event.PropEvent event) {
        // Runs on the main thread. GET_PROP args must be a Boolean isSwipe followed by an Integer
        // code, or the casts throw.
        switch (event.type) {
            case GET_PROP:
                boolean isSwipe = (boolean)event.args[0];
                int code = (int)event.args[1];
                handleItemClick(isSwipe, code);

                break;
            case DISMISS_DIALOG:
                // Closes the box panel if it is showing, leaving any secondary dialog open.
                if (boxDialog != null && boxDialog.isShowing()) {
                    boxDialog.dismissIfAttached();
                }
                break;
        }
    }
}

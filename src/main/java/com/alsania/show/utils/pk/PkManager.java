/*
 * Routes live PK push messages for a room to the panel that draws each PK mode, and runs the
 * one-key gift prompt. dispatchPkMessage reads the subtype and either posts EventBus events for
 * matching and invitations, or hands off to handlePkMessage, which sends match type 2 to
 * PkGoldCenterManager and the rest to RoomPkView. handleFourPersonMessage, handleChunHuangMessage
 * and handleGiftTaskMessage feed PkFightKingView, ChunHuangPkView and RichManPkPanel.
 * showOneKeyGift stores the scene and pk id that the gift request and its analytics later read,
 * and it does nothing until initOneKeyView has run. clear and release both tear down every panel
 * through release2.
 */
package com.alsania.show.utils.pk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.pk.PKAnchorInfo;
import com.alsania.domain.pk.PKDdzData;
import com.alsania.domain.pk.PKDdzPlayer;
import com.alsania.domain.pk.PKInfo;
import com.alsania.domain.pk.PKOtherInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.ShowCommand;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.RechargeLauncher;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PkManager.java
 * @Desc: PK管理类，统领处理所有
 */
public class PkManager implements GlobalMsgObserver {
    /**
     * The panels are all built in the constructor and share the container passed there, so each
     * message handler below can reach its panel without a null check.
     */
    private final AudioShowActivity showActivity;
    private final RoomPkView roomPkView;
    private final PkFightKingView fightKingView;
    private final ChunHuangPkView chunHuangPanel;
    private final RichManPkPanel richManPanel;
    private final PkGoldCenterManager goldCenterManager;

    private int myUserId;
    /**
     * Set at the start of sendGift and cleared only in the request callback, so while a request is
     * in flight further taps are dropped rather than queued.
     */
    private boolean sendingGift;
    //一键赠送 布局
    private RelativeLayout oneKeyLayout;
    private ImageView giftBgImage, strikeImage, giftNumImage, giftIcon;

    /**
     * Both values are written by showOneKeyGift when the prompt is shown and then read by sendGift
     * and by the analytics events.
     */
    private String pkId, sceneType;
    /**
     * Holds the auto-match value of the last PKInfo seen by handlePkMessage, so release2 can pass
     * it to stopPkRtc after the PKInfo itself is gone.
     */
    private int pkMatchId;

    /**
     * The current user id comes from getPropUrl() of the stored login user. Only RoomPkView's view
     * is added to the container here; the other panels receive the container and the video layout
     * themselves.
     */
    public PkManager(AudioShowActivity activity, RelativeLayout roomPkPanelContainer,
                     PkScoreView leftBanner, PkScoreView rightBanner, RelativeLayout pkVideoLy) {
        initState();
        myUserId = PrefsHelper.loadLoginUser(ShowSelfApp.getInstance()).getPropUrl();
        showActivity = activity;
        roomPkView = new RoomPkView(activity);
        roomPkPanelContainer.addView(roomPkView.createView());
        fightKingView = new PkFightKingView(activity, roomPkPanelContainer);
        chunHuangPanel = new ChunHuangPkView(activity, roomPkPanelContainer, pkVideoLy);
        richManPanel = new RichManPkPanel(activity, roomPkPanelContainer, pkVideoLy);
        goldCenterManager = new PkGoldCenterManager(activity, roomPkPanelContainer,
                leftBanner, rightBanner);
    }

    private void initState() {
    }


    /**
     * Posts the gift to the room's sendGiftWithBagAndMoney endpoint. The flag is 1 for a tap on
     * the prompt and 2 for a resend after the user confirms the alert dialog.
     */
    private void sendGift(int gid, int gtplId, int giftNum, int uid, int fuid, int roomid, int flag) {
        if (sendingGift) return;
        sendingGift = true;
        RequestParams params = new RequestParams();
        params.put("scene", sceneType);
        params.put("gids", gid);
        params.put("gifttpl_id", gtplId);
        params.put("giftNum", giftNum);
        params.put("uid", uid);
        params.put("fuid", fuid);
        params.put("roomid", roomid);
        params.put("flag", flag);
        ResponseParser rp = new ResponseParser(1);
        String path = HttpRequest.sign(String.format("v2/yrooms/%d/sendGiftWithBagAndMoney", roomid), 1);
        HttpRequest h = new HttpRequest(path, params, rp, showActivity);
        h.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest rr, Object result) {
                // The busy flag is cleared before the result is checked, so a non-JSON or failed
                // response still lets the user try again.
                sendingGift = false;
                if (result instanceof JSONObject) {
                    JSONObject o = (JSONObject) result;
                    int statusCode = o.optInt("statuscode");
                    String message = o.optString("message");
                    JSONObject retData = o.optJSONObject("data");
                    // On success the prompt is hidden, and the room balance is updated only when
                    // the response carries a non-zero money value, so a 0 leaves the shown balance
                    // unchanged.
                    if (statusCode == 0 && retData != null) {
                        oneKeyLayout.setVisibility(View.GONE);
                        int money = retData.optInt("money");
                        if (money != 0) {
                            showActivity.roomBaseInfo.setMoney(money);
                        }
                        reportOneKeyGift(true);
                    } else if (statusCode == -165001 || statusCode == -165002) {
                        showSendGiftAlert(gid, gtplId, giftNum, uid, fuid, roomid, message);
                    } else if (statusCode == -161003) {
                        showGetMoneyDialog(message);
                    } else {
                        Utils.showToast(message);
                        reportOneKeyGift(false);
                    }
                }
            }

        });
    }

    /**
     * The fast-click guard drops repeated taps on the dialog button; the dialog and button index
     * are not used.
     */
    private void confirmSendGift(int gid, int gtplId, int giftNum, int uid, int fuid, int roomid, DialogInterface dialog, int which) {
        if (Utils.isFastClick()) return;
        sendGift(gid, gtplId, giftNum, uid, fuid, roomid, 2);
    }

    /**
     * Declining the dialog is reported as a failed one-key send through onDialogDismiss.
     */
    private void showSendGiftAlert(int gid, int gtplId, int giftNum, int uid, int fuid, int roomid, String message) {
        new AlertDialog.Builder(showActivity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.positive, (dialog, which) -> confirmSendGift(gid, gtplId, giftNum, uid, fuid, roomid, dialog, which))
                .setNegativeButton(R.string.negative, (dialog, which) -> onDialogDismiss(dialog, which))
                .show();
    }

    /**
     * Opens the recharge screen from the get-money dialog, ignoring rapid repeat taps.
     */
    private void onGetMoneyClick(DialogInterface dialog, int which) {
        if (Utils.isFastClick()) return;
        RechargeLauncher.openRecharge(showActivity);
    }

    /**
     * Builds the stream mix id from this room and the other PK rooms, then starts RoomPkView's RTC
     * with it; nothing happens unless the activity's isLoading flag is set.
     */
    private void reportMixId(PKInfo pkInfo) {
        if (showActivity.isLoading) {
            int ownerId = showActivity.getRoomId();
            //拼接规则：
            // 自己房间号_多人pk需要追加().每个房间号由_隔开。（正序排列 1333_1444_1468）
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ownerId);
            String mixId = null;
            ArrayList<PKAnchorInfo> pkAnchorInfos = pkInfo.getPkAnchorInfoList();
            List<Integer> ids = new ArrayList<>();
            // If the list holds only this room, the trailing underscore is added but no ids
            // follow, so mixId stays null and startPkRtc gets null.
            if (pkAnchorInfos != null && pkAnchorInfos.size() > 0) {
                stringBuilder.append("_");
                for (PKAnchorInfo info : pkAnchorInfos) {
                    if (info == null) continue;
                    // The own room is skipped here because it always goes first, whatever its
                    // position in the list.
                    if (info.getRoomId() != ownerId) {
                        ids.add(info.getRoomId());
                    }
                }
                if (ids.size() > 0) {
                    Collections.sort(ids);
                    for (Integer integer : ids) {
                        stringBuilder.append(integer);
                        stringBuilder.append("_");
                    }
                    String results = stringBuilder.toString().trim();
                    // Each id is followed by an underscore, so the last character is cut: owner
                    // 500 with anchors 730, 500, 610 gives "500_610_730_" and then "500_610_730".
                    mixId = results.substring(0, results.length() - 1);
                }
            }
            DebugLog.logError("PKManager---mixId", mixId);
            roomPkView.startPkRtc(pkInfo.getPkId(), mixId);
        }
    }

    /**
     * The failed report is sent as soon as the dialog opens, whether or not the user then goes to
     * recharge.
     */
    private void showGetMoneyDialog(String message) {
        reportOneKeyGift(false);
        new AlertDialog.Builder(showActivity)
                .setTitle(R.string.send_gift_alert)
                .setMessage(message)
                .setPositiveButton(R.string.get_money_free, (dialog, which) -> onGetMoneyClick(dialog, which))
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    /**
     * Logs a click event for the one-key gift with the room, the stored pk id and scene, and
     * whether the send worked.
     */
    private void reportOneKeyGift(boolean isSuccess) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room").withPage("PK").withAction("OnekeySendgift")
                .withType(EventType.Click)
                .withParam("roomId", showActivity.getRoomId())
                .withParam("Pkid", pkId)
                .withParam("Pktype", sceneType)
                .withParam("success", isSuccess)
                .build());
    }

    /**
     * The dialog and button index are ignored; any decline counts as a failed send.
     */
    private void onDialogDismiss(DialogInterface dialog, int which) {
        reportOneKeyGift(false);
    }


    /**
     * 处理Pk消息
     */
    private void handlePkMessage(JSONObject obj, int subtype) {
        // Parses the message into a PKInfo and records its auto-match value for a later release2.
        // Match type 2 goes to the gold-center manager; any other match type goes to RoomPkView. A
        // subtype without a case is ignored.
        PKInfo pkInfo = new PKInfo(obj);
        pkMatchId = pkInfo.getAutoMatch();
        // For match type 2, subtypes 4 and 8 start a new PK, while 5 restores one already running.
        // Both then start one RTC stream per other anchor, named own room id, underscore, other
        // room id, e.g. "1200_1350".
        if (pkInfo.getMatch() == 2) {
            PKOtherInfo pkOtherInfo = PKOtherInfo.fromPkInfo(pkInfo, showActivity.getRoomId());
            switch (subtype) {
                case 4:
                case 8:
                    DebugLog.logError("PKManager", "pk开始，" + " === " + obj.toString());
                    goldCenterManager.startPk(pkInfo, pkOtherInfo);
                    if (showActivity.isLoading) {
                        for (PKAnchorInfo pkAnchorInfo : pkInfo.getPkAnchorInfoList()) {
                            int pkRoomId = pkAnchorInfo.getRoomId();
                            if (pkRoomId != showActivity.getRoomId()) {
                                String mixId = showActivity.getRoomId() + "_" + pkRoomId;
                                goldCenterManager.startPkRtc(pkInfo.getPkId(), pkInfo.getAutoMatch(), mixId);
                            }
                        }
                    }
                    break;
                case 5:
                    DebugLog.logError("PKManager", "showTime--表演开始，" + " === " + obj.toString());
                    goldCenterManager.restorePk(pkInfo, pkOtherInfo);
                    if (showActivity.isLoading) {
                        for (PKAnchorInfo pkAnchorInfo : pkInfo.getPkAnchorInfoList()) {
                            int pkRoomId = pkAnchorInfo.getRoomId();
                            if (pkRoomId != showActivity.getRoomId()) {
                                String mixId = showActivity.getRoomId() + "_" + pkRoomId;
                                goldCenterManager.startPkRtc(pkInfo.getPkId(), pkInfo.getAutoMatch(), mixId);
                            }
                        }
                    }
                    break;
                case 6:
                    DebugLog.logError("PKManager", "showTime--表演结束，" + " === " + obj.toString());
                    //pk 结束
                    goldCenterManager.stopPk();
                    goldCenterManager.stopPkRtc(pkInfo.getAutoMatch());
                    break;
                case 7://更新分数，金主位置
                    DebugLog.logError("PKManager", "战力值更新，更新金主位数据，" + " === " + obj.toString());
                    goldCenterManager.updateScore(true, pkInfo);  // 更新 进度条
                    goldCenterManager.refreshGoldOwner(pkInfo);
                    break;
                case 10://绝杀开始，进行中
                    DebugLog.logError("PKManager", "绝杀开始" + " === " + obj.toString());
                    goldCenterManager.onKillStateChanged(true, Utils.getGiftImageUrl(pkInfo.getGiftId()));
                    break;
                case 11://绝杀结束
                    DebugLog.logError("PKManager", "绝杀结束" + " === " + obj.toString());
                    goldCenterManager.onKillStateChanged(false, (String) null);
                    break;
                case 12://危险闪烁
                    DebugLog.logError("PKManager", "危险闪烁" + " === " + obj.toString());
                    goldCenterManager.updateProgress(pkInfo.getAffectedRoomId());
                    break;
            }
        } else {
            switch (subtype) {
                case 4:
                case 5:
                case 8: //四人随机匹配 开始匹配
                    DebugLog.logError("PKManager", "四人随机匹配赛开始" + " === " + obj.toString());
                    int pkType = pkInfo.getPkType();
                    String pkName = pkInfo.getPkTypeName();
                    // Subtype 5 shares the start path but replaces the PK type name with a fixed
                    // label.
                    if (subtype == 5) {
                        pkName = "开始表演";
                    }
                    // The rest time arrives in seconds and is turned into milliseconds, e.g. 90
                    // becomes 90000; the anchor count is the list size.
                    roomPkView.showPk(pkInfo.getPkRestTime() * 1000, pkType, pkName, pkInfo.getPkAnchorInfoList().size());
                    roomPkView.showPanel();
                    roomPkView.setListData(pkInfo.getPkAnchorInfoList(), showActivity.getRoomId());
                    // The mix id RTC start runs only when the activity's isLoading flag is set,
                    // and the START_PK command is posted in every case.
                    reportMixId(pkInfo);
                    EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.START_PK));

                    break;
                case 6:// 结束
                    DebugLog.logError("PKManager", "四人随机匹配赛结束" + " === " + obj.toString());
                    roomPkView.hidePanel();
                    roomPkView.stopPkRtc();
                    EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.STOP_PK));
                    break;

                case 7:
                    DebugLog.logError("PKManager", "四人随机匹配赛==更新面板主播数量" + " === " + obj.toString());
                    roomPkView.setListData(pkInfo.getPkAnchorInfoList(), showActivity.getRoomId());
                    break;
            }
        }
    }

    //处理房间信息
    private PKInfo handlePkRoomInfo(JSONObject obj) {
        // Status 1 swaps the activity's bubble queue for the linked-anchor list, but only if a
        // queue already exists, and shows the first PK anchor. Statuses 2 and 3 reset the
        // gold-center UI, and other statuses change nothing. The PKInfo is returned, but
        // dispatchPkMessage drops it.
        PKInfo pkInfo = new PKInfo(obj, showActivity.getRoomId());
        int status = pkInfo.getStatus();

        if (status == 1) {// 匹配成功 待pk
            ArrayList<PKAnchorInfo> pkAnchors = pkInfo.getPkAnchorInfoList();
            if (showActivity.bubbleQueue != null) {
                showActivity.bubbleQueue.clear();
                showActivity.bubbleQueue = pkInfo.getLinkAnchorInfoList();
            }
            if (pkAnchors != null && pkAnchors.size() > 0) {
                goldCenterManager.showPkUser(pkAnchors.get(0));
            }
        } else if (status == 2 || status == 3) {// 进入 ：PK中/PK冷却
            goldCenterManager.resetPkUi();
        }
        return pkInfo;
    }


    /**
     * Safe to call before initOneKeyView, since the layout may still be null.
     */
    private void hideOneKeyGift() {
        if (oneKeyLayout != null) {
            oneKeyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 停止并重置所有PK面板
     */
    public void release2() {
        // Each panel is torn down with its own stop or reset call. The gold-center RTC stop uses
        // the auto-match value kept from the last handled message.
        if (roomPkView != null) {
            roomPkView.hidePanel();
            roomPkView.stopPkRtc();
        }
        if (goldCenterManager != null) {
            goldCenterManager.stopPk();
            goldCenterManager.resetPkUi();
            goldCenterManager.stopPkRtc(pkMatchId);
        }
        if (fightKingView != null) {
            fightKingView.reset();
        }
        if (chunHuangPanel != null) chunHuangPanel.hideAll();
        if (richManPanel != null) richManPanel.stopPk();
    }

    /**
     * 初始化 一键赠送View
     *
     * @param oneKeyLayout
     */
    public void initOneKeyView(RelativeLayout oneKeyLayout) {
        // Inflates the prompt layout into the given container and keeps its four image views for
        // showOneKeyGift to fill.
        this.oneKeyLayout = oneKeyLayout;
        LayoutInflater.from(showActivity).inflate(R.layout.layout_onekey_send_gift, oneKeyLayout, true);
        giftIcon = (ImageView) oneKeyLayout.findViewById(R.id.iv_onekey_gift);
        giftBgImage = (ImageView) oneKeyLayout.findViewById(R.id.iv_onekey_send_gift_bg);
        strikeImage = (ImageView) oneKeyLayout.findViewById(R.id.iv_onekey_send_gift); //xx打击
        giftNumImage = (ImageView) oneKeyLayout.findViewById(R.id.iv_onekey_gift_num); //数字 gift_number_combo
    }

    public void dispatchPkMessage(final JSONObject obj) throws JSONException {
        DebugLog.logError("PKManager---obj", obj.toString());
        // dataJson arrives with single quotes; they are turned into double quotes before parsing,
        // e.g. {'roomId':12} becomes {"roomId":12}. A string that still fails to parse throws
        // JSONException to the caller.
        String pkJson = obj.optString("dataJson");
        int dataJsonRoomId = 0;
        if (!TextUtils.isEmpty(pkJson)) {
            pkJson = pkJson.replace("'", "\"");
            JSONObject dataJsonObj = new JSONObject(pkJson);
            dataJsonRoomId = dataJsonObj.optInt("roomId");
        }
        int subtype = obj.optInt("subtype");
        // Subtypes 20, 1, 9, 2, 3 and 17 are handled here by posting EventBus events or reading
        // room info. Every other subtype goes on to handlePkMessage.
        if (subtype == 20) {
            handlePkRoomInfo(obj);
        } else if (subtype == 1) {//01PK匹配   JSONObject 回调消息（匹配）

            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_INVITE_RECORD));
            // The invite record refresh is posted first, so it happens even when dataJson has no
            // room id and the method returns here.
            if (dataJsonRoomId <= 0) return;
            if (dataJsonRoomId == showActivity.getRoomId()) {
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.PK_STATUS_MATCHING, 0));
            } else {
                EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.UPDATE_PK_MESSAGE_DOT_STATUS, true));
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.PK_SHOW_MATCH_TAB));
            }
        } else if (subtype == 9) {//09  PK 匹配收到服务器自动关闭房间

            // A timeout or all-quit flag posts a match failure only when dataJson names this room;
            // any other subtype 9 message posts a cancel, and both paths then refresh the invite
            // record.
            int fail = obj.optInt("timeout");
            int allQuite = obj.optInt("allquit");
            if (fail == 1 || allQuite == 1) {
                if (dataJsonRoomId > 0 && dataJsonRoomId == showActivity.getRoomId()) {
                    EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.PK_MATCH_FAILED));
                }
            } else {
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.PK_MATCH_CANCEL));
            }
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_INVITE_RECORD));
        } else if (subtype == 2) {// 02 邀请 求PK回复

            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_INVITE_RECORD));
        } else if (subtype == 3) {// 超时

            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.UPDATE_INVITE_RECORD));
        } else if (subtype == 17) {
            //17 主动收到其他主播的匹配动画
            EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.PK_STATUS_MATCHING, 1));
            DebugLog.logError("PkLaunching-subType", "17");
        } else {
            handlePkMessage(obj, subtype);
        }
    }

    // 一键赠送
    public void showOneKeyGift(JSONObject obj, final int uid) {
        // Does nothing until initOneKeyView has set the layout.
        if (oneKeyLayout == null)
            return;

        int subType = obj.optInt("subtype");
        if (subType == 1) {//01 显示
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Room").withPage("PK").withAction("OnekeySendgift")
                    .withType(EventType.View)
                    .withParam("roomId", showActivity.getRoomId())
                    .withParam("Pkid", pkId)
                    .withParam("Pktype", sceneType)
                    .build());
            oneKeyLayout.setVisibility(View.VISIBLE);
            // The scene and pk id are stored here for the later gift request and click analytics;
            // the view event above reads the values stored before this update.
            sceneType = obj.optString("scene");
            pkId = obj.optString("pkId");
            final int gid = obj.optInt("giftId");
            final int gtplId = obj.optInt("giftTplId");
            final int giftNum = obj.optInt("giftNum");
            String bitmapUrl = obj.optString("countPic");//连击数字的图片
            String signBgimageUrl = obj.optString("bg");//背景点击一键赠送
            String strikeImageUrl = obj.optString("strikePic");//显示xx打击

            // The sender is the logged-in user and the receiver is the uid passed in, and both are
            // fixed into the click listener.
            final int myUid = PrefsHelper.getLoginUser().getPropUrl();
            final int roomID = showActivity.getRoomId();

            //加载图片
            ImageLoader2.loadImageWithViewContext(
                    ResourceConstants.getGiftUrl(Integer.toString(gid))
                    , giftIcon);
            ImageLoader2.loadImageWithViewContext(bitmapUrl, giftNumImage);
            ImageLoader2.loadImageWithViewContext(signBgimageUrl, giftBgImage);
            ImageLoader2.loadImageWithViewContext(strikeImageUrl, strikeImage);
            // 一键赠送
            giftBgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGift(gid, gtplId, giftNum, myUid, uid, roomID, 1);
                }
            });

        } else if (subType == 2) {//02 隐藏
            oneKeyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The mic state and role are forwarded to the gold-center banners and the fight-king layout
     * offset.
     */
    public void setMicStatus(boolean areOn, int role) {
        if (goldCenterManager != null)
            goldCenterManager.setBannerVisibility(areOn, role);
        if (fightKingView != null)
            fightKingView.setLayoutOffset(areOn, role);
        if (chunHuangPanel != null) {

        }
    }

    @Override
    public void clear() {
        // Unlike release, clear also hides the one-key gift prompt before the panels are torn
        // down.
        hideOneKeyGift();
        release2();
    }

    @Override
    public void release() {
        // Tears down every panel but leaves the one-key prompt as it is.
        release2();
    }


    /**
     * 斗地主
     *
     * @param obj
     * @throws JSONException
     */
    public void handleFourPersonMessage(JSONObject obj) throws JSONException {
        int subtype = obj.optInt("subtype");
        String fightKingMessage = obj.optString("dataJson");
        // dataJson is parsed directly, so a missing or malformed value throws JSONException. A
        // null PKDdzData stops handling before any subtype.
        JSONObject object = new JSONObject(fightKingMessage);
        Log.e("------------->273msgall", obj.toString());
        PKDdzData ddzData = PKDdzData.fromJson(object);
        if (ddzData == null) return;

        switch (subtype) {
            case 1: {  //1  全四人PK
                EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.START_PK));
                ArrayList<PKDdzPlayer> players = PKDdzPlayer.parseList(object, showActivity.roomId);
                fightKingView.showFightUsers(ddzData, players);
                break;
            }
            case 4://4  状态更新
                ArrayList<PKDdzPlayer> ddzPlayers = PKDdzPlayer.parseList(object, showActivity.roomId);
                fightKingView.updateState(ddzData, ddzPlayers);
                break;
            case 5: {// 5 地主
                // The player list is parsed here but its result is not used; only the PKDdzData
                // goes to showChampion.
                PKDdzPlayer.parseList(object, showActivity.roomId);
                fightKingView.showChampion(ddzData);
                break;
            }
            case 7: {//7 分数更新
                ArrayList<PKDdzPlayer> ddzPlayerList = PKDdzPlayer.parseList(object, showActivity.roomId);
                fightKingView.updateScores(ddzData, ddzPlayerList, true);
                break;
            }
            case 8:
                EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.START_PK));
                ArrayList<PKDdzPlayer> players = PKDdzPlayer.parseList(object, showActivity.roomId);
                fightKingView.showFinalResult(ddzData, players);
                break;
            case 6:
                EventBus.getDefault().post(new ShowCommand(ShowCommand.Action.STOP_PK));
                fightKingView.reset();
                break;
            case 12: {
                fightKingView.updateProgress(ddzData);
                break;
            }
            case 13: {
                fightKingView.resetProgress();
                fightKingView.updateCountDown(ddzData);
                break;
            }
        }

    }

    /**
     * Returns the gold-center manager's pk id as it stands.
     */
    public int getPkMatchState() {
        return goldCenterManager.getPkId();
    }


    /**
     * 处理 抓春光
     */
    public void handleChunHuangMessage(JSONObject objMsg) throws JSONException {
        // Parses dataJson, which throws JSONException if it is missing or malformed.
        int subtype = objMsg.optInt("subtype");
        String dataJson = objMsg.optString("dataJson");
        Log.e("----chunhuang-->", objMsg.toString());
        JSONObject obj = new JSONObject(dataJson);
        int roomId = 0;
        String nickName = "";
        // Only subtypes 1 and 6 read the opponent. For all others, roomId stays 0 and nickName
        // stays empty.
        if (subtype == 1 || subtype == 6) {
            int currentRoomId = showActivity.roomId;
            JSONArray array = obj.getJSONArray("pkItems");
            // Keeps the last pkItems entry whose roomId differs from this room. getJSONArray
            // throws if pkItems is absent.
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).optInt("roomId") != currentRoomId) {
                    roomId = array.getJSONObject(i).optInt("roomId");
                    nickName = array.getJSONObject(i).optString("nickName");
                }
            }
        }
        switch (subtype) {
            case 1://pk开始
                DebugLog.logError("PkManager-ChunHuang", "pk开始");
                chunHuangPanel.showOtherLayout(roomId, nickName);
                break;
            case 6://进入pk房间
                DebugLog.logError("PkManager-ChunHuang", "进入pk房间");
                chunHuangPanel.showOtherAndEnable(roomId, nickName);
                break;
            case 2://pk结束
                DebugLog.logError("PkManager-ChunHuang", "pk结束");
                chunHuangPanel.disable();
                break;
            case 3: {//惩罚
                DebugLog.logError("PkManager-ChunHuang", "惩罚结束");
                chunHuangPanel.resetLayout();
                break;
            }

            case 4: {//暴击礼物
                DebugLog.logError("PkManager-ChunHuang", "暴击礼物");
                chunHuangPanel.showTreasure(obj.optInt("giftId"), obj.optInt("show") == 1, obj.optInt("price"),obj.optString("giftName"));
                break;
            }
        }

    }


    /**
     * Returns the gold-center manager's PK type as this count.
     */
    public int getPkMatchCount() {
        return goldCenterManager.getPkType();
    }

    /**
     * 升级礼物榜
     *
     * @param obj
     * @throws JSONException
     */
    public void handleGiftTaskMessage(JSONObject obj) throws JSONException {
        // Parses dataJson up front, so a bad payload throws before any subtype is checked; an
        // unlisted subtype is then ignored.
        int subType = obj.optInt("subtype");
        String info = obj.optString("dataJson");
        JSONObject json = new JSONObject(info);
        switch (subType) {
            case 7://状态更新
                richManPanel.updatePlayerList(json, showActivity.getRoomId());
                break;
            case 4://最后打击礼物，金币数更新
                // The show flag is read from the outer message, while the gift id, number and
                // template id come from the giftTask object inside dataJson.
                boolean show = obj.optBoolean("show");
                JSONObject gift = json.optJSONObject("giftTask");
                richManPanel.setCritGift(gift.optInt("giftId"), show, gift.optInt("number"),gift.optInt("gifttpl_id"));
                break;
            case 1://pk开始
            case 6:
                richManPanel.showPkPlayers(json, showActivity.getRoomId());
                break;
            case 3:
                richManPanel.exitPk();
                break;
        }
    }
}

/*
 * Holds the gift panel state for an audio room: gifts grouped by category from local resources,
 * the backpack list, the chosen gift, combo template and receiver, and the requests that send
 * gifts or change seats. Selection comes in through applyGiftSelection, selectReceiver,
 * initSeatUsers and resetToAnchor. sendGift then routes to an HTTP sendGift call for a user found
 * in the activity's bubble queue, or else to a service task whose result returns through the
 * main-thread handler into onTaskResult. Outcomes reach the UI through ProgressCallback and
 * EventBus events. isSendingGift and isFetchingBalance block overlapping requests and are cleared
 * in their result paths.
 */
package com.alsania.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvavik.core.util.JsonUtil;
import com.alsania.audio.control.AudioFunctionPanel;
import com.alsania.audio.control.AudioMicroMenu;
import com.alsania.model.MicroSeat;
import com.alsania.audioroom.AudioRoomController.ResultCallback;
import com.alsania.domain.resource.ResourceGiftCategoryInfo;
import com.alsania.domain.response.StatusResponseParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTabBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.PropEvent;
import com.alsania.show.event.TextEvent;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.GiftDialogController;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物管理器 - 负责礼物数据加载、选中状态、赠送请求及相关弹窗
 */
public class GiftManager {

    /**
     * Receives the balance through onProgress, onFinish after a gift list result, onStart when the
     * selected backpack gift has run out, and onError for seat-disable results; every call site
     * checks it for null, so it may be null.
     */
    private ProgressCallback callback;

    // 分类名和礼物列表的映射
    public LinkedHashMap<String, ArrayList<GiftBean>> giftsByCategory;   // 礼物分类列表

    /**
     * Filled by loadGiftResources and sorted by ascending count; refreshGiftTemplate takes the
     * first entry as the default template.
     */
    public ArrayList<GiftTpls> giftTemplates;             // 连击数列表
    private List<ResourceGiftCategoryInfo> categoryList;
    private List<ResourceGiftCategoryInfo> backupCategoryList;
    /**
     * One tab per category with status 1, in display order, with the backpack tab always appended
     * last.
     */
    public ArrayList<GiftTabBean> giftTabs;                // 分类tab列表
    /**
     * Rebuilt on every 20004 result from the same category key that loadGiftResources uses for the
     * last tab.
     */
    public ArrayList<GiftBean> backpackGifts;              // 背包礼物列表
    /**
     * Index 0 is kept only when it holds the anchor; selectReceiver, initSeatUsers and
     * resetToAnchor maintain that rule.
     */
    public ArrayList<UserBean> seatUsers;                  // 可选的赠送对象列表

    /**
     * Refreshed from activity.anchor when a receiver is chosen or reset; sendGift falls back to it
     * when targetUid is 0.
     */
    public int anchorUid;
    public String targetNickname;

    /**
     * 0 means no receiver was chosen; sendGift then sends with type 1 to the anchor and writes
     * anchorUid back here.
     */
    public int targetUid;
    public boolean fromBackpack;
    /**
     * Kept as a string because it is compared with GiftBean ids, which are strings; "-1" means
     * nothing is selected.
     */
    public String selectedGiftId;
    public int selectedUid;
    public String giftName;
    public String giftTag;


    public boolean needRefresh;

    /**
     * Set when fetchBalance starts and cleared in its listener, so only one balance request is in
     * flight at a time.
     */
    public boolean isFetchingBalance;
    /**
     * Starts true and is overwritten only by a successful fetchBalance.
     */
    public boolean userCharged;

    /**
     * Read by sendGift, hasEnoughGift and the 20006 handler; 0 means no gift is chosen.
     */
    public int giftId;
    /**
     * 0 means no combo template is chosen; refreshGiftTemplate fills it from giftTemplates.
     */
    public int giftTplId;

    /**
     * A value above 0 marks the send as a backpack send ("fromBag" and category 999); resets leave
     * it at -1 or 0.
     */
    public int backpackGiftNum;
    /**
     * Multiplier in the backpack count checks; starts at 1.
     */
    public int giftCount;

    /**
     * Dialogs and tasks need the activity itself, while the application context is kept for
     * addTask and showMessage.
     */
    private AudioShowActivity activity;
    private Context context;

    /**
     * Cleared in the sendGiftRequest listener and in the 20006 branch of onTaskResult, so both
     * send paths share one guard.
     */
    public boolean isSendingGift;                         // 礼物发送中标识，避免重复发送请求
    /**
     * Bound to the main looper so task results and the dialogs they open run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (GiftManager.this.handler == null)
                return;
            // Forwards what, obj and arg1; onTaskResult reads what as the task id and obj as the
            // result map.
            onTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };


    /**
     * Collections start empty, so loadGiftResources and a gift list request must run before the
     * panel has content.
     */
    public GiftManager(AudioShowActivity activity, ProgressCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.context = activity.getApplicationContext();


        this.giftsByCategory = new LinkedHashMap<>();
        this.giftTemplates = new ArrayList<GiftTpls>();
        this.categoryList = new ArrayList<ResourceGiftCategoryInfo>();
        this.backupCategoryList = new ArrayList<ResourceGiftCategoryInfo>();
        this.giftTabs = new ArrayList<GiftTabBean>();
        this.backpackGifts = new ArrayList<GiftBean>();
        this.seatUsers = new ArrayList<UserBean>();

        // -1 and "-1" are the no-selection markers that updateBackpackGifts and applyGiftSelection
        // test and restore.
        selectedUid = -1;
        selectedGiftId = "-1";
        giftId = 0;
        giftTplId = 0;
        backpackGiftNum = 0;
        giftCount = 1;
        userCharged = true;
        isSendingGift = false;
        isFetchingBalance = false;
    }


    /**
     * 处理麦位操作请求的回调
     */
    private void  onSeatActionResponse(final ResultCallback seatOperateIm, final int desiredAction, HttpRequest httpRequest, Object response) {
        // A reply that is not a JSONObject, or one arriving after the activity began finishing, is
        // dropped without a callback or toast.
        if (!(response instanceof JSONObject) || activity == null || activity.isFinishing()) {
            return;
        }
        JSONObject jo = (JSONObject) response;
        int statusCode = jo.optInt("statuscode");
        String msg = jo.optString("message");
        // Only status 0 reports the action back; any other status shows the server message and the
        // caller hears nothing.
        if (statusCode == 0) {
            seatOperateIm.result(desiredAction);
        }else{
            Utils.showToast(msg);
        }
    }


    /**
     * 根据giftId刷新礼物选中状态
     */
    private void refreshGiftStates(String giftTag, int giftId) {
        // Backpack items can be marked selected only when the selection came from the backpack;
        // ids are compared as strings, so giftId 12 matches "12".
        for(GiftBean bean : backpackGifts) {
            bean.setState((fromBackpack && (""+giftId).equals(bean.getId())) ? 1 : 0);
        }
        // Example: giftTag "A", giftId 12, fromBackpack false: item "12" in category "A" gets
        // state 1 and every item in other categories gets 0.
        for(Map.Entry<String,ArrayList<GiftBean>> item : giftsByCategory.entrySet()) {
            if (fromBackpack || !item.getKey().equals(giftTag)) {
                for(GiftBean bean : item.getValue()) {
                    bean.setState(0);
                }
            } else {
                for(GiftBean bean : item.getValue()) {
                    bean.setState(("" + giftId).equals(bean.getId()) ? 1 : 0);
                }
            }
        }
    }

    /**
     * 发送麦位操作请求，成功后回调操作类型
     * 请求地址：v2/yrooms/audio/%d/seat/action
     */
    public void requestSeatAction(final int actionType, int uid, final ResultCallback resultCallback) {
        RequestParams params = new RequestParams();
        params.put("roomId", activity.getRoomId());
        // A uid of 0 is left out of the body, so the server sees only roomId and actionType.
        if (uid != 0) {
            params.put("uid", uid);
        }
        params.put("actionType", actionType);
        ResponseParser jsonResponseParser = new ResponseParser(1);
        // The query map stays empty; the room id goes into the path through String.format.
        HashMap<Object, Object> urlParams = new HashMap<>();
        String urlStr = ServerApi.getInstance()
                .buildUrlWithParams(String.format("v2/yrooms/audio/%d/seat/action", activity.getRoomId()), urlParams);
        // actionType is captured so the callback can hand it back through ResultCallback.result on
        // success.
        new HttpRequest(urlStr, params, jsonResponseParser, activity).sendAsync(
                (httpRequest, response) -> onSeatActionResponse(resultCallback, actionType, httpRequest, response));
    }

    /**
     * 通过sendGift接口向指定用户赠送礼物
     * 请求地址：v2/yrooms/%d/sendGift
     */
    public void sendGiftRequest(final int giftCount, final boolean isBackpackGift, JSONArray jsonArray) {
        // A second call while a send is pending returns silently; the flag is cleared only when
        // the listener runs.
        if (isSendingGift)
            return;
        isSendingGift = true;
        // Copied into a final local so the backpack refresh after success uses the gift that was
        // sent, even if the selection changes meanwhile.
        final int giftId = this.giftId;

        RequestParams params = new RequestParams();
        // Backpack status comes from backpackGiftNum, not from the isBackpackGift argument.
        params.put("fromBag", backpackGiftNum > 0);
        params.put("giftId", giftId);
        params.put("giftTplId", giftTplId);
        params.put("receiveUserList", jsonArray);
        // Counts below 1 are sent as 1, for example 0 becomes 1.
        params.put("giftNum", giftCount < 1 ? 1 : giftCount);

        String path = String.format("v2/yrooms/%d/sendGift", activity.getRoomId());
        String urlStr = HttpRequest.sign(path, 1);
        ResponseParser jsonResponseParser = new ResponseParser(1);
        new HttpRequest(urlStr, params, jsonResponseParser, activity).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object response) {
                // Cleared before parsing, so a null reply or a parse error still unblocks the next
                // send.
                isSendingGift = false;
                try {
                    // A reply of another type throws ClassCastException, which the catch below
                    // swallows.
                    JSONObject rspJo = (JSONObject) response;
                    if (rspJo == null) {
                        return;
                    }
                    int status = rspJo.optInt("statuscode");
                    String message = rspJo.optString("message");
                    if (status == 0) {
                        // getJSONObject throws when "data" is absent, so a success reply without
                        // data is logged by the catch and not reported.
                        JSONObject jo = rspJo.getJSONObject("data");
                        if (jo != null) {
                            // A missing money field reads as -1 and skips the balance update; 0 is
                            // still reported here.
                            int rspMoney = jo.optInt("money", -1);
                            if (rspMoney >= 0&&callback!=null) {
                                callback.onProgress(rspMoney);
                            }
                            // Requests the gift list again for the current tab so backpack counts
                            // and selection are rebuilt in the 20004 branch.
                            if (isBackpackGift)
                                requestUseGift(GiftDialogController.selectedTabName, true, giftId);
                        }
                    } else if (status == -300) {
                        // Only -300 opens the get-coin dialog on this path; every other non-zero
                        // status shows the message as a toast.
                        showGetCoinDialog(message);
                    } else {
                        Utils.showToast(message);
                    }

                } catch (Exception e) {
                    // Parse failures are only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 处理网络任务结果分发——用于分发任务结果到对应处理方法
     */
    private void onTaskResult(Object... args) {
        // Runs for every task result, even one with a null map, so the progress dialog never stays
        // open.
        Utils.dismissProgressDialog(activity);
        RequestCenter.unregisterUi(activity);
        // Casting what to Integer relies on autoboxing in handleMessage.
        int what = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) args[1];
        // A null result map is ignored after the dialog has been dismissed.
        if (map == null)
            return;

        // Unboxing needs the status code key to be present in every result map.
        int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
        String message = (String) map.get(ApiPaths.messageKey);
        switch (what) {
            // Gift list results from requestUseGift, which always sets action 33; results with
            // another action return without a message.
            case 20004: {
                // 处理礼物列表请求的返回结果
                int action = (Integer) map.get("action");
                if (action != 33)
                    return;
                if (statusCode == 0) {
                    if (activity == null)
                        return;
                    // The balance is forwarded only when present and non-zero.
                    if (map.containsKey("money")) {
                        int rspMoney = (Integer) map.get("money");
                        if (rspMoney != 0&&callback!=null)
                            callback.onProgress(rspMoney);
                    }
                    boolean isBackpackGift = (Boolean) map.get("isBackpackGift");
                    int giftId = (Integer) map.get("giftId");
                    // Rebuilds backpackGifts and restores or clears the backpack selection before
                    // onFinish lets the UI redraw.
                    updateBackpackGifts(map, isBackpackGift, giftId);
                    if (callback!=null)
                        callback.onFinish(isBackpackGift,(String) map.get("type"));
                    return;
                }
                // A failed list request falls through to showMessage below.
                break;
            }
            // Send results from sendGiftTask; the flag is cleared first so any outcome allows the
            // next send.
            case 20006:
                isSendingGift = false;
                if (statusCode == 0) {
                    // Gifts 408 and 419 each post the red-packet dialog event, with arguments 0
                    // and 1.
                    if (giftId == 408) {
                        EventBus.getDefault().post(new TextEvent(
                                "ROOM_UI_PUSH_PULL_EVENT_SHOW_SEND_RED_PACKET_DIALOG",
                                Integer.valueOf(0)));
                    } else if (giftId == 419) {
                        EventBus.getDefault().post(new TextEvent(
                                "ROOM_UI_PUSH_PULL_EVENT_SHOW_SEND_RED_PACKET_DIALOG",
                                Integer.valueOf(1)));
                    }
                    // Unlike the 20004 branch, money must be present in the map or unboxing
                    // throws.
                    int rspMoney = (Integer) map.get("money");
                    if (rspMoney != 0&&callback!=null)
                        callback.onProgress(rspMoney);
                    // After a backpack send, the list for the current tab is fetched again so the
                    // remaining counts update.
                    if ((Boolean) map.get("isBackpackGift"))
                        requestUseGift(GiftDialogController.selectedTabName, true,
                                (Integer) map.get("giftId"));

                    // A cost of 0 ends the handling without an affinity animation.
                    int eventCost = (Integer) map.get("event_cost");
                    if (eventCost == 0)
                        return;
                    if (activity.anchor != null && targetUid == activity.anchor.getAnchor_uid()) {
                        // Affinity is cost times the configured factor, for example cost 5 with
                        // factor 2 posts 10, and only when the receiver is the current anchor.
                        int affinity = eventCost
                                * ShowSelfApp.getAffinityValue("16");
                        EventBus.getDefault().post(new TextEvent(
                                "ROOM_UI_PUSH_PULL_EVENT_ADD_AFFINITY_ANIM",
                                Integer.valueOf(affinity)));
                        return;
                    }
                    return;
                } else if (statusCode == -300 || statusCode == -310) {
                    // Statuses -300 and -310 both open the get-coin dialog.
                    showGetCoinDialog(message);
                    return;
                } else if (statusCode == -301) {
                    showPropDialog(message);
                    return;
                } else if (statusCode == -302) {
                    showNoticeDialog(message);
                    return;
                }
                // Other failure statuses fall through to showMessage below.
                break;
            // Seat-disable results from setSeatDisabled; the status, including 0, is passed to
            // onError without a message.
            case 200080:
                if (callback!=null) {
                    callback.onError(statusCode);
                }
                return;
            default:
                return;
        }
        // Shared by the failed 20004 and 20006 branches that break out of the switch.
        Utils.showMessage(context, message);
    }

    /**
     * Both buttons use the same colour; the recharge screen opens only when userAction reports
     * false.
     */
    private void showGetCoinDialog(String str) {
        Utils.showCustomDialog(activity, null, str,
                "取消", Color.parseColor("#007aff"),
                "获取秀币", Color.parseColor("#007aff"), new OnUserActionListener() {

                    @Override
                    public void userAction(boolean isPositiveAction) {
                        // A logged-out user gets nothing from openRechargeIfLoggedIn, so this path
                        // can close without effect.
                        if (!isPositiveAction)
                            ActivityLauncher.openRechargeIfLoggedIn(activity);
                    }
                });
    }

    /**
     * The negative button posts a GET_PROP event; the positive button only closes the dialog.
     */
    private void showPropDialog(String str) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_notice).setMessage(str)
                .setNegativeButton(R.string.dialog_button_text_open,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rapid double taps are ignored so one prop request is posted per
                                // tap.
                                if (Utils.isFastDoubleClick())
                                    return;
                                EventBus.getDefault()
                                        .post(new PropEvent(PropEvent.PropEventType.GET_PROP,
                                                false, 1));
                            }
                        })
                .setPositiveButton(R.string.dialog_button_text_open_negative, null).show();
    }

    /**
     * A plain notice with a single button that only closes it.
     */
    private void showNoticeDialog(String str) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_notice).setMessage(str)
                .setNegativeButton(R.string.dialog_button_confirm, null).show();
    }


    /**
     * 刷新礼物连击数，若礼物为410则打开房间弹窗，若未选择连击则设置默认连击（连击列表第一项）
     */
    public void refreshGiftTemplate() {
        // Gift 410 opens the room dialog instead of setting a template; sendGift still goes on to
        // send after this returns.
        if (giftId == 410) {
            activity.showRoomDialog(giftId, targetNickname, targetUid);
            return;
        }
        // An explicit choice is kept; the default applies only while the template id is 0.
        if (giftTplId != 0)
            return;
        // Takes the first template, which after sorting has the lowest count; an empty list leaves
        // the id at 0.
        if (giftTemplates.size() > 0)
            giftTplId = giftTemplates.get(0).gifttpl_id;
    }

    /**
     * 构建赠送请求参数：目标不是主播且在麦上列表中时走sendGift接口，否则添加赠送任务
     */
    public void sendGift( int tfId) {
        // Type 2 means a chosen receiver and type 1 means the anchor by default; only the task
        // path sends this value.
        int sendType = 1;
        if (targetUid != 0) {
            sendType = 2;
        } else {
            // Writes the anchor back into targetUid, so later checks such as the affinity test see
            // the anchor as the receiver.
            targetUid = anchorUid;
        }
        // Sets a default template before either path reads giftTplId.
        refreshGiftTemplate();

        // 检测目标用户是否在麦上列表中
        boolean isGame = false;
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Marks the task as a backpack send; the HTTP path ignores this map.
        if (backpackGiftNum > 0)
            params.put("category", "999");
        // A receiver counts as on seat only when its uid appears in the activity's bubble queue
        // and the activity is not loading.
        if (!activity.isLoading && activity.bubbleQueue!=null&&activity.bubbleQueue.size() > 0) {
            for (int i = 0; i < activity.bubbleQueue.size(); i++) {
                if (targetUid == activity.bubbleQueue.get(i).getUid()) {
                    isGame = true;
                    break;
                }
            }
        }

        // Example: anchor 1001 and target 1001 go to the task path; target 7 in the bubble queue
        // with a non-empty seatUsers goes to sendGiftRequest.
        if (targetUid == anchorUid || seatUsers.size() <= 0 || !isGame) {
            sendGiftTask(params, sendType, tfId, fromBackpack);
        } else {
            // 选中了麦上的用户
            JSONArray ja = new JSONArray();
            // The receiver array holds a single uid, and tfId is passed on as the gift count.
            ja.put(targetUid);
            sendGiftRequest(tfId, fromBackpack, ja);
        }
    }

    /**
     * 添加礼物赠送任务，执行完成后在onTaskResult中处理结果
     */
    private void sendGiftTask(HashMap<Object, Object> params, int to_type, int giftcount, boolean isBackpackGift) {
        // Shares the guard with sendGiftRequest, so a send on either path blocks both.
        if (isSendingGift)
            return;
        isSendingGift = true;
        // Counts below 1 are raised to 1 before being stored.
        if (giftcount < 1)
            giftcount = 1;
        params.put("giftcount", giftcount);
        params.put("type", to_type);
        params.put("roomid", activity.getRoomId());
        params.put("fuid", this.targetUid);
        params.put("isBackpackGift", isBackpackGift);
        params.put("giftid", giftId);
        params.put("gifttpl_id", giftTplId);

        // Result arrives as task 20006 through the handler into onTaskResult.
        ServiceTask gft = new ServiceTask(20006, params);
        activity.addTask(gft, this.context, handler);
    }

    /**
     * 更新背包礼物列表；若为背包礼物且有选中项，恢复选中礼物的状态和数量，选中礼物已不在背包中时重置选择
     */
    @SuppressWarnings("unchecked")
    private void updateBackpackGifts(HashMap<String, Object> map, boolean res, int tgId) {
        // The list is looked up under "gift_list"; a missing map leaves the backpack empty.
        HashMap<?, ?> giftListMap = (LinkedHashMap<String, ArrayList<GiftBean>>) map.get("gift_list");
        // Cleared before refilling, so a result without gifts removes every backpack item.
        backpackGifts.clear();
        if (giftListMap != null) {
            // Uses the same key as the backpack tab added in loadGiftResources.
            ArrayList<?> nGifts = (ArrayList<?>) giftListMap.get("\u80cc\u5305");
            if (nGifts != null) {
                backpackGifts.addAll((ArrayList<GiftBean>) nGifts);
            }
        }
        // Selection is restored only for backpack requests with a selected backpack gift.
        if (!res || selectedUid == -1)
            return;
        // The first matching item becomes selected and its count becomes the available backpack
        // number.
        for (int i = 0; i < backpackGifts.size(); i++) {
            if (backpackGifts.get(i).getId().equals(selectedGiftId)) {
                backpackGifts.get(i).setState(1);
                backpackGiftNum = backpackGifts.get(i).getGiftNum();
                return;
            }
        }
        // When the gift just sent is the selected one and is no longer in the backpack, onStart
        // tells the UI before the selection is reset.
        if (("" + tgId).equals(selectedGiftId)) {
            if (callback!=null)
                callback.onStart();
        }
        // Example: selectedGiftId "55" with no item "55" left clears the selection to -1 and "-1"
        // and sets giftId to 0.
        fromBackpack = false;
        selectedUid = -1;
        selectedGiftId = "-1";
        backpackGiftNum = -1;
        giftId = 0;
        giftName = null;
    }

    /**
     * 选择赠送对象：加入赠送对象列表，并更新目标用户uid和昵称
     * @param seatUser 选中的用户
     */
    public void selectReceiver(UserBean seatUser) {
        // The anchor uid is refreshed first so the index-0 check compares against the current
        // anchor.
        if (activity.anchor != null)
            anchorUid = activity.anchor.getAnchor_uid();

        // Duplicates are detected through UserBean equality, so a user already in the list is not
        // added again.
        if (!seatUsers.contains(seatUser))
            seatUsers.add(seatUser);

        // If index 0 is not the anchor it is removed; with an empty list and a non-anchor user,
        // that user is added and then removed at once.
        if (seatUsers.size() > 0 && seatUsers.get(0).getUid() != anchorUid)
            seatUsers.remove(0);

        // The target is set even when the user did not stay in seatUsers.
        targetUid = seatUser.getUid();
        targetNickname = seatUser.getNickname();
    }

    /**
     * Rebuilds categories, tabs and templates from the resource data lists; a section that is
     * missing or empty leaves its current data in place.
     */
    public void loadGiftResources(DefaultResourceProvider rp) {
        Map<String, List<Map<String, Object>>> resources = rp.getResourceMap().getDataLists();
        //gift categories
        List<Map<String, Object>> sourceCategories = resources.get("giftCategories");
        //gift resources
        List<Map<String, Object>> sourceGifts = resources.get("gifts");
        if (sourceCategories != null && sourceCategories.size() > 0) {
            // Categories are sorted by displayOrder, which must be present and parse as an
            // integer; otherwise the exception escapes, since only JSONException is caught.
            Collections.sort(sourceCategories, new Comparator() {
                private int compareDisplayOrder(Map m1, Map m2) {
                    Integer displayOrder1 = Integer.valueOf(m1.get("displayOrder").toString());
                    Integer displayOrder2 = Integer.valueOf(m2.get("displayOrder").toString());
                    // Integer objects are compared by reference on this line.
                    if (displayOrder1 != displayOrder2)
                        return displayOrder1 - displayOrder2;
                    else
                        return 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareDisplayOrder((Map) o1, (Map) o2);
                }
            });

            // The sorted maps go through JSON so each field can be read with the optional getters.
            String jsonSourceCategories = JsonUtil.toJson(sourceCategories);   // json list
            try {
                // Cleared inside the try, so when categories exist the old lists are replaced
                // instead of appended to.
                giftsByCategory.clear();
                giftTabs.clear();
                JSONArray categories = new JSONArray(jsonSourceCategories);
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject joCategory = categories.optJSONObject(i);
                    String categoryName = joCategory.optString("name");
                    int categoryId = joCategory.optInt("categoryId");
                    // Categories whose status is not 1 get neither a tab nor a map entry.
                    if (joCategory.optInt("status") != 1)
                        continue;
                    ArrayList<GiftBean> categorizedGifts = new ArrayList<GiftBean>();
                    // Fills the list with gifts of this category id and returns the count that the
                    // tab is built with.
                    long newGiftCount = GiftBean.jsonToBean(categoryId, sourceGifts, categorizedGifts);
                    giftsByCategory.put(categoryName, categorizedGifts);
                    giftTabs.add(new GiftTabBean(categoryName, newGiftCount));
                }
                // The backpack tab is always last with count 0; its gifts come from the 20004
                // result, not from resources.
                giftTabs.add(new GiftTabBean("\u80cc\u5305", 0L));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 获取礼物连击数列表，并升序排序
        List<Map<String, Object>> templates = resources.get("giftTemplatesPlus");
        // Templates are sorted ascending by count and replace the current list only when present.
        if (templates != null && templates.size() > 0) {
            Collections.sort(templates, new Comparator() {

                private int compareCount(Map m1, Map m2) {
                    // Returns only 1 or -1, never 0.
                    return ResourceConstants.toInteger(m1.get("count")) > ResourceConstants
                            .toInteger(m2.get("count")) ? 1
                            : -1;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareCount((Map) o1, (Map) o2);
                }
            });
            // Cleared before conversion so repeated loads do not duplicate templates.
            giftTemplates.clear();
            GiftTpls.json2Bean(this.giftTemplates, templates);
        }
    }

    /**
     * 请求指定类型的礼物列表（非背包礼物）
     */
    public void  resetGiftType(String tag) {
        // With updateLocalData false, the 20004 result still rebuilds backpackGifts but skips
        // restoring the selection.
        requestUseGift(tag, false, 0);
    }



    /**
     * isBksk chooses whether the backpack selection values are kept or reset to their -1 markers.
     */
    public void applyGiftSelection(String tag, int giftId, String giftName, String giftTag, boolean isBksk, int selectedUid,
                                   String selectedGiftId, int backpackGiftNum) {
        if (isBksk) {
            this.selectedUid = selectedUid;
            this.selectedGiftId = selectedGiftId;
            this.backpackGiftNum = backpackGiftNum;
        }else{
            this.selectedUid = -1;
            this.selectedGiftId = "-1";
            this.backpackGiftNum = -1;
        }
        // fromBackpack must be set before refreshGiftStates, which reads it.
        this.fromBackpack = isBksk;
        this.giftTag = giftTag;
        this.giftId = giftId;
        this.giftName = giftName;
        // Passes tag, not giftTag, as the category whose item is marked.
        refreshGiftStates(tag, giftId);
    }

    /**
     * 添加礼物列表请求任务，结果在onTaskResult中更新背包礼物列表
     */
    public void requestUseGift(String type, final boolean updateLocalData, final int pGiftId) {
        // The result arrives as task 20004, where isBackpackGift and giftId decide whether the
        // selection is restored.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("roomid", activity.getRoomId());
        // The sender is the logged-in user, not the current receiver.
        params.put("fuid", PrefsHelper.loadLoginUser(activity).getUserId());
        params.put("action", 33);
        params.put("type", type);
        params.put("isBackpackGift", updateLocalData);
        params.put("giftId", pGiftId);

        ServiceTask useGift = new ServiceTask(20004, params);
        activity.addTask(useGift, this.context, handler);
    }

    /**
     * 初始化该直播间礼物赠送对象列表，并以主播为目标用户
     */
    public void initSeatUsers()  {
        // Index 0 is dropped when it is not the anchor, which keeps the anchor-first rule.
        if (seatUsers.size() > 0 && (activity.anchor != null)
                && (seatUsers.get(0).getUid() != activity.anchor.getAnchor_uid())) {
            seatUsers.remove(0);
        }
        // Adds each bubble-queue user by uid and nickname; users already present by UserBean
        // equality are skipped.
        if (!activity.isLoading && activity.bubbleQueue!=null&&activity.bubbleQueue.size() > 0){
            for (int i = 0; i < activity.bubbleQueue.size(); i++) {
                        UserBean seatOper = new UserBean();
                        seatOper.setUid(activity.bubbleQueue.get(i).getUid());
                        seatOper.setNickname(activity.bubbleQueue.get(i).getNickname());
                        if (!seatUsers.contains(seatOper))
                            seatUsers.add(seatOper);
                    }
        }
        // activity.anchor must be non-null here, because it is read without a check.
        targetNickname = activity.anchor.getAnchor_nickname();
        targetUid = activity.anchor.getAnchor_uid();
        needRefresh = false;
    }

    /**
     * 判断背包中选中的礼物数量是否足够赠送
     * @return 数量是否足够
     */
    public boolean hasEnoughGift(int theGiftNumCount) {
        // Fails early when the requested count exceeds the selected backpack number, then needs a
        // backpack item whose numeric id equals giftId and has enough stock.
        if (giftCount > backpackGiftNum) {
            return false;
        }
        for (int i = 0; i < backpackGifts.size(); i++) {
            if ((ResourceConstants.toInteger((Object) backpackGifts.get(i).getId()) == giftId && giftCount <= backpackGifts
                            .get(i).getGiftNum())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEnoughGiftCount(int giftCount) {
        // Needs giftCount times the argument, for example 2 × 5 = 10, which fails when
        // backpackGiftNum is 8.
        if (this.giftCount * giftCount > backpackGiftNum) {
            return false;
        }
        for (int i = 0; i < backpackGifts.size(); i++) {
            if ((ResourceConstants.toInteger((Object) backpackGifts.get(i).getId()) == giftId && this.giftCount
                    * giftCount <= backpackGifts.get(i).getGiftNum())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取麦上用户列表，首项为主播；取不到麦位列表时返回null
     */
    public List<MicroSeat> getSeatUserList() {
        // Without an anchor there is no first entry, so null is returned.
        if (activity.anchor == null) {
            return null;
        }

        List<MicroSeat> micList = new ArrayList<MicroSeat>();
        MicroSeat mic = new MicroSeat();
        mic.setMemberUid(activity.anchor.getAnchor_uid());
        mic.setMemberAvatar(activity.anchor.getAnchor_avatar());
        mic.setMemberNickname(activity.anchor.getAnchor_nickname());
        mic.setVoiceOpen(true);
        // The anchor always comes first, with voice on.
        micList.add(mic);

        List<MicroSeat> microSeatList = null;
        AudioMicroMenu audioMicroMenu;

        // The pull activity reads seats from its micro menu, and the push activity from its talk
        // controller when audioPushFragment is set.
        if (activity instanceof PullStreamActivity) {
            audioMicroMenu = ((PullStreamActivity) activity).showControlFragment.audioMicroMenu;
            if (audioMicroMenu != null) {
                microSeatList = audioMicroMenu.getSeatList();
            }
        }
        if (activity instanceof PushStreamActivity) {
            PushStreamActivity pushStreamActivity = (PushStreamActivity) activity;
            if (pushStreamActivity.audioPushFragment != null) {
                AudioFunctionPanel audioFunctionPanel = pushStreamActivity.showControlFragment.talkController;
                if (audioFunctionPanel != null) {
                    microSeatList = audioFunctionPanel.getItems();
                }
            }
        }

        // Only seats with status 1 are copied into new MicroSeat objects, so the source list is
        // not changed.
        if (microSeatList != null) {
            for (MicroSeat microSeat : microSeatList) {
                if (microSeat.getSeatStatus() == 1) {
                    MicroSeat m = new MicroSeat();
                    m.setMemberUid(microSeat.getMemberUid());
                    m.setMemberAvatar(microSeat.getMemberAvatar());
                    m.setMemberNickname(microSeat.getMemberNickname());
                    m.setSeatNumber(microSeat.getSeatNumber());
                    m.setVoiceOpen(microSeat.isVoiceOpen());
                    micList.add(m);
                }
            }
            return micList;
        }
        // Returns null when no seat list was found, even though the anchor entry was built.
        return null;
    }

    /**
     * 添加设置禁用状态的任务，结果通过callback.onError回调
     */
    public void setSeatDisabled(int disableType) {
        HashMap<Object, Object> disableParams = new HashMap<>();
        disableParams.put("roomId", activity.getRoomId());
        disableParams.put("disable", disableType);
        // Reported as task 200080, which onTaskResult passes to onError.
        ServiceTask useGift = new ServiceTask(200080, disableParams);
        activity.addTask(useGift, context, handler);
    }

    public void fetchBalance() {
        // 向服务器查询自己的秀币信息
        if (isFetchingBalance)
            return;
        // Set before the request is built, so a second call waits until the listener clears it.
        isFetchingBalance = true;
        RequestParams params = new RequestParams();
        // The balance path is signed the same way as the sendGift path.
        String urlStr = HttpRequest.sign(ApiPaths.moneyPath, 1);


        StatusResponseParser jsonResponseParser = new StatusResponseParser();
        HttpRequest r = new HttpRequest(
                urlStr, params, jsonResponseParser, activity);
        OnRequestFinishListener onRequestFinishListener = new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object response) {
                // Cleared first so a null or failed reply still allows the next query.
                isFetchingBalance = false;
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) response;
                if (map == null)
                    return;
                // A missing map is dropped; otherwise the map must contain a status code. Success is
                // compared with ApiPaths.lastStatus, not 0.
                int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
                String message = (String) map.get(ApiPaths.messageKey);
                if (statusCode == ApiPaths.lastStatus) {
                    int rspMoney = (Integer) map.get("money");
                    // Both money and isUserCharged must be present on success, or unboxing throws.
                    userCharged = (Boolean) map.get("isUserCharged");
                    if (callback != null)
                        callback.onProgress(rspMoney);
                } else
                    Utils.showToast(message);
            }

        };
        // Sent as a GET with empty parameters.
        r.get(onRequestFinishListener);
    }

    public void resetGiftState() {
        // Also clears selectedUid and fromBackpack, but leaves giftId, selectedGiftId and
        // giftTplId as they are.
        clearGiftStates();
        selectedUid = -1;
        // Set to 0 here, while applyGiftSelection and updateBackpackGifts use -1 for no backpack
        // selection.
        backpackGiftNum = 0;
        fromBackpack = false;
    }

    /**
     * Sets state 0 on every backpack and category item, so no item shows as selected.
     */
    public void clearGiftStates() {
        for (GiftBean gift : backpackGifts) {
            gift.setState(0);
        }
        for (Map.Entry<String, ArrayList<GiftBean>> item : giftsByCategory.entrySet()) {
            for (GiftBean gift : item.getValue()) {
                gift.setState(0);
            }
        }
    }

    /**
     * 重置赠送对象：清空目标用户，赠送对象列表只保留主播
     */
    public void resetToAnchor() {
        if (activity.anchor != null) {
            anchorUid = activity.anchor.getAnchor_uid();
            targetNickname = activity.anchor.getAnchor_nickname();
        }

        // Returning targetUid to 0 makes the next sendGift use type 1 and the anchor uid.
        targetUid = 0;
        // Leaves only the anchor entry; without an anchor it reuses the earlier anchorUid and
        // targetNickname.
        seatUsers.clear();
        UserBean seatOperator = new UserBean();
        seatOperator.setUid(anchorUid);
        seatOperator.setNickname(targetNickname);
        seatUsers.add(seatOperator);
    }
}

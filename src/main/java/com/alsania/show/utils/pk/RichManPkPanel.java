/*
 * Runs the rich-man PK panel in the show room: a slide-in player list and a pulsing crit button
 * that sends a preset gift in one tap. showPkPlayers reveals the panel, fills the list and starts
 * a two-second auto-hide, which dragging the list or tapping its toggle cancels. setCritGift
 * stores the gift the button sends. A tap first requests the backpack (task 20004, action 33);
 * handleResponse then sends from the bag or asks the user to pay coins, and the send reply (task
 * 20006) hides the button. exitPk and stopPk reset the gift state and hide everything.
 */
package com.alsania.show.utils.pk;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsania.adapter.RichManAdapter;
import com.alsania.domain.SimpleInfo;
import com.alsania.domain.resource.ResourceGiftTemplateInfo;
import com.alsania.image.DialogManager;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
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
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich Man PK panel layout in show room page
 */

public class RichManPkPanel implements View.OnTouchListener {
    /**
     * Set by exitPk and cleared by showPkPlayers and stopPk. While it is true, setCritGift hides
     * the crit button and returns before storing the new gift.
     */
    private boolean isHidden;
    /**
     * Hidden while the PK panel is shown and made visible again on exit or stop; it may be null,
     * so each use is guarded.
     */
    RelativeLayout overlayLayout;
    private AudioShowActivity activity;

    private View rootView;

    private RelativeLayout richManLayout;
    private RelativeLayout richManListPanel;
    private RelativeLayout richManListContainer;
    private RelativeLayout richManShowButton;
    private ListView playerListView;
    private RichManAdapter playerAdapter;
    private RelativeLayout critLayout;
    private ImageView critImage;


    private Timer hideTimer;
    private boolean timerIdle = true; // false once the hide timer is scheduled; true again when it hides the list or is cancelled
    // Current selected gift
    private int giftId;
    private String giftName;
    /**
     * Unit price parsed from the gift resource. Multiplied by giftCount, it gives both the total
     * in the payment dialog and the amount in the coin check.
     */
    private int giftPrice;
    private int giftCount;
    private int giftTplId;
    /**
     * Bottom limit used when dragging the list panel, filled from DensityUtils.getScreenHeight.
     */
    private int screenWidth;
    private int bottomOffset;
    /**
     * Taken lazily in onTouch, because the container has not been measured yet when initView
     * inflates it.
     */
    private int contentHeight;
    private boolean isLoadingGiftList; // Get the backpack gift list (http request has sent but not returned)
    private boolean isSendingGift; // Gift sending
    /**
     * Set by the backpack reply only when the bag holds at least giftCount of the current gift. It
     * selects the bag form of the send request and is reset before each bag request.
     */
    private boolean hasGiftInBag;


    // true until the current drag has recorded its start position
    private boolean isTouchStart = true;
    // Top margin of the list panel when the drag started
    private int touchStartTopMargin;
    // The touch point recorded in the first touch
    private int touchStartRawY;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the panel. Every message, whatever its what code, goes to handleResponse as what,
     * obj, arg1.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) return;
            switch (msg.what) {

                default:
                    handleResponse(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };
    private Context context;

    public RichManPkPanel(AudioShowActivity activity, RelativeLayout pkContainer, RelativeLayout overlayLayout) {
        this.activity = activity;
        // The application context is used only for screen metrics; inflation and dialogs use the
        // activity.
        context = ShowSelfApp.getInstance();
        this.overlayLayout = overlayLayout;
        initView(pkContainer);
    }

    private void initView(RelativeLayout pkContainer) {
        screenWidth = DensityUtils.getScreenHeight(context);
        bottomOffset = Utils.getBottomBarHeight();
        // Inflating into pkContainer attaches the layout to it, so rootView is the container and
        // the lookups below search inside it.
        rootView = View.inflate(activity, R.layout.room_pk_rich_man_layout, pkContainer);
        richManLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pk_rich_man);
        richManListPanel = (RelativeLayout) rootView.findViewById(R.id.rl_rich_man_list);
        richManListContainer = (RelativeLayout) rootView.findViewById(R.id.rl_pk_rich_man_list);
        richManShowButton = (RelativeLayout) rootView.findViewById(R.id.rl_pk_rich_man_show);
        playerListView = (ListView) rootView.findViewById(R.id.pk_rich_man_list_view);
        playerAdapter = new RichManAdapter(activity);
        playerListView.setAdapter(playerAdapter);
        critLayout = (RelativeLayout) rootView.findViewById(R.id.rl_rich_man_bao_ji);
        critImage = (ImageView) rootView.findViewById(R.id.iv_rich_man_bao_ji);
        // A tap is ignored while no gift is set (giftId 0) or while a backpack request is already
        // in flight. The flag is reset when the action 33 reply arrives.
        critLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (giftId == 0) {
                    return;
                }
                if (isLoadingGiftList) {
                    return;
                }
                isLoadingGiftList = true;
                requestGiftBag();
            }
        });
        richManShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual toggle stops the pending auto-hide, so the timer cannot slide the list
                // away right after the user opens it.
                cancelHideTimer();
                toggleListPanel();
            }
        });
        richManListContainer.setOnTouchListener(this);
        loadGiftTemplates();
    }

    /**
     * values[0] is the task key (the message's what) and values[1] the result map; a null map is
     * ignored. The progress dialog is dismissed and the activity unregistered before any branch,
     * even for keys that are not handled.
     */
    private void handleResponse(final Object... values) {
        Utils.dismissProgressDialog(activity);
        RequestCenter.unregisterUi(activity);
        int key = (Integer) values[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) values[1];
        String message;
        int status;
        if (hashMap != null) {
            status = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            message = (String) hashMap.get(ApiPaths.messageKey);
            switch (key) {
                case 20004:
                    // Only action 33, the backpack request from requestGiftBag, is handled; any
                    // other action reaches the outer break.
                    int action = (Integer) hashMap.get("action");
                    switch (action) {
                        case 33:
                            isLoadingGiftList = false;
                            if (status == 0) {

                                if (activity == null) return;
                                if (hashMap.containsKey("money")) {// When the requested data contains a gold coin field, update the gold coin interface
                                    int money = (Integer) hashMap.get("money");
                                    if (activity.roomBaseInfo != null)
                                        activity.roomBaseInfo.setMoney(money);
                                }

                                LinkedHashMap<String, ArrayList<GiftBean>> giftListMap = (LinkedHashMap<String, ArrayList<GiftBean>>) hashMap.get("gift_list");
                                if(giftListMap == null)return;
                                // A gift counts as in the bag only if an entry in the "背包" group
                                // has an id string equal to giftId and a quantity covering
                                // giftCount. For example, 3 in the bag against a count of 5 leaves
                                // hasGiftInBag false.
                                ArrayList<GiftBean> bagGiftList = giftListMap.get("背包");
                                if (bagGiftList != null && bagGiftList.size() > 0) {
                                    for (GiftBean giftInfo : bagGiftList) {
                                        if (giftInfo.getId().equals("" + giftId)) {
                                            if (giftInfo.getGiftNum() >= giftCount) {
                                                hasGiftInBag = true;
                                            }
                                            break;
                                        }
                                    }
                                }

                                if (hasGiftInBag) {
                                    sendGiftRequest();
                                } else {
                                    // Not enough in the bag, so the user confirms a paid send
                                    // priced at giftPrice times giftCount; for example, 10 coins
                                    // times 5 shows 50.
                                    DialogManager.showSendGiftDialog(activity, giftPrice * giftCount, giftName, new OnUserActionListener() {
                                        @Override
                                        public void userAction(boolean isCancel) {
                                            if (!isCancel) {
                                                // The balance must be strictly greater than the
                                                // total. A balance of exactly 50 for a 50-coin send
                                                // therefore leads to the insufficient-coins dialog.
                                                if (activity.roomBaseInfo.getMoney() > giftPrice * giftCount) {
                                                    sendGiftRequest();
                                                } else {
                                                    DialogManager.showInsufficientCoinsDialog(activity, new OnUserActionListener() {
                                                        @Override
                                                        public void userAction(boolean isCancel) {
                                                            if (!isCancel) {
                                                                //pay
                                                                if (DialogManager.tryShowPatriarchalDialog(activity)) {
                                                                    return;
                                                                }
                                                                // Recharge opens only when tryShowPatriarchalDialog
                                                                // returned false.
                                                                ActivityLauncher.openRechargeIfLoggedIn(activity);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                                break;
                            } else {
                                Utils.showToast(message);
                                break;
                            }
                    }
                    break;

                case 20006:
                    // The sending flag clears on both success and failure, so the next tap can
                    // send again.
                    isSendingGift = false;
                    if (status == 0) {
                        int sendGiftId = (Integer) hashMap.get("giftid");
                        // The button hides only when the reply's giftid matches the gift still
                        // set, so a reply for an earlier gift leaves a newer one showing.
                        if (sendGiftId == giftId) {
                            critLayout.clearAnimation();
                            critLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Utils.showToast(message);
                    }
                    break;
            }
        }
    }

    private void startCritAnimation() {
        // Scales from full size to 80% around the view's centre in 250 ms and reverses forever, so
        // one pulse in and out takes 500 ms. clearAnimation first replaces any pulse that is
        // already running.
        Animation critAnim = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        critAnim.setDuration(250);
        critAnim.setFillAfter(true);
        critAnim.setRepeatCount(Animation.INFINITE);
        critAnim.setRepeatMode(Animation.REVERSE);
        critLayout.clearAnimation();
        critLayout.startAnimation(critAnim);
    }

    private void updateCritLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) critLayout.getLayoutParams();
        // Puts the button 25 dp above the bottom of the video area, measured from the screen top:
        // status bar height plus video height minus 25 dp.
        int top = Utils.getStatusBarHeight() + Utils.getVideoHeight() - DensityUtils.dpToPx(25);
        params.topMargin = top;
        critLayout.setLayoutParams(params);
        // Announces with true that the rich-man PK layout is active; exitPk and stopPk post the
        // same event with false.
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_RICH_MAN_PK", true));
    }

    private void requestGiftBag() {
        // Cleared before each bag request, so a result left over from an earlier gift cannot
        // select the bag send.
        hasGiftInBag = false;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("roomid", activity.getRoomId());
        map.put("fuid", PrefsHelper.getUserInfo(activity).getUserId());
        map.put("action", 33);
        // Key 20004 with action 33 comes back through messageHandler to the action 33 branch of
        // handleResponse.
        ServiceTask serviceTask = new ServiceTask(20004, map);
        activity.addTask(serviceTask, activity, messageHandler);
    }

    private void sendGiftRequest() {
        // A paid gift stops here when tryShowPatriarchalDialog reports that it showed a dialog; a
        // price of zero skips this check.
        if (giftPrice != 0 && DialogManager
                .tryShowPatriarchalDialog(activity))
            return;
        // Sending to oneself, where the anchor's uid equals the user's own id, is refused with a
        // toast.
        if (activity.anchor.getAnchor_uid() == activity.userLevelInfo.getUserId()) {
            Utils.showToast(activity.getString(R.string.send_gift_myself));
            return;
        }

        // Only one send runs at a time, and nothing is sent once the button is hidden, whether by
        // a matching send reply, exitPk or stopPk.
        if (isSendingGift || critLayout.getVisibility() == View.GONE) {
            return;
        }
        isSendingGift = true;
        ServiceTask serviceTask;
        if (hasGiftInBag) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("giftcount", giftCount);
            // The bag send differs from the paid send only by this category entry; every other
            // parameter is the same.
            map.put("category", "999");
            map.put("type", 2);
            map.put("roomid", activity.getRoomId());
            map.put("fuid", activity.anchor.getAnchor_uid());
            map.put("giftid", giftId);
            map.put("gifttpl_id", giftTplId);
            map.put("app_show", 0);
            serviceTask = new ServiceTask(20006, map);
        } else {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("giftcount", giftCount);
            map.put("type", 2);
            map.put("roomid", activity.getRoomId());
            map.put("fuid", activity.anchor.getAnchor_uid());
            map.put("giftid", giftId);
            map.put("gifttpl_id", giftTplId);
            map.put("app_show", 0);
            serviceTask = new ServiceTask(20006, map);
        }
        activity.addTask(serviceTask, activity, messageHandler);

    }

    /**
     * Sorts the giftTemplatesPlus resource entries by ascending count, then converts each into a
     * GiftTpls carrying the same count, template id, icon URL and note.
     */
    private void loadGiftTemplates() {
        final ArrayList<GiftTpls> giftTplList = new ArrayList<GiftTpls>();
        final List<ResourceGiftTemplateInfo> list =
                ResourceConstants.getResourceList(
                        ResourceGiftTemplateInfo.class, "giftTemplatesPlus");
        Collections.sort(list, new GiftTemplateComparator());

        for (ResourceGiftTemplateInfo item : list) {
            GiftTpls info = new GiftTpls();
            info.setCount(item.getCount());
            info.setGifttpl_id(item.getTplId());
            info.setIcon(item.getUrl());
            info.setNote(item.getNote());
            giftTplList.add(info);
        }
    }

    /**
     * Cancels any earlier timer and creates a new one, because a cancelled java.util.Timer cannot
     * schedule again. After two seconds the task runs on the timer thread and checks that the list
     * is still shown. It then posts the toggle to the UI thread, so only a visible list is slid
     * away.
     */
    private void startHideTimer() {
        cancelHideTimer();
        timerIdle = false;
        hideTimer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            public void run() {
                // Only hide the list while it is still showing
                if (richManListContainer != null && richManListContainer.isShown()) {
                    // Marks the timer idle before posting the hide, so an ACTION_DOWN that arrives
                    // meanwhile skips cancelling it.
                    timerIdle = true;
                    richManListContainer.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    toggleListPanel();
                                }
                            }
                    );
                }
            }
        };
        hideTimer.schedule(timerTask, 2 * 1000);
    }

    /**
     * The direction follows isShown. A shown list slides 108 dp to the right and becomes GONE when
     * the slide ends. A hidden list is made VISIBLE first, then slides from 108 dp back to 0.
     * isShown also needs every ancestor to be visible, so a hidden parent sends this down the
     * slide-in path.
     */
    private void toggleListPanel() {
        ObjectAnimator animator;
        if (richManListContainer.isShown()) {
            animator = ObjectAnimator.ofFloat(richManListPanel, "translationX", new float[]{0f, DensityUtils.dpToPx(108)});
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    richManListContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            richManListContainer.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(richManListPanel, "translationX", new float[]{DensityUtils.dpToPx(108), 0f});
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        animator.start();
    }

    /**
     * Besides hiding the panel and clearing the gift, this sets isHidden, so later setCritGift
     * calls keep the button hidden until showPkPlayers or stopPk clears the flag.
     */
    void exitPk() {
        isHidden = true;
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
        richManLayout.setVisibility(View.GONE);
        critLayout.clearAnimation();
        critLayout.setVisibility(View.GONE);
        giftId = 0;
        isLoadingGiftList = false;
        isSendingGift = false;
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_RICH_MAN_PK", false));
    }

    /**
     * Stores the gift the crit button will send. When asGift is true it shows the pulsing button;
     * otherwise it hides the button and clears its image. The price string from the gift resource
     * goes through Integer.parseInt, which throws on non-numeric text.
     */
    void setCritGift(int id, boolean asGift, int count, int tplId) {
        if (isHidden) {
            critLayout.setVisibility(View.GONE);
            return;
        }
        updateCritLayout();

        giftId = id;
        GiftBean giftInfo = ResourceConstants.getGiftBean(id);
        giftPrice = Integer.parseInt(giftInfo.getPrice());
        giftName = giftInfo.getName();
        giftCount = count;
        giftTplId = tplId;
        if (asGift) {
            startCritAnimation();
            critLayout.setVisibility(View.VISIBLE);
            ImageLoader2.loadImageWithViewContext(giftInfo.getPic_url(), critImage);
        } else {
            critLayout.clearAnimation();
            critLayout.setVisibility(View.GONE);
            critImage.setImageResource(0);
        }
    }

    /**
     * Clears isHidden, restarts the two-second auto-hide, hides the overlay and fills the list, in
     * that order.
     */
    public void showPkPlayers(JSONObject data, int uid) {
        isHidden = false;
        startHideTimer();
        richManLayout.setVisibility(View.VISIBLE);
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.GONE);
        }
        updatePlayerList(data, uid);
    }

    /**
     * Cancelling marks the timer idle. The cancelled Timer stays in hideTimer until startHideTimer
     * replaces it.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            timerIdle = true;
            hideTimer.cancel();
        }
    }

    /**
     * Builds one SimpleInfo per entry of the players array. The opt getters turn missing fields
     * into 0 or an empty string. A missing players array or a non-object entry reaches the catch
     * before setData runs, so the adapter keeps its previous data.
     */
    public void updatePlayerList(JSONObject data, int uid) {
        try {
            JSONArray playerArray = data.getJSONArray("players");
            ArrayList<SimpleInfo> playerList = new ArrayList<SimpleInfo>();
            for (int i = 0; i < playerArray.length(); i++) {
                SimpleInfo info = new SimpleInfo();
                JSONObject playerData = playerArray.getJSONObject(i);
                info.index = playerData.optInt("roleId");
                info.name = playerData.optString("roleName");
                info.count = playerData.optInt("coinAmount");
                info.level = playerData.optInt("assets");
                info.description = playerData.optString("avatar");
                info.amount = playerData.optInt("roomId");
                info.iconUrl = playerData.optString("nickName");
                playerList.add(info);
            }
            playerAdapter.setData(playerList, uid);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Like exitPk, this hides the panel, clears the gift and posts false. Unlike exitPk, it clears
     * isHidden and also cancels the auto-hide timer.
     */
    public void stopPk() {
        isHidden = false;
        richManLayout.setVisibility(View.GONE);
        critLayout.clearAnimation();
        critLayout.setVisibility(View.GONE);
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_RICH_MAN_PK", false));
        giftId = 0;
        isLoadingGiftList = false;
        isSendingGift = false;
        if (overlayLayout != null) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
        cancelHideTimer();
    }

    /**
     * Drags the list panel vertically and always returns true, consuming every touch. ACTION_DOWN
     * cancels a pending auto-hide. The first ACTION_MOVE of a drag records the panel's top margin
     * and the finger's raw Y. Each move then sets topMargin to that start margin plus the finger's
     * travel: a start of 100 at raw 500, moved to raw 560, gives 160. ACTION_UP re-arms the
     * capture for the next drag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) richManListPanel.getLayoutParams();
        // Measure the list container's height once, on the first touch
        if (contentHeight == 0) {
            // If the container measures 0, the measurement is retried on later touches, because
            // the check is against zero.
            contentHeight = richManListContainer.getMeasuredHeight();
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                if (!timerIdle) {
                    cancelHideTimer();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int topMargin;
                int offsetTopMargin;
                if (isTouchStart) {
                    isTouchStart = false;
                    touchStartTopMargin = layoutParams.topMargin;
                    touchStartRawY = (int) event.getRawY();
                }
                offsetTopMargin = (int) event.getRawY() - touchStartRawY;
                topMargin = touchStartTopMargin + offsetTopMargin;
                // Keep the panel between the top and the bottom bound
                if (topMargin < 0) {
                    topMargin = 0;
                } else if (topMargin > (screenWidth - contentHeight - bottomOffset)) {
                    // The lower limit keeps the panel above the bottom bar: screenWidth minus
                    // contentHeight minus bottomOffset. For example, 1920 − 600 − 120 caps
                    // topMargin at 1200.
                    topMargin = screenWidth - contentHeight - bottomOffset;
                }
                layoutParams.topMargin = topMargin;
                richManListPanel.setLayoutParams(layoutParams);
                break;

            case MotionEvent.ACTION_UP:
                isTouchStart = true;
                break;

        }
        return true;
    }

    /**
     * A raw Comparator that casts both arguments to ResourceGiftTemplateInfo and orders them by
     * ascending count. Counts 10 and 99 give −89, which puts 10 first.
     */
    public class GiftTemplateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByCount(((ResourceGiftTemplateInfo) o1), ((ResourceGiftTemplateInfo) o2));
        }

        public int compareByCount(ResourceGiftTemplateInfo lhs, ResourceGiftTemplateInfo rhs) {
            return lhs.getCount() - rhs.getCount();
        }
    }

}

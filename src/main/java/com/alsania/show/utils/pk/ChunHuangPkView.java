/*
 * Drives an overlay panel in the audio room's PK area with a link button to another room and a
 * blinking treasure icon that sends a configured gift to the anchor. Public-facing methods lay out
 * the panel, show or hide these views and post a TextEvent on the EventBus when the panel expands
 * (true) or collapses (false). Tapping the icon sends a bag query (task 20004, action 33), and its
 * reply either sends the owned gift or asks the user to buy it before sending (task 20006). Both
 * replies return through taskHandler into handleResult, and requestPending keeps a second tap from
 * starting a parallel query.
 */
package com.alsania.show.utils.pk;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.resource.ResourceGiftTemplateInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no threads of its own: both Handlers are created on the constructing thread, so every
 * callback and view change runs there.
 */
class ChunHuangPkView {
    /**
     * Subtracted from the room left below the panel when updateLayout works out the clamped top
     * margin.
     */
    private int topOffset;
    /**
     * When set, updateLayout caps the top margin so the panel still fits above the bottom bar.
     */
    private boolean useAltTop = false;
    /**
     * While true, showTreasure hides the icon instead of showing it; disable sets it, and
     * resetLayout, hideAll and showOtherAndEnable clear it.
     */
    private boolean dismissed = false;
    private RelativeLayout rootLayout;
    private RelativeLayout parentLayout;
    private TextView otherButton;
    /**
     * Room owner opened by the other button; 0 makes a tap do nothing.
     */
    private int targetUid;
    private ImageView treasureIcon;
    RelativeLayout container;
    /**
     * Gift offered by the treasure icon; 0 makes a tap on the icon do nothing and ties a send
     * reply to the current gift.
     */
    private int giftId;
    private int giftPrice;
    private String priceText;
    /**
     * Set by the bag lookup in handleResult and read by sendGift to choose the request that spends
     * a bag item.
     */
    private boolean giftOwned = false;
    /**
     * Template id taken from the lowest-count gift template at construction; stays 0 if no
     * templates load.
     */
    private int giftTplId;
    private AudioShowActivity activity;

    /**
     * Inflates the panel into layout, so rootLayout and both buttons are looked up there, while
     * root is only the container that gets resized.
     */
    ChunHuangPkView(final AudioShowActivity activity, RelativeLayout layout, RelativeLayout root) {
        this.dismissed = false;
        this.activity = activity;
        this.container = root;
        View.inflate(activity, R.layout.rl_pk_chun_huang, layout);
        this.rootLayout = (RelativeLayout) layout.findViewById(R.id.pk_chun_huang_root);
        this.parentLayout = layout;
        this.otherButton = (TextView) this.rootLayout.findViewById(R.id.tv_chun_huang_other_btn);
        this.otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (targetUid != 0) {
                    ActivityLauncher.openRoomStream(activity, targetUid);
                }
            }
        });
        this.treasureIcon = (ImageView) this.rootLayout.findViewById(R.id.iv_chun_huang_bao_ji);
        this.treasureIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (giftId != 0 && !requestPending) {
                    requestPending = true;
                    queryGiftBag();
                }
            }
        });
        // Runs once here, so giftTplId does not change while this view exists.
        loadGiftTemplates();
    }

    /**
     * Clearing giftId as well as hiding the icon makes later taps ignored until showTreasure
     * supplies a new gift.
     */
    void disable() {
        this.dismissed = true;
        if (this.blinkHandler != null) {
            this.blinkHandler.removeCallbacksAndMessages(null);
        }
        this.treasureIcon.setVisibility(View.GONE);
        this.giftId = 0;
        this.requestPending = false;
    }

    /**
     * Set on a tap before the query goes out and cleared when a reply is handled, by disable,
     * resetLayout and hideAll.
     */
    private boolean requestPending = false;
    /**
     * Forwards what, obj and arg1 to handleResult in that order, which is the order handleResult
     * reads by index.
     */
    private Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (taskHandler == null) {
                return;
            }
            int what = msg.what;
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * args[0] is the task id and args[1] the reply map; any third value is not read. The loading
     * spinner and UI registration are dropped first, so they go away even for an unknown task id
     * or a null map.
     */
    private void handleResult(Object... args) {
        Utils.dismissLoading(this.activity);
        RequestCenter.unregisterUi(this.activity);
        int key = ((Integer) args[0]).intValue();
        HashMap<String, Object> map = (HashMap) args[1];

        String message;
        String giftsInfoKey;
        if (map != null) {
            int action;
            // Status 0 means success for both task ids; otherwise message carries the text shown
            // to the user.
            int status = ((Integer) map.get(ApiPaths.statusCodeKey)).intValue();
            message = (String) map.get(ApiPaths.messageKey);
            switch (key) {
                case 20004:
                    action = ((Integer) map.get("action")).intValue();
                    // Replies for other actions of the same task id are left alone here.
                    if (action != 33) {
                        break;
                    }
                    if (status == 0) {
                        if (this.activity == null) {
                            break;
                        }
                        // Updates the room's cached balance so the later money check compares
                        // against the server's figure.
                        if (map.containsKey("money")) {
                            int money = ((Integer) map.get("money")).intValue();
                            if (this.activity.roomBaseInfo != null) {
                                this.activity.roomBaseInfo.setMoney(money);
                            }
                        }

                        giftsInfoKey = "gift_list";
                        LinkedHashMap<String, Object> giftProductMap = (LinkedHashMap) map.get(giftsInfoKey);
                        if (giftProductMap == null) {
                            break;
                        }
                        // Gift lists are grouped by name inside gift_list; only the bag group is
                        // searched.
                        ArrayList<GiftBean> bagList = (ArrayList) giftProductMap.get("背包");

                        // The gift is sent from the bag when the user already owns it
                        if (bagList != null && bagList.size() > 0) {
                            Iterator<GiftBean> iter = bagList.iterator();
                            String id;
                            while (iter.hasNext()) {
                                GiftBean info = iter.next();
                                id = info.getId();
                                // Ids are strings here, so the int giftId is turned into a string
                                // for the match; for example, giftId 12 matches a bag entry with
                                // id "12".
                                if (id.equals("" + giftId)) {
                                    giftOwned = true;
                                }
                            }
                        }

                        // Cleared before the dialog so the icon can be tapped again while it is
                        // open.
                        requestPending = false;
                        if (this.giftOwned) {
                            sendGift();
                            break;
                        }
                        // Not owned: asks the user to confirm buying the gift at giftPrice, shown
                        // with priceText.
                        DialogManager.showSendGiftDialog(this.activity, giftPrice, priceText, new OnUserActionListener() {
                            public void userAction(boolean ok) {
                                // Sends only when the listener reports false and the cached
                                // balance is strictly greater than the price; with balance 100 and
                                // price 100 the insufficient-coins dialog appears instead.
                                if (!ok) {
                                    if (ChunHuangPkView.this.activity.roomBaseInfo.getMoney() > giftPrice) {
                                        sendGift();
                                    } else {
                                        DialogManager.showInsufficientCoinsDialog(activity, new OnUserActionListener() {
                                            public void userAction(boolean ok) {
                                                if (!ok) {
                                                    // Opens recharge only when the other dialog helper
                                                    // shows nothing.
                                                    if (!DialogManager.tryShowPatriarchalDialog(activity)) {
                                                        ActivityLauncher.openRechargeIfLoggedIn(activity);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Failed bag query: frees the icon for another tap and shows the server's
                    // message.
                    this.requestPending = false;
                    Utils.showToast(message);
                    return;
                // Reply to sendGift; the icon is hidden and its blinking stopped only when the
                // reply names the gift still on offer, so a late reply for an old gift leaves a
                // newer icon alone.
                case 20006:
                    if (status == 0) {
                        this.requestPending = false;
                        int giftid = ((Integer) map.get("giftid")).intValue();
                        if (giftid == this.giftId) {
                            if (this.blinkHandler != null) {
                                this.blinkHandler.removeCallbacksAndMessages(null);
                            }
                            this.treasureIcon.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    }
                    Utils.showMessage(this.activity, message);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shrinks the container to 100x50 dp pinned to the parent's top right
     * (RelativeLayout.ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP).
     */
    void showOtherLayout(int targetUid, String buttonText) {
        showOtherButton(targetUid, buttonText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(100.0f), DensityUtils
                .dpToPx(50.0f));
        params.addRule(11);
        params.addRule(10);
        this.container.setLayoutParams(params);
    }

    /**
     * Runs updateLayout first, so the panel is expanded and the expand event posted before the
     * button appears.
     */
    private void showOtherButton(int targetUid, String buttonText) {
        updateLayout();
        this.otherButton.setVisibility(View.VISIBLE);
        this.targetUid = targetUid;
        this.otherButton.setText(buttonText);
    }

    /**
     * When dismissed, the icon is hidden and the gift id, price and text are left unchanged.
     */
    void showTreasure(int giftId, boolean shouldBlink, int price, String priceText) {
        if (this.dismissed) {
            this.treasureIcon.setVisibility(View.GONE);
            return;
        }
        updateLayout();
        this.giftId = giftId;
        this.giftPrice = price;
        this.priceText = priceText;
        // Sending message 0 starts the blink loop, which keeps going until its messages are
        // removed.
        if (shouldBlink) {
            Message msg;
            if (this.blinkHandler != null) {
                msg = new Message();
                msg.what = 0;
                this.blinkHandler.sendMessage(msg);
            }
            this.treasureIcon.setVisibility(View.VISIBLE);
            return;
        }
        if (this.blinkHandler != null) {
            this.blinkHandler.removeCallbacksAndMessages(null);
        }
        this.treasureIcon.setVisibility(View.GONE);
    }

    /**
     * Order matters: showOtherButton posts the expand event, and the collapse event at the end
     * leaves the final state collapsed. The container returns to 130x65 dp at the parent's bottom
     * left (ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM).
     */
    void resetLayout() {
        showOtherButton(0, "");
        this.otherButton.setVisibility(View.GONE);
        if (this.blinkHandler != null) {
            this.blinkHandler.removeCallbacksAndMessages(null);
        }
        this.treasureIcon.setVisibility(View.GONE);
        this.dismissed = false;
        this.giftId = 0;
        this.requestPending = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(130.0f), DensityUtils
                .dpToPx(65.0f));
        params.addRule(9);
        params.addRule(12);
        this.container.setLayoutParams(params);
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_FIGHT_KING_PK", Boolean.valueOf(false)));
    }

    /**
     * Same as showOtherLayout, but also clears dismissed so a following showTreasure can show the
     * icon.
     */
    void showOtherAndEnable(int targetUid, String buttonText) {
        this.dismissed = false;
        showOtherButton(targetUid, buttonText);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(100.0f), DensityUtils
                .dpToPx(50.0f));
        params.addRule(11);
        params.addRule(10);
        this.container.setLayoutParams(params);
    }

    /**
     * Makes the panel full width, tall enough for the PK panel plus 37 dp, and places it at the PK
     * top margin.
     */
    private void updateLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.height = Utils.getPkPanelHeight() + DensityUtils.dpToPx(37.0f);
        int m = Utils.getPkTopMargin();
        // Room left for the top margin: screen minus status bar minus panel height minus
        // topOffset, plus the 35 dp bottom bar. For example, with screen 1920, status bar 60,
        // panel 600, offset 0 and 35 dp = 105 px, n is 1365.
        int n = (Utils.getScreenHeight() - Utils.getStatusBarHeight()) - params.height;
        int bottomBarHeight = DensityUtils.dpToPx(35.0f);
        n -= this.topOffset;
        n += bottomBarHeight;
        // Caps only when enabled; in the example, a margin of 1400 becomes 1365, and a margin of
        // 1300 is kept.
        if (this.useAltTop && m >= n) {
            m = n;
        }
        params.topMargin = m;
        this.rootLayout.setLayoutParams(params);
        // The same params object goes to both layouts, so both get identical size and margin.
        this.parentLayout.setLayoutParams(params);
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_FIGHT_KING_PK", Boolean.valueOf(true)));
    }

    /**
     * Resets giftOwned so the reply alone decides whether the gift is in the bag.
     */
    private void queryGiftBag() {
        this.giftOwned = false;
        HashMap<Object, Object> data = new HashMap<>();
        data.put("roomid", this.activity.getRoomId());
        // Sends the current user's id as fuid; sendGift sends the anchor's id in the same key.
        data.put("fuid", PrefsHelper.getUserInfo(this.activity).getUserId());
        data.put("action", Integer.valueOf(33));
        // The reply comes back on taskHandler as what 20004 with the map in obj.
        ServiceTask task = new ServiceTask(20004, data);
        this.activity.addTask(task, this.activity, this.taskHandler);
    }

    /**
     * Sends one unit of giftId to the anchor with the loaded template id; the reply returns
     * through taskHandler as task 20004's sibling 20006.
     */
    private void sendGift() {
        // A priced gift is sent only when the dialog helper shows nothing; a free gift skips the
        // check.
        if (this.giftPrice == 0 || !DialogManager.tryShowPatriarchalDialog(this.activity)) {
            // Blocks gifting when the current user is the anchor.
            if (this.activity.anchor.getAnchor_uid() == this.activity.userLevelInfo.getUserId()) {
                Utils.showToast(this.activity.getString(R.string.send_gift_myself));
                return;
            }
            ServiceTask task;
            // The owned path adds category "999" to spend the bag item; otherwise both requests
            // carry the same fields.
            if (this.giftOwned) {
                HashMap<Object, Object> data = new HashMap<>();
                data.put("giftcount", Integer.valueOf(1));
                data.put("category", "999");
                data.put("type", Integer.valueOf(2));
                data.put("roomid", this.activity.getRoomId());
                data.put("fuid", this.activity.anchor.getAnchor_uid());
                data.put("giftid", Integer.valueOf(this.giftId));
                data.put("gifttpl_id", Integer.valueOf(this.giftTplId));
                data.put("app_show", Integer.valueOf(0));
                task = new ServiceTask(20006, data);
            } else {
                HashMap<Object, Object> data = new HashMap<>();
                data.put("giftcount", Integer.valueOf(1));
                data.put("type", Integer.valueOf(2));
                data.put("roomid", this.activity.getRoomId());
                data.put("fuid", this.activity.anchor.getAnchor_uid());
                data.put("giftid", Integer.valueOf(this.giftId));
                data.put("gifttpl_id", Integer.valueOf(this.giftTplId));
                data.put("app_show", Integer.valueOf(0));
                task = new ServiceTask(20006, data);
            }
            this.activity.addTask(task, this.activity, this.taskHandler);
        }
    }

    /**
     * Reads the gift templates, sorts them by ascending count and keeps the template id of the
     * first, the one with the smallest count.
     */
    private void loadGiftTemplates() {
        ArrayList<GiftTpls> giftTemplatesPlus = new ArrayList<>();
        List<ResourceGiftTemplateInfo> templist = ResourceConstants.getResourceList(ResourceGiftTemplateInfo.class, "giftTemplatesPlus");
        Collections.sort(templist, new GiftCountComparator());
        for (ResourceGiftTemplateInfo info : templist) {
            GiftTpls giftTpl = new GiftTpls();
            giftTpl.setCount(info.getCount());
            giftTpl.setGifttpl_id(info.getTplId());
            giftTpl.setIcon(info.getUrl());
            giftTpl.setNote(info.getNote());
            giftTemplatesPlus.add(giftTpl);
        }

        if (giftTemplatesPlus.size() > 0) {
            this.giftTplId = giftTemplatesPlus.get(0).gifttpl_id;
        }
    }

    /**
     * Orders templates by count, smallest first; both arguments must be ResourceGiftTemplateInfo
     * or the casts fail.
     */
    public class GiftCountComparator implements Comparator<Object> {
        public int compareCount(ResourceGiftTemplateInfo data1, ResourceGiftTemplateInfo data2) {
            // A negative result puts data1 first, for example counts 1 and 10 give -9.
            return data1.getCount() - data2.getCount();
        }

        public int compare(Object arg0, Object args1) {
            return compareCount((ResourceGiftTemplateInfo) arg0, (ResourceGiftTemplateInfo) args1);
        }
    }

    // Switches the treasure icon between its two images every 250 ms
    private Handler blinkHandler = new Handler() {
        // Messages 0 and 1 each show one image and queue the other after 250 ms, so once started
        // the loop has no end of its own; every path that hides the icon removes the queued
        // messages.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message nextMessage;
            switch (msg.what) {
                case 0:
                    treasureIcon.setBackgroundResource(R.drawable.chun_huang_bao_ji);
                    nextMessage = new Message();
                    nextMessage.what = 1;
                    blinkHandler.sendMessageDelayed(nextMessage, 250);
                    return;
                case 1:
                    treasureIcon.setBackgroundResource(R.drawable.chun_huang_bao_ji_littile);
                    nextMessage = new Message();
                    nextMessage.what = 0;
                    blinkHandler.sendMessageDelayed(nextMessage, 250);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Like resetLayout, but keeps targetUid and the button text, posts no expand event first, and
     * skips resizing when the container is null.
     */
    public void hideAll() {
        this.dismissed = false;
        this.otherButton.setVisibility(View.GONE);
        if (this.blinkHandler != null) {
            this.blinkHandler.removeCallbacksAndMessages(null);
        }
        this.treasureIcon.setVisibility(View.GONE);
        EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_UPDATE_PK_RELATING_LAYOUT", "PK_TYPE_FIGHT_KING_PK", Boolean.valueOf(false)));
        this.giftId = 0;
        this.requestPending = false;
        if (this.container != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(130.0f), DensityUtils.dpToPx(65.0f));
            params.addRule(9);
            params.addRule(12);
            this.container.setLayoutParams(params);
        }
    }
}

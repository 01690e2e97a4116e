/*
 * Lets a viewer buy or renew a guard or a vehicle through a list dialog and a detail dialog.
 * loadProps records the mode and anchor and sends request 20007. Its reply reaches handleResponse
 * through messageHandler, which stores the prop map and opens a bottom dialog paging the matching
 * list eight at a time. showPropDialog shows one prop, and confirming sends request 10085, whose
 * reply updates the balance and posts an affinity event or offers a recharge. Most user steps are
 * also sent to the analytics tracker.
 */
package com.alsania.show.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.GiftPagerAdapter2;
import com.alsania.show.bean.ShowProp;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 守护与座驾对话框
 */
public class WardVehicleDialog {
    /**
     * Supplies the room id, the cached balance, the context and the task queue used for both
     * requests.
     */
    private AudioShowActivity activity;


    private TopupClickListener topupListener;
    private TextView luckTab;
    private TextView moneyText;
    private ViewPager propPager;
    private RadioGroup pageIndicator;
    private RadioGroup.LayoutParams pageIndicatorParams;

    /**
     * Prop lists keyed by the two Chinese category names used in bindViews; filled only by a
     * successful 20007 reply.
     */
    private LinkedHashMap<String, ArrayList<ShowProp>> propListMap;

    /**
     * Used as fuid when a prop of type 1 is bought.
     */
    private int anchorUid;
    /**
     * The bottom list dialog; it is dismissed before opening recharge and after a purchase is
     * confirmed or cancelled.
     */
    private DialogHelper popup;
    /**
     * Set by loadProps; it selects the vehicle list in bindViews and the tracked page names in the
     * charge dialog.
     */
    private boolean isVehicle;
    /**
     * Page count computed in bindViews; onPageSelected takes the page index modulo this value.
     */
    private int pageCount;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * replies queued through activity.addTask are handled there. what carries the request key and
     * obj carries the response map.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    public WardVehicleDialog(AudioShowActivity activity) {
        this.activity = activity;
        topupListener = new TopupClickListener();
    }

    /**
     * Adds one 7 dp indicator per page, only when there are at least two pages, and checks the
     * first. An empty BitmapDrawable replaces the radio mark so only the background drawable
     * shows. The LayoutParams are built once and shared by every button.
     */
    private void addPageIndicators(int pageCount) {
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton radio = new RadioButton(activity);
                radio.setButtonDrawable(new BitmapDrawable());
                radio.setBackgroundResource(R.drawable.show_gift_radio);
                if (pageIndicatorParams == null) {
                    pageIndicatorParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(activity, 7),
                            DensityUtils.dp2px(activity, 7));
                    pageIndicatorParams
                            .setMargins(DensityUtils.dp2px(activity, 7), 0, 0, 0);
                }
                radio.setLayoutParams(pageIndicatorParams);
                pageIndicator.addView(radio);
            }
            RadioButton radio0 = (RadioButton) pageIndicator.getChildAt(0);
            radio0.setChecked(true);
        }
    }

    private void bindViews(View view) {
        luckTab = (TextView) view.findViewById(R.id.tv_show_lucktab);
        moneyText = (TextView) view
                .findViewById(R.id.tv_show_gift_money);
        // The balance shown is the cached room value at the moment the view is built.
        moneyText.setText(String.valueOf(activity.roomBaseInfo.getMoney()));
        propPager = (ViewPager) view.findViewById(R.id.vp_show_gift_scroll);
        pageIndicator = (RadioGroup) view.findViewById(R.id.radioGroup);
        view.findViewById(R.id.tv_show_gift_topup)
                .setOnClickListener(topupListener);

        // Guard is the default category; the vehicle flag switches the list key, the tab title and
        // the adapter's isWard flag together.
        boolean isWard = false;
        if (propListMap != null) {
            String propType = "守护";
            if (isVehicle) {
                propType = "座驾";
                isWard = false;
                luckTab.setText("购买座驾");
            } else {
                isWard = true;
                luckTab.setText("开通守护");
            }
            ArrayList<ShowProp> propList = propListMap.get(propType);
            if (propList != null) {
                // Ceiling division into pages of eight: 16 props give 2 pages, 17 give 3, and an
                // empty list gives 0 pages and no indicators.
                if (propList.size() % 8 == 0) {
                    pageCount = propList.size() / 8;
                } else {
                    pageCount = propList.size() / 8 + 1;
                }
                addPageIndicators(pageCount);
                propPager.setOnPageChangeListener(new PropPageChangeListener());
                // The adapter receives this object along with the list and the guard flag.
                PagerAdapter pagerAdapter = new GiftPagerAdapter2(activity,
                        propList, this, isWard);
                propPager.setAdapter(pagerAdapter);
            }
        }
    }

    /**
     * args are the message's what, obj and arg1. The progress dialog is hidden and the UI
     * unregistered first, so this happens even for a null response map, which then ends silently.
     * A successful list load and the charge statuses return without a toast. Other outcomes of
     * 20007 and 10085 fall through to a toast of the server message, and unknown keys show
     * nothing.
     */
    private void handleResponse(Object... args) {
        Utils.hideProgressDialog(activity);
        RequestCenter.unregisterUi(activity);
        int key = (Integer) args[0];
        HashMap<String, Object> responseMap = (HashMap<String, Object>) args[1];
        if (responseMap == null) {
            return;
        }
        // Unboxing requires the reply to carry a status code.
        int statusCode = (Integer) responseMap.get(ApiPaths.statusCodeKey);
        String message = (String) responseMap.get(ApiPaths.messageKey);
        switch (key) {
            case 20007:
                if (statusCode == 0) {
                    propListMap = (LinkedHashMap<String, ArrayList<ShowProp>>) responseMap
                            .get("prop_list");
                    // A new DialogHelper is created for each load; createView builds the list from
                    // the map just stored.
                    popup = new DialogHelper();
                    popup.showDialog(activity, createView(),
                            1f, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, 0);
                    return;
                }
                break;
            case 10085:
                if (statusCode == 0) {
                    int money = (Integer) responseMap.get("money");
                    // A zero balance in the reply leaves the cached balance unchanged.
                    if (money != 0)
                        activity.roomBaseInfo.setMoney(money);
                    // The cost is scaled by the app's affinity factor: a cost of 10 with a factor
                    // of 2 posts 20 to the room UI event.
                    int affinity = ShowSelfApp.getAffinityValue("13");
                    int event_cost = (Integer) responseMap.get(
                            "event_cost") * affinity;
                    EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_ADD_AFFINITY_ANIM", event_cost));
                } else if (statusCode == -300 || statusCode == -310) {
                    showChargeDialog(message);
                    return;
                }
                break;
            default:
                return;
        }
        Utils.showToast(activity, message);
    }

    /**
     * Closes the list dialog first, then opens recharge; only the top-up view is handled.
     */
    class TopupClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_show_gift_topup:
                    if (popup != null) {
                        popup.dismissIfAttached();
                    }
                    ActivityLauncher.openRechargeIfLoggedIn(activity);
            }
        }
    }

    class PropPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The modulo keeps the index inside the number of indicator buttons.
         */
        @Override
        public void onPageSelected(int page) {
            RadioButton radio = (RadioButton) pageIndicator
                    .getChildAt(page % pageCount);
            radio.setChecked(true);
        }
    }

    /**
     * Builds request 10085. uid is the logged-in user. fuid is that same user for type 0 and the
     * anchor for type 1, and it is omitted for other types. Any remain other than the empty
     * string, including null, makes this a renewal (type 2 with renew_id); otherwise it is a first
     * purchase (type 1 with admin_pid).
     */
    private void sendPurchaseRequest(ShowProp prop) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", PrefsHelper.loadLoginUser(activity).getUserId());
        if (prop.type == 0) {
            map.put("fuid", PrefsHelper.loadLoginUser(activity).getUserId());
        } else if (prop.type == 1) {
            map.put("fuid", anchorUid);
        }
        if (!"".equals(prop.remain)) {
            map.put("type", 2);
            map.put("admin_pid", prop.renew_id);
        } else {
            map.put("type", 1);
            map.put("admin_pid", prop.admin_pid);
        }

        map.put("used", 2);
        map.put("roomid", activity.getRoomId());
        map.put("app_show", 0);
        ServiceTask request = new ServiceTask(
                10085, map);
        // The reply comes back through messageHandler and is handled under key 10085.
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * Both choices are tracked under the vehicle or ward page chosen by isVehicle; only confirming
     * opens the recharge screen.
     */
    private void showChargeDialog(String message) {
        Utils.showCustomDialog(activity, null, message, "取消",
                Color.parseColor("#007aff"),
                "获取秀币", Color.parseColor("#007aff"),
                new OnUserActionListener() {
                    @Override
                    public void userAction(boolean cancel) {
                        if (!cancel) {
                            if (isVehicle) {
                                Tracker.getInstance().track(EventBuilder.create()
                                        .withCategory("TreasureBox").withPage("VehiclePage")
                                        .withAction("Charge").withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId()).build());
                            } else {
                                Tracker.getInstance().track(EventBuilder.create()
                                        .withCategory("TreasureBox").withPage("WardPage")
                                        .withAction("Charge").withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId()).build());
                            }
                            ActivityLauncher.openRechargeIfLoggedIn(activity);
                        } else {
                            if (isVehicle) {
                                Tracker.getInstance().track(EventBuilder.create()
                                        .withCategory("TreasureBox").withPage("VehiclePage")
                                        .withAction("CancelCharge").withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId()).build());
                            } else {
                                Tracker.getInstance().track(EventBuilder.create()
                                        .withCategory("TreasureBox").withPage("WardPage")
                                        .withAction("CancelCharge").withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId()).build());
                            }
                        }
                    }
                });
    }

    /**
     * Inflated without a parent so DialogHelper can host it. If propListMap has not been set yet,
     * the pager stays empty and the tab keeps its layout text.
     */
    public View createView() {
        View view = View.inflate(activity, R.layout.show_ward_dialog,
                null);
        bindViews(view);
        return view;
    }

    /**
     * Opens the centered 226 dp detail dialog for one prop. isWard comes from the caller and picks
     * the tracked page and the image box, independently of the isVehicle field.
     */
    public void showPropDialog(final ShowProp prop, final boolean isWard) {
        if (isWard) {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("TreasureBox").withPage("WardPage")
                    .withAction("BuyWard").withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId()).withParam("ward", prop.admin_pid).build());
        } else {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("TreasureBox").withPage("VehiclePage")
                    .withAction("BuyVehicle").withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId()).withParam("vehicle", prop.admin_pid).build());
        }
        final DialogHelper dialog = new DialogHelper();
        View propView = View.inflate(activity, R.layout.show_store_prop_dialog,
                null);
        ImageView pic = (ImageView) propView.findViewById(R.id.iv_show_prop_pic);
        // 座驾是矩形的
        pic.setScaleType(ImageView.ScaleType.FIT_XY);
        // Guards get a 59 dp square image and vehicles a 100 by 54 dp box; FIT_XY stretches the
        // picture to fill either.
        if (isWard) {
            pic.getLayoutParams().width = pic.getLayoutParams().height = DensityUtils.dp2px(activity, 59);
        } else {
            pic.getLayoutParams().width = DensityUtils.dp2px(activity, 100);
            pic.getLayoutParams().height = DensityUtils.dp2px(activity, 54);
        }
        ImageLoader.getInstance(activity).displayImage(prop.pic_url, pic);
        ((TextView) propView.findViewById(R.id.tv_content))
                .setText(prop.name);
        TextView gold = (TextView) propView.findViewById(R.id.tv_show_prop_gold);
        TextView renewals = (TextView) propView.findViewById(R.id.tv_show_prop_renewals);
        gold.setText(prop.price + "秀币");
        renewals.setText(prop.renew_price + "秀币");
        TextView duration = (TextView) propView.findViewById(R.id.tv_show_prop_duration);
        duration.setText(MessageSpanBuilder.buildThreeColorText("有效期: ", Color.parseColor("#616161"),
                prop.duration + "", Color.parseColor("#fa4664"), "天",
                Color.parseColor("#616161")));
        ((TextView) propView.findViewById(R.id.show_prop_descr))
                .setText(prop.descr);
        ScrollView scroll = (ScrollView) propView.findViewById(R.id.sv_show_prop);
        // A zero height collapses the description area when there is no text; otherwise the area
        // is 120 dp tall and scrolls.
        if (TextUtils.isEmpty(prop.descr)) {
            scroll.getLayoutParams().height = 0;
        } else {
            scroll.getLayoutParams().height = DensityUtils.dp2px(activity, 120);
        }
        Button buyBtn = (Button) propView.findViewById(R.id.bt_buy);
        // Same rule as sendPurchaseRequest: any remain other than the empty string means renew, so
        // the label and the request agree.
        if (!"".equals(prop.remain)) {
            buyBtn.setText(R.string.text_renew);
        }
        buyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 连续点击免疫
                if (!Utils.isFastDoubleClick()) {
                    // A confirmation dialog asks before any request is sent; its text follows the
                    // same buy-or-renew rule.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setMessage("".equals(prop.remain) ? R.string.dialog_text_ask_buy
                            : R.string.dialog_text_ask_renew);
                    builder.setPositiveButton(
                            R.string.dialog_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Each button re-checks Utils.isFastDoubleClick before
                                    // anything is tracked or sent.
                                    if (!Utils.isFastDoubleClick()) {
                                        if (isWard) {
                                            Tracker.getInstance().track(EventBuilder.create()
                                                    .withCategory("TreasureBox").withPage("WardPage")
                                                    .withAction("ConfirmBuyWard").withType(EventType.Click)
                                                    .withParam("roomId", activity.getRoomId())
                                                    .withParam("ward", prop.admin_pid).build());
                                        } else {
                                            Tracker.getInstance().track(EventBuilder.create()
                                                    .withCategory("TreasureBox").withPage("VehiclePage")
                                                    .withAction("ConfirmBuyVehicle").withType(EventType.Click)
                                                    .withParam("roomId", activity.getRoomId())
                                                    .withParam("vehicle", prop.admin_pid).build());
                                        }
                                        // Closes the detail dialog, sends the request, then closes
                                        // the list dialog; the reply is handled later by
                                        // handleResponse.
                                        dialog.cancelIfAttached();
                                        sendPurchaseRequest(prop);
                                        if (popup != null) {
                                            popup.dismissIfAttached();
                                        }
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            R.string.dialog_button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (!Utils.isFastDoubleClick()) {
                                        if (isWard) {
                                            Tracker.getInstance().track(EventBuilder.create()
                                                    .withCategory("TreasureBox").withPage("WardPage")
                                                    .withAction("CancelBuyWard").withType(EventType.Click)
                                                    .withParam("roomId", activity.getRoomId())
                                                    .withParam("ward", prop.admin_pid).build());
                                        } else {
                                            Tracker.getInstance().track(EventBuilder.create()
                                                    .withCategory("TreasureBox").withPage("VehiclePage")
                                                    .withAction("CancelVehicle").withType(EventType.Click)
                                                    .withParam("roomId", activity.getRoomId())
                                                    .withParam("vehicle", prop.admin_pid).build());
                                        }
                                        // Cancelling also closes both dialogs, so the user is
                                        // returned to the room rather than to the list.
                                        dialog.cancelIfAttached();
                                        if (popup != null) {
                                            popup.dismissIfAttached();
                                        }
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });
        // The close icon dismisses only the detail dialog and leaves the list open.
        propView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancelIfAttached();
            }
        });
        dialog.showDialog(activity, propView,
                1f, Gravity.CENTER,
                DensityUtils.dp2px(activity, 226),
                WindowManager.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * Stores the mode and anchor before sending request 20007, because bindViews and
     * sendPurchaseRequest read them after the reply arrives.
     */
    public void loadProps(boolean isVehicle, int anchorUid) {
        this.isVehicle = isVehicle;
        this.anchorUid = anchorUid;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("anchor_uid", anchorUid);
        ServiceTask request = new ServiceTask(
                20007, map);
        activity.addTask(request, activity, messageHandler);
    }

}

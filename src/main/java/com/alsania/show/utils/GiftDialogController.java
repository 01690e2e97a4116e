/*
 * Drives a bottom-sheet gift panel for AudioShowActivity. Callers choose a tab and mode through
 * showGiftPanel, showGiftPanelForUser or showGiftDialogForPk, which reset GiftManager and request
 * the balance; the panel itself is only built when GiftManager reports a non-refresh result
 * through GiftDataListener.onFinish. showGiftDialog inflates a fresh binding each time, routes the
 * panel's buttons to one ButtonClickListener, builds the category and backpack pagers, and shows
 * the dialog at the expanded height. Sending passes onSendClick's checks into setGiftCount or
 * sendToSelectedAvatars, which collapse the panel through beginSend before GiftManager sends.
 * Panel heights are posted as ActionEvents on EventBus, UserEvents are received from it, and
 * release() unregisters the controller.
 */
package com.alsania.show.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.message.AdClickListener;
import com.alsania.message.GiftBannerLoader;
import com.alsania.message.GiftManager;
import com.alsania.message.ProgressCallback;
import com.alsania.show.adapter.GiftPagerAdapter3;
import com.alsania.show.adapter.GiftPagerAdapter;
import com.alsania.show.bean.GiftBannerBean;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.UserEvent;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.binding.GiftPanelBaseBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScreenMetrics;
import com.alsania.utils.Utils;
import com.alsania.utils.VisibilityUtils;
import com.alsania.view.DialogHelper;
import com.alsania.view.GiftCountAndUserView;
import com.alsania.view.PagerSlideGiftTab;
import com.alsania.view.TransparentDialogHelper;
import com.bradavio.ui.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 礼物面板控制器
 * 
 * 负责管理礼物面板的显示、隐藏和用户交互
 * 实现了{@link GlobalMsgObserver}接口以处理全局消息事件
 */
public class GiftDialogController implements GlobalMsgObserver {
    /**
     * 上下文对象
     */
    private Context context;
    
    /**
     * 音频秀场活动引用
     */
    private AudioShowActivity activity;
    
    /**
     * 图片加载器
     */
    private ImageLoader imageLoader;
    
    /**
     * 当前登录用户信息
     */
    private UserInfo currentUser;
    
    /**
     * 底部对话框助手
     */
    public DialogHelper dialog;

    /**
     * 礼物数据监听器
     */
    private GiftDataListener dataListener = new GiftDataListener();
    
    /**
     * 礼物横幅数据监听器
     */
    private BannerListener bannerListener = new BannerListener();
    
    /**
     * 选中礼物监听器
     */
    private GiftSelectionListener selectionListener = new GiftSelectionListener();
    /**
     * Receives picks from the count/receiver popup and writes them into giftModel and the count
     * and receiver labels.
     */
    private GiftCountListener countListener = new GiftCountListener();
    /**
     * Installed on both pagers and handed to the category adapter so that any touch hides the gift
     * note bubble.
     */
    private TouchListener touchListener = new TouchListener();
    /**
     * A single instance serves every clickable view in the panel and dispatches on view id.
     */
    private ButtonClickListener clickListener = new ButtonClickListener();

    /**
     * Mirrors whether a SHOW_DIALOG ActionEvent is outstanding, so postDialogEvent sends each
     * transition once instead of repeating it.
     */
    private boolean dialogShowing;

    /**
     * 数据绑定对象，用于连接布局和数据
     */
    private GiftPanelBaseBinding binding;

    /**
     * 送礼上跑道开关状态
     */
    public boolean statusChecked = true;
    
    /**
     * 上次选择的标签索引
     */
    private int lastTabIndex = 0;

    /**
     * Static, so every controller instance shares it, and initLayoutSizes overwrites it with 12 or
     * 8 depending on screen shape; it drives both the backpack page count and the collapsed panel
     * height.
     */
    public static int ITEMS_PER_GRID = 12;
    /**
     * Pixel height of the tab strip, grid rows, radio indicators and bottom bar without the
     * banner; computed once in initLayoutSizes.
     */
    private int collapsedHeight;
    /**
     * Pixel height reserved for the banner strip, derived from the screen width in
     * initLayoutSizes.
     */
    private int bannerHeight;
    /**
     * collapsedHeight plus bannerHeight; the dialog is always opened at this height.
     */
    private int expandedHeight;

    /**
     * Height last announced in a SHOW_DIALOG event, or 0 after a dismiss; used to suppress
     * duplicate posts.
     */
    private int shownHeight;
    /**
     * True when the panel targets the mic-seat list (multi-receiver send) instead of a single
     * receiver with a banner.
     */
    private boolean audioMode;

    /**
     * 送礼入口类型：1 为PK一键支持送礼，2 为抢C位送礼，其他为普通送礼
     */
    public static int sendGuideType;
    /**
     * Shared layout for every page-indicator dot: a 5dp square with a 10dp left margin, built once
     * in the constructor.
     */
    private RadioGroup.LayoutParams radioLayoutParams;
    /**
     * Static index of the tab last clicked; the last index always means the backpack tab.
     */
    private static int selectedTab;

    /**
     * Holds all selection state (gift id, template, count, receiver, backpack figures) and does
     * the network work; this controller only reads and writes its fields and calls its methods.
     */
    private GiftManager giftModel;
    private GiftPagerAdapter giftTabAdapter; // 标签页适配器
    private static final String TAG = "GiftManager";
    // 礼物横幅加载器
    private GiftBannerLoader giftSelector;
    /**
     * Set by beginSend so the dismiss listener can tell a send apart from a cancel; the listener
     * resets it.
     */
    private boolean giftSent;
    /**
     * Backpack "empty" placeholder, looked up in initTabs; stays null until the first dialog is
     * built, and updateEmptyView skips its work while it is null.
     */
    private View emptyView;
    private RadioGroup backpackRadioGroup;
    private ViewPager backpackPager;
    /**
     * Adapter for the backpack pager, built in initTabs; GiftDataListener.onFinish checks it for
     * null because refresh results can arrive before any dialog exists.
     */
    private PagerAdapter backpackAdapter;

    /**
     * 构造函数
     * 
     * @param activity 音频秀场活动
     */
    public GiftDialogController(AudioShowActivity activity) {
        // Loads the login user and layout sizes before creating GiftManager and GiftBannerLoader,
        // which call back into the listener fields initialised above.
        register();
        this.activity = activity;
        // The application context is kept for toasts and animation loading; the activity itself is
        // still used for dialogs, resources and strings.
        this.context = activity.getApplicationContext();
        imageLoader = ImageLoader.getInstance(context);
        currentUser = PrefsHelper.loadLoginUser(activity);

        initLayoutSizes();

        giftModel = new GiftManager(activity, dataListener);
        giftSelector = new GiftBannerLoader(activity, bannerListener);
        // Subscribes onGiftEvent; release() is the matching unregister and must run before the
        // activity is discarded.
        EventBus.getDefault().register(this);
        radioLayoutParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(5.0F),
                DensityUtils.dp2px(5.0F));
        radioLayoutParams.leftMargin = (DensityUtils.dp2px(10.0F));
    }

    /**
     * Requires binding to exist, because it also toggles the recharge label. Counts over six
     * digits are cut and the label is hidden to save width, e.g. 1234567 becomes "123456..." with
     * tvGiftCharge GONE, while 123456 is returned unchanged with the label VISIBLE.
     */
    private String formatCount(int count) {
        String countString = String.valueOf(count);

        if (countString.length() > 6) {
            binding.tvGiftCharge.setVisibility(View.GONE);
            return countString.substring(0, 6) + "...";
        }
        binding.tvGiftCharge.setVisibility(View.VISIBLE);
        return countString;
    }
    

    // PK 信息
    private int pkId,pkType;

    /**
     * 显示礼物对话框
     * 
     * @param targetId 目标用户ID
     * @param selectedTab 默认选择的标签
     */
    private void showGiftDialog(int targetId, String selectedTab) {
        // 1. 关闭已显示的对话框
        if (dialog != null && dialog.isShowing()) {
            // Any earlier dialog is dismissed first, because the fields below (dialog, binding,
            // adapters) are replaced and the old views would otherwise be orphaned.
            dialog.dismissIfAttached();
        }
        // A target id of 0 stands for the anchor; the nickname fallback below relies on it.
        giftModel.targetUid = targetId;
        // 2. 创建弹窗
        dialog = new TransparentDialogHelper();

        // 3. 创建对话框内的内容视图
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity),R.layout.show_new_gift_dialog,null,false);

        // 4. 设置麦位列表区域和横幅区域的显示/隐藏状态
        if (audioMode) {
            binding.giftMicroListView.setVisibility(View.VISIBLE);
            binding.giftBannerView.setVisibility(View.GONE);
            binding.rlGiftChangeP.setVisibility(View.GONE);
            binding.rlGiftChangePDefault.setVisibility(View.GONE);
            binding.tvSendDesc.setVisibility(View.GONE);
        } else {
            binding.giftMicroListView.setVisibility(View.GONE);
            binding.giftBannerView.setVisibility(View.VISIBLE);
            binding.rlGiftChangeP.setVisibility(View.VISIBLE);
            binding.rlGiftChangePDefault.setVisibility(View.VISIBLE);
            binding.tvSendDesc.setVisibility(View.VISIBLE);
        }
        // 更改高度
        ViewGroup.LayoutParams layoutParams = binding.giftBannerView.getLayoutParams();
        // The params object is changed in place before the view is attached, so the first layout
        // pass uses bannerHeight without calling setLayoutParams.
        layoutParams.height = bannerHeight;
        // 设置礼物横幅数据
        binding.giftBannerView.setRechargeBannerData(giftModel.userCharged);
        binding.giftBannerView.setOnClickListener(clickListener);
        binding.giftMicroListView.setMicroData(giftModel);
        binding.giftCountAndUserView.setData(giftModel.giftTemplates, giftModel.seatUsers, audioMode);
        binding.giftCountAndUserView.setListener(countListener);

        // 5. 重置礼物状态
        giftModel.giftTplId = 0;
        giftModel.giftCount = 1;
        giftModel.giftId = 0;

        // 更新UI显示
        binding.tvShowGiftCount.setText("" + giftModel.giftCount);
        binding.tvShowGiftCountDefault.setText("" + giftModel.giftCount);

        // 设置默认赠送目标（主播）
        if (giftModel.targetUid == 0) {
            if (activity.anchor != null)
                giftModel.targetNickname = activity.anchor.getAnchor_nickname();
        }
        // The compact bar shows at most three characters plus "..", while the default bar shows
        // the full nickname.
        binding.tvShowGiftPersonP.setText(truncateName(giftModel.targetNickname));
        binding.tvShowGiftPersonPDefault.setText(giftModel.targetNickname);

        // 设置用户余额
        if (activity.roomBaseInfo != null) {
            binding.tvShowGiftMoney.setText(formatCount(activity.roomBaseInfo.getMoney()));
            binding.tvShowGiftMoneyDefault.setText("" + activity.roomBaseInfo.getMoney());
        }
        binding.switchRunway.setChecked(statusChecked);
        binding.tvGiftCharge.setOnClickListener(clickListener);
        binding.tvShowGiftMoney.setOnClickListener(clickListener);
        binding.tvShowGiftMoneyDefault.setOnClickListener(clickListener);
        binding.vGiftRecharge.setOnClickListener(clickListener);
        binding.tvGiftChargeDefault.setOnClickListener(clickListener);
        binding.tvShowGiftPersonP.setOnClickListener(clickListener);
        binding.rlGiftChangePDefault.setOnClickListener(clickListener);
        binding.tvShowGiftCount.setOnClickListener(clickListener);
        binding.rlGiftCountDefault.setOnClickListener(clickListener);
        binding.ivChangeNameDefault.setOnClickListener(clickListener);
        binding.ivExpand.setOnClickListener(clickListener);
        binding.ivRecharge.setOnClickListener(clickListener);
        binding.vGiftListBg.setOnClickListener(clickListener);
        binding.tvSendBtn.setOnClickListener(clickListener);
        binding.btnSendDefault.setOnClickListener(clickListener);


        binding.switchRunway.setOnCheckedChangeListener((buttonView, isChecked) -> {
            statusChecked = isChecked;
            if (buttonView.isPressed())
                giftModel.setSeatDisabled(isChecked ? 0 : 1);
        });

        // 6. 应用屏幕参数
        ScreenMetrics.apply(activity);

        // 7. 初始化标签页
        initTabs(selectedTab);

        // 8. 显示底部对话框
        dialog.showDialog(activity, binding.getRoot(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                expandedHeight, 0);
        // On any dismissal the GiftManager selection is reset, a "CancelSendGift" event is tracked
        // unless beginSend marked a send, and DISMISS_DIALOG is posted unless hideGiftPanel has
        // already posted it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                giftModel.resetGiftState();
                if (giftSent) {
                    giftSent = false;
                } else {
                    trackGiftEvent("CancelSendGift");
                }
                postDialogEvent(true);
                binding.giftNoteView.cancelHide();
            }
        });
        // Posted after showDialog so that binding exists and the banner's on-screen state can
        // choose between the expanded and collapsed height.
        postDialogEvent(false);
    }

    /**
     * 构建RadioButton
     *
     * @param context      上下文
     * @param radioGroup   RadioGroup
     * @param indicatorNum RadioButton的个数
     */
    private void buildRadioButtons(Context context, RadioGroup radioGroup, int indicatorNum) {
        // Old dots are always removed, so 0 or 1 pages leave the group empty. Pages come from
        // ceiling division in refreshPageIndicator, e.g. 13 items with 12 per grid gives
        // (13+11)/12 = 2 dots.
        radioGroup.removeAllViews();

        if (indicatorNum > 1) {
            for (int i = 0; i < indicatorNum; i++) {
                RadioButton button = new RadioButton(context);
                button.setButtonDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
                button.setBackgroundResource(R.drawable.show_gift_radio);
                button.setLayoutParams(radioLayoutParams);
                radioGroup.addView(button);
            }

            ((RadioButton) radioGroup.getChildAt(backpackPager.getCurrentItem())).setChecked(true);
        }
    }

    /**
     * The category and page come from the caller, the action is fixed to "SendGift", and the last
     * argument goes out as the "subtype" parameter together with the current gift id and template
     * id.
     */
    private void trackSendGift(String category, String subtype, int pkid, int pkType, String action) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory(category)
                .withPage(subtype)
                .withAction("SendGift")
                .withType(EventType.Click)
                .withParam("roomId", activity.getRoomId())
                .withParam("Pkid", pkid)
                .withParam("Pktype", pkType)
                .withParam("subtype", action)
                .withParam("giftId", giftModel.giftId)
                .withParam("giftTemplateId", giftModel.giftTplId)
                .build());
    }
    /**
     * 发送对话框显示/隐藏事件
     * @param isDismissing 是否正在隐藏对话框
     */
    private void postDialogEvent(boolean isDismissing) {
        // A dismiss while nothing is shown is dropped. This happens when hideGiftPanel has already
        // posted it and the dialog's dismiss listener posts again.
        if (isDismissing) {
            if (!dialogShowing) {
                return;
            }
            dialogShowing = false;
            shownHeight = 0;
            EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.DISMISS_DIALOG, new ActionEvent.ActionParams(0)));
        } else {
            int desiredHeight;
            // The expanded height is used only while the banner is on screen; in audio mode the
            // banner is GONE, so the collapsed height is announced.
            if (binding != null && binding.giftBannerView.isShown()) {
                desiredHeight = expandedHeight;
            } else {
                desiredHeight = collapsedHeight;
            }
            // Re-posting is skipped only when the height is unchanged, so a banner appearing after
            // the first show still sends a new SHOW_DIALOG with the larger height.
            if (dialogShowing && shownHeight == desiredHeight) {
                return;
            }
            dialogShowing = true;
            shownHeight = desiredHeight;
            EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_DIALOG, new ActionEvent.ActionParams(desiredHeight)));
        }
    }

    /**
     * 送出确认对话框的回调处理
     *
     * @param b_all      点击的是不是全部送出
     * @param isBackPack 对话框回调参数，为 false 时才送出
     */
    private void sendSelectedGift(boolean b_all, boolean isBackPack) {
        // The dialog callback's flag arrives here as isBackPack, and the send only happens when it
        // is false. When showSendAllDialog(true) is confirmed, b_all is true, the template is
        // cleared and the whole backpack stock is sent. When showSendAllDialog(false) is
        // confirmed, the count is -1 ("all") and is replaced by backpackGiftNum.
        if (!isBackPack) {
            int send_gift_num = giftModel.giftCount;
            if (b_all) {
                giftModel.giftTplId = 0;
                send_gift_num = giftModel.backpackGiftNum;
            } else {
                if (send_gift_num == -1)
                    send_gift_num = giftModel.backpackGiftNum;
            }

            setGiftCount(send_gift_num);
        }
    }

    /**
     * 裁剪名称
     *
     * @param nickName 完整名称
     * @return 裁剪后名称
     */
    private String truncateName(String nickName) {
        // Keeps the first three characters, so "abcdef" becomes "abc..", while "abc" is returned
        // unchanged.
        if (nickName.length() > 3) {
            return nickName.substring(0, 3) + "..";
        }

        return nickName;
    }

    /**
     * 设置礼物数量
     *
     * @param num 礼物数量
     */
    private void setGiftCount(int num) {
        // The panel collapses and giftSent is set before the request, so a dismiss that follows is
        // not tracked as a cancel.
        beginSend();
        giftModel.sendGift(num);
    }

    /**
     * 显示送礼对象或送礼数量选择列表
     *
     * @param icon_isArrow_up true 为送礼对象列表，false 为送礼数量列表
     */
    private void showCountPopup(boolean icon_isArrow_up) {
        // Stays -1 unless the backpack tab is active with a user picked, in which case the popup
        // gets the backpack stock as its limit.
        int wantToCountWidth = -1;
        TextView targetTextView = null;
        if (icon_isArrow_up) {
            // Nothing opens when the relevant list is empty, and the arrow icon then stays as it
            // was.
            if (giftModel.seatUsers.size() == 0) {
                return;
            }
            binding.btnGiftChangePDefault.setBackgroundResource(R.drawable.show_giftcount_pulldown);

            // The popup anchors to whichever of the compact or default labels is on screen; if
            // neither is showing, the method returns without opening it.
            if (binding.tvShowGiftPersonP.isShown()) {
                targetTextView = binding.tvShowGiftPersonP;
            } else if (binding.tvShowGiftPersonPDefault.isShown()) {
                targetTextView = binding.tvShowGiftPersonPDefault;
            }
        } else {
            if (giftModel.giftTemplates.size() == 0) {
                return;
            }
            binding.btnGiftCountDefault.setBackgroundResource(R.drawable.show_giftcount_pulldown);
            if (binding.tvShowGiftCount.isShown()) {
                targetTextView = binding.tvShowGiftCount;
            } else if (binding.tvShowGiftCountDefault.isShown()) {
                targetTextView = binding.tvShowGiftCountDefault;
            }
        }

        if (targetTextView == null) {
            return;
        }
        if (giftModel.needRefresh && giftModel.selectedUid != -1) {
            wantToCountWidth = giftModel.backpackGiftNum;
        }
        binding.giftCountAndUserView.show(icon_isArrow_up, targetTextView, giftModel.needRefresh, wantToCountWidth);
    }

    /**
     * 标签选择事件处理
     *
     * @param tabPosition 选中的标签位置
     */
    private void onTabSelected(int tabPosition) {
        // The static index is updated before everything else because GiftSelectionListener
        // compares it with lastTabIndex to skip re-selecting the same gift.
        selectedTab = tabPosition;
        // 更新当前选中的标签
        selectedTabName = giftModel.giftTabs.get(selectedTab).getTabName();
        // 背包标签索引
        int BACK_PACK_TAB_INDEX = giftModel.giftTabs.size() - 1;
        // The backpack is assumed to be the last tab. Selecting it turns on needRefresh and swaps
        // the category pager for the backpack view, and any other tab index doubles as the
        // category pager's page index.
        giftModel.needRefresh = selectedTab == BACK_PACK_TAB_INDEX;
        // 如果选中的是背包标签
        if (selectedTab == BACK_PACK_TAB_INDEX) {
            // 显示背包视图，隐藏普通礼物视图
            binding.nestedViewPager.setVisibility(View.GONE);
            binding.vBackpack.setVisibility(View.VISIBLE);
        } else {
            binding.nestedViewPager.setVisibility(View.VISIBLE);
            binding.vBackpack.setVisibility(View.GONE);
            binding.nestedViewPager.setCurrentItem(selectedTab);
        }
        trackGiftEvent("GiftTab");
    }

    /**
     * 初始化标签页
     * @param selectedTab 默认选择的标签
     */
    private void initTabs(String selectedTab) {
        // Rebuilt on every showGiftDialog because the binding is new. An offscreen limit equal to
        // the category count keeps every category page alive while the user swipes.
        giftTabAdapter = new GiftPagerAdapter(giftModel.giftsByCategory, selectionListener);
        binding.nestedViewPager.setAdapter(giftTabAdapter);
        binding.nestedViewPager.setOffscreenPageLimit(giftModel.giftsByCategory.size());

        backpackPager = binding.getRoot().findViewById(R.id.backpack_view_pager);
        backpackAdapter = new GiftPagerAdapter3(activity, giftModel.backpackGifts, "背包", selectionListener);
        backpackPager.setAdapter(backpackAdapter);
        backpackRadioGroup = binding.getRoot().findViewById(R.id.backpack_radio_group);
        backpackPager.addOnPageChangeListener(new PageChangeListener(backpackRadioGroup));
        // Must run after backpackPager and backpackRadioGroup are assigned, because
        // buildRadioButtons reads both.
        refreshPageIndicator();
        emptyView = binding.getRoot().findViewById(R.id.ll_backpack_empty_view);
        // The empty view is looked up first; otherwise updateEmptyView returns early and the pager
        // and dots keep their inflated visibility.
        updateEmptyView();

        // 绑定标签页指示器
        PagerSlideGiftTab pagerSlideTab = binding.getRoot().findViewById(R.id.pager_slide_tab);
        pagerSlideTab.bindViewPager(binding.nestedViewPager, giftModel.giftTabs);

        pagerSlideTab.setOnTabClickListener(position -> onTabSelected(position));

        // 设置礼物视图页触摸监听器
        binding.nestedViewPager.setOnTouchListener(touchListener);
        // 将礼物视图页触摸监听器设置到标签页适配器中
        giftTabAdapter.setTouchListener(touchListener);
        // 设置背包视图页触摸监听器
        backpackPager.setOnTouchListener(touchListener);

        // The first tab whose name equals the requested one is selected and the method returns; an
        // empty name or no match falls back to tab 0.
        int groupIndex = 0;
        // 尝试找到默认选中的标签并设置
        if (!TextUtils.isEmpty(selectedTab)) {
            for (int index=0; index < giftModel.giftTabs.size(); index++) {
                if (selectedTab.equals(giftModel.giftTabs.get(index).getTabName())) {
                    // 设置默认选中的标签
                    pagerSlideTab.setSelectedPosition(index);
                    return ;
                }
            }
        }
        pagerSlideTab.setSelectedPosition(groupIndex);
    }

    /**
     * 显示发送全部确认对话框
     *
     * @param isRemaining 是否全部发送
     */
    private void showSendAllDialog(boolean isRemaining) {
        // The two string formats take their arguments in opposite order, so the argument array is
        // flipped to match: tag then count for "remaining", count then tag for "all in".
        String format = isRemaining ? activity.getString(R.string.show_gift_backpack_customized_toast)
                : activity.getString(R.string.show_gift_backpack_all_in_toast);

        Object[] dialogParams = isRemaining ? new Object[]{giftModel.giftTag, giftModel.backpackGiftNum}
                : new Object[]{giftModel.backpackGiftNum, giftModel.giftTag};

        String title = String.format(format, dialogParams);
        // Utils.showCustomDialog passes its result flag to sendSelectedGift, which only sends when
        // that flag is false.
        Utils.showCustomDialog(activity, null, title, "取消",
                Utils.getColor(R.color.custom_dialog_negative_btn), "全部送出", Utils.getColor(R.color.custom_dialog_positive_btn),
                (confirmed) -> sendSelectedGift(isRemaining, confirmed), true);
    }

    // ---------------------背包分页----------------------
    /**
     * 刷新页面指示器
     * 计算总页数并更新RadioGroup的状态
     */
    private void refreshPageIndicator() {
        // 计算总页数，向上取整
        int pageIndicatorNum = (giftModel.backpackGifts.size() + ITEMS_PER_GRID - 1) / ITEMS_PER_GRID;
        // 构建RadioButtons
        buildRadioButtons(activity, backpackRadioGroup, pageIndicatorNum);
    }

    /**
     * 更新空视图的可见性
     * 根据背包物品数量决定显示空视图还是礼物列表
     */
    private void updateEmptyView() {
        // The empty placeholder and the pager with its dots are shown exclusively, based on
        // whether the backpack list is empty.
        if (emptyView != null) {
            // 根据背包物品数量的有无来设置空视图的可见性
            emptyView.setVisibility(VisibilityUtils.toVisibility(giftModel.backpackGifts.size() == 0));

            // 根据背包物品数量的有无来设置礼物列表的可见性
            backpackPager.setVisibility(VisibilityUtils.toVisibility(giftModel.backpackGifts.size() > 0));
            backpackRadioGroup.setVisibility(VisibilityUtils.toVisibility(giftModel.backpackGifts.size() > 0));

        }
    }
    // ---------------------背包分页----------------------

    /**
     * 初始化布局尺寸
     * 根据屏幕尺寸调整礼物面板的布局参数
     */
    private void initLayoutSizes() {
        // Tall screens get three rows of four items and the rest get two, e.g. 1080x2340 (ratio
        // about 2.17) gives 12, while 1080x1800 (1.67) gives 8.
        if (Utils.getScreenHeight()  * 1f / Utils.getScreenWidth()  >= 16f / 9) {
            ITEMS_PER_GRID = 12;
        } else {
            ITEMS_PER_GRID = 8;
        }

        int itemRowNumPerPage = ITEMS_PER_GRID / 4;
        Resources resources = activity.getResources();

        // The collapsed height is the fixed bars plus one item height and one vertical padding for
        // each grid row.
        float collapsedHeightFloat = resources.getDimension(R.dimen.room_gift_bottom_bar_height)
                + resources.getDimension(R.dimen.room_gift_tab_height)
                + resources.getDimension(R.dimen.room_gift_radio_group_height)
                + resources.getDimension(R.dimen.room_gift_vertical_padding) * itemRowNumPerPage
                + resources.getDimension(R.dimen.room_gift_item_height) * itemRowNumPerPage;

        collapsedHeight = (int) collapsedHeightFloat;
        // The banner keeps a 90:734 aspect over the width minus both side margins, plus one
        // margin, e.g. width 1080 and margin 30 gives 1020 * 90 / 734 + 30 = 155 px.
        bannerHeight = (int) ((Utils.getScreenWidth() - Utils.getResources().getDimension(R.dimen.room_gift_banner_left_margin) * 2) * 90f / 734f +
                Utils.getResources().getDimension(R.dimen.room_gift_banner_left_margin));
        // 设置完整高度
        expandedHeight = collapsedHeight + bannerHeight;
    }

    /**
     * 切换礼物窗口及横幅的显示/隐藏状态
     * 通过动画效果平滑地显示或隐藏
     */
    private void toggleBanner() {
        // 加载动画，根据当前礼物窗口的可见性选择不同的动画效果
        Animation animation = AnimationUtils.loadAnimation(context,
                binding.flGiftWindow.isShown() ? R.anim.bottom_exit : R.anim.bottom_enter);
        // Both the animation and the next visibility are chosen from the window's state before it
        // changes, so each call flips it: a shown window exits and hides, and a hidden one enters
        // and shows.
        binding.flGiftWindow.startAnimation(animation);

        // 根据当前礼物窗口的可见性决定下一个礼物横幅的可见性
        int visibility = VisibilityUtils.toVisibility(!binding.flGiftWindow.isShown());
        if (audioMode) {
            binding.giftMicroListView.setVisibility(visibility);
            binding.giftMicroListView.startAnimation(animation);
        } else {
            binding.giftBannerView.setVisibility(visibility);
            binding.giftBannerView.startAnimation(animation);
        }

        // 根据当前礼物窗口的可见性决定底部条的可见性
        binding.flGiftWindow.setVisibility(visibility);
        // The bottom bar follows the gift window, while the default bar is hidden separately by
        // the click handler before this is called.
        binding.clBottom.setVisibility(visibility);
    }

    /**
     * 发送按钮点击事件处理
     * 处理礼物发送前的各种检查和逻辑
     */
    private void onSendClick() {
        // 检查是否选中了礼物
        if (giftModel.giftId == 0) {
            // A giftId of 0 is the "nothing selected" state set in showGiftDialog and on dismiss.
            Utils.showToast(context, "请选择礼物！");
            return;
        }
        // 礼物名称不为空且不为"0"时，尝试显示拦截对话框
        if (!StringUtils.isEmpty(giftModel.giftName) && !giftModel.giftName.equals("0")) {
            // A named gift first tries to show the blocking dialog from DialogManager, and the
            // send stops if that dialog appeared.
            boolean shown = DialogManager.tryShowPatriarchalDialog(activity);
            if (shown) {
                return;
            }
        }
        // 检查是否给自己送礼
        if (giftModel.targetUid == activity.userLevelInfo.getUserId()) {
            // Sending to oneself is refused only for a single receiver; in audio mode own ids are
            // filtered out later in sendToSelectedAvatars.
            if (!audioMode) {
                Utils.showToast(context, activity.getString(R.string.send_gift_myself));
                return;
            }
        }
        // 检查麦上选择列表是否为空
        if (audioMode && binding.giftMicroListView.adapter.selectedIds.size() == 0) {
            // Audio mode needs at least one seat ticked in the mic list.
            Utils.showToast(R.string.dont_select_any_avatar);
            return;
        }
        // 选择了“全部”数量
        if (giftModel.giftCount == -1) {
            // A count of -1 means "all". It only makes sense with backpack stock, and goes through
            // a confirmation dialog instead of sending right away.
            if (giftModel.backpackGiftNum > 0) {
                showSendAllDialog(false);
            } else {
                Utils.showTip("请选择礼物！");
            }
            return;
        }
        // 处理背包礼物数量不足
        if (giftModel.backpackGiftNum > 0 && !audioMode) {
            // With backpack stock and too few for the chosen count, the user is offered the rest
            // instead; hasEnoughGift decides.
            if (!giftModel.hasEnoughGift(giftModel.giftCount)) {
                showSendAllDialog(true);
                return;
            }
        }
        // 根据当前模式发送礼物
        if (audioMode) {
            // Audio mode sends to many ids in one request; otherwise setGiftCount sends to
            // giftModel.targetUid.
            sendToSelectedAvatars();
        } else {
            setGiftCount(giftModel.giftCount);
        }
    }

    /**
     * 开始发送礼物
     * 隐藏说明视图并标记为已发送，然后隐藏礼物面板
     */
    private void beginSend() {
        // The order matters: giftSent must be true before any dismiss that hideGiftPanel's event
        // may trigger.
        binding.giftNoteView.hide();// 隐藏礼物说明视图
        giftSent = true;// 标记为已发送
        hideGiftPanel();// 隐藏礼物面板
    }

    /**
     * 隐藏礼物面板
     * 播放退出动画并隐藏相关视图
     */
    private void hideGiftPanel() {
        // 检查礼物视图是否已显示
        if (binding.flGiftWindow.isShown()) {
            // 加载底部退出动画
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
            // 开始动画
            binding.flGiftWindow.startAnimation(animation);
            // 隐藏礼物横幅视图和礼物窗口
            binding.giftBannerView.setVisibility(View.GONE);
            // The dialog stays open. Only the grid, banner and bottom bar collapse, the compact
            // default bar remains, and DISMISS_DIALOG is posted so listeners stop reserving the
            // panel height.
            binding.flGiftWindow.setVisibility(View.GONE);
            binding.clBottom.setVisibility(View.GONE);
            if (audioMode) {
                binding.giftMicroListView.setVisibility(View.GONE);
            }
            binding.llBottomDefault.setVisibility(View.VISIBLE);
            // Because dialogShowing becomes false here, the later real dismiss posts nothing
            // extra.
            postDialogEvent(true);
        }
    }

    /**
     * 向选中的麦位发送礼物
     * 检查礼物数量并向选中的用户发送礼物
     */
    @SuppressLint("DefaultLocale")
    private void sendToSelectedAvatars() {
        // 创建用户ID数组
        JSONArray soundIds = new JSONArray();
        // 获取选中的麦位用户列表
        List<String> avatarPosList = binding.giftMicroListView.adapter.selectedIds;
        // 遍历麦位列表，将非当前用户的ID添加到数组中
        for (int i = 0; i < avatarPosList.size(); i++) {
            // Selected ids are numeric strings. The sender's own id is left out, so selecting only
            // oneself ends with an empty array.
            int soundId = Integer.parseInt(avatarPosList.get(i));
            if (soundId != activity.userLevelInfo.getUserId()) {
                soundIds.put(soundId);
            }
        }
        // 如果选择的是背包礼物
        if (giftModel.backpackGiftNum > 0) {
            // 检查礼物数量是否足够
            if (!giftModel.hasEnoughGiftCount(soundIds.length())) {
                // The backpack check runs against the number of remaining receivers, before the
                // empty-receiver check, so only the stock message is shown when stock is short.
                Utils.showToast(this.context, R.string.toast_text_pack_gift_lacked);
                return;
            }
        }
        // 检查选中的用户是否有效
        if (soundIds.length() == 0) {
            // Reached when every selected seat was the sender.
            Utils.showTip(activity.getString(R.string.send_gift_myself));
            return;
        }
        // 开始发送礼物
        beginSend();
        // The panel collapses and the template is refreshed before the request goes out with the
        // current count, the backpack flag and the filtered ids.
        giftModel.refreshGiftTemplate();
        // 发送礼物请求
        giftModel.sendGiftRequest(giftModel.giftCount, giftModel.fromBackpack, soundIds);
    }


    /**
     * 重置送礼目标
     */
    public void refreshGifts() {
        // Hands target selection back to GiftManager's anchor default; no views are touched here.
        giftModel.resetToAnchor();
    }

    /**
     * 追踪礼物相关事件
     * 记录用户在查看礼物面板时的操作行为
     * 
     * @param action 行为类型
     */
    public void trackGiftEvent(String action) {
        // Shared by tab clicks, gift picks and the cancel path in the dismiss listener; it reads
        // the current gift id and template, so values tracked after a reset are 0.
        Tracker.getInstance().track(EventBuilder.create().withCategory("Gift").withPage("RoomGift")
                .withAction(action).withType(EventType.Click)
                .withParam("roomId", activity.getRoomId())
                .withParam("giftId", giftModel.giftId)
                .withParam("giftTemplateId", giftModel.giftTplId).build());
    }

    /**
     * 显示PK中的礼物面板
     * 
     * @param tabName 礼物标签名称
     * @param Pkid PK ID
     * @param PkType PK类型
     */
    public void showGiftDialogForPk(String tabName, int Pkid,int PkType) {
        // The PK ids are stored only for send tracking when sendGuideType is 1. audioMode is
        // forced off, and the dialog is built later in GiftDataListener.onFinish.
        DebugLog.logError(TAG, "formerShowGiftDialog");
        this.pkId=Pkid;
        this.pkType=PkType;
        audioMode = false;
        giftModel.initSeatUsers();
        giftModel.resetGiftType(tabName);
        giftModel.fetchBalance();
    }

    /**
     * 显示礼物面板
     * 
     * @param tabName 礼物标签名称
     * @param isAudio 是否为音频模式
     */
    public void showGiftPanel(String tabName,boolean isAudio) {
        // Same flow as the PK entry but without PK ids; the seat list is reinitialised instead of
        // picking a specific receiver.
        audioMode = isAudio;
        giftModel.initSeatUsers();
        giftModel.resetGiftType(tabName);
        giftModel.fetchBalance();
    }

    /**
     * 显示为特定用户准备的礼物面板
     * 
     * @param tabName 礼物标签名称
     * @param isAudio 是否为音频模式
     * @param userBean 用户信息
     */
    public void showGiftPanelForUser(String tabName, boolean isAudio, UserBean userBean) {
        // Preselects userBean as receiver through GiftManager instead of reinitialising the seat
        // list.
        audioMode = isAudio;
        giftModel.selectReceiver(userBean);
        giftModel.resetGiftType(tabName);
        giftModel.fetchBalance();
    }

    // ---------------------全局消息监听----------------------
    /**
     * 关闭对话框
     */
    public void closeDialog() {
        // Dismissal runs the dialog's dismiss listener, which resets selection and tracks a cancel
        // unless a send just happened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    /**
     * 隐藏对话框
     */
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    /**
     * 空实现
     */
    @Override
    public void clear() {

    }

    /**
     * 注销事件总线监听器
     */
    @Override
    public void release() {
        // Must be paired with the constructor's register; until it runs, onGiftEvent keeps
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理礼物相关事件
     * 
     * @param userEvent 用户事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(UserEvent userEvent) {
        // Runs on the main thread. SHOW_DIALOG reuses the static last-clicked tab name and treats
        // params.isHandled() as the audio-mode flag; INIT_GIFT_DATA only reloads gift resources.
        UserEvent.UserParams params = userEvent.getParams();
        switch (userEvent.getType()) {
            case HIDE_DIALOG:
                hideDialog();
                break;
            case SHOW_DIALOG:
                showGiftPanelForUser(selectedTabName, params.isHandled(), params.getUser());
                break;
            case INIT_GIFT_DATA:
                giftModel.loadGiftResources(DefaultResourceProvider.getInstance());
                break;
        }
    }
    // ---------------------全局消息监听----------------------

    /**
     * 按钮点击事件监听器实现
     * 处理礼物面板中各种按钮的点击事件
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Compact and default variants of each control share a case, so both layouts behave
            // the same.
            switch (v.getId()) {
                case R.id.rl_gift_changeP_def:
                case R.id.tv_show_gift_personP:
                    showCountPopup(true);// 显示送礼对象列表
                    break;
                case R.id.rl_gift_count_def:
                case R.id.tv_show_giftcount:
                    showCountPopup(false);// 显示送礼数量列表
                    break;
                case R.id.iv_show_gift_change_name_def:
                case R.id.iv_show_gift_expand:
                    // The default bar is hidden before toggling, and the height is posted again
                    // afterwards because the banner's visibility may have changed.
                    binding.llBottomDefault.setVisibility(View.GONE);
                    toggleBanner();// 展开礼物面板
                    postDialogEvent(false);
                    break;
                case R.id.tv_show_gift_money:
                case R.id.tv_show_gift_money_def:
                case R.id.tv_gift_charge:
                case R.id.tv_gift_charge_def:
                case R.id.btn_gift_recharge:
                case R.id.iv_recharge:
                    // All recharge entry points first try to show the blocking dialog; if it
                    // shows, the dialog stays open and no recharge starts.
                    if (DialogManager.tryShowPatriarchalDialog(activity)) {
                        return;
                    }
                    // 充值
                    if (dialog != null) {
                        // The panel is dismissed before the recharge screen opens, which also
                        // tracks a cancel through the dismiss listener.
                        dialog.dismissIfAttached();
                    }
                    ActivityLauncher.openRechargeIfLoggedIn(activity);
                    break;
                case R.id.v_gift_list_bg:// 点击空白处直接关闭对话框
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismissIfAttached();
                    }
                    break;
                case R.id.bt_show_send_bt:
                case R.id.bt_show_send_bt_def:
                    // The static guide type picks the tracking event only; the send itself always
                    // continues to onSendClick, whatever the tracking branch.
                    if (sendGuideType == 1) {
                        trackSendGift("Room", "PK", pkId, pkType, "一键支持送礼");
                    } else if (sendGuideType == 2) {
                        trackSendGift("Room", "CPosition", 0, 0, "抢C位送礼");
                    } else {
                        Tracker.getInstance().track(EventBuilder.create()
                                .withCategory("Gift")
                                .withPage("RoomGift")
                                .withAction("SendGift")
                                .withType(EventType.Click)
                                .withParam("roomId", activity.getRoomId())
                                .withParam("giftId", giftModel.giftId)
                                .withParam("giftTemplateId", giftModel.giftTplId)
                                .withParam("uid", PrefsHelper.loadLoginUser(activity).getUserId())
                                .withParam("status", binding.switchRunway.isChecked())
                                .withParam("subtype", "直播间送礼")
                                .build());
                    }
                    onSendClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 礼物选择监听器实现
     * 处理礼物选择事件
     */
    private class GiftSelectionListener implements AdClickListener {

        @Override
        public void onAdAction(View view, String tabName, String bannerImg, int giftId, String url, int giftNum, int giftTplId, String action, String note, boolean isBackpack, int giftCount, String giftNote) {
            // Tapping the gift already selected, from the same source and on the same tab, changes
            // nothing, so the note and banner are not reloaded.
            if (isBackpack == giftModel.fromBackpack &&
                    giftId == giftModel.giftId &&
                    lastTabIndex == selectedTab) {
                return;
            }
            binding.giftNoteView.show(view, note, giftCount);
            // 数量为“全部”且不是背包礼物
            boolean selectedSpecificQuantity = giftModel.giftCount == -1 && !isBackpack;

            // 此时将数量重置为1
            if (selectedSpecificQuantity) {
                // "All" only applies to backpack items, so picking a regular gift while the count
                // is -1 resets it to 1 and updates both labels.
                giftModel.giftCount = 1;
                // 更改UI文本
                binding.tvShowGiftCount.setText("1");
                binding.tvShowGiftCountDefault.setText("1");
            }
            giftModel.applyGiftSelection(action, giftId, url, tabName, isBackpack, giftCount, giftNote, giftTplId);
            if (!audioMode) {
                // The banner for the picked gift is requested only in single-receiver mode; it
                // arrives through BannerListener.
                giftSelector.loadBanner(giftModel.giftId, giftNum);
            }
            trackGiftEvent("Gift");
            if (!TextUtils.isEmpty(bannerImg)) {
                imageLoader.displayImage(bannerImg, binding.ivChangeNameDefault);
                binding.ivChangeNameDefault.setVisibility(View.VISIBLE);
            }
            // Both adapters are refreshed so the highlight moves from the old gift to the new one,
            // whichever pager it was in.
            backpackAdapter.notifyDataSetChanged();
            giftTabAdapter.notifyDataSetChanged();
            lastTabIndex = selectedTab;
        }
    }
    /**
     * Callbacks from GiftCountAndUserView: the arrow icon flips to "pull up" while the popup is
     * open, and picks write straight into giftModel.
     */
    private class GiftCountListener implements GiftCountAndUserView.GiftCountListener {
        @Override
        public void onVisibilityChanged(boolean selectedPerson) {
            (selectedPerson ? binding.btnGiftChangePDefault : binding.btnGiftCountDefault)
                    .setBackgroundResource(R.drawable.show_giftcount_pullup);
        }

        @Override
        public void setDefaultCount(int count) {
            // Updates only the model, not the labels, unlike selectGiftCount.
            giftModel.giftCount = count;
        }

        @Override
        public void selectUser(int userId, String nickname) {
            // 设置姓名
            binding.tvShowGiftPersonP.setText(truncateName(nickname));
            binding.tvShowGiftPersonPDefault.setText( nickname);
            // The receiver id is stored after the labels, using the same truncation rule as
            // showGiftDialog.
            giftModel.targetUid = userId;
        }

        @Override
        public void selectGiftCount(int giftTplId, int giftCount) {
            giftModel.giftTplId = giftTplId;
            giftModel.giftCount = giftCount;
            // -1 is shown with the popup's "select all" label, and any other count as its number.
            String temp = giftCount == -1 ? GiftCountAndUserView.selectAllName : ("" + giftCount);
            binding.tvShowGiftCount.setText(temp);
            binding.tvShowGiftCountDefault.setText(temp);
        }

        @Override
        public void setPanelVisibility(int visibility) {
            // Does nothing when the dialog is not on screen, so popup-driven visibility changes
            // never touch a dismissed panel.
            if (dialog != null && dialog.isShowing()) {
                dialog.getContentView().setVisibility(visibility);
                binding.giftCountAndUserView.hide();
            }
        }
    }
    /**
     * 礼物数据回调实现
     * 处理余额更新、礼物数据加载结果和跑道开关设置结果
     */
    private class GiftDataListener implements ProgressCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int money) {
            // The room's stored balance is kept current even when the panel is closed; the labels
            // and the recharge banner refresh only while the dialog is showing.
            if (activity.roomBaseInfo != null) {
                activity.roomBaseInfo.setMoney(money);
            }
            if (dialog != null && dialog.isShowing()) {
                binding.tvShowGiftMoney.setText(formatCount(money));
                binding.tvShowGiftMoneyDefault.setText(money+"");
                // With no gift selected the banner area shows recharge data, and it must reflect
                // the new paid status.
                if (giftModel.giftId == 0) {
                    binding.giftBannerView.setRechargeBannerData(giftModel.userCharged);
                }
            }
        }

        @Override
        public void onFinish(boolean isRefresh, String msg) {
            // A refresh updates the backpack views in place. Otherwise the result means data is
            // ready to open the panel, and msg is used as the tab name to preselect.
            if (isRefresh) {
                updateEmptyView();

                // The adapter is null before the first dialog is built, so the page dots are
                // rebuilt only once the pager exists.
                if (backpackAdapter != null) {
                    backpackAdapter.notifyDataSetChanged();
                    refreshPageIndicator();
                }

                if (giftModel.giftId == 0) {
                    binding.giftBannerView.setRechargeBannerData(giftModel.userCharged);
                    binding.giftBannerView.hideBanner();
                }
            } else {
                // Entry point for building the dialog after one of the public show methods has
                // asked GiftManager for data.
                showGiftDialog(giftModel.targetUid, msg);
            }

        }
        @Override
        public void onError(int what) {
            // 0 means the runway switch request succeeded, and the toast reports the current
            // state. Any other value flips the switch back; the listener then updates
            // statusChecked but sends nothing because the change is not pressed.
            if (what == 0) {
                Toast.makeText(context, binding.switchRunway.isChecked() ? "送礼上跑道" : "送礼不上跑道", Toast.LENGTH_LONG).show();
            } else {//失败了要重刷按钮为原状态
                binding.switchRunway.setChecked(!binding.switchRunway.isChecked());
            }

        }

    }
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the pager still receives the touch and can scroll.
            binding.giftNoteView.hide();
            return false;
        }
    }
    /**
     * 礼物横幅数据监听器实现
     * 处理礼物横幅数据的刷新
     */
    public class BannerListener {
        /**
         * 处理礼物横幅数据
         * @param giftBannerBean 礼物横幅数据
         */
        public void onBannerData(GiftBannerBean giftBannerBean) {
            // Banner data that arrives after dismissal is dropped. Otherwise the height is posted
            // again because the banner may have just become visible.
            if (dialog != null && dialog.isShowing()) {
                binding.giftBannerView.setGiftBannerData(giftBannerBean);
                postDialogEvent(false);
            }
        }
    }

    /**
     * 页面改变监听器实现
     * 处理ViewPager页面改变时的RadioGroup更新
     */
    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        /**
         * 单选按钮组
         */
        private RadioGroup group;

        /**
         * 创建页面改变监听器
         * 
         * @param group 单选按钮组
         */
        public PageChangeListener(RadioGroup group) {
            // The group is held by reference; its dots are replaced by buildRadioButtons, so the
            // dot count can change after this listener is attached.
            this.group = group;
        }

        @Override
        public void onPageSelected(int position) {
            // Nothing is checked while there are no dots (0 or 1 page). The modulo keeps the index
            // in range if the pager has more pages than dots, e.g. page 3 with 2 dots checks dot
            // 1.
            if (group.getChildCount() > 0) {
                // 获取当前选中页面对应的RadioButton并设置为选中状态
                ((RadioButton) group.getChildAt(position % group.getChildCount())).setChecked(true);
            }
        }
    }
    /**
     * Static, updated on every tab click and read by onGiftEvent's SHOW_DIALOG, so a new panel
     * reopens on the tab last clicked in any instance; it starts as "default".
     */
    public static String selectedTabName="default";
}

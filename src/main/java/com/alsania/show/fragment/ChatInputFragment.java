/*
 * Runs the chat input bar of a live audio room: the text field, the emoji panel, the quick-chat
 * panels, the private-chat ("pillow talk") and screen-bullet toggles, and a popup for picking who
 * a message goes to. sendText checks the text and then picks one path from the toggle state: a
 * private request through checkSendPermission, a fly-screen request through sendFlyScreen, or a
 * plain chat message through trySendWithLimit and sendWithCooldown into sendChatRequest. Plain
 * chat and remind messages become JSON payloads posted on EventBus as SEND_IQ ActionEvents, while
 * fly-screen and private requests are ServiceTasks whose results come back through handler into
 * handleResult. The shared state is targetUid/targetNickname, inputText, isInputShowing and the
 * fly-screen counters; ChatEvents received on the main thread build the target list and select
 * targets.
 */
package com.alsania.show.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader;
import com.alsania.army.BaseFragment;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.image.ResourceConstants;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.EmojiGridAdapter;
import com.alsania.show.adapter.EmojiPagerAdapter;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.bean.UserBean;
import com.alsania.show.connector.ShowRequest;
import com.alsania.show.emoji.EmojiResources;
import com.alsania.show.emoji.EmojiSpanBuilder;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.listener.ChatListener;
import com.alsania.show.utils.QuickChatPanelController;
import com.alsania.show.view.RoomInputQuickChatMoreView;
import com.alsania.show.view.RoomInputQuickChatView;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScreenMetrics;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.alsania.view.KeyboardVisibilityWatcher;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间聊天输入
 */
public class ChatInputFragment extends BaseFragment {

    /**
     * anchorUid is the first anchor's uid, set in initAnchorTargets. role is copied from room info
     * only when it is 0 or 1, and trySendWithLimit sends plain chat only for those two roles; as
     * an int field it starts at 0.
     */
    public int anchorUid, role;
    public EditText inputEdit;

    private QuickChatPanelController quickChatManager;
    private RoomInputQuickChatMoreView quickChatMoreView;

    private static String chatVocDurationMaxKey = "chat_voc_duration_max";
    private InputClickListener clickListener;

    private UserInfo currentUser;         // 当前用户信息
    private boolean fromMoreList;         // 是否从快捷聊天列表中发送
    /**
     * Holds the keepInput argument of the latest sendText call. It is read only by trackSend,
     * where it is reported as the "fromMoreList" parameter.
     */
    private boolean keepInput;
    private String inputText;             // 消息文本
    /**
     * Set in initViews, so hideKeyboard and showInputPanel need initViews to have run first.
     */
    public InputMethodManager inputMethodManager;

    private View pillowTalkLayout, pillowTalkIcon, pillowTalkText, pillowTalkDivider, changePersonArrow;
    private View screenBulletLayout, screenBulletIcon, screenBulletText;
    private TextView changePersonText;
    private TextView sendButton;

    /**
     * Created lazily on the first showChangePersonPopup call, which is why every other use checks
     * it for null first.
     */
    private PopupWindow popupWindow;
    private ListView userListView;
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Order matters here: initAnchorTargets puts the "all people" entry (uid 0) at index 0 and,
     * when not loading, the anchor at index 1. The private-chat toggle defaults to index 1 and the
     * fly-screen toggle resets to index 0. selectTarget appends further users.
     */
    private ArrayList<UserBean> userTargets = new ArrayList<>();    // 用户列表
    private RadioGroup.LayoutParams radioParams;
    private String targetNickname;     // 发送聊天信息的接收者的昵称
    /**
     * Besides 0, the value -1 is handled on its own: the target picker turns both toggles off for
     * it, and trySendWithLimit routes it to sendSpecialFlyScreen instead of chat.
     */
    private int targetUid;            // 聊天信息的接收者Uid（0为所有人）
    /**
     * Starts as "" so the equals check in sendWithCooldown has a non-null receiver;
     * sendChatRequest updates it only for type 107 payloads.
     */
    private String lastSentText = "";
    /**
     * Hint text built in handleResult from the free count, the coupon count or the price.
     * updateTargetState and the 20004 success path show it as the input hint.
     */
    private String flyScreenText;
    /**
     * Starts at 0. sendWithCooldown compares it with the cooldown and sets it only when a message
     * passes every check.
     */
    private long lastSendTime;           // 上次发送聊天消息的时间
    private LinearLayout emojiLayout;
    private View emojiDialogView;
    private RadioGroup emojiIndicator;      // 表情分页指示器
    private LinearLayout emojiTabLayout;
    private ViewPager emojiPager;
    private AudioShowActivity activity;
    private Button faceButton;
    /**
     * The ceiling of the tag's emoji count divided by the page size. EmojiPageChangeListener uses
     * it as a modulus to map a page position to an indicator dot.
     */
    private int emojiPageCount;             // 表情的页数（滑动表情跟TAB）
    private ArrayList<EmojiTagBean> emojiTags;
    private EmojiSpanBuilder emojiSpanBuilder;
    private Context context;
    /**
     * isFlyScreen follows the screen-bullet toggle for hint choice. The three counters are filled
     * from the 20050/21004 results, and sendFlyScreen skips the cost dialog while freeFlyCount or
     * couponCount is above zero.
     */
    private boolean isFlyScreen;
    private int flyScreenPrice;
    private int freeFlyCount;
    private int couponCount;
    /**
     * When true and no target has been chosen yet, updateTargetState asks the server for free
     * fly-screen times only.
     */
    private boolean chatVocEnabled;
    /**
     * Created on the first setHintEllipsized call with the edit text's text size and reused, so
     * later text-size changes are not picked up.
     */
    Paint measurePaint;
    /**
     * True while the soft keyboard is the active input; set false before the keyboard is hidden to
     * show the emoji or quick-chat panel. The keyboard-hidden callback collapses the input layout
     * only when this is true, so swapping the keyboard for a panel keeps the bar open.
     */
    private boolean isInputShowing = true;
    private View inputLayout;
    /**
     * Receives ServiceTask results queued with activity.addTask: msg.what is the task id and
     * msg.obj the result map. arg1 is forwarded too, but handleResult reads only the first two
     * values.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };
    /**
     * Set whenever the user picks a mode or a target and cleared by resetInput. While it is false,
     * updateTargetState requests the free fly-screen count.
     */
    private boolean targetChosen = false;

    /**
     * Uses the activity field, which onCreate assigns, so onCreate must run before the view is
     * created.
     */
    @Override
    protected View createView() {
        return View.inflate(activity, R.layout.show_input, null);
    }

    @Override
    public void loadData() {

    }

    /**
     * Looks up and wires every view, then starts the keyboard watcher, loads the user, parses the
     * emoji tags and creates the quick-chat controller. clickListener is created first because the
     * lines below install it on several views.
     */
    @Override
    protected void initViews() {
        clickListener = new InputClickListener();

        inputLayout = findView(R.id.rl_input);
        // consumeTouch always returns true, so touches on the input area are not passed on to
        // views behind it.
        inputLayout.setOnTouchListener((view, event) -> consumeTouch(view, event));

        findView(R.id.v_input_cover).setOnClickListener(clickListener);
        inputEdit = (EditText) findView(R.id.et_chat_context);
        sendButton = (TextView) findView(R.id.btn_chat_send);

        screenBulletLayout = findView(R.id.ll_screen_bullet);
        screenBulletIcon = findView(R.id.icon_screen_bullet);
        screenBulletText = findView(R.id.tv_screen_bullet);
        screenBulletLayout.setOnClickListener(clickListener);

        pillowTalkLayout = findView(R.id.ll_pillow_talk);
        pillowTalkIcon = findView(R.id.icon_pillow_talk);
        pillowTalkText = findView(R.id.tv_pillow_talk);
        pillowTalkDivider = findView(R.id.icon_pillow_talk_divider);
        changePersonArrow = findView(R.id.icon_change_person_arrow);
        changePersonText = (TextView) findView(R.id.tv_change_person);

        pillowTalkIcon.setOnClickListener(clickListener);
        pillowTalkText.setOnClickListener(clickListener);
        changePersonText.setOnClickListener(clickListener);
        changePersonArrow.setOnClickListener(clickListener);

        // A 7 dp square with a 7 dp left margin for each emoji page indicator dot;
        // updateEmojiIndicator rebuilds it if it is ever null.
        radioParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7));
        radioParams.leftMargin = DensityUtils.dpToPx(context, 7);

        inputMethodManager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        registerKeyboardListener();
        // Supplies the uid, nickname and avatar that the payloads in sendChatRequest,
        // sendRemindSpeak and the ServiceTask maps carry.
        currentUser = PrefsHelper.loadLoginUser(activity);

        sendButton.setOnClickListener(clickListener);
        inputEdit.setOnClickListener(clickListener);


        emojiLayout = (LinearLayout) findView(R.id.emoji_layout);
        faceButton = (Button) findView(R.id.btn_chat_face);
        faceButton.setOnClickListener(clickListener);

        emojiSpanBuilder = new EmojiSpanBuilder(activity);


        // Only parses the cached JSON into emojiTags; the panel views are built later by
        // initEmojiPanel when the face button is first used.
        loadEmojiTags();

        // When this is true, updateTargetState asks for free fly-screen times while no target has
        // been chosen.
        chatVocEnabled = ResourceConstants.isTalkFlyScreenDefault();

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only text shows the disabled background, matching
                // sendText, which rejects blank text.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)) {
                    sendButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
                } else {
                    sendButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
                }

            }
        });

        RoomInputQuickChatView quickChatView = (RoomInputQuickChatView) findView(R.id.quick_chat_view);
        quickChatMoreView = (RoomInputQuickChatMoreView) findView(R.id.quick_chat_more_view);
        // onRefresh opens the "more" quick-chat panel in place of the keyboard and the emoji panel
        // and tracks a page view. onFlagChanged sends the chosen text with supportEmoji set to
        // true.
        quickChatManager = new QuickChatPanelController(activity, quickChatView, quickChatMoreView, new ChatListener() {
            @Override
            public void onRefresh() {
                if (!quickChatMoreView.isShown()) {
                    quickChatMoreView.setVisibility(View.VISIBLE);
                    // Cleared before hideKeyboard so the keyboard-hidden callback does not
                    // collapse the whole input layout while the panel is shown.
                    isInputShowing = false;
                    hideKeyboard();
                    emojiLayout.setVisibility(View.GONE);
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Chat")
                            .withPage("RoomHome/MoreQuickChat").withAction("PageView").withType(EventType.View)
                            .withParam("roomId", activity.getRoomId())
                            .build());
                }
            }

            @Override
            public void onFlagChanged(String text, boolean fromMoreList) {
                sendText(text, true, fromMoreList);
            }

            @Override
            public void onDismiss() {
            }
        });

    }

    private static boolean consumeTouch(View view, MotionEvent event) {
        // 拦截输入区域的所有触摸事件
        return true;
    }

    /**
     * Reports keyboard visibility to other listeners as SOFT_INPUT ActionEvents: true on show, and
     * false on hide only when the keyboard was the active input.
     */
    private void registerKeyboardListener() {
        KeyboardVisibilityWatcher.watch(activity, new KeyboardVisibilityWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SOFT_INPUT, new ActionEvent.ActionParams(true)));
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // When the keyboard was hidden to show a panel, isInputShowing is false and the
                // bar stays open; otherwise the bar and any target popup close.
                if (isInputShowing) {
                    inputLayout.setVisibility(View.GONE);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SOFT_INPUT, new ActionEvent.ActionParams(false)));
                }
            }
        });
    }

    /**
     * The span is appended at the end of the text, not at the cursor. onEmojiSelected passes 0 and
     * -1 for common tags, so those always insert.
     */
    public void insertEmoji(int level, int requiredLevel, String code, String name, boolean isCommon) {
        // A user level at or above the required level inserts; a lower level is refused and the
        // tag description is shown instead.
        if (level >= requiredLevel) {
            inputEdit.append(emojiSpanBuilder.buildSpannable(code, isCommon));
        } else {
            Utils.showToast(context, name);
        }
    }


    /**
     * 发送飞屏
     */
    private void sendFlyScreen() {
        // When DialogManager shows its dialog it returns true and the fly screen is not sent.
        if (DialogManager.tryShowPatriarchalDialog(activity)) {
            return;
        }
        // Compares inputText length with the room's limit; for example, with a limit of 30 a
        // 31-character text shows the room's alert message instead.
        boolean can = canSendFlyScreen();
        if (can) {


            // Sends straight away when free fly screens or coupons remain, or when isShowAlert(14)
            // is false; the checkbox in showActionDialog stores that preference under key 14.
            // Example: no free sends, no coupons and the alert on gives a dialog quoting
            // flyScreenPrice.
            if ((freeFlyCount > 0 || couponCount > 0) || !PrefsHelper.isShowAlert(14)) {
                sendFlyScreenPaid();
            } else {
                showActionDialog("是否需要花费" + flyScreenPrice + "秀币发送飞屏", 14);
            }
            // Runs even when the cost dialog is shown, so the keyboard or panel closes before the
            // user answers.
            resetInputState();
        } else {
            showNoticeDialog(activity.roomBaseInfo.getFlyScreenAlertMsg());
        }
    }

    /**
     * 重置输入状态
     */
    private void resetInputState() {
        // If a panel replaced the keyboard, nothing will fire the keyboard-hidden callback, so the
        // bar is collapsed and SOFT_INPUT false is posted here. Otherwise hiding the keyboard lets
        // that callback collapse it.
        if (!isInputShowing) {
            inputLayout.setVisibility(View.GONE);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SOFT_INPUT, new ActionEvent.ActionParams(false)));
        } else {
            hideKeyboard();
        }
    }

    /**
     * 显示输入面板
     */
    private void showInputPanel() {
        // Set first so a later keyboard hide collapses the bar. Both panels are hidden, and the
        // edit text is made focusable before focus is requested.
        isInputShowing = true;
        emojiLayout.setVisibility(View.GONE);
        quickChatMoreView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        // The soft input is requested 100 ms later, after the visibility and focus changes above
        // have been posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdit, 0);
            }
        }, 100);
    }

    /**
     * Each tab image carries its tag index as the view tag (set in initEmojiPanel). A click
     * highlights the tab, rebuilds the page dots and gives the pager a new adapter for that tag.
     */
    class EmojiTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            // Tab children alternate between image (even index) and divider (odd index), so only
            // even children have their highlight cleared.
            for (int i = 0; i < emojiTabLayout.getChildCount(); i++) {

                if ((i % 2) == 0) {
                    emojiTabLayout.getChildAt(i).setBackgroundDrawable(null);
                }
            }
            emojiIndicator.removeAllViews();
            v.setBackgroundResource(R.color.GrayColor);
            // The indicator has already been cleared and the tab highlighted, so with no tags the
            // pager just keeps its old content.
            if (emojiTags == null || emojiTags.size() <= 0) {
                return;
            }

            int position = (Integer) v.getTag();
            EmojiTagBean tagBean = emojiTags.get(position);
            ArrayList<EmojiBean> list = tagBean.getEmojiBean();
            // Common tags show 24 emojis per page, all other tags 9.
            int count = tagBean.isCommonEmoji() ? 24 : 9;

            // Ceiling division: 50 common emojis give 50/24 = 2 with a remainder, so 3 pages; 18
            // non-common emojis give exactly 2 pages.
            emojiPageCount = list.size() % count == 0 ? list.size() / count : list.size() / count + 1;
            updateEmojiIndicator(emojiPageCount);
            emojiPager.setOnPageChangeListener(new EmojiPageChangeListener());
            emojiPager.setAdapter(new EmojiPagerAdapter(context, list, tagBean, EmojiGridAdapter.EmojiScene.RoomInput));
        }
    }


    class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Checks the dot for the selected page; the modulus keeps the index within the dots added
         * by updateEmojiIndicator.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) emojiIndicator.getChildAt(position % emojiPageCount)).setChecked(true);
        }
    }

    /**
     * One listener for all bar controls, dispatched on the view id.
     */
    class InputClickListener implements View.OnClickListener {
        /**
         * Builds the panel on first use, then shows it; called 50 ms after the keyboard is asked
         * to hide.
         */
        private void showEmojiPanelDelayed() {
            initEmojiPanel();
            emojiLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on the cover first closes any open panel or popup; with none open it only
                // hides the keyboard.
                case R.id.v_input_cover:
                    if (isInputPanelShown()) {
                        hideInputPanel();
                    } else {
                        hideKeyboard();
                    }
                    break;
                case R.id.icon_pillow_talk:
                case R.id.tv_pillow_talk:
                    targetChosen = true;
                    //私聊
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Chat")
                            .withPage("RoomHome").withAction("Whisper").withType(EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build());

                    // The toggle reads the icon's own selected state, so the icon is the source of
                    // truth for private mode.
                    setPillowTalkSelected(!pillowTalkIcon.isSelected());

                    // Turning private mode on clears screen bullet. With no specific target (0 for
                    // all, or -1) it defaults to userTargets index 1, which initAnchorTargets
                    // fills with the anchor only when not loading.
                    if (pillowTalkIcon.isSelected() && !activity.isLoading) {
                        setScreenBulletSelected(false);
                        if (targetUid == -1 || targetUid == 0) {
                            changePersonText.setText(userTargets.get(1).getNickname());
                            targetUid = userTargets.get(1).getUid();
                            setHintEllipsized(userTargets.get(1).getNickname());
                        }
                    }
                    break;
                case R.id.icon_change_person_arrow:
                case R.id.tv_change_person:
                    // The same two views open the picker or close it when it is already showing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showChangePersonPopup(changePersonText);
                    }
                    break;
                case R.id.ll_screen_bullet:
                    Tracker.getInstance().track(EventBuilder.create().withCategory("Chat")
                            .withPage("RoomHome").withAction("FlyingText").withType(EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .build());

                    targetChosen = true;
                    // Turning screen bullet on asks for full fly-screen info; handleResult (21004)
                    // then fills price, counts and hint. It also clears private mode and resets a
                    // specific target back to index 0 ("all"). Turning it off restores the default
                    // hint.
                    boolean isSelected = screenBulletLayout.isSelected();
                    setScreenBulletSelected(!isSelected);

                    if (screenBulletLayout.isSelected()) {
                        requestFlyScreenInfo(false);

                        setPillowTalkSelected(false);
                        if (targetUid != 0) {
                            changePersonText.setText(userTargets.get(0).getNickname());
                            targetUid = userTargets.get(0).getUid();
                        }
                        isFlyScreen = true;
                    } else {

                        setHintEllipsized(getString(R.string.talk_something_hint));
                        isFlyScreen = false;
                    }

                    break;
                case R.id.btn_chat_face:
                    // Does nothing when the emoji panel is already visible. If the quick-chat
                    // "more" panel is open, the keyboard is already down, so the panels swap at
                    // once. Otherwise the keyboard is hidden first and the panel appears 50 ms
                    // later.
                    if (!emojiLayout.isShown()) {
                        if (quickChatMoreView.isShown()) {
                            quickChatMoreView.setVisibility(View.GONE);
                            emojiLayout.setVisibility(View.VISIBLE);
                            initEmojiPanel();
                        } else {
                            // Cleared before hiding the keyboard so the keyboard-hidden callback
                            // keeps the bar open.
                            isInputShowing = false;
                            hideKeyboard();
                            emojiLayout.postDelayed(this::showEmojiPanelDelayed, 50);
                        }

                    }
                    break;

                case R.id.btn_chat_send:
                    // Typed text goes through sendText with supportEmoji and keepInput both false,
                    // so a plain send clears the field.
                    sendText(inputEdit.getText().toString(), false, false);
                    break;
                case R.id.et_chat_context:
                    showInputPanel();
                    break;
            }
        }
    }

    /**
     * Picks which levels to compare by tag category: 2 compares the user level with the tag grade,
     * 4 compares the VIP level with the tag's vip value, and any other category passes 0 against
     * -1, which always inserts. Example: category 2, userLevel 3, grade 5 shows the tag
     * description as a toast.
     */
    public void onEmojiSelected(EmojiBean emojiBean, EmojiTagBean emojiTagBean) {
        String emojiIcon = emojiBean.getCode();
        String emojiText = emojiTagBean.getDescription();
        int emojiCategory = emojiTagBean.getCategory();
        int userLevelLimit;
        int minLevelLimit;

        // Cases 1 and default share one branch, so any unlisted category behaves like a common
        // tag.
        switch (emojiCategory) {
            case 2:
                userLevelLimit = activity.userLevel;
                minLevelLimit = emojiTagBean.getGrade();
                break;
            case 4:
                userLevelLimit = activity.vipLevel;
                minLevelLimit = emojiTagBean.getVip();
                break;
            case 1:
            default:
                userLevelLimit = 0;
                minLevelLimit = -1;
                break;
        }
        insertEmoji(userLevelLimit, minLevelLimit, emojiIcon, emojiText, emojiTagBean.isCommonEmoji());
    }

    /**
     * 加载表情资源
     */
    private void loadEmojiTags() {
        // Parses only once, guarded by the null check. An empty cache, missing "data" or missing
        // "emoji_list" leaves an empty list, not null; a JSONException keeps the tags added before
        // it.
        if (emojiTags == null) {
            emojiTags = new ArrayList<>();
            String emojiString = PrefsHelper.getInputEmojiJson();
            if (TextUtils.isEmpty(emojiString)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(emojiString);
                jsonObject = jsonObject.optJSONObject("data");
                if (jsonObject == null) {
                    return;
                }
                JSONArray listObject = jsonObject.optJSONArray("emoji_list");
                if (listObject == null) {
                    return;
                }
                for (int i = 0; i < listObject.length(); i++) {
                    JSONObject emojiTagObject = listObject.optJSONObject(i);
                    if (emojiTagObject == null) {
                        continue;
                    }
                    EmojiTagBean emojiTagBean = new EmojiTagBean();
                    emojiTagBean.setName(emojiTagObject.optString("name"));
                    emojiTagBean.setCategory(emojiTagObject.optInt("category"));
                    emojiTagBean.setUrl(emojiTagObject.optString("url"));
                    // wand, vip and grade are read with optInt, so a missing or non-numeric
                    // value gives 0.
                    emojiTagBean.setWand(emojiTagObject.optInt("wand"));
                    emojiTagBean.setVip(emojiTagObject.optInt("vip"));
                    emojiTagBean.setGrade(emojiTagObject.optInt("grade"));
                    emojiTagBean.setDescription(emojiTagObject.optString("description"));
                    // Category 1 tags are marked common, which selects 24-emoji pages and the
                    // common span style.
                    if (emojiTagBean.getCategory() == 1) {
                        emojiTagBean.setCommonEmoji(true);
                    }
                    // For categories 1, 2 and 4, the length of the matching name array caps how
                    // many entries of the tag's "emoji" array are read.
                    String[] emojiNames = null;
                    switch (emojiTagBean.getCategory()) {
                        case 1:
                            emojiNames = EmojiResources.commonEmojiNames;
                            break;
                        case 2:
                            emojiNames = EmojiResources.aristocratEmojiNames;
                            break;
                        case 4:
                            emojiNames = EmojiResources.vipEmojiNames;
                            break;
                    }


                    JSONArray emojisObject = emojiTagObject.optJSONArray("emoji");
                    if (emojisObject != null) {
                        // This local builder only turns each code into a path for the bean's url;
                        // the field builder is used for inserting spans.
                        EmojiSpanBuilder emojiSpanBuilder = new EmojiSpanBuilder(activity);
                        ArrayList<EmojiBean> emojiBeans = new ArrayList<>();
                        // Stops at whichever runs out first, the name array or the JSON array;
                        // null JSON entries are skipped without adding a bean.
                        for (int j = 0; j < emojiNames.length && j < emojisObject.length(); j++) {
                            JSONObject emojiBeanObject = emojisObject.optJSONObject(j);
                            if (emojiBeanObject == null) {
                                continue;
                            }
                            EmojiBean emojiBean = new EmojiBean();
                            String code = emojiBeanObject.optString("code");
                            emojiBean.setCode(code);
                            emojiBean.setUrl(emojiSpanBuilder.getEmojiPath(code));
                            emojiBeans.add(emojiBean);
                        }
                        emojiTagBean.setEmojiBean(emojiBeans);
                    }
                    emojiTags.add(emojiTagBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS asks the input method to hide unless it was shown explicitly by the user.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 校验表情的权限
     */
    public boolean checkEmojiPermission() {
        for (int i = 0; i < emojiTags.size(); i++) {
            EmojiTagBean tagBean = emojiTags.get(i);
            if (tagBean.getCategory() == 2
                    ? activity.userLevel < tagBean.getGrade() && inputText.contains("\\01")
                    : tagBean.getCategory() == 4 && activity.vipLevel < tagBean.getVip() && inputText.contains("\\04")) {
                Utils.showToast(context, tagBean.getDescription());
                inputEdit.setText("");
                return false;
            }
        }
        return true;
    }

    /**
     * True when any of the three overlays is visible: the emoji panel, the quick-chat "more" panel
     * or the target popup.
     */
    public boolean isInputPanelShown() {
        return emojiLayout.isShown() || quickChatMoreView.isShown() || (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * With the popup open, closing it is the only action of this call, so a second cover tap is
     * needed to close the rest. Otherwise the emoji panel and the whole bar are hidden and
     * SOFT_INPUT false is posted.
     */
    public void hideInputPanel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        emojiLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SOFT_INPUT, new ActionEvent.ActionParams(false)));
    }

    /**
     * Returns the bar to its default state: empty text, no chosen target, target "all" (uid 0) and
     * both toggles off.
     */
    public void resetInput() {
        inputEdit.setText("");
        targetChosen = false;
        targetUid = 0;
        targetNickname = "";
        changePersonText.setText(getString(R.string.input_text_all_people));
        setScreenBulletSelected(false);
        setPillowTalkSelected(false);
    }

    /**
     * Runs on the main thread. INIT builds the target list, NORMAL_SPEAK opens the input with the
     * private flag, REMIND_SPEAK sends a remind message to the anchor, APPEND_USER selects a user
     * and SEND_SPECIAL_EMOJI inserts an emoji.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInputEvent(ChatEvent e) {
        switch (e.getType()) {
            case INIT:
                initAnchorTargets();
                break;
            case NORMAL_SPEAK:
                updateTargetState(e.getParams().isPrivateChat(), null);
                break;
            // A default label in the middle of a switch still matches only values without their
            // own case, so REMIND_SPEAK and the cases below it are still reached.
            default:
                break;
            case REMIND_SPEAK:
                sendRemindSpeak(currentUser.getUid(),
                        activity.getRoomId(),
                        currentUser.getAvatar(),
                        currentUser.getNickname(),
                        e.getParams().getMessage(),
                        activity.anchor.getAnchor_nickname(),
                        activity.anchor.getAnchor_uid());
                break;
            case APPEND_USER:
                targetChosen = true;
                selectTarget(e.getParams().getUser(), e.getParams().isPrivateChat());
                break;
            case SEND_SPECIAL_EMOJI:
                targetChosen = true;
                onEmojiSelected(e.getParams().getEmojiBean(), e.getParams().getEmojiTag());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host to be AudioShowActivity. context is the application context,
        // used for toasts, inflation and task dispatch.
        activity = (AudioShowActivity) getActivity();
        context = activity.getApplicationContext();
        // Registered before the view exists, so onInputEvent paths guard against missing views
        // (updateTargetState checks pillowTalkIcon). Unregistered in onDestroy to match this
        // lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the emoji panel once (emojiDialogView null check): one tab image plus one divider per
     * tag, the first tab highlighted and the first tag's pages loaded, then the whole view is
     * added to emojiLayout.
     */
    private void initEmojiPanel() {
        if (emojiDialogView == null) {
            emojiDialogView = LayoutInflater.from(activity).inflate(R.layout.show_emoji_dialog, null);
            emojiTabLayout = emojiDialogView.findViewById(R.id.ll_show_emoji_addtab);
            emojiPager = emojiDialogView.findViewById(R.id.vp_show_emoji_scroll);
            emojiIndicator = emojiDialogView.findViewById(R.id.emoji_radioGroup);
            ChatInputFragment.EmojiTabClickListener emojiTabOnClick = new ChatInputFragment.EmojiTabClickListener();
            emojiIndicator.removeAllViews();

            // Initialised before screenWidth is read below; each tab is one sixth of the screen
            // width and the pager is fixed at 170 dp high.
            ScreenMetrics.init(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = (ScreenMetrics.screenWidth / 6);
            emojiPager.getLayoutParams().height = DensityUtils.dpToPx(context, 170);

            if (emojiTags != null) {
                LinearLayout.LayoutParams vParams = null;
                for (int i = 0; i < emojiTags.size(); i++) {
                    ImageView emojiTabImage = new ImageView(activity);
                    EmojiTagBean emojiTag = emojiTags.get(i);
                    ImageLoader.getInstance(activity).displayImage(emojiTag.getUrl(), emojiTabImage);
                    emojiTabImage.setTag(i);
                    emojiTabImage.setOnClickListener(emojiTabOnClick);
                    emojiTabLayout.addView(emojiTabImage, layoutParams);

                    // One 0.5 dp-wide params object is shared by every divider.
                    if (vParams == null) {
                        vParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    ImageView vLineImg = new ImageView(activity);
                    vLineImg.setBackgroundResource(R.color.GrayColor);
                    vLineImg.setLayoutParams(vParams);
                    emojiTabLayout.addView(vLineImg);
                }
                // Child 0 is the first tab image, highlighted to match the first tag loaded below.
                if (emojiTabLayout.getChildCount() > 0) {
                    ((ImageView) emojiTabLayout.getChildAt(0)).setBackgroundResource(R.color.GrayColor);
                }

                if (emojiTags != null && emojiTags.size() > 0) {
                    EmojiTagBean tagBean = emojiTags.get(0);
                    ArrayList<EmojiBean> list = tagBean.getEmojiBean();
                    int count = tagBean.isCommonEmoji() ? 24 : 9;

                    // Same ceiling as the tab click; for example, 24 common emojis give exactly
                    // one page, so updateEmojiIndicator adds no dots.
                    emojiPageCount = list.size() % count == 0 ? list.size() / count : list.size() / count + 1;
                    updateEmojiIndicator(emojiPageCount);
                    emojiPager.setOnPageChangeListener(new ChatInputFragment.EmojiPageChangeListener());
                    emojiPager.setAdapter(new EmojiPagerAdapter(context, list, tagBean, EmojiGridAdapter.EmojiScene.RoomInput));
                }
            }
            // Added only on this first build; later calls skip the whole block.
            emojiLayout.addView(emojiDialogView);
        }
    }

    /**
     * Rebuilds the target list from scratch: index 0 is "all people" with uid 0, and index 1 is
     * the first anchor unless the activity is loading. When loading, the screen-bullet option is
     * hidden as well.
     */
    private void initAnchorTargets() {
        userTargets.clear();
        UserBean allUser = new UserBean();
        allUser.setNickname(getString(R.string.input_text_all_people));
        allUser.setUid(0);
        userTargets.add(allUser);

        // Always reads the first anchor, even when it is not added to the list below.
        anchorUid = activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid();
        if (!activity.isLoading) {
            UserBean anchorUser = new UserBean();
            anchorUser.setUid(anchorUid);
            anchorUser.setNickname(activity.roomBaseInfo.getAnchors().get(0).getAnchor_nickname());
            userTargets.add(anchorUser);
        }

        // Roles other than 0 and 1 leave the field unchanged, and trySendWithLimit then sends no
        // plain chat.
        if (activity.roomBaseInfo.getRole() == 1 || activity.roomBaseInfo.getRole() == 0) {
            role = activity.roomBaseInfo.getRole();
        }

        if (activity.isLoading) {
            screenBulletLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a type 107, subtype 2 payload addressed to the anchor with role fixed at 0, and posts
     * it as SEND_IQ at once. Unlike sendChatRequest, there is no delay, tracking or input reset,
     * and the response is ignored.
     */
    private void sendRemindSpeak(int uid, int rid, String from_avatar, String from_nickname, String emoji, String anchor_nickname, int anchor_uid) {

        JSONObject object = new JSONObject();
        try {
            object.put("type", 107).put("subtype", 2).put("from_uid", uid).put("roomid", rid)
                    .put("from_avatar", from_avatar).put("from_nickname", from_nickname)
                    .put("text", emoji).put("to_uid", anchor_uid).put("to_nickname", anchor_nickname)
                    .put("role", 0).put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty onResponse means the result is not handled here.
        ShowRequest request = new ShowRequest(object.toString()) {
            @Override
            public void onResponse(JSONObject response) {

            }
        };
        ActionEvent event = new ActionEvent(ActionEvent.ActionType.SEND_IQ, new ActionEvent.ActionParams(request));
        EventBus.getDefault().post(event);
    }

    /**
     * Builds the payload by type: 105 carries only the user identity, 106 subtype 1 carries the
     * message plus to_uid/to_nickname when targetUid is not 0, and 107 carries the text to all
     * (subtype 1) or to the target (subtype 2). Both calls in this class pass 107. The input
     * resets at once, while the request is posted 200 ms later.
     */
    private void sendChatRequest(int type, int subType, boolean keepInput) {
        // Tracking reads the fromMoreList and keepInput fields that sendText has just set.
        trackSend(subType);
        JSONObject object = new JSONObject();
        try {
            switch (type) {
                case 105:
                    object.put("type", 105)
                            .put("roomid", activity.getRoomId())
                            .put("uid", currentUser.getUid())
                            .put("nickname", currentUser.getNickname())
                            .put("avatar", currentUser.getAvatar());
                    break;
                case 106:
                    if (subType == 1) {
                        object.put("type", 106)
                                .put("uid", currentUser.getUid())
                                .put("roomid", activity.getRoomId())
                                .put("subtype", subType)
                                .put("message", inputText);
                        // With targetUid 0 (all), the 106 payload has no recipient fields.
                        if (targetUid != 0) {
                            object.put("to_nickname", targetNickname)
                                    .put("to_uid", targetUid);
                        }
                    }
                    break;
                case 107:
                    if (subType == 1) {
                        object.put("type", 107).put("subtype", 1).put("from_uid", currentUser.getUid())
                                .put("roomid", activity.getRoomId()).put("from_avatar", currentUser.getAvatar())
                                .put("from_nickname", currentUser.getNickname())
                                .put("text", inputText).put("role", role).put("uid", currentUser.getUid());
                    } else if (subType == 2) {
                        object.put("type", 107).put("subtype", 2).put("from_uid", currentUser.getUid())
                                .put("roomid", activity.getRoomId()).put("from_avatar", currentUser.getAvatar())
                                .put("from_nickname", currentUser.getNickname()).put("text", inputText).put("to_uid", targetUid)
                                .put("to_nickname", targetNickname).put("role", role).put("uid", currentUser.getUid());
                    }
                    // Only type 107 records lastSentText, which is what the repeat check in
                    // sendWithCooldown compares against.
                    lastSentText = inputText;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Resets the keyboard or panel before the request is sent; the text is kept only when
        // keepInput is true.
        resetInputState();
        if (!keepInput) {
            inputEdit.setText("");
        }

        // A final reference so the response callback can add the returned msgid to this payload
        // for type 106.
        final JSONObject json = object;
        ShowRequest request = new ShowRequest(object.toString()) {
            @Override
            public void onResponse(JSONObject response) {
                // Returns unless the response has a status object whose statuscode is 0.
                if (response == null || response.optJSONObject("status") == null) {
                    return;
                }
                if (response.optJSONObject("status").optInt("statuscode") != 0) {
                    return;
                }
                if (json.optInt("type") == 106) {
                    try {
                        json.put("msgid", response.optInt("msgid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The flag is set on the activity before the delayed post.
        activity.isCountingDown = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the post when the activity is gone or exiting by the time the 200 ms delay
                // ends.
                if (activity == null || activity.isExiting()) {
                    return;
                }
                ActionEvent event = new ActionEvent(ActionEvent.ActionType.SEND_IQ, new ActionEvent.ActionParams(request));
                EventBus.getDefault().post(event);
            }
        }, 200);
    }

    /**
     * The popup (105 x 80 dp) and its list are built once, but the adapter is recreated on each
     * open so it shows users added since. The popup's right edge lines up with the anchor's right
     * edge and its bottom sits 9 dp above the anchor. Example at 3x density: anchor at (400,
     * 1500), width 60 gives xOff = 400 + 60 - 315 = 145 and yOff = 1500 - 240 - 27 = 1233.
     */
    private void showChangePersonPopup(View anchor) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.room_input_change_person_popupwindow, null);
            userListView = (ListView) view.findViewById(R.id.lv_show);
            popupWindow = new PopupWindow(view, DensityUtils.dpToPx(105), DensityUtils.dpToPx(80));
        }
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(25));
        }

        userListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return userTargets.size();
            }

            @Override
            public Object getItem(int position) {
                return userTargets.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                TextView tv;
                // The item layout's root is a TextView, so both new and recycled views are cast
                // straight to it.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.room_input_change_person_popupwindow_item, null);
                    convertView.setLayoutParams(itemLayoutParams);
                    tv = (TextView) convertView;
                } else {
                    tv = (TextView) convertView;
                }
                tv.setText(userTargets.get(position).getNickname());
                // The click uses the captured position. -1 turns both toggles off with the default
                // hint; any other non-zero uid turns screen bullet off and shows "@nickname"
                // (private mode stays as it was); 0 turns private mode off with the default hint.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastClick()) {
                            return;
                        }
                        targetChosen = true;
                        changePersonText.setText(((TextView) v).getText().toString());
                        targetUid = userTargets.get(position).getUid();
                        targetNickname = userTargets.get(position).getNickname();
                        if (targetUid == -1) {
                            setPillowTalkSelected(false);
                            setScreenBulletSelected(false);
                            setHintEllipsized(getString(R.string.talk_something_hint));
                        } else if (targetUid != 0) {
                            setScreenBulletSelected(false);
                            setHintEllipsized("@" + targetNickname);
                        } else {
                            setPillowTalkSelected(false);
                            setHintEllipsized(getString(R.string.talk_something_hint));
                        }
                        popupWindow.dismiss();
                    }
                });
                return convertView;
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int xOff = location[0] + anchor.getWidth() - popupWindow.getWidth();
        int yOff = location[1] - popupWindow.getHeight() - DensityUtils.dpToPx(9);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, xOff, yOff);
        // The arrow points up while the popup is open, and the dismiss listener turns it back
        // down.
        changePersonArrow.setBackgroundResource(R.drawable.room_input_change_person_arrow_up_bg);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changePersonArrow.setBackgroundResource(R.drawable.room_input_change_person_arrow_down_bg);
            }
        });
    }

    /**
     * 选择私聊回调
     */
    private void selectTarget(UserBean user, boolean keepInput) {
        // Ignored for a null user or when the room's silent value is 1.
        if (user == null) {
            return;
        }
        if (activity.roomBaseInfo.getSilent() == 1) {
            return;
        }

        // Adds the user only if the list does not already contain it, then makes it the target and
        // opens the input. keepInput is passed as updateTargetState's speak flag, which decides
        // whether private mode is turned on.
        synchronized (userTargets) {
            if (!userTargets.contains(user)) {
                userTargets.add(user);
            }
            targetUid = user.getUid();
            targetNickname = user.getNickname();

            changePersonText.setText(targetNickname);
            updateTargetState(keepInput, targetNickname);
        }
    }

    /**
     * Truncates the hint to fit the edit text's inner width by growing a prefix one character at a
     * time and measuring prefix + "...". Example: if "abc..." fits and "abcd..." does not, i is 3
     * and the hint becomes "abc...". An empty string leaves the current hint unchanged.
     */
    private void setHintEllipsized(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (measurePaint == null) {
                measurePaint = new Paint();
                measurePaint.setTextSize(inputEdit.getTextSize());
            }

            int paddings = inputEdit.getPaddingLeft() + inputEdit.getPaddingRight();
            int measuredWidth = inputEdit.getMeasuredWidth();
            measuredWidth = measuredWidth - paddings;
            // Before layout the measured width is 0, so the hint is set untruncated.
            if (measuredWidth > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < s.length(); i++) {
                    stringBuffer.append(s.charAt(i));
                    float width = measurePaint.measureText(stringBuffer.toString() + "...");
                    if (width > measuredWidth) {
                        s = s.substring(0, i) + "...";
                        break;
                    }
                }
            }
            inputEdit.setHint(s);
        }
    }

    /**
     * Quick-chat sends (fromMoreList) are tracked as SendQuickChat with the text; all others as
     * SendChat. subType is 5 for a paid fly screen, 3 for a private request and the chat subtype
     * otherwise.
     */
    private void trackSend(int subType) {
        if (fromMoreList) {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Chat")
                    .withPage("RoomHome")
                    .withAction("SendQuickChat")
                    .withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId())
                    .withParam("message", inputText)
                    .withParam("fromMoreList", keepInput)
                    .withParam("type", subType)
                    .build());
        } else {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Chat")
                    .withPage("RoomHome")
                    .withAction("SendChat")
                    .withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId())
                    .withParam("type", subType)
                    .build());
        }
    }

    /**
     * Sends only when the emoji permission check passes and role is 0 or 1.
     */
    private void trySendWithLimit(SettingsManager sm, String text, boolean keepInput) {
        if (!checkEmojiPermission()) {
            return;
        }
        if (role == 0 || role == 1) {
            // Target -1 goes to sendSpecialFlyScreen with flag 0 when alert 53 is on, and flag 2
            // when it is off. Below the send limit, the cooldown, repeat and length checks apply.
            if (targetUid == -1) {
                boolean showAlert = PrefsHelper.isShowAlert(53);
                if (showAlert) {
                    sendSpecialFlyScreen(0);
                } else {
                    sendSpecialFlyScreen(2);
                }
            } else if (sm.getSendCount() < sm.getSendLimit()) {
                sendWithCooldown(sm, text, keepInput);
            } else {
                // Once the send count reaches the limit, the message goes out without the
                // cooldown, repeat and length checks.
                sendChatRequest(107, targetUid != 0 ? 2 : 1, keepInput);
            }
        }
    }

    /**
     * Three checks in order: the cooldown has passed, the text differs from the last sent text,
     * and the text fits the maximum length unless the user is VIP. Each failure shows the
     * manager's message, resets input and clears the text unless keepInput. Example: a 3000 ms
     * cooldown with the last send 2000 ms ago gives the cooldown toast.
     */
    private void sendWithCooldown(SettingsManager sm, String text, boolean keepInput) {
        if ((System.currentTimeMillis() - lastSendTime) > sm.getCooldownMillis()) {
            if (!lastSentText.equals(text)) {
                if ((activity.vipLevel > 0) || (text.length() <= sm.getMaxTextLength())) {
                    // Updated only on the success path, so a rejected attempt does not restart the
                    // cooldown.
                    lastSendTime = System.currentTimeMillis();
                    sendChatRequest(107, targetUid == 0 ? 1 : 2, keepInput);
                } else {
                    Utils.showToast(sm.getTooLongMessage());
                    resetInputState();
                    if (!keepInput) {
                        inputEdit.setText("");
                    }
                }
            } else {
                Utils.showToast(sm.getRepeatMessage());
                resetInputState();
                if (!keepInput) {
                    inputEdit.setText("");
                }
            }
        } else {
            Utils.showToast(sm.getCooldownMessage());
            resetInputState();
            if (!keepInput) {
                inputEdit.setText("");
            }
        }
    }

    /**
     * Rejects blank text, then applies the length limit (100 for non-VIP users, the configured
     * limit for VIP). Example: a non-VIP 120-character text toasts with 100 and keeps the field.
     * The target is chosen by toggle state, and private mode is checked before screen bullet.
     */
    private void sendText(String text, boolean supportEmoji, boolean keepInput) {
        SettingsManager sm = SettingsManager.getInstance();

        // Check for empty text
        if (TextUtils.isEmpty(text) || text.matches("\\s*")) {
            // Only whitespace-only text typed into the field is cleared; blank quick-chat text
            // leaves the field as it is.
            if (!supportEmoji && text.matches("\\s+")) {
                inputEdit.setText("");
            }
            Utils.showToast(R.string.toast_text_please_input_sth);
            return;
        }

        // Stored in fields because later and asynchronous paths (paid fly screen, dialog confirms,
        // trackSend, checkEmojiPermission) read these instead of the arguments.
        this.inputText = text;
        this.fromMoreList = supportEmoji;
        this.keepInput = keepInput;

        int textLengthLimit = activity.vipLevel > 0 ? ResourceConstants.getRoomMessageLengthLimit() : 100;
        if (text.length() > textLengthLimit) {
            Utils.showToast(String.format(activity.getString(R.string.send_chat_msg_over_max_note), textLengthLimit));
            return;
        }

        if (pillowTalkIcon.isSelected()) {
            checkSendPermission(sm.getSendCount());
            return;
        }

        if (screenBulletLayout.isSelected()) {
            sendFlyScreen();
            return;
        }

        // supportEmoji is passed as keepInput, so quick-chat sends keep the field's text and typed
        // sends clear it.
        trySendWithLimit(sm, text, supportEmoji);
    }


    /**
     * On confirm, action 14 sends the paid fly screen, 13 sends the private request with flag 1
     * and 53 sends the special fly screen with flag 1; any other action, such as 12 from
     * handleResult, only closes the dialog.
     */
    private void showActionDialog(String msg, final int requestAction) {
        final DialogHelper dialogHelper = new DialogHelper();
        final View actionView = View.inflate(context, R.layout.action_dialog, null);
        // The checkbox state is saved under the action's key, which isShowAlert later reads to
        // decide whether this dialog is skipped.
        CheckBox cb = (CheckBox) actionView.findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.saveShowAlert(isChecked, requestAction);
            }
        });
        actionView.findViewById(R.id.bt_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    return;
                }
                dialogHelper.cancelIfAttached();
                if (requestAction == 14) {
                    sendFlyScreenPaid();
                } else if (requestAction == 13) {
                    sendSpecialFlyScreenRequest(1);
                }
                else if (requestAction == 53) {
                    sendSpecialFlyScreen(1);
                }
            }
        });
        TextView tv = (TextView) actionView.findViewById(R.id.tv_content);
        tv.setText(msg);
        actionView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.cancelIfAttached();
            }
        });
        dialogHelper.showDialog(activity, actionView, 1.0f, Gravity.CENTER);
    }


    /**
     * Same layout as the action dialog without the checkbox; confirming always sends the special
     * fly screen with flag 1.
     */
    private void showConfirmDialog(String msg) {
        final DialogHelper dialogHelper = new DialogHelper();
        final View actionView = View.inflate(context, R.layout.action_dialog, null);
        actionView.findViewById(R.id.cb).setVisibility(View.GONE);
        Button bt = (Button) actionView.findViewById(R.id.bt_use);
        bt.setText(R.string.affirm);
        actionView.findViewById(R.id.bt_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    return;
                }
                dialogHelper.cancelIfAttached();
                sendSpecialFlyScreen(1);
            }
        });
        TextView tv = (TextView) actionView.findViewById(R.id.tv_content);
        tv.setText(msg);
        actionView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.cancelIfAttached();
            }
        });
        dialogHelper.showDialog(activity, actionView, 1.0f, Gravity.CENTER);
    }


    /**
     * userAction(false) from the dialog opens the recharge screen through ActivityLauncher.
     */
    private void showGetCoinDialog(String note) {
        Utils.showCustomDialog(activity, null, note, "取消", Color.parseColor("#007aff"), "获取秀币", Color.parseColor("#007aff"), new OnUserActionListener() {
            @Override
            public void userAction(boolean success) {
                if (!success) {
                    ActivityLauncher.openRechargeIfLoggedIn(activity);
                }
            }
        });
    }


    /**
     * Its only button just closes the dialog.
     */
    private void showNoticeDialog(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title_notice)
                .setMessage(msg)
                .setNegativeButton(R.string.dialog_button_confirm, null)
                .show();
    }

    /**
     * Tracked as subtype 5 and shown with a progress dialog; the result arrives as task 20050,
     * which handleResult handles together with 21004 and where the progress dialog is dismissed.
     */
    private void sendFlyScreenPaid() {
        trackSend(5);
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("roomid", activity.getRoomId());
        hashMap.put("uid", currentUser.getUid());
        hashMap.put("text", inputText);
        ServiceTask st = new ServiceTask(20050, hashMap);
        this.activity.addTask(st, this.context, handler);
    }

    /**
     * Sets one selected state on every part of the private-mode control so they draw together;
     * only the divider needs an explicit colour.
     */
    private void setPillowTalkSelected(boolean b) {
        pillowTalkLayout.setSelected(b);
        pillowTalkIcon.setSelected(b);
        pillowTalkText.setSelected(b);
        pillowTalkDivider.setBackgroundColor(Color.parseColor(b ? "#ff78a0" : "#8f8f8f"));
        changePersonText.setSelected(b);
        changePersonArrow.setSelected(b);
    }

    private void setScreenBulletSelected(boolean b) {
        screenBulletLayout.setSelected(b);
        screenBulletIcon.setSelected(b);
        screenBulletText.setSelected(b);
    }

    /**
     * Adds dots only when there is more than one page, and checks the first. Callers must clear
     * emojiIndicator first, or old dots remain.
     */
    private void updateEmojiIndicator(int count) {
        if (count > 1) {
            for (int t = 0; t < count; t++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                if (radioParams == null) {
                    radioParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(context, 7), DensityUtils.dpToPx(context, 7));
                    radioParams.leftMargin = DensityUtils.dpToPx(context, 7);
                }
                radioButton.setLayoutParams(radioParams);
                emojiIndicator.addView(radioButton);
            }
            ((RadioButton) emojiIndicator.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Sends task 20004 with action 53 for the anchor. The flag comes from the caller: 0 or 2 from
     * trySendWithLimit, 1 from a dialog confirm. handleResult accepts 20004 results only for
     * actions 12, 13, 14 and 53.
     */
    private void sendSpecialFlyScreen(int flag) {
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("roomid", activity.getRoomId());
        hashMap.put("fuid", anchorUid);
        hashMap.put("action", 53);
        hashMap.put("note", inputText);
        hashMap.put("flag", flag);
        ServiceTask st = new ServiceTask(20004, hashMap);
        this.activity.addTask(st, this.context, handler);
    }

    private void sendSpecialFlyScreenRequest(int flag) {
        // A target of 0 ("all") is replaced with the anchor, and the field keeps that value
        // afterwards.
        if (targetUid == 0) {
            targetUid = anchorUid;
        }
        if (flag == 1) {
            // Only flag 1 sends are tracked, using subtype 3.
            trackSend(3);
        }
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("roomid", activity.getRoomId());
        hashMap.put("uid", currentUser.getUid());
        hashMap.put("text", inputText);
        hashMap.put("tuid", targetUid);
        hashMap.put("flag", flag);
        ServiceTask st = new ServiceTask(20051, hashMap);
        this.activity.addTask(st, this.context, handler);
    }


    /**
     * Called when a free-times query finds free sends left: turns screen bullet on, turns private
     * mode off and resets a specific target to index 0.
     */
    private void selectFreeFlyScreen() {
        setScreenBulletSelected(true);
        setPillowTalkSelected(false);
        if (targetUid != 0) {
            changePersonText.setText(userTargets.get(0).getNickname());
            targetUid = userTargets.get(0).getUid();
        }

        isFlyScreen = true;
    }

    /**
     * With onlyGetFreeTimes true, handleResult turns screen bullet on only if free sends remain;
     * with false it loads full info and clears the text. handleResult reads the flag back from the
     * result map when present and otherwise treats it as false.
     */
    private void requestFlyScreenInfo(boolean onlyGetFreeTimes) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("roomid", activity.getRoomId());
        hashMap.put("onlyGetFreeTimes", onlyGetFreeTimes);
        ServiceTask st = new ServiceTask(21004, hashMap);
        this.activity.addTask(st, this.context, handler);
    }

    private void updateTargetState(boolean speak, String nickname) {
        // A null icon means initViews has not run, so events that arrive earlier are ignored.
        if (pillowTalkIcon == null) {
            return;
        }
        // speak turns private mode on; speak false with a nickname turns it off, and also turns
        // screen bullet off unless the target is "all".
        if (!pillowTalkIcon.isSelected() && speak) {
            setPillowTalkSelected(true);
        }
        if (speak == false && !TextUtils.isEmpty(nickname)) {
            setPillowTalkSelected(false);
            if (targetUid != 0) {
                setScreenBulletSelected(false);
            }
        }
        // Without a nickname, the picker's current text is used unless it still reads "all
        // people".
        if (TextUtils.isEmpty(nickname) && !getString(R.string.input_text_all_people).equals(changePersonText.getText().toString())) {
            nickname = changePersonText.getText().toString();
        }
        // The fly-screen hint is set first and then replaced by the default hint when it is empty
        // or screen bullet is off.
        if (TextUtils.isEmpty(nickname)) {
            setHintEllipsized(flyScreenText);
            if (TextUtils.isEmpty(flyScreenText) || !isFlyScreen) {
                setHintEllipsized(getString(R.string.talk_something_hint));
            }
        } else {
            setHintEllipsized("@" + nickname);
        }

        // The input always opens, whichever hint was chosen.
        showInputPanel();
        // Asks for free fly-screen times only while no target has been chosen and the default
        // setting is on.
        if (!targetChosen && chatVocEnabled) {
            requestFlyScreenInfo(true);
        }


    }

    /**
     * res[0] is the task id and res[1] the result map. The progress dialog and RequestCenter
     * registration are always cleared first. Within the switch, return ends quietly, while break
     * falls through to a toast of the server message; unknown task ids return silently.
     */
    private void handleResult(Object... res) {

        Utils.dismissProgressDialog(activity);
        RequestCenter.unregisterUi(activity);

        boolean onlyGetFreeTimes = false;
        int taskId = (Integer) res[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) res[1];
        if (hashMap != null) {

            int statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            String msg = (String) hashMap.get(ApiPaths.messageKey);

            switch (taskId) {
                case 20004: {
                    // Handles 20004 only for actions 12, 13, 14 and 53. A non-zero status opens
                    // the matching dialog (-4001 for 12, -4002 for 13, -4101 for 14, -4102 for 53,
                    // -4103 for confirm, -300/-310 for coins); any other code toasts the message.
                    int action = (Integer) hashMap.get("action");
                    if (action != 12 && action != 13 && action != 14 && action != 53) {
                        return;
                    }
                    if (statusCode != 0) {
                        switch (statusCode) {
                            case -4001:
                                showActionDialog(msg, 12);
                                return;
                            case -4002:
                                showActionDialog(msg, 13);
                                return;
                            case -4101:
                                showActionDialog(msg, 14);
                                return;
                            case -4102:
                                showActionDialog(msg, 53);
                                return;
                            case -4103:
                                showConfirmDialog(msg);
                                return;
                            case -300:
                            case -310:
                                showGetCoinDialog(msg);
                                return;
                            default:
                                break;
                        }
                        break;
                    }
                    // On success the target returns to "all", the text is cleared and the room's
                    // money is updated from the result.
                    targetUid = 0;
                    changePersonText.setText(R.string.input_text_all_people);
                    inputEdit.setText("");
                    int money = (Integer) hashMap.get("money");
                    if (activity.roomBaseInfo != null) {
                        activity.roomBaseInfo.setMoney(money);
                    }
                    int eventTypeId = (Integer) hashMap.get("eventTypeId");
                    int eventCost = (Integer) hashMap.get("event_cost");
                    // statusCode is always 0 here, since non-zero codes left the case above, so
                    // only isFlyScreen decides.
                    if (statusCode == 0 && isFlyScreen) {
                        flyScreenText = (String) hashMap.get("flyscreen_indicator");
                        setHintEllipsized(flyScreenText);
                    }
                    // Fetches the affinity value only when both the event type and its cost are
                    // non-zero.
                    if (eventTypeId != 0 && eventCost != 0) {
                        ShowSelfApp.getAffinityValue(String.valueOf(eventTypeId));
                    }
                    resetInputState();
                    break;
                }
                case 20051: {
                    // On success the text is cleared and money is updated only when non-zero.
                    // -4031031 opens the action 13 dialog, whose confirm resends with flag 1;
                    // other failures toast the message.
                    if (statusCode == 0 && hashMap.get("data") != null) {
                        inputEdit.setText("");
                        int leftMoney = ((JSONObject) hashMap.get("data")).optInt("money");
                        if (leftMoney != 0 && activity.roomBaseInfo != null) {
                            activity.roomBaseInfo.setMoney(leftMoney);
                        }
                        return;
                    }
                    if (statusCode == -4031031) {
                        showActionDialog(msg, 13);
                        return;
                    }
                    break;
                }
                // 20050 and 21004 share this branch. A free-times-only query with freeCount 0
                // returns early, leaving couponCount and flyScreenPrice unchanged. The hint
                // prefers the free count, then coupons, then the price; for example, freeCount 3
                // shows the free-count hint even when coupons remain.
                case 20050:
                case 21004: {
                    if (statusCode == 0 && hashMap.get("data") != null) {
                        JSONObject data = (JSONObject) hashMap.get("data");
                        if (hashMap.containsKey("onlyGetFreeTimes")) {
                            onlyGetFreeTimes = (Boolean) hashMap.get("onlyGetFreeTimes");
                        }
                        int money = data.optInt("money");
                        if (money != 0 && activity.roomBaseInfo != null) {
                            activity.roomBaseInfo.setMoney(money);
                        }
                        freeFlyCount = data.optInt("freeCount");
                        // Only free-times queries auto-select screen bullet; full queries and paid
                        // sends clear the text instead.
                        if (onlyGetFreeTimes) {
                            if (freeFlyCount == 0) {
                                return;
                            }
                            selectFreeFlyScreen();
                        } else {
                            inputEdit.setText("");
                        }
                        couponCount = data.optInt("couponCount");
                        flyScreenPrice = data.optInt("price");
                        if (freeFlyCount > 0) {
                            flyScreenText = "剩余" + freeFlyCount + "条飞屏";
                        } else if (couponCount > 0) {
                            flyScreenText = "剩余" + couponCount + "条飞屏券";
                        } else {
                            flyScreenText = "飞屏" + flyScreenPrice + "秀币";
                        }
                        setHintEllipsized(isFlyScreen ? flyScreenText : getString(R.string.talk_something_hint));
                        return;
                    }
                    break;
                }
                default:
                    return;
            }
            // Reached only through a break: failed 20004, 20051, 20050 and 21004 results not
            // handled above.
            Utils.showToast(context, msg);
        }
    }

    private boolean canSendFlyScreen() {
        return (inputText.length()) <= (activity.roomBaseInfo.getFlyScreenLimitCount());
    }

    /**
     * The DialogManager check runs only while the send count is below 4. A target of 0 or the
     * user's own uid shows a toast; any other target sends the 20051 request with flag 1 when
     * alert 13 is off, or flag 0 when it is on, and then resets input.
     */
    private void checkSendPermission(int sendCount) {
        if (sendCount < 4 && DialogManager.tryShowPatriarchalDialog(activity)) {
            return;
        }
        if (targetUid == 0) {
            Utils.showToast(R.string.toast_text_choose_talk_target);
        } else if (targetUid != currentUser.getUid()) {
            // With flag 0, a -4031031 result opens the action 13 dialog, and confirming it sends
            // the request again with flag 1.
            boolean showAlert = PrefsHelper.isShowAlert(13);

            sendSpecialFlyScreenRequest(!showAlert ? 1 : 0);

            resetInputState();
        } else {
            Utils.showToast(R.string.toast_text_cannot_talk_self);
        }
    }
}

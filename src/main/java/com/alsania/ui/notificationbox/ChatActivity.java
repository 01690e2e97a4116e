/*
 * Runs a one-to-one chat screen for the partner passed as the "userInfo" intent extra. A
 * ChatPresenter owns the message list and is handed a MessageHandler, which pushes its messages
 * into ChatMessageAdapter and scrolls the ListView. Typed text, quick-chat picks and adapter
 * resends all go through sendChatMessage, while emoji picks arrive as EmojiEvent over EventBus and
 * are appended to the input box. XmppManager and the OpenfireReceiver broadcast receiver keep the
 * title and the list in step with logins, disconnects, incoming messages and sent or failed
 * messages. A cover view sits under the emoji panel, the quick-chat more view and the keyboard,
 * and click and keyboard listeners keep these in step.
 */
package com.alsania.ui.notificationbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alsania.adapter.ChatMessageAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.message.ChatPresenter;
import com.alsania.net.ApiPaths;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.service.RequestCenter;
import com.alsania.show.adapter.EmojiGridAdapter;
import com.alsania.show.adapter.EmojiPagerAdapter;
import com.alsania.show.bean.EmojiBean;
import com.alsania.show.event.EmojiEvent;
import com.alsania.show.listener.ChatListener;
import com.alsania.show.utils.QuickChatPresenter;
import com.alsania.show.view.QuickChatMoreView;
import com.alsania.show.view.QuickChatView;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.alsania.view.KeyboardVisibilityWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity {
    private TextView titleView;
    private ListView messageList;
    private LinearLayout emojiLayout;
    private RadioGroup emojiRadioGroup;
    private View coverView;
    /**
     * Created lazily on the first indicator dot and then shared by every dot that initEmojiPanel
     * adds.
     */
    private RadioGroup.LayoutParams emojiRadioParams;
    private InputMethodManager inputManager;
    /**
     * Last state reported by the list's onScrollStateChanged; onScroll reads it so older messages
     * load only while the list is being scrolled, not on onScroll calls made while it sits idle at
     * the top.
     */
    private int scrollState;

    private ChatPresenter chatController;
    private QuickChatPresenter quickChatController;

    private QuickChatMoreView quickChatMoreView;
    /**
     * Set only in initEmojiPanel with a ceiling division; it stays 0 when the emoji tag is null or
     * its list is empty.
     */
    private int emojiPageCount;

    private IntentFilter receiverFilter;
    private Button leftButton;
    private Button rightMoreButton;
    private Button emojiButton;
    private EditText inputEdit;
    private Button sendButton;

    private ChatMessageAdapter messageAdapter;

    /**
     * The same MessageHandler is given to the presenter, runs the delayed scrolls, and has every
     * pending callback and message removed in onDestroy.
     */
    private Handler handler;

    private XmppManager xmppManager;
    private OpenfireReceiver openfireReceiver;

    /**
     * Sent to the partner's getScore() id through sendMessage2, once in refreshTitle and again
     * whenever that partner sends a message whose bundle type is not 4.
     */
    String keepAliveMessage = "{\"type\":4,\"_seq\":\"0\"}";


    /**
     * Holds the activity only through a WeakReference, so queued messages and delayed scrolls do
     * not keep a finished activity reachable; each message fetches the activity and is dropped if
     * it has been collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<ChatActivity> activityRef;

        MessageHandler(WeakReference<ChatActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Code 1 reloads the adapter and scrolls to the end, 2 updates only the anchor info,
            // and 10 reloads without scrolling after closing the progress dialog; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    activity.messageAdapter.setData(activity.chatController.getMessages(),
                            activity.chatController.hasMore());
                    activity.scrollToEndDelayed();
                    break;

                case 2:
                    activity.messageAdapter.setAnchorInfo(activity.chatController.getAnchorInfo());
                    break;

                case 10:
                    // Closes the dialog that onScroll opens before loadMoreMessages; the
                    // send-failure branch of OpenfireReceiver also posts code 10.
                    Utils.dismissProgressDialog(activity);
                    activity.messageAdapter.setData(activity.chatController.getMessages(),
                            activity.chatController.hasMore());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void init() {
        // Registered before the early return below because onDestroy unregisters unconditionally,
        // so registration and unregistration stay paired even when the activity finishes at once.
        EventBus.getDefault().register(this);
        // Must exist before the presenter is built, since the presenter's constructor receives it.
        handler = new MessageHandler(new WeakReference<>(this));
        chatController = new ChatPresenter(this, handler);
        chatController.setChatUser((MessageUserInfo) getIntent().getSerializableExtra("userInfo"));
        // Without a chat user nothing else is set up; the null checks in onDestroy cover the
        // receiver, adapter and quick-chat presenter left unset on this path.
        if (chatController.getChatUser() == null) {
            finish();
            return;
        }
        initViews();

        // Runs after initViews because it writes titleView; initEmojiPanel follows loadEmojiTags
        // because it reads getEmojiTag().
        refreshTitle();
        registerReceiver2();
        markMessagesRead();
        chatController.loadEmojiTags();
        initEmojiPanel();
        chatController.clearChatHistory();
        chatController.markAllRead();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because initViews looks up every view by id.
        setContentView(R.layout.chat_new_tab);
        // White status-bar colour when the light-mode call returns true, black otherwise.
        int color = StatusBarUtils.setStatusBarLightMode(this, false) ? Color.WHITE : Color.BLACK;
        StatusBarUtils.setStatusBarColor(this, color, 0);
        init();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        // The cast relies on the back button sitting inside a RelativeLayout in chat_new_tab.
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        leftLayoutParams.height = DensityUtils.dp2px(24f);
        leftLayoutParams.width = DensityUtils.dp2px(25f);
        leftLayoutParams.leftMargin = DensityUtils.dp2px(5.0f);
        leftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
        rightMoreButton = (Button) findViewById(R.id.btn_nav_right_more);

        emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
        emojiButton = (Button) findViewById(R.id.btn_chat_emoji);
        inputEdit = (EditText) findViewById(R.id.et_chat_context);
        sendButton = (Button) findViewById(R.id.btn_chat_send);

        emojiLayout.setVisibility(View.GONE);
        inputManager = (InputMethodManager) inputEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        RelativeLayout.LayoutParams chatMoreLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(22f), DensityUtils.dp2px(22f));
        chatMoreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        chatMoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatMoreLayoutParams.rightMargin = DensityUtils.dp2px(8f);
        rightMoreButton.setLayoutParams(chatMoreLayoutParams);
        // Three cases: wealth 5 gets the army icon and later opens TeamManagerActivity; other VIP
        // partners get no right button; everyone else gets the portrait icon and the more dialog.
        if (chatController.getChatUser().getWealth() == 5) {
            rightMoreButton.setBackgroundResource(R.drawable.icon_chat_army);
            rightMoreButton.setVisibility(View.VISIBLE);
        } else if (chatController.getChatUser().isVip()) {
            rightMoreButton.setVisibility(View.GONE);
        } else {
            rightMoreButton.setBackgroundResource(R.drawable.icon_chat_linkman_portrait);
            rightMoreButton.setVisibility(View.VISIBLE);
        }

        ChatClickListener clickListener = new ChatClickListener();

        // The box cannot take focus until it is tapped, so the keyboard does not open on entry;
        // the et_chat_context click case turns focus back on.
        inputEdit.setFocusable(false);
        inputEdit.setFocusableInTouchMode(false);
        inputEdit.setOnClickListener(clickListener);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so "   " gives the disabled background. This changes only the
                // look; the send button stays clickable and sendChatMessage does the real check.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    sendButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
                } else {
                    sendButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
                }
            }
        });
        sendButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        rightMoreButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        coverView = findViewById(R.id.view_cover);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(clickListener);
        initKeyboardListener();
        initMessageList();
        QuickChatView quickChatView = (QuickChatView) findViewById(R.id.quick_chat_view);
        quickChatMoreView = (QuickChatMoreView) findViewById(R.id.quick_chat_more_view);
        // The quick-chat presenter gets the partner's getScore() value and this listener for
        // opening the more list and sending picks.
        quickChatController = new QuickChatPresenter(quickChatView, quickChatMoreView,
                chatController.getChatUser().getScore(), new ChatListener() {
            @Override
            public void onRefresh() {
                // Opens the more list only when it is hidden. If the emoji panel was up, the cover
                // is already showing and only the panel is hidden; otherwise the keyboard is
                // hidden and the list scrolled.
                if (!quickChatMoreView.isShown()) {
                    if (emojiLayout.isShown()) {
                        emojiLayout.setVisibility(View.GONE);
                    } else {
                        inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        scrollToEndDelayed();
                    }
                    quickChatMoreView.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                    Tracker.getInstance()
                            .track(EventBuilder.create()
                                    .withCategory("Chat")
                                    .withPage("ChatPage/MoreQuickChat")
                                    .withAction("PageView")
                                    .withType(EventType.View)
                                    .build());
                }

            }

            @Override
            public void onTextSelected(String text, String category) {
                // Quick picks leave any typed draft in place and are marked as quick chat so
                // sendChatMessage tracks them with their category.
                sendChatMessage(text, false, true, category);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Empty messages are not tracked. A null or empty category is tracked with fromMoreList false;
     * a category such as "x" gives fromMoreList true plus category "x".
     */
    private void reportQuickChat(String message, String category) {
        if (!TextUtils.isEmpty(message)) {
            if (TextUtils.isEmpty(category)) {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Chat")
                        .withPage("ChatPage")
                        .withAction("SendQuickChat")
                        .withType(EventType.Click)
                        .withParam("message", message)
                        .withParam("fromMoreList", false)
                        .build());
            } else {
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Chat")
                        .withPage("ChatPage")
                        .withAction("SendQuickChat")
                        .withType(EventType.Click)
                        .withParam("message", message)
                        .withParam("fromMoreList", true)
                        .withParam("category", category)
                        .build());
            }
        }

    }

    /**
     * One listener shared by the input box, send, emoji, back, right-more and cover views,
     * dispatching on view id; the cover works as a tap-anywhere layer that closes whatever is
     * open.
     */
    private class ChatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_chat_context:
                    // Tapping the box gives it focus back, closes both panels, shows the keyboard
                    // and raises the cover.
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    emojiLayout.setVisibility(View.GONE);
                    quickChatMoreView.setVisibility(View.GONE);
                    inputManager.showSoftInput(inputEdit, 0);
                    coverView.setVisibility(View.VISIBLE);
                    scrollToEndDelayed();
                    break;

                case R.id.btn_chat_emoji:
                    inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // When the more list is open, it is swapped straight for the emoji panel and
                    // the cover, already visible, is left as is.
                    if (quickChatMoreView.isShown()) {
                        quickChatMoreView.setVisibility(View.GONE);
                        emojiLayout.setVisibility(View.VISIBLE);
                        break;
                    }

                    // Otherwise the button toggles the emoji panel and the cover together.
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        emojiLayout.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                    } else {
                        scrollToEndDelayed();
                        emojiLayout.setVisibility(View.VISIBLE);
                        coverView.setVisibility(View.VISIBLE);
                    }
                    break;

                // A tap on the cover closes both panels and the keyboard.
                case R.id.view_cover:
                    coverView.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                    quickChatMoreView.setVisibility(View.GONE);
                    inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;

                case R.id.btn_nav_left:
                    Utils.hideKeyboard(ChatActivity.this);
                    finish();
                    break;

                case R.id.btn_nav_right_more:
                    // Wealth 5 opens TeamManagerActivity, passing getGrade() as "jid" and
                    // getFrame() as "name"; every other partner gets the more dialog with block
                    // and report entries.
                    if (chatController.getChatUser().getWealth() == 5) {
                        Intent intent = new Intent(ChatActivity.this, TeamManagerActivity.class);
                        intent.putExtra("jid", chatController.getChatUser().getGrade());
                        intent.putExtra("name", chatController.getChatUser().getFrame());
                        startActivity(intent);
                    } else {
                        DialogManager.showChatMoreDialog(ChatActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.tv_chat_block: {
                                        DialogManager.showConfirmDialog(ChatActivity.this,
                                                getString(R.string.block_user_alert),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Block runs only after the confirm dialog is
                                                        // accepted, through requestUserAction with action 1.
                                                        chatController.requestUserAction(ChatActivity.this, 1);
                                                    }
                                                });
                                    }
                                    break;

                                    case R.id.tv_chat_report: {
                                        reportUser();
                                    }
                                    break;
                                }
                            }
                        });
                    }
                    break;

                case R.id.btn_chat_send:
                    // Only this path clears the input box once sending starts.
                    sendChatMessage(inputEdit.getText().toString(), true, false, null);
                    break;
            }
        }
    }

    /**
     * Checks run in order: content, then chat flag, then tracking, then the send itself, so a
     * rejected message is neither tracked nor sent.
     */
    private void sendChatMessage(final String content, final boolean clearInput, final boolean isQuickChat, final String category) {
        // Null or empty content shows a toast; whitespace-only content such as "  " matches \s*
        // and returns without any toast.
        if (TextUtils.isEmpty(content) || content.matches("\\s*")) {
            if (TextUtils.isEmpty(content)) {
                Utils.showToast(R.string.content_cannot_benull);
            }
            return;
        }
        // Without chat flag 4, the purchase dialog is shown and the message is dropped.
        if (!chatController.hasChatFlag(4)) {
            Utils.showPurchaseDialog(ChatActivity.this,
                    chatController.getImageUrl(116, 0),
                    getString(R.string.have_card),
                    getString(R.string.leave_out));
            return;
        }
        if (isQuickChat) {
            reportQuickChat(content, category);
        }
        chatController.sendMessage(content, new ChatPresenter.ChatSendCallback() {
            @Override
            public void onSendStart() {
                // The text is cleared in onSendStart rather than up front, so the box keeps the
                // text when the send does not start.
                if (clearInput) {
                    inputEdit.setText("");
                }
            }

            @Override
            public void onSendComplete(int id, long time, String nickname, MessageServiceImpl messageService, List<MessageInfo> messageList) {
                // The retry manager is fetched with the application context and given the id,
                // time, nickname and service from the callback; the adapter is then reloaded from
                // the presenter.
                MessageRetryManager.getInstance(getApplicationContext())
                        .scheduleSend(id, time, nickname, messageService);
                messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
                scrollToEndDelayed();
            }
        });
    }

    /**
     * Sends report action 3 for the partner's getScore() id with flag and roomid 0 to the signed
     * endpoint, and shows the response's "message" entry as a toast.
     */
    private void reportUser() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("action", 3);
        requestParams.put("uid", chatController.getChatUser().getScore());
        requestParams.put("flag", 0);
        requestParams.put("roomid", 0);
        String url = HttpRequest.sign("serv_interact_shall.php", 0);
        ResponseParser reporttParser = new ResponseParser(2);
        HttpRequest request = new HttpRequest(url, requestParams, reporttParser, this);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object obj) {
                // The cast relies on ResponseParser(2) producing a HashMap that holds a String
                // under "message".
                HashMap<String, Object> data = (HashMap<String, Object>) obj;
                String message = (String) data.get("message");
                Utils.showTextToast(message);
            }
        });
    }

    private void initMessageList() {
        messageList = (ListView) findViewById(R.id.lv_chat_context);
        // The adapter starts from the presenter's current message list; its copy, delete and
        // resend callbacks are defined here.
        messageAdapter = new ChatMessageAdapter(this,
                chatController.getMessages(),
                new ChatMessageAdapter.MessageActionListener() {
                    @Override
                    public void onCopy(MessageInfo messageInfo) {
                        DebugLog.logError("ChatActivity-onCopy", Thread.currentThread().getName());

                        if (messageInfo != null) {
                            // Each step is null-checked: the message, then the clipboard service,
                            // before its content is copied.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                String message = messageInfo.getContent();
                                clipboard.setText(message);
                            }
                        }
                    }

                    @Override
                    public void onDelete(MessageInfo messageInfo) {
                        if (messageInfo != null) {
                            DebugLog.logError("ChatActivity-onDelete", Thread.currentThread().getName());
                            // After the presenter deletes the message, the adapter is reloaded at
                            // once rather than waiting for a handler message.
                            chatController.deleteMessage(messageInfo);
                            messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
                        }
                    }

                    @Override
                    public void onResend(MessageInfo messageInfo) {
                        if (messageInfo != null) {
                            // Resends go through sendChatMessage again, so the empty and flag
                            // checks apply anew and the input box is left untouched.
                            sendChatMessage(messageInfo.getContent(), false, false, null);
                        }
                    }
                });
        // The adapter is given the partner's getFrame() as chat key and getAge() as level.
        messageAdapter.setChatKey(chatController.getChatUser().getFrame());
        messageAdapter.setLevel(chatController.getChatUser().getAge());
        messageList.setAdapter(messageAdapter);

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load older messages when the user scrolls up to the top
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0
                        && chatController.hasMore()) {
                    // Requests 10 older messages; the progress dialog shown here is closed by
                    // handler code 10 or by refresh.
                    Utils.showProgressDialog(ChatActivity.this);
                    chatController.loadMoreMessages(10);
                }
            }
        });
    }

    /**
     * Logs in and sends the keep-alive, then picks the title in finally so a title is set even
     * when login or send throws. When logged in, wealth 5 shows getFrame() plus a fixed suffix and
     * anyone else shows getAvatar(); otherwise it shows the fixed label that the connect-close
     * broadcast also uses.
     */
    @SuppressLint("SetTextI18n")
    private void refreshTitle() {
        try {
            xmppManager = XmppManager.getInstance();
            xmppManager.loginAccount(chatController.getCurrentUserId());
            xmppManager.sendMessage2("" + chatController.getChatUser().getScore(), keepAliveMessage, this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (xmppManager.isLoggedIn()) {
                if (chatController.getChatUser().getWealth() == 5) {
                    titleView.setText(chatController.getChatUser().getFrame() + "护卫队");
                } else {
                    titleView.setText(chatController.getChatUser().getAvatar());
                }
            } else {
                titleView.setText("未连接");
            }
            titleView.setSelected(true);
        }
    }

    /**
     * Listens for five actions at priority 1000, which puts this receiver ahead for ordered
     * broadcasts, so the abortBroadcast calls below stop lower-priority receivers.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    private void registerReceiver2() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.alsania.receive_openfiremsg");
        receiverFilter.addAction("com.alsania.send_openfiremsg_success");
        receiverFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        receiverFilter.addAction("com.alsania.action_openfire_login_success");
        receiverFilter.addAction("com.alsania.action_openfire_connect_close");
        receiverFilter.setPriority(1000);
        openfireReceiver = new OpenfireReceiver();
        registerReceiver(openfireReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inner non-static receiver that works directly on the activity's title, presenter and
     * handler; it is unregistered in onDestroy.
     */
    public class OpenfireReceiver extends BroadcastReceiver {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                // Same title choice as the logged-in branch of refreshTitle.
                case "com.alsania.action_openfire_login_success":
                    if (chatController.getChatUser().getWealth() == 5) {
                        titleView.setText(chatController.getChatUser().getFrame() + "护卫队");
                    } else {
                        titleView.setText(chatController.getChatUser().getAvatar());
                    }
                    break;

                case "com.alsania.send_openfiremsg_success":
                    // Confirmation of a sent message reloads the latest messages with false and
                    // stops the broadcast.
                    chatController.loadLatestMessages(false);
                    abortBroadcast();
                    break;

                case "com.alsania.action_openfire_connect_close":
                    titleView.setText("未连接");
                    break;

                case "com.alsania.receive_openfiremsg": {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    String from = bundle.getString("from");
                    int messageType = bundle.getInt("type");
                    // "from" is parsed as an int and compared with the partner's getScore(). A
                    // partner message marks everything read and, unless its type is 4, triggers a
                    // keep-alive reply. Messages from any sender still clear the history and
                    // reload the latest with true.
                    if (Integer.parseInt(from) == chatController.getChatUser().getScore()) {
                        if (messageType != 4) {
                            xmppManager.sendMessage2("" + chatController.getChatUser().getScore(), keepAliveMessage,
                                    ChatActivity.this);
                        }
                        chatController.markAllRead();
                    }
                    chatController.clearChatHistory();
                    chatController.loadLatestMessages(true);
                    abortBroadcast();
                }
                break;

                case "com.alsania.action_openfire_msg_sendfail": {
                    // A missing msgid reaches updateMessageStatus as -1.
                    long id = intent.getLongExtra("msgid", -1);
                    chatController.updateMessageStatus(id);
                    // Code 10 reloads the list without scrolling, so the failed message shows its
                    // new status.
                    handler.sendEmptyMessage(10);
                    abortBroadcast();
                }
                break;
            }
        }
    }

    /**
     * Delegates to loadMoreMessages with 1; init calls it once, after the receiver is registered.
     */
    private void markMessagesRead() {
        chatController.loadMoreMessages(1);
    }

    /**
     * Keeps the dot indicator in step with the emoji pager.
     */
    class EmojiPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        /**
         * The page index is taken modulo emojiPageCount to find the dot to check.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) emojiRadioGroup.getChildAt(position % emojiPageCount)).setChecked(true);
        }
    }

    /**
     * Builds the emoji pager and dot indicator from the presenter's emoji tag; with a null tag the
     * inflated view is still added, but it has no adapter and no dots.
     */
    private void initEmojiPanel() {
        View emojiView = LayoutInflater.from(this).inflate(R.layout.chat_emoji_layout, null);
        ViewPager emojiPager = (ViewPager) emojiView.findViewById(R.id.vp_show_emoji_scroll);
        emojiRadioGroup = (RadioGroup) emojiView.findViewById(R.id.emoji_radioGroup);
        if (chatController.getEmojiTag() != null) {
            ArrayList<EmojiBean> emojiList = chatController.getEmojiTag().getEmojiBean();

            // Common emoji tags fit 24 per page, any other tag 9.
            int pageSize;
            if (chatController.getEmojiTag().isCommonEmoji()) {
                pageSize = 24;
            } else {
                pageSize = 9;
            }

            // Ceiling division: 50 common emojis give 50/24 = 2 with a remainder, so 3 pages; 18
            // others give exactly 2; an empty list gives 0.
            if (emojiList.size() % pageSize == 0) {
                emojiPageCount = emojiList.size() / pageSize;
            } else {
                emojiPageCount = emojiList.size() / pageSize + 1;
            }

            // Dots are added only for two or more pages, and the first one starts checked.
            if (emojiPageCount > 1) {
                for (int i = 0; i < emojiPageCount; i++) {
                    RadioButton radioButton = new RadioButton(this);
                    // A BitmapDrawable with no bitmap draws nothing, so only the background
                    // drawable marks each dot.
                    radioButton.setButtonDrawable(new BitmapDrawable());
                    radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                    if (emojiRadioParams == null) {
                        emojiRadioParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(7f),
                                DensityUtils.dp2px(7f));
                        emojiRadioParams.leftMargin = DensityUtils.dp2px(7f);
                    }
                    radioButton.setLayoutParams(emojiRadioParams);
                    emojiRadioGroup.addView(radioButton);
                }
                ((RadioButton) (emojiRadioGroup.getChildAt(0))).setChecked(true);
            }
            emojiPager.addOnPageChangeListener(new EmojiPageListener());
            emojiPager.setAdapter(
                    new EmojiPagerAdapter(this, emojiList,
                            chatController.getEmojiTag(), EmojiGridAdapter.EmojiScene.CardChat));
        }
        emojiLayout.addView(emojiView);
    }



    /**
     * Posts the scroll 200 ms later so it runs after work already queued on the main thread from
     * the data or panel change; onDestroy removes any pending one.
     */
    private void scrollToEndDelayed() {
        handler.postDelayed(() -> scrollToEnd(), 200);
    }

    /**
     * When the keyboard hides, the cover is hidden only if neither panel is open, because those
     * panels still need it as their dismiss layer.
     */
    private void initKeyboardListener() {
        KeyboardVisibilityWatcher.watch(this, new KeyboardVisibilityWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (!emojiLayout.isShown() && !quickChatMoreView.isShown()) {
                    coverView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the emoji panel when it is visible and finishes otherwise; both paths return
        // false. Repeats and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread. Picked emojis are converted by parseEmoji, using their tag's
     * common flag, and appended to the end of the input box; error events show their text as a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmojiEvent event) {
        switch (event.getType()) {
            case SEND_SPECIAL_EMOJI:
                inputEdit.append(chatController.parseEmoji(event.getParams().getEmoji().getCode(), event.getParams().getTag().isCommonEmoji()));
                break;
            case SHOW_ERROR_TOAST:
                Utils.showTextToast(event.getParams().getText());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if it was registered. After the early finish() in init,
        // the receiver, adapter and quickChatController were never set up.
        if (openfireReceiver != null) {
            unregisterReceiver(openfireReceiver);
        }

        if (messageAdapter != null) {
            messageAdapter.release();
        }
        // Drops pending delayed scrolls and presenter messages so none run against the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);

        // The presenter's message count is read for UnreadBadge before shutdown is called on it.
        UnreadBadge.getInstance().setChatUnreadCount(chatController.getMessageCount());
        EventBus.getDefault().unregister(this);
        chatController.shutdown();
        if (quickChatController != null) {
            quickChatController.reload();
        }
    }

    /**
     * Closes the progress dialog and unregisters this screen from RequestCenter. params[0] carries
     * the int request key and params[1] the response map, which may be null.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        RequestCenter.unregisterUi(ChatActivity.this);
        int refreshKey = (int) params[0];
        @SuppressWarnings("unchecked") HashMap<String, Object> data =
                (HashMap<String, Object>) params[1];
        if (data != null) {
            // The cast relies on the map holding an int under ApiPaths.statusCodeKey.
            int status = (int) data.get(ApiPaths.statusCodeKey);
            String message = (String) data.get(ApiPaths.messageKey);
            switch (refreshKey) {
                // For key 10059, a status equal to ApiPaths.lastStatus shows the block-success
                // string; any other status shows the server's message. Other keys are ignored.
                case 10059:
                    if (status == ApiPaths.lastStatus) {
                        Utils.showToast(R.string.block_user_success);
                    } else {
                        Utils.showTextToast(message);
                    }
                    break;
            }
        }
    }

    /**
     * Selects the last row: with 12 rows this is index 11.
     */
    private void scrollToEnd() {
        messageList.setSelection(messageAdapter.getCount() - 1);
    }
}

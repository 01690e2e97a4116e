/*
 * Private chat panel with one user inside a room. On attach it does the following in order:
 * registers with EventBus, creates a ChatPresenter bound to this view's handler, wires the input
 * and list, sets the title from the chat-server login state, marks the history read, loads the
 * first page and registers a high-priority broadcast receiver. Detach removes pending handler
 * messages, unregisters the receiver and EventBus, and releases the adapter and presenter. The
 * view reacts to handler codes 1, 2 and 10 by refilling the adapter from the presenter's list or
 * passing it anchor data. Broadcasts about received, sent or failed messages and connection
 * changes reload the list or update the title.
 */
package com.alsania.view;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.adapter.ChatMessageAdapter;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.message.ChatPresenter;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.event.AppendEmojiEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.binding.ChatInputBinding;
import com.alsania.ui.notificationbox.MessageRetryManager;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.bradavio.ui.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间内与一个用户的私信界面，与联系客服界面共用输入布局。消息经 ChatPresenter 存库，
 * 由 MessageRetryManager 发出；收到的消息经广播重新读库。
 */
public class ChatRoomView extends ConstraintLayout {
    private final ChatInputBinding binding;
    private BaseActivity activity;
    private MessageUserInfo chatUser;
    private ChatPresenter chatController;
    private ChatMessageAdapter messageAdapter;
    private InputMethodManager inputMethodManager;
    private ChatBroadcastReceiver receiver;
    /**
     * Holds the list's latest scroll state. Because onScroll checks it, a list that is laid out at
     * the top without the user scrolling does not page in older messages.
     */
    private int scrollState;

    public ChatRoomView(BaseActivity activity, MessageUserInfo chatUser, OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.chatUser = chatUser;
        // Inflated with attachToParent true, so the layout's views become children of this view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_chat_service_center_layout, this, true);
        // Only the divider uses the listener passed in by the caller.
        binding.dividerView.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // handler is non-null only between attach and detach. viewHandler drops messages that
        // arrive while it is null, so late posts do not touch the list after detach.
        handler = viewHandler;
        // The presenter is created before initMessageList, which hands its message list to the
        // adapter. A reattached view gets a new presenter and adapter.
        chatController = new ChatPresenter(activity, handler);
        chatController.setChatUser(chatUser);
        chatController.loadEmojiTags();
        initInput();
        initMessageList();
        refreshTitle();
        chatController.clearChatHistory();
        chatController.markAllRead();
        // 1: 首页读完后滚到最新一条
        chatController.loadMoreMessages(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.receive_openfiremsg");
        filter.addAction("com.alsania.send_openfiremsg_success");
        filter.addAction("com.alsania.action_openfire_msg_sendfail");
        filter.addAction("com.alsania.action_openfire_login_success");
        filter.addAction("com.alsania.action_openfire_connect_close");
        // Priority 1000 puts this receiver ahead of lower-priority ones for ordered broadcasts, so
        // its abortBroadcast calls keep handled messages from reaching them.
        filter.setPriority(1000);
        receiver = new ChatBroadcastReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Pending handler messages are dropped before the presenter and adapter are shut down.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        EventBus.getDefault().unregister(this);
        messageAdapter.release();
        chatController.shutdown();
        super.onDetachedFromWindow();
    }

    private void initInput() {
        ClickListener clickListener = new ClickListener();
        binding.imageButton.setOnClickListener(clickListener);
        binding.cancelButton.setOnClickListener(clickListener);
        // 私信不发图片
        binding.sendButton.setVisibility(View.GONE);
        // The emoji panel and the cover start hidden, and ClickListener toggles them.
        binding.emojiView.setVisibility(View.GONE);
        binding.rootCover.setVisibility(View.GONE);
        binding.rootCover.setOnClickListener(clickListener);
        binding.messageInput.setOnClickListener(clickListener);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the send button's look follows the trimmed text. The click is not disabled,
                // and sendText does not trim.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    binding.imageButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
                } else {
                    binding.imageButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
                }
            }
        });
    }

    private void initMessageList() {
        messageAdapter = new ChatMessageAdapter(activity, chatController.getMessages(), new ChatMessageAdapter.MessageActionListener() {
            @Override
            public void onCopy(MessageInfo messageInfo) {
                // Messages with null or empty content are not copied.
                if (!TextUtils.isEmpty(messageInfo.getContent())) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(messageInfo.getContent());
                }
            }

            @Override
            public void onDelete(MessageInfo messageInfo) {
                chatController.deleteMessage(messageInfo);
                // Deleting refills the adapter with the presenter's current list and whether older
                // pages remain.
                messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
            }

            @Override
            public void onResend(MessageInfo messageInfo) {
                // Resend posts the same text again as a new message and leaves the input box
                // untouched.
                sendText(messageInfo.getContent(), false);
            }
        });
        messageAdapter.setChatKey(chatUser.getFrame());
        messageAdapter.setLevel(chatUser.getAge());
        binding.messageList.setAdapter(messageAdapter);
        binding.messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到顶部时读更早的一页，不滚动
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0 && chatController.hasMore()) {
                    chatController.loadMoreMessages(10);
                }
            }
        });
    }

    // 标题：护卫队会话 (wealth 5) 显示团名，其余显示对方昵称；未登录聊天服务器时显示“未连接”
    private void refreshTitle() {
        boolean loggedIn = false;
        try {
            XmppManager xmppManager = XmppManager.getInstance();
            loggedIn = xmppManager.loginAccount(chatController.getCurrentUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loggedIn) {
            showPeerTitle();
        } else {
            binding.titleText.setText("未连接");
        }
    }

    private void showPeerTitle() {
        if (chatUser.getWealth() == 5) {
            binding.titleText.setText(chatUser.getFrame() + "护卫队");
        } else {
            binding.titleText.setText(chatUser.getAvatar());
        }
    }

    private void sendText(String content, final boolean clearInput) {
        // Only null or empty text is rejected. A toast shows and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            Utils.showToast(R.string.content_cannot_benull);
            return;
        }
        // onSendStart clears the input only for typed text. onSendComplete then hands the stored
        // message to MessageRetryManager and refreshes the list.
        chatController.sendMessage(content, new ChatPresenter.ChatSendCallback() {
            @Override
            public void onSendStart() {
                if (clearInput) {
                    binding.messageInput.setText("");
                }
            }

            @Override
            public void onSendComplete(int uid, long systemTime, String message, MessageServiceImpl messageDB, List<MessageInfo> messages) {
                // Uses the application context, which outlives this view and its activity.
                MessageRetryManager.getInstance(activity.getApplicationContext())
                        .scheduleSend(uid, systemTime, message, messageDB);
                messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
                // Selecting the last row brings the newest message into view.
                binding.messageList.setSelection(messageAdapter.getCount() - 1);
            }
        });
    }

    /**
     * The handler that the presenter and the receiver post to.
     */
    private Handler handler;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the view.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                // 1 列表重读，滚到最新；2 主播信息到达；10 读了更早的一页，不滚动
                case 1:
                    messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
                    binding.messageList.setSelection(messageAdapter.getCount() - 1);
                    break;
                case 2:
                    messageAdapter.setAnchorInfo(chatController.getAnchorInfo());
                    break;
                case 10:
                    messageAdapter.setData(chatController.getMessages(), chatController.hasMore());
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMessage(AppendEmojiEvent event) {
        switch (event.type) {
            case APPEND_EMOJI:
                // args holds the chosen EmojiBean and then its EmojiTagBean. The emoji text is
                // appended at the end of the input, not at the cursor.
                binding.messageInput.append(binding.emojiView.toEmojiText(((EmojiBean) event.args[0]).getCode(), ((EmojiTagBean) event.args[1]).isCommonEmoji()));
                break;
        }
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_emoji:
                    if (binding.emojiView.getVisibility() == View.VISIBLE) {
                        binding.emojiView.setVisibility(View.GONE);
                        binding.rootCover.setVisibility(View.GONE);
                    } else {
                        binding.emojiView.setVisibility(View.VISIBLE);
                        binding.rootCover.setVisibility(View.VISIBLE);
                    }
                    // Toggling the emoji panel always hides the keyboard, and the cover shows and
                    // hides together with the panel.
                    inputMethodManager.hideSoftInputFromWindow(binding.messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.btn_send_message:
                    sendText(binding.messageInput.getText().toString(), true);
                    break;
                case R.id.edit_text:
                    binding.emojiView.setVisibility(View.GONE);
                    // Tapping the input hides the emoji panel but shows the cover, so a later tap
                    // on the cover closes the keyboard.
                    binding.rootCover.setVisibility(View.VISIBLE);
                    break;
                case R.id.view_cover:
                    binding.rootCover.setVisibility(View.GONE);
                    binding.emojiView.setVisibility(View.GONE);
                    // A tap on the cover closes the panel, the cover and the keyboard.
                    inputMethodManager.hideSoftInputFromWindow(binding.messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    }

    private class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alsania.action_openfire_login_success".equals(action)) {
                // Login brings back the peer title, and a closed connection shows the
                // not-connected text.
                showPeerTitle();
            } else if ("com.alsania.action_openfire_connect_close".equals(action)) {
                binding.titleText.setText("未连接");
            } else if ("com.alsania.send_openfiremsg_success".equals(action)) {
                // After a send succeeds the latest messages are reread, and the broadcast goes no
                // further.
                chatController.loadLatestMessages(false);
                abortBroadcast();
            } else if ("com.alsania.action_openfire_msg_sendfail".equals(action)) {
                // The failed message's id comes from the msgid extra, or -1 when the extra is
                // absent. Code 10 redraws the list without moving the selection.
                chatController.updateMessageStatus(intent.getLongExtra("msgid", -1));
                handler.sendEmptyMessage(10);
                abortBroadcast();
            } else if ("com.alsania.receive_openfiremsg".equals(action)) {
                Bundle bundle = intent.getExtras();
                // 只处理当前会话对方发来的消息，其余留给后面的接收者
                if (bundle != null && String.valueOf(chatUser.getScore()).equals(bundle.getString("from"))) {
                    chatController.markAllRead();
                    chatController.loadLatestMessages(true);
                    abortBroadcast();
                }
            }
        }
    }
}

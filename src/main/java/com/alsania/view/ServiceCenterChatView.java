/*
 * Embeds a customer-service chat screen as a view whose lifetime follows its attachment to a
 * window. onAttachedToWindow() builds a ChatServiceModel around viewHandler and calls start().
 * start() wires the input bar, the message list and an ordered-broadcast receiver, then asks the
 * model for connection state and message history. Handler messages refresh the list and title,
 * broadcasts pass received, sent and failed messages to the model, and EventBus events append
 * emoji or reload the list after a recall. onDetachedFromWindow() undoes all of this, and the
 * handler field also acts as the flag that says the view is still attached.
 */
package com.alsania.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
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
import com.alsania.image.ResourceConstants;
import com.alsania.message.ChatServiceModel;
import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.event.AppendEmojiEvent;
import com.alsania.show.event.RecallEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.binding.ChatInputBinding;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系客服界面.
 */
public class ServiceCenterChatView extends ConstraintLayout {
    /**
     * Inflated in the constructor with this view as its attached parent; every widget reference
     * below comes from it.
     */
    private final ChatInputBinding binding;
    private BaseActivity activity;
    private InputMethodManager inputMethodManager;
    private ChatServiceModel chatManager;
    private ChatBroadcastReceiver receiver;
    private IntentFilter filter;
    private ChatClickListener clickListener;
    private ChatMessageAdapter messageAdapter;
    /**
     * Defaults to 0, which equals SCROLL_STATE_IDLE, so the history loader in onScroll stays off
     * until the user actually scrolls.
     */
    private int scrollState;
    /**
     * Text queued by onResend. While it is non-empty, the send branch uses it instead of the input
     * field, and viewHandler code 2 clears it after the refresh.
     */
    private String pendingText;
    private String customerServiceNickname;
    private int roomId;

    /**
     * 构造方法
     *
     * @param activity 所在界面
     * @param roomId   房间号
     * @param listener 监听
     */
    public ServiceCenterChatView(BaseActivity activity, int roomId, OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.roomId = roomId;
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_chat_service_center_layout, this, true);
        // Only the divider gets the caller's listener; every other click goes to
        // ChatClickListener.
        binding.dividerView.setOnClickListener(listener);
    }

    /**
     * Builds the receiver but does not register it; start() does that. Priority 1000 puts it early
     * in an ordered broadcast, which lets handleIntent stop delivery to later receivers.
     */
    private void initReceiver() {
        filter = new IntentFilter();
        filter.addAction("com.alsania.receive_openfiremsg");
        filter.addAction("com.alsania.send_openfiremsg_success");
        filter.addAction("com.alsania.action_openfire_msg_sendfail");
        filter.addAction("com.alsania.action_openfire_login_success");
        filter.addAction("com.alsania.action_openfire_connect_close");
        filter.setPriority(1000);
        receiver = new ChatBroadcastReceiver();
    }

    private void initInput() {
        clickListener = new ChatClickListener();
        binding.imageButton.setOnClickListener(clickListener);
        binding.sendButton.setOnClickListener(clickListener);
        binding.cancelButton.setOnClickListener(clickListener);
        binding.emojiView.setVisibility(View.GONE);
        binding.rootCover.setVisibility(View.GONE);
        binding.rootCover.setOnClickListener(clickListener);
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 通过代码控制二次键盘的弹出
        binding.messageInput.setFocusable(false);
        binding.messageInput.setFocusableInTouchMode(false);
        // While the field cannot take focus, a tap arrives as a click. The edit_text case then
        // grants focus and opens the keyboard.
        binding.messageInput.setOnClickListener(clickListener);
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed first, so input made only of spaces keeps the disabled
                // background.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    binding.imageButton.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
                } else {
                    binding.imageButton.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
                }
            }
        });
        initKeyboardListener();
    }

    private void initKeyboardListener() {
        KeyboardVisibilityWatcher.watch(activity, new KeyboardVisibilityWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {

            }

            @Override
            public void onKeyboardHidden(int height) {
                // The cover stays while the emoji panel is open, because tapping the cover is also
                // what closes that panel.
                if (!binding.emojiView.isShown()) {
                    binding.rootCover.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * chatManager must already exist, because the adapter starts from chatManager.getMessages();
     * onAttachedToWindow creates the model before start() calls this method.
     */
    private void initMessageList() {
        binding.messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 下拉获取更多历史数据
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem == 0 && chatManager.hasMore()) {
                    // Fires only during a user scroll with the first row visible and more history
                    // available from the model.
                    chatManager.loadMessages(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int sstate) {
                scrollState = sstate;
            }
        });

        // 初始化消息列表内容
        messageAdapter = new ChatMessageAdapter(activity, chatManager.getMessages(), new ChatMessageAdapter.MessageActionListener() {
            @Override
            public void onCopy(MessageInfo messageInfo) {
                // Empty content is skipped, so the clipboard is left as it was.
                if (!TextUtils.isEmpty(messageInfo.getContent())) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(messageInfo.getContent());
                }
            }

            @Override
            public void onDelete(MessageInfo info) {
                chatManager.deleteMessage(info);
            }

            @Override
            public void onResend(MessageInfo messageInfo) {
                if (!TextUtils.isEmpty(messageInfo.getContent())) {
                    // Stores the old text and triggers imageButton's click handler. Because the
                    // send branch prefers pendingText, the draft in the input field is not
                    // touched.
                    pendingText = messageInfo.getContent();
                    binding.imageButton.performClick();
                }
            }
        });
        binding.messageList.setAdapter(messageAdapter);
    }

    /**
     * 启动聊天界面.
     */
    public void start() {
        // The init steps come first, so the adapter and receiver exist before the model loads data
        // and before registerReceiver uses receiver and filter.
        initReceiver();
        initInput();
        initMessageList();

        chatManager.queryConnection();
        chatManager.reportUserInfo();
        chatManager.loadMessages(true);
        // Registered as not exported, so broadcasts from other apps do not reach it.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 转发页面返回结果.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A view gets no activity results of its own, so the host must forward them here, for
        // example after openPhotoPicker().
        chatManager.onActivityResult(requestCode, resultCode, data);
    }

    // 返回是否需要停止广播向下传递
    private boolean handleIntent(Intent intent) {
        // Returns true for the three message actions, so the broadcast goes no further. Login
        // success and connection close only change the header and return false, so later receivers
        // see them too; any other action is passed on as well.
        if ("com.alsania.send_openfiremsg_success".equals(intent.getAction())) {
            chatManager.loadLatest();
        } else if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
            chatManager.loadFromIntent(intent);
        } else if ("com.alsania.action_openfire_msg_sendfail".equals(intent.getAction())) {
            chatManager.markMessageFailed(intent);
        } else if ("com.alsania.action_openfire_login_success".equals(intent.getAction())) {
            binding.titleText.setText(customerServiceNickname);
            return false;
        } else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
            binding.titleText.setText("未连接");
            return false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String constantId = "user.customer.service.nickname";
        customerServiceNickname = ResourceConstants.getConstantByKeyAlt(constantId);
        EventBus.getDefault().register(this);
        // The handler field is set here and nulled on detach; viewHandler checks it so that
        // anything delivered after detach is ignored.
        handler = viewHandler;
        // The model is given viewHandler; codes 0 to 2 in handleMessage are the updates this view
        // acts on.
        chatManager = new ChatServiceModel(activity, roomId, null, handler);
        // start() runs on every attach, so a view that is detached and attached again builds a new
        // model, receiver and adapter.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // receiver is non-null only once start() has run, so a view that was never started skips
        // unregistering.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
        messageAdapter.release();
        chatManager.release();
        super.onDetachedFromWindow();
    }

    private Handler handler;

    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can still arrive after detach; the null handler field makes it a no-op.
            if (handler == null) {
                return;
            }
            // Code 0 sets the title to msg.obj. Code 1 refreshes the list and scrolls to the end
            // only when msg.obj is true. Code 2 refreshes, always scrolls to the end, and then
            // either clears pendingText or empties the input, so a resend leaves the user's draft
            // in place.
            switch (msg.what) {
                case 0:
                    binding.titleText.setText((String) msg.obj);
                    break;
                case 1:
                    messageAdapter.setData(chatManager.getMessages(), chatManager.hasMore());
                    if ((boolean) msg.obj) {
                        binding.messageList.setSelection(messageAdapter.getCount() - 1);
                    }
                    break;
                case 2:
                    messageAdapter.setData(chatManager.getMessages(), chatManager.hasMore());
                    binding.messageList.setSelection(messageAdapter.getCount() - 1);
                    if (!TextUtils.isEmpty(pendingText)) {
                        pendingText = null;
                    } else {
                        binding.messageInput.setText("");
                    }
                    break;
            }
        }
    };

    /**
     * 接收事件.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMessage(AppendEmojiEvent event) {
        switch (event.type) {
            case APPEND_EMOJI:
                // args must hold an EmojiBean followed by an EmojiTagBean; the tag's isCommonEmoji
                // flag is passed on to toEmojiText.
                binding.messageInput.append(binding.emojiView.toEmojiText(((EmojiBean) event.args[0]).getCode(), ((EmojiTagBean) event.args[1]).isCommonEmoji()));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMessage(RecallEvent event) {
        switch (event.type) {
            case RECALLED_MESSAGE:
                // A recall reloads the whole list with true, the same call start() makes for the
                // first load.
                chatManager.loadMessages(true);
        }
    }

    private class ChatClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_emoji:
                    // The panel and cover toggle together, and the keyboard is hidden in both
                    // directions.
                    if (binding.emojiView.getVisibility() == View.VISIBLE) {
                        binding.emojiView.setVisibility(View.GONE);
                        binding.rootCover.setVisibility(View.GONE);
                    } else {
                        binding.emojiView.setVisibility(View.VISIBLE);
                        binding.rootCover.setVisibility(VISIBLE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(binding.messageInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.btn_send_message:
                    String content;
                    // pendingText takes priority over the typed text; the empty check below runs
                    // on whichever of the two was chosen.
                    if (TextUtils.isEmpty(pendingText)) {
                        content = binding.messageInput.getText().toString();
                    } else {
                        content = pendingText;
                    }
                    if (TextUtils.isEmpty(content)) {
                        Utils.showToast(R.string.content_cannot_benull);
                        return;
                    }

                    chatManager.sendText(content);
                    break;
                case R.id.edit_text:
                    binding.emojiView.setVisibility(View.GONE);
                    binding.rootCover.setVisibility(VISIBLE);
                    // Focus is granted at the first tap on the field and stays granted, because
                    // nothing in this view resets it.
                    binding.messageInput.setFocusable(true);
                    binding.messageInput.setFocusableInTouchMode(true);
                    binding.messageInput.requestFocus();
                    inputMethodManager.showSoftInput(binding.messageInput, 0);
                    break;
                case R.id.btn_image:
                    chatManager.openPhotoPicker();
                    break;
                case R.id.view_cover:
                    binding.rootCover.setVisibility(GONE);
                    binding.emojiView.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(binding.messageInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    }


    public class ChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handleIntent(intent)) {
                // abortBroadcast has an effect only on an ordered broadcast, where it keeps
                // lower-priority receivers from getting the intent.
                abortBroadcast();//停止广播向下传递
            }
        }
    }
}

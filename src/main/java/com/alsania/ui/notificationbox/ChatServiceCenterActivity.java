/*
 * Runs a one-to-one customer-service chat screen. onCreate reads the intent extras and builds a
 * ChatServiceModel that gets this activity's handler. init then wires the views, the message list
 * and a broadcast receiver, and asks the model to check its connection, report user info and load
 * messages. The model reports back through handler messages 0, 1 and 2: message 0 sets the title,
 * 1 rebinds the adapter after a load, and 2 rebinds it and clears the input after a send. Chat
 * broadcasts go to the model or the title bar, while EventBus events append emoji or reload after
 * a recall. onDestroy empties and nulls the handler so late updates are ignored, then releases the
 * adapter and the model.
 */
package com.alsania.ui.notificationbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.ChatMessageAdapter;
import com.alsania.domain.db.MessageInfo;
import com.alsania.image.ResourceConstants;
import com.alsania.message.ChatServiceModel;
import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.event.AppendEmojiEvent;
import com.alsania.show.event.RecallEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.EmojiView;
import com.alsania.view.KeyboardVisibilityWatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatServiceCenterActivity extends BaseActivity {
	

	/**
	 * Created in initReceiver, registered at the end of init and unregistered in onDestroy.
	 */
	private OpenfireReceiver receiver;
	private IntentFilter intentFilter;
	private EmojiView emojiView;
	private View imageButton;
	private View emojiButton;
	private Button sendButton;
	private EditText inputEdit;
	private View coverView;
	private ListView chatListView;
	private ChatMessageAdapter messageAdapter;
	/**
	 * Holds the last state from onScrollStateChanged; onScroll only pages older messages while
	 * this is not idle, so a layout pass that shows row 0 does not load by itself.
	 */
	private int scrollState;
	private ChatServiceModel chatManager;
	private ChatClickListener clickListener;
	private TextView titleView;
	private View backButton;
	private InputMethodManager inputMethodManager;
	/**
	 * Shown in the title when the login-success broadcast arrives; it is the resource constant
	 * when that is non-empty, otherwise the fnickname extra.
	 */
	private String customerNickname;
	private int fuid;
	/**
	 * Holds text from a resend request; while it is set, the send click sends it instead of the
	 * input box, and the post-send handler branch resets it and leaves the user's draft alone.
	 */
	private String pendingText;
	/**
	 * Comes from the isBanner extra; it hides the emoji and image buttons and makes handler
	 * message 0 send the showid and reason extras automatically.
	 */
	private boolean isBanner = false;
	private Bundle extras;

	/**
	 * Builds the filter for the five chat actions at priority 1000, so this receiver is early in
	 * ordered broadcasts and can stop them with abortBroadcast; the receiver is registered later,
	 * in init.
	 */
	private void initReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.alsania.receive_openfiremsg");
		intentFilter.addAction("com.alsania.send_openfiremsg_success");
		intentFilter.addAction("com.alsania.action_openfire_msg_sendfail");
		intentFilter.addAction("com.alsania.action_openfire_login_success");
		intentFilter.addAction("com.alsania.action_openfire_connect_close");
		intentFilter.setPriority(1000);
		receiver = new OpenfireReceiver();
	}

	private void initViews() {
		clickListener = new ChatClickListener();
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		backButton = findViewById(R.id.btn_nav_left);
		// Resizes the navigation back button to 25 by 24 dp with a 5 dp left margin; the cast
		// requires its parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton
				.getLayoutParams();
		layoutParams.height = DensityUtils.dp2px(24.0f);
		layoutParams.width = DensityUtils.dp2px(25.0f);
		layoutParams.leftMargin = DensityUtils.dp2px(5.0f);
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
		backButton.setOnClickListener(clickListener);

		sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendButton.setOnClickListener(clickListener);

		imageButton = findViewById(R.id.btn_chat_image);
		imageButton.setOnClickListener(clickListener);

		emojiButton = findViewById(R.id.btn_chat_emoji);
		emojiButton.setOnClickListener(clickListener);

		emojiView = (EmojiView) findViewById(R.id.emoji_view);
		emojiView.setVisibility(View.GONE);

		// isBanner is already set here because onCreate reads the extras before calling init.
		if (isBanner) {
			emojiButton.setVisibility(View.GONE);
			imageButton.setVisibility(View.GONE);
		}

		// The cover lies over the screen while the keyboard or emoji panel is up, and tapping it
		// dismisses both.
		coverView = findViewById(R.id.view_cover);
		coverView.setVisibility(View.GONE);
		coverView.setOnClickListener(clickListener);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputEdit = (EditText) findViewById(R.id.et_chat_context);
		// The field starts non-focusable so that a tap reaches the click listener, which hides the
		// emoji panel, shows the cover and only then makes the field focusable and opens the
		// keyboard.
		inputEdit.setFocusable(false);
		inputEdit.setFocusableInTouchMode(false);
		inputEdit.setOnClickListener(clickListener);

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the background changes and the button stays clickable; whitespace-only text
				// counts as empty here, so "  " shows the disabled background.
				if (TextUtils.isEmpty(s.toString().trim())) {
					sendButton
							.setBackgroundResource(R.drawable.chat_room_send_message_disabled_bg);
				} else {
					sendButton
							.setBackgroundResource(R.drawable.chat_room_send_message_enabled_bg);
				}
			}
		});
		initSoftKeyboard();
	}

	/**
	 * 初始化软键盘监听，软键盘隐藏时若未显示表情视图则隐藏阴影层
	 */
	private void initSoftKeyboard() {
		KeyboardVisibilityWatcher.watch(this,
				new KeyboardVisibilityWatcher.OnKeyboardChangeListener() {

					@Override
					public void onKeyboardShown(int keyboardHeight) {

					}

					@Override
					public void onKeyboardHidden(int keyboardHeight) {
						// The cover stays while the emoji panel is open, because that panel still
						// relies on the cover to be dismissed.
						if (!emojiView.isShown()) {
							coverView.setVisibility(View.GONE);
						}
					}
				});
	}

	private void initListView() {
		chatListView = (ListView) findViewById(R.id.lv_chat_context);
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Asks the model for older messages only during a user scroll with the first row
				// visible; the model's hasMore check stops requests once the history ends.
				if (scrollState != SCROLL_STATE_IDLE) {
					if (firstVisibleItem == 0 && chatManager.hasMore()) {
						chatManager.loadMessages(false);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChatServiceCenterActivity.this.scrollState = scrollState;
			}
		});
		// The adapter works on the model's message list. Its callbacks copy text to the clipboard,
		// delete through the model, or resend by sending the old content through the send button.
		messageAdapter = new ChatMessageAdapter(this, chatManager.getMessages(),
				new ChatMessageAdapter.MessageActionListener() {

					@Override
					public void onCopy(MessageInfo message) {
						if (!TextUtils.isEmpty(message.getContent())) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(message.getContent());
						}
					}

					@Override
					public void onDelete(MessageInfo message) {
						chatManager.deleteMessage(message);
					}

					@Override
					public void onResend(MessageInfo message) {
						if (!TextUtils.isEmpty(message.getContent())) {
							// pendingText must be set before performClick so that the send branch
							// uses this content instead of the input box.
							pendingText = message.getContent();
							sendButton.performClick();
						}
					}
				});
		chatListView.setAdapter(messageAdapter);
	}

	/**
	 * The views and the list must exist before the model is asked to load, because its replies
	 * reach messageAdapter and chatListView through the handler; the receiver is registered last.
	 */
	@Override
	public void init() {
		initReceiver();
		initViews();
		initListView();
		chatManager.queryConnection();
		chatManager.reportUserInfo();
		chatManager.loadMessages(true);
		// From API 33 registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED stops other
		// apps from delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result to the model before the base class sees it.
		chatManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_service_center);
		// The status bar is white when StatusBarUtils.setLightStatusBar returns true and black
		// otherwise.
		StatusBarUtils.setStatusBarColor(this, StatusBarUtils.setLightStatusBar(this, false)?Color.WHITE:Color.BLACK, 0);
		extras = getIntent().getExtras();
		// getExtras must be non-null and carry fuid; isBanner, fnickname, showid and reason are
		// read from the same bundle.
		isBanner = extras.getBoolean("isBanner", false);
		fuid = extras.getInt("fuid");
		String nickname = ResourceConstants
				.getConstantByKeyAlt("user.customer.service.nickname");
		if (!TextUtils.isEmpty(nickname)) {
			customerNickname = nickname;
		} else {
			customerNickname = extras.getString("fnickname");
		}

		// The activity is registered for emoji and recall events from creation onward and
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);

		// The model needs the handler to post its three update messages, and it must exist before
		// init, which calls into it.
		chatManager = new ChatServiceModel(this, fuid, extras, handler);
		init();
	}

	@Override
	protected void onDestroy() {
		// Queued messages are removed and the field is set to null, so any message still being
		// handled returns early in handleMessage instead of touching released views.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		messageAdapter.release();
		chatManager.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes an open emoji panel and is consumed; in every other case the
		// key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (emojiView.isShown()) {
				emojiView.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEventBusMessage(final AppendEmojiEvent event) {
		// args[0] must be an EmojiBean and args[1] an EmojiTagBean; the emoji code becomes text
		// that is appended at the end of the input, not at the cursor.
		switch (event.type) {
		case APPEND_EMOJI:
			inputEdit.append(emojiView.toEmojiText(
					((EmojiBean) event.args[0]).getCode(),
					((EmojiTagBean) event.args[1]).isCommonEmoji()));
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveEventBusMessage(final RecallEvent event) {
		switch (event.type) {
		case RECALLED_MESSAGE:
			// A recall reloads the list with the same true flag used at startup.
			chatManager.loadMessages(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate.
		chatManager.clearHistory();
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// =====================broadcast receiver=========================//
	public class OpenfireReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The three message actions are passed to the model, while the two connection actions
			// only change the title.
			if ("com.alsania.send_openfiremsg_success".equals(intent
					.getAction())) {
				chatManager.loadLatest();
			} else if ("com.alsania.receive_openfiremsg".equals(intent
					.getAction())) {
				chatManager.loadFromIntent(intent);
			} else if ("com.alsania.action_openfire_msg_sendfail".equals(intent
					.getAction())) {
				chatManager.markMessageFailed(intent);
			} else if ("com.alsania.action_openfire_login_success".equals(intent
					.getAction())) {
				titleView.setText(customerNickname);
				return;
			} else if ("com.alsania.action_openfire_connect_close".equals(intent
					.getAction())) {
				titleView.setText("未连接");
				return;
			} else {
				return;
			}
			// Only the three message actions reach this line; it stops lower-priority receivers
			// from handling them, while the connection actions above return without aborting.
			abortBroadcast();
		}

	}

	/**
	 * Applies model updates on the main thread. Message 0 sets the title from msg.obj, 1 rebinds
	 * after a load and jumps to the bottom only when msg.obj is true, and 2 rebinds after a send
	 * and always jumps to the bottom.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    titleView.setText((String) msg.obj);
                    if (isBanner) {
                        // In banner mode the showid and reason extras are sent as a message each
                        // time the title update arrives.
                        chatManager.sendText("showid:" + extras.getString("showid") + "\n封号原因:" + extras.getString("reason"));
                    }
                    break;
                case 1:
                    messageAdapter.setData(chatManager.getMessages(), chatManager.hasMore());
                    // msg.obj must be a Boolean for this message, because unboxing null would
                    // throw.
                    boolean isFirst = (Boolean) msg.obj;
                    if (isFirst) {
                        chatListView.setSelection(messageAdapter.getCount() - 1);
                    }
                    break;
                case 2:
                    messageAdapter.setData(chatManager.getMessages(), chatManager.hasMore());
                    chatListView.setSelection(messageAdapter.getCount() - 1);
                    // An empty pendingText means the text came from the input box, so the box is
                    // cleared; after a resend only pendingText is reset and the draft stays.
                    if (TextUtils.isEmpty(pendingText)) {
                        inputEdit.setText("");
                    } else {
                        pendingText = null;
                    }
                    break;
            }
        }
    };

	private class ChatClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_chat_send:
				// Resend content takes priority over the input box, and an empty result shows a
				// toast and sends nothing. Whitespace-only input is not rejected by this check.
				String text = TextUtils.isEmpty(pendingText) ? inputEdit
						.getText().toString() : pendingText;
				if (TextUtils.isEmpty(text)) {
					Utils.showToast(R.string.content_cannot_benull);
					return;
				}
				chatManager.sendText(text);
				break;
			case R.id.btn_chat_image:
				chatManager.openPhotoPicker();
				break;
			case R.id.btn_chat_emoji:
				// Toggles the panel, shows the cover so that a tap outside dismisses it, and hides
				// the keyboard.
				emojiView
						.setVisibility(emojiView.isShown() ? View.GONE
								: View.VISIBLE);
				coverView.setVisibility(View.VISIBLE);
				inputMethodManager.hideSoftInputFromWindow(
						inputEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.view_cover:
				coverView.setVisibility(View.GONE);
				emojiView.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						inputEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// Focus is enabled here because initViews made the field non-focusable, so
			// requestFocus and showSoftInput can work.
			case R.id.et_chat_context:
				emojiView.setVisibility(View.GONE);
				coverView.setVisibility(View.VISIBLE);
				inputEdit.setFocusable(true);
				inputEdit.setFocusableInTouchMode(true);
				inputEdit.requestFocus();
				inputMethodManager.showSoftInput(inputEdit, 0);
				break;
			}
		}

	}
}

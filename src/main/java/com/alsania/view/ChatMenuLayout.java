package com.alsania.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.adapter.ChatListAdapter;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.domain.pair.Marker;
import com.alsania.message.RecentContactPresenter;
import com.alsania.show.bean.AnchorBean;
import com.alsania.show.event.RecallEvent;
import com.alsania.ui.binding.SwipeListBinding;
import com.alsania.ui.notificationbox.NotificationBox;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DensityUtils;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Recent-conversation list with swipe-to-delete. The loader, receiver and EventBus subscription
 * exist only between attach and detach.
 */
public class ChatMenuLayout extends ConstraintLayout {
    private final SwipeListBinding binding;
    private Activity activity;
    private ChatListAdapter adapter;
    private RecentContactPresenter messageLoader;
    private Handler refreshHandler;
    private MessageReceiver receiver;
    private AnchorBean anchor;
    private ItemClickCallback clickCallback;

    public ChatMenuLayout(Activity activity, AnchorBean anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        // The binding is attached to this layout, so setupList() can run before any attach. The
        // list starts empty until the loader refreshes.
        this.binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_chat_menu_layout, this, true);
        setupList();
    }

    private void registerMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.notificationNumAction);
        intentFilter.addAction("com.alsania.receive_openfiremsg");
        intentFilter.addAction("com.alsania.send_openfiremsg_success");
        intentFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        receiver = new MessageReceiver();
        activity.registerReceiver(receiver, intentFilter);
    }

    // 从总未读数中扣除该用户的未读数
    private void deleteConversation(int uid) {
        int unreadCount = messageLoader.getUserUnreadCount(uid);
        UnreadBadge.getInstance().setChatUnreadCount(UnreadBadge.getInstance().getChatUnreadCount() - unreadCount);
        activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
    }

    /**
     * Only menu item 0 ("删除") exists, so index 0 removes the row. The badge is then recomputed
     * from the loader total instead of being decremented.
     */
    private void onSwipeMenuDelete(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                messageLoader.removeUserAt(position);
                UnreadBadge.getInstance().setChatUnreadCount(messageLoader.getTotalUnread());
                adapter.setMessages(messageLoader.getUserList());
        }
    }

    private void createSwipeMenu(SwipeMenu menu) {
        SwipeMenuItem openItem = new SwipeMenuItem(activity);
        openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                0x3F, 0x25)));
        openItem.setWidth(DensityUtils.dpToPx(90.0F));
        openItem.setTitleSize(18);
        openItem.setTitleColor(0xFFFFFFFF);
        openItem.setTitle("删除");
        menu.addMenuItem(openItem);
    }

    private void setupList() {
        adapter = new ChatListAdapter(activity, new ArrayList<>());
        binding.swipeList.setMenuCreator(this::createSwipeMenu);
        binding.swipeList.setOnMenuItemClickListener((position, menu, index) -> {
            onSwipeMenuDelete(position, menu, index);
        });
        binding.swipeList.setAdapter(adapter);
        binding.swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps on rows beyond the loader's list, such as after a removal
                // that the adapter has not yet reflected.
                if (position < messageLoader.getUserList().size()) {
                    int uid = messageLoader.getUserList().get(position).getUid();
                    // The notification-box entry first fetches the customer-service uid. Its badge
                    // is reduced, and the service chat opened, only when a uid > 0 comes back.
                    if (NotificationBox.isInServiceRange(uid)) {
                        NotificationBox.getInstance().fetchUid(activity, count -> notifyDeleted(uid, count));
                    } else {
                        // Regular conversations clear their unread share before the callback, so
                        // the badge is already lowered when the chat opens.
                        deleteConversation(uid);
                        if (clickCallback != null) {
                            clickCallback.onClick(false, messageLoader.getUserList().get(position));
                        }
                    }
                }
            }

            private void notifyDeleted(int uid, int count) {
                if (count > 0) {
                    deleteConversation(uid);
                    if (clickCallback != null) {
                        clickCallback.onClick(true, count);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(RecallEvent event) {
        switch (event.type) {
            case RECALLED_MESSAGE:
                messageLoader.loadUsers();
                break;
        }
    }

    /**
     * The loader is recreated on every attach and wired to a fresh handler. Fields read before the
     * first attach would see null.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerMessageReceiver();
        // A weak reference means a refresh message left in the queue after the view is gone does
        // not keep it alive.
        refreshHandler = new RefreshHandler(new WeakReference<>(this));
        messageLoader = new RecentContactPresenter(activity, refreshHandler);
        messageLoader.setAnchor(anchor);
        messageLoader.loadUsers();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This must mirror onAttachedToWindow. Events or broadcasts after detach would reach a
        // reset loader.
        EventBus.getDefault().unregister(this);
        // 注销监听
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        messageLoader.reset();
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMessage(Marker marker) {
        messageLoader.refreshCurrentUid();
        messageLoader.loadUsers();
    }

    public void setOnItemClickListener(ItemClickCallback callback) {
        this.clickCallback = callback;
    }

    public interface ItemClickCallback {
        /**
         * 点击条目响应接口
         */
        void onClick(Boolean isRoom, Object... args);
    }

    private static class RefreshHandler extends Handler {
        private WeakReference<ChatMenuLayout> activityRef;

        RefreshHandler(WeakReference<ChatMenuLayout> archerFansClubActivityWeakReference) {
            activityRef = archerFansClubActivityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view may have been collected, so the refresh is then dropped.
            ChatMenuLayout layout = activityRef.get();
            if (layout == null) {
                return;
            }
            ArrayList<MessageUserInfo> users = layout.messageLoader.getUserList();
            layout.adapter.setMessages(users);
            // An empty list hides the list and shows the empty text, and the reverse otherwise.
            if (users.size() == 0) {
                layout.binding.swipeList.setVisibility(GONE);
                layout.binding.emptyText.setVisibility(VISIBLE);
            } else {
                layout.binding.swipeList.setVisibility(VISIBLE);
                layout.binding.emptyText.setVisibility(GONE);
            }
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnreadBadge.getInstance().setChatUnreadCount(messageLoader.getTotalUnread());
            messageLoader.loadUsers();
        }
    }
}

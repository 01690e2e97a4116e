/*
 * Shows the recent chat contacts kept by RecentContactPresenter in a swipeable list, with an empty
 * view when there are none. The presenter reports changes through a handler, and
 * NotificationMessageHandler then copies its user list into the adapter. Reloads are also
 * triggered by chat broadcasts, recall events and Marker events on EventBus. Opening a row clears
 * that user's unread count, updates the unread badge and starts either a chat or, for uids in the
 * service range, a service-center room looked up asynchronously. onCreate builds the presenter and
 * registers both listeners, and onDestroy undoes them.
 */
package com.alsania.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.adapter.ChatListAdapter;
import com.alsania.army.BaseFragment;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.domain.pair.Marker;
import com.alsania.image.ActivityLauncher;
import com.alsania.message.RecentContactPresenter;
import com.alsania.show.event.RecallEvent;
import com.alsania.ui.R;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.ui.notificationbox.NotificationBox;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationListFragment extends BaseFragment {
    private Activity activity;
    /**
     * This value is only read in initViews, so it must be set before the views are built.
     */
    private boolean showNavTitle;
    private NotificationReceiver receiver;
    private ChatListAdapter adapter;
    private SwipeMenuListView listView;
    private RelativeLayout emptyView;
    private RecentContactPresenter messageManager;
    private Handler handler;
    /**
     * Set at the end of initViews so refreshStatusBarColor does nothing before the views exist.
     */
    private boolean initialized = false;

    /**
     * Each matching broadcast recomputes the badge from the presenter's total and reloads the
     * users. That includes the notificationNumAction broadcast that removeItem sends.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnreadBadge.getInstance().setChatUnreadCount(messageManager.getTotalUnread());
            messageManager.loadUsers();
        }

    }

    /**
     * The user's unread count is read before it is cleared. Example: badge 7 and user 3 gives a
     * badge of 4. The broadcast then makes the receiver recompute the badge from the presenter and
     * reload the list.
     */
    private void removeItem(int uid) {
        int unreadCount = messageManager.getUserUnreadCount(uid);
        UnreadBadge.getInstance().setChatUnreadCount(
                UnreadBadge.getInstance().getChatUnreadCount() - unreadCount);
        messageManager.clearUserUnread(uid);
        activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
    }

    /**
     * Index 0 is the delete item, the only one createMenu adds. After removal the badge is
     * recomputed from the remaining total and the adapter receives the new list.
     */
    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                messageManager.removeUserAt(position);
                UnreadBadge.getInstance().setChatUnreadCount(messageManager.getTotalUnread());
                adapter.setMessages(messageManager.getUserList());
                break;
        }
    }

    /**
     * The 90 dp width is converted to pixels, because setWidth is given the dpToPx result.
     */
    private void createMenu(SwipeMenu menu) {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
        // set item width
        deleteItem.setWidth(DensityUtils.dpToPx(90.0F));
        // set item title
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitle("删除");
        // add to menu
        menu.addMenuItem(deleteItem);
    }

    /**
     * These four actions drive the receiver's reloads, and the receiver is unregistered in
     * onDestroy.
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.notificationNumAction);
        filter.addAction("com.alsania.receive_openfiremsg");
        filter.addAction("com.alsania.send_openfiremsg_success");
        filter.addAction("com.alsania.action_openfire_msg_sendfail");
        receiver = new NotificationReceiver();
        activity.registerReceiver(receiver, filter);
    }

    @Override
    protected View createView() {
        return View.inflate(activity, R.layout.notification_content,
                null);
    }

    public void setShowNavTitle(boolean showNavTitle) {
        this.showNavTitle = showNavTitle;
    }

    @Override
    protected void initViews() {
        listView = (SwipeMenuListView) findView(R.id.lv_system_notification);
        emptyView = (RelativeLayout) findView(R.id.rl_empty_view);
        // The adapter starts empty and is filled when the presenter's handler message arrives
        // after loadUsers.
        adapter = new ChatListAdapter(activity, new ArrayList<MessageUserInfo>());
        SwipeMenuCreator creator = menu -> createMenu(menu);
        // set MenuCreator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            onMenuItemClick(position, menu, index);
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private void openChatServiceCenter(int uid, int roomid) {
                // Without a positive room id nothing happens, and the user's unread count is kept.
                if (roomid <= 0) {
                    return;
                }
                removeItem(uid);
                Intent intent = new Intent(activity, ChatServiceCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fuid", roomid);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The bound is checked against the presenter's list, which is what the row index
                // refers to.
                if (position >= messageManager.getUserList().size()) {
                    return;
                }
                // The contact's uid is read from getScore. Uids in the service range go through an
                // asynchronous room-id lookup instead of opening a chat directly.
                int uid = messageManager.getUserList().get(position).getScore();
                if (NotificationBox.isInServiceRange(uid)) {
                    //通知盒子
                    NotificationBox.getInstance().fetchUid(activity, roomid -> openChatServiceCenter(uid, roomid));
                    return;
                }
                removeItem(uid);
                ActivityLauncher.openChat(activity, messageManager.getUserList().get(position));
            }

        });
        // This relies on messageManager having been created in onCreate before the views were
        // built.
        messageManager.loadUsers();

        TextView navTitle = (TextView) findView(R.id.tv_nav_title);
        navTitle.setText(getResources().getString(R.string.notification_box));

        View leftNav = findView(R.id.btn_nav_left);
        View vStatus = findView(R.id.v_fragment_chat_title);
        // With showNavTitle set, the status spacer is sized to the status bar height and colored
        // white, and the left button is hidden. Without it, the spacer is hidden.
        if (showNavTitle) {
            vStatus.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
            StatusBarUtils.setStatusBarColor(getActivity(), vStatus, R.color.WhiteColor, true);
            leftNav.setVisibility(View.GONE);
        } else {
            vStatus.setVisibility(View.GONE);
        }

        initialized = true;
    }

    @Override
    public void loadData() {

    }

    /**
     * 改变状态栏背景色为白色
     */
    public void refreshStatusBarColor() {
        // Both guards avoid touching views before initViews has run or when the spacer view is
        // missing.
        if (!initialized) {
            return;
        }
        View vStatus = findView(R.id.v_fragment_chat_title);
        if (null == vStatus) return;
        StatusBarUtils.setStatusBarColor(getActivity(), vStatus, R.color.WhiteColor, true);
    }

    /**
     * Only RECALLED_MESSAGE events trigger a reload; other recall types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(RecallEvent msg) {
        switch (msg.type) {
            case RECALLED_MESSAGE: {
                messageManager.loadUsers();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The handler is created here on the main thread and only holds a weak reference, so
        // queued messages do not keep the fragment alive.
        handler = new NotificationMessageHandler(new WeakReference<>(this));
        messageManager = new RecentContactPresenter(activity, handler);
        EventBus.getDefault().register(this);
        registerMessageReceiver();
    }

    @Override
    public void onDestroy() {
        // The EventBus registration, the receiver and the presenter state set up in onCreate are
        // all released here.
        EventBus.getDefault().unregister(this);
        if (receiver != null)
            activity.unregisterReceiver(receiver);
        messageManager.reset();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMessage(Marker msg) {
        // On a Marker event the presenter refreshes its current uid before reloading, so the
        // reload uses the updated uid.
        messageManager.refreshCurrentUid();
        messageManager.loadUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Every message, whatever its contents, copies the presenter's current list into the adapter
     * and shows either the list or the empty view. It does nothing once the fragment has been
     * collected.
     */
    private static class NotificationMessageHandler extends Handler {
        private WeakReference<NotificationListFragment> fragmentRef;

        NotificationMessageHandler(WeakReference<NotificationListFragment> fragment) {
            this.fragmentRef = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            ArrayList<MessageUserInfo> list = fragment.messageManager.getUserList();
            fragment.adapter.setMessages(list);

            if (list.size() == 0) {
                fragment.listView.setVisibility(View.GONE);
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.emptyView.setVisibility(View.GONE);
            }
        }
    }
}

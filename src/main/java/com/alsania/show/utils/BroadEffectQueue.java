/*
 * Shows incoming background messages one at a time as animated banners inside a container layout,
 * and holds the rest in a bounded waiting queue. addMessage hops to a worker thread, which wraps
 * the text in a MessageData and sends it back as message 111 to the handler thread that built this
 * object. That thread then shows the message or queues it. When a banner's exit callback fires,
 * the shown count drops and showNext pulls the next waiting message or hides the container. clear
 * empties everything, and release also drops the handler so later messages are discarded.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.view.BroadcastMsgView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.LinkedList;

/**
 * 用于后台消息的弹幕显示效果
 * 主要功能： 添加新消息队列，牵涉到UI的上下线显示
 **/

public class BroadEffectQueue implements GlobalMsgObserver {

    /**
     * Plain holder for one banner's text and its optional scheme link, which the click listener
     * parses.
     */
    public class MessageData {
        public String title;
        public String subtitle;
        public String link;
    }

    private Context context;
    private RelativeLayout container;
    /**
     * Passed to each BroadcastMsgView and used to suppress click tracking when true.
     */
    private boolean fullMode;   //是否处于拉大模式

    private int animDuration;   //弹幕动画入场持续时间
    /**
     * Read only when a popup is created, so a change applies to banners built afterwards, not to
     * the one already on screen.
     */
    private int displayDuration;//弹幕留在屏幕的时间

    private int maxShowing = 1; //最大显示弹幕数
    /**
     * Counts banners shown whose exit callback has not yet fired; enqueue compares it to
     * maxShowing, and clearAll resets it.
     */
    private int showingCount = 0;    //当前显示弹幕数量

    private LinkedList<MessageData> queue; //消息队列
    private Handler workHandler;
    private HandlerThread workThread;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this queue; enqueue, showPopup and showNext all run there, so queue and
     * showingCount are touched from one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                MessageData data = (MessageData) msg.obj;
                enqueue(data);
            }
        }
    };

    public BroadEffectQueue(Context context, RelativeLayout container, boolean fullmode) {
        this.context = context;
        this.container = container;
        this.fullMode = fullmode;

        queue = new LinkedList<MessageData>();
        workThread = new HandlerThread("BroadEffectThread");
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
        animDuration = 500;
        displayDuration = 7000;
        init();
    }

    private BroadcastMsgView createPopup() {
        BroadcastMsgView ret = new BroadcastMsgView(context, fullMode);
        ret.setContainer(container, new BroadcastMsgView.BroadcastExitListener() {
            @Override
            public void onExit(BroadcastMsgView popup) {
                // Freeing the slot before showNext lets showPopup take it again without exceeding
                // maxShowing.
                showingCount--;
                showNext();
            }
        });
        ret.setTiming(animDuration, displayDuration);
        return ret;
    }

    //弹幕进入显示队列
    private void enqueue(final MessageData data) {
        // With maxShowing 1, a second message that arrives while one banner is visible waits in
        // the queue.
        if (showingCount >= maxShowing) {
            queue.add(data);
            // Caps the backlog at 12 by dropping the oldest message; a 13th waiting message evicts
            // the first.
            if (queue.size() > 12) {
                queue.removeFirst();
            }
            //等待的弹幕消息多于6个时，展示弹幕的时长修改为5s
            if (queue.size() > 6) {
                // For example, an eighth queued message leaves 8 waiting, so banners created from
                // now on stay 5000 ms instead of 7000.
                displayDuration = 5000;
            }
        } else {
            showPopup(data);
        }
    }

    /**
     * Builds a fresh view for each message and replaces the container's click listener, so a tap
     * always acts on the banner shown most recently.
     */
    private void showPopup(final MessageData data) {
        BroadcastMsgView newPopup = createPopup();
        showingCount++;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.link)) {
                    try {
                        if (data.link != null) {
                            String[] split = data.link.split("/");
                            String roomId = String.valueOf(((AudioShowActivity) context).getRoomId());
                            // A link to the room the user is already in only shows a notice dialog
                            // instead of navigating; a short link or a context that is not
                            // AudioShowActivity throws and lands in the catch below.
                            if (roomId.equals(split[3])) {
                                Utils.showCustomDialog(context, null, context.getString(R.string.already_in_the_current_room), context.getString(R.string.positive), context.getResources().getColor(R.color.custom_dialog_positive_btn), "", context.getResources().getColor(R.color.custom_dialog_positive_btn), null);
                            } else {
                                Intent intent = SchemeIntentFactory.buildIntent(data.link, context);
                                //统计小板子点击数
                                if (!fullMode && null != intent) {
                                    Tracker.getInstance().track(EventBuilder.create()
                                            .withCategory("SmallTrack").withPage("RoomHome").withAction("Room")
                                            .withType(EventType.Click).withParam("roomId", roomId)
                                            .withParam("jumpToRoomId", intent.getIntExtra("roomid", 0)).build());
                                }
                                SchemeIntentFactory.launchFromIntent(context, intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        newPopup.show(data.title, data.subtitle);
    }

    /**
     * The container is hidden only when nothing is waiting; otherwise the oldest waiting message
     * is shown next.
     */
    private void showNext() {
        if (queue.size() == 0) {
            container.setVisibility(View.GONE);
            return;
        }
        //弹幕消息少于或者等于6条时，消息展示的时长恢复为7s
        if (queue.size() <= 6) {
            displayDuration = 7000;
        }
        showPopup(queue.removeFirst());
    }

    private void init() {

    }

    /**
     * Clears the backlog and any undelivered 111 messages, stops running animations, removes
     * banner views and hides the container; resetting showingCount lets the next message show
     * immediately.
     */
    private void clearAll() {
        queue.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < container.getChildCount(); ++i) {
            container.getChildAt(i).clearAnimation();
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);

        showingCount = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        workThread.quit();
        workThread = null;
    }

    /**
     * Can be called from any thread; the work thread only builds the message, and display happens
     * on the handler's thread.
     */
    public void addMessage(final String title, final String subtitle, final String link) {

        workHandler.post(new Runnable() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = 111;
                MessageData data = new MessageData();
                data.title = title;
                data.subtitle = subtitle;
                data.link = link;
                msg.obj = data;
                // After release sets handler to null, messages still being built on the work
                // thread are silently dropped.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void clear() {
        clearAll();
    }

    @Override
    public void release() {
        clearAll();
        handler = null;
        if (workThread != null) {
            workThread.quit();
        }
    }
}

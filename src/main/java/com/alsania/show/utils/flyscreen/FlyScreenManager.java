/*
 * Shows scrolling text messages in five horizontal lanes over the activity and queues, by
 * priority, any that find no free lane. addFlyScreen reads the priority and optional background
 * from the JSON and downloads the background if there is one. postFormattedMessage then builds the
 * styled text on a dedicated HandlerThread before passing it to uiHandler as message 111. Each
 * FlyView reports when its tail nears the end, which lets the lane take the next message, and when
 * it finishes, which marks the lane idle. Lanes listed as closed in configuration are held busy,
 * and a visibility event hides the container and clears everything.
 */
package com.alsania.show.utils.flyscreen;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.domain.span.StyledMessage;
import com.alsania.domain.span.TextRange;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.VisibilityEvent;
import com.alsania.show.fragment.TalkManager;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.show.view.FlyView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FlyScreenManager implements GlobalMsgObserver {

    /**
     * Queues for types 1 to 4 and for any other type, drained in that order by dispatchNext.
     */
    private ArrayList<StyledMessage> normalQueue = new ArrayList<StyledMessage>();
    private ArrayList<StyledMessage> topQueue = new ArrayList<StyledMessage>();
    private ArrayList<StyledMessage> centerQueue = new ArrayList<StyledMessage>();
    private ArrayList<StyledMessage> bottomQueue = new ArrayList<StyledMessage>();
    private ArrayList<StyledMessage> extraQueue = new ArrayList<StyledMessage>();

    /**
     * One entry per lane. start holds the lane state: -1 idle, 0 the last view is near its end so
     * another may follow, 1 busy. end counts views still flying in the lane.
     */
    private ArrayList<TextRange> slots = new ArrayList<TextRange>();

    private AudioShowActivity activity;
    private FrameLayout container;
    private int margin;
    /**
     * Last offset applied by translateContainer, negative for an upward shift.
     */
    private int translateY;
    /**
     * Set by measureSlot; it decides whether lane 4 sits under the top rows or above the bottom
     * rows.
     */
    private boolean hasSpace;
    /**
     * Reference Y for lanes 2 to 4, which are placed upward from it in whole row steps.
     */
    private int bottomY;
    private int gap;
    /**
     * Y of lane 0; lane 1 and, when space allows, lane 4 follow below it.
     */
    private int baseY;


    private HandlerThread flyThread;
    private Handler uiHandler;
    private Handler flyHandler;

    /**
     * Closed lane numbers from configuration, 1-based, or null when none are configured.
     */
    private String[] slotConfig;

    private int screenWidth;

    /**
     * Seconds after which a queued message of type above 1 is discarded instead of shown.
     */
    private int displayDuration;

    /**
     * Type used when the JSON has no weight field.
     */
    private int weight;


    /**
     * activity is assigned before attachContainer and the size reads that use it, and loadConfig
     * builds the five lanes before any message can be shown.
     */
    public FlyScreenManager(AudioShowActivity activity, RelativeLayout container) {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 111) {
                    StyledMessage message = (StyledMessage) msg.obj;
                    showMessage(message);
                }
            }
        };
        register();
        this.activity = activity;

        attachContainer(container);
        flyThread = new HandlerThread("FlyingScreenThread");
        flyThread.start();
        flyHandler = new Handler(flyThread.getLooper());

        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        margin = DensityUtils.dp2px(40.0F);
        int top = Utils.getStatusBarHeight();
        baseY = top + Utils.getTopBarHeight() + DensityUtils.dp2px(37.0F);
        baseY = baseY + (int) activity.getResources().getDimension(com.bradavio.ui.R.dimen.small_global_msg_height);
        bottomY = Utils.getTopBarHeight() + top - (int) (activity.getResources().getDimension(com.bradavio.ui.R.dimen.fatal_moment_height));
        gap = DensityUtils.dp2px(5.0F);

        loadConfig();

        weight = ResourceConstants.getFlyMessageDefaultLevel();
    }

    /**
     * Takes the oldest message of the first non-empty queue in priority order. A message older
     * than displayDuration seconds is dropped and the next one tried, unless its type is 1 or
     * less: with 10 seconds, a type 3 message queued 12 seconds ago is skipped, while a type 1
     * message of any age is shown. If no lane is free, showMessage puts it back at the tail of its
     * queue.
     */
    private void dispatchNext() {
        if (normalQueue.size() == 0 && topQueue.size() == 0 && centerQueue.size() == 0
                && bottomQueue.size() == 0 && extraQueue.size() == 0)
            return;
        ArrayList<StyledMessage> queue;
        if (normalQueue.size() != 0) {
            queue = normalQueue;
        } else if (topQueue.size() != 0) {
            queue = topQueue;
        } else if (centerQueue.size() != 0) {
            queue = centerQueue;
        } else if (bottomQueue.size() != 0) {
            queue = bottomQueue;
        } else {
            queue = extraQueue;
        }
        StyledMessage message = queue.remove(0);
        if (System.currentTimeMillis() - message.timestamp < displayDuration * 1000 || message.type <= 1) {
            showMessage(message);
        } else {
            dispatchNext();
        }
    }

    /**
     * 将容器添加到rootView
     *
     * @param rootView
     */
    private void attachContainer(RelativeLayout rootView) {
        container = new FrameLayout(activity);
        container.setBackgroundResource(com.bradavio.ui.R.color.transparent);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container fills the whole root layout, and lane positions and translateContainer
        // apply to it.
        rootView.addView(container, lp);
    }

    /**
     * 展示消息或缓存
     *
     * @param message
     */
    private void showMessage(StyledMessage message) {
        // Called for newly built messages and from dispatchNext; findFreeSlot has already marked
        // the chosen lane busy before the view is created.
        int slot = findFreeSlot();
        if (slot == -1) {
            enqueueMessage(message);
        } else {
            showInSlot(message, slot);
        }
    }

    /**
     * 显示文字到指定的位置
     *
     * @param message
     * @param slot
     */
    private void showInSlot(StyledMessage message, int slot) {
        // Row height comes from the first view ever shown and is reused for every lane. Lanes 0
        // and 1 go down from baseY, lanes 2 and 3 go up from bottomY, and lane 4 joins either side
        // depending on hasSpace. With a 40px row and 10px gap: lane 1 sits at baseY + 50, lane 3
        // at bottomY - 100, and lane 4 at baseY + 100, or bottomY - 150 without space.
        FlyView flyView = createFlyView(message);
        if (slotHeight == -1) {
            measureSlot(flyView);
        }
        int initY;

        if (slot == 0 || slot == 1) {
            initY = baseY + (slotHeight + gap) * slot;
        } else if (slot == 2 || slot == 3 || !hasSpace) {
            initY = bottomY + (slotHeight + gap) * (1 - slot);
        } else {
            initY = baseY + (slotHeight + gap) * (slot - 2);
        }

        flyView.startFly(initY, slot);
    }


    /**
     * -1 until the first FlyView is measured.
     */
    private int slotHeight = -1;

    /**
     * Measures without constraints to get one line's height. It sets hasSpace when the screen
     * height, minus the navigation bar, baseY and three rows with two gaps between them, still
     * leaves at least 93dp.
     */
    private void measureSlot(FlyView flyView) {
        flyView.measure(0, 0);
        slotHeight = flyView.getMeasuredHeight();
        //测量出来的高，是一行的高，这里估算3行
        hasSpace = Utils.getScreenHeight() - Utils.getNavigationBarHeight() - baseY - (slotHeight + gap) * 3 + gap >= DensityUtils.dp2px(93.0F);
    }

    /**
     * Runs on the fly thread and does nothing while activity.shouldHandleTouch is false or the
     * fragments are null, so messages arriving while the flyscreen is off are discarded rather
     * than queued. name is the downloaded background path and is stored in the message's text
     * field.
     */
    private void postFormattedMessage(final List<ResolvedMessage.Fragment> fragments, final String name, final long time, final int type, final JSONObject json) {
        if (flyHandler == null || uiHandler == null)
            return;
        flyHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.shouldHandleTouch || fragments == null) {
                    return;
                }
                // 加载表情图片
                TalkManager.cacheImageFragments(fragments);
                // 将Fragment组装为Spannable
                SpannableStringBuilder spannable = MessageSpanBuilder.buildMessageSpans(fragments, activity, json);
                Message msg = Message.obtain();
                msg.what = 111;
                StyledMessage styledMessage = new StyledMessage();
                styledMessage.styledText = spannable;
                styledMessage.text = name;
                styledMessage.timestamp = time;
                styledMessage.type = type;
                msg.obj = styledMessage;
                // Read into a local and checked because release may null uiHandler before this
                // runs.
                Handler handler = uiHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 没有空闲位置时按类型进入队列
     */
    private void enqueueMessage(StyledMessage message) {
        // Types 1 to 4 each have their own queue; any other type, including 0 or negative values,
        // goes to extraQueue.
        ArrayList<StyledMessage> queue;
        if (message.type == 1) {
            queue = normalQueue;
        } else if (message.type == 2) {
            queue = topQueue;
        } else if (message.type == 3) {
            queue = centerQueue;
        } else if (message.type == 4) {
            queue = bottomQueue;
        } else {
            queue = extraQueue;
        }
        queue.add(message);
    }

    /**
     * 找到空闲的位置
     */
    private synchronized int findFreeSlot() {
        // Prefers an idle lane (start -1) over one whose last view is only near its end (start 0),
        // lowest index first. The chosen lane is marked busy and its view count raised. Returns -1
        // when every lane is busy or closed.
        int index = -1;
        for (int i = 0; i < slots.size(); i++) {
            TextRange slot = slots.get(i);
            if (slot.start == -1) {
                slot.start = 1;
                slot.end++;
                return i;
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            TextRange slot = slots.get(i);
            if (slot.start == 0) {
                slot.start = 1;
                slot.end++;
                return i;
            }
        }
        return index;
    }

    /**
     * 生成滚屏View
     *
     * @param message
     * @return
     */
    private FlyView createFlyView(StyledMessage message) {
        // Lane bookkeeping happens in this listener: near the end the lane becomes reusable and
        // the queues are drained, and at the end its view count drops, returning it to idle at
        // zero.
        FlyView flyView = new FlyView(activity, container, message, screenWidth, margin);
        flyView.setFlyListener(new FlyView.FlyViewListener() {
            @Override
            public void onFlyNearEnd(int slot) {
                if (slot < slots.size()) {
                    final TextRange slotRange = slots.get(slot);
                    slotRange.start = 0;
                }
                dispatchNext();
            }

            @Override
            public void onFlyEnd(int slot) {
                if (slot < slots.size()) {
                    final TextRange slotRange = slots.get(slot);
                    slotRange.end--;
                    // The count is clamped at zero before the lane is marked idle.
                    if (slotRange.end <= 0) {
                        slotRange.end = 0;
                        slotRange.start = -1;
                    }
                }
            }
        });
        return flyView;
    }

    /**
     * Reads the expiry seconds and the comma-separated closed lane list, such as "1,3", then
     * rebuilds the lanes.
     */
    private void loadConfig() {
        displayDuration = ResourceConstants.getFlyMessageExpireSeconds();
        String slotConfigText = ResourceConstants.getFlyMessageClosedChannels();
        if (!TextUtils.isEmpty(slotConfigText)) {
            slotConfig = slotConfigText.split(",");
        }
        resetSlots();
    }

    /**
     * Always five lanes. Each configured 1-based number becomes an index and is marked busy, so
     * "1,3" holds lanes 0 and 2; numbers outside 1 to 5 are ignored. findFreeSlot never hands out
     * a lane marked this way.
     */
    private void resetSlots() {
        slots.clear();
        for (int i = 0; i < 5; i++) {
            slots.add(new TextRange());
        }
        if (slotConfig != null) {
            for (int i = 0; i < slotConfig.length; i++) {
                int closeIndex = Integer.parseInt(slotConfig[i]) - 1;
                if (slots.size() > closeIndex && closeIndex >= 0) {
                    slots.get(closeIndex).start = 1; // 配置中关闭的位置标记为占用
                }
            }
        }
    }

    /**
     * Empties all queues and pending 111 messages, rebuilds the lanes, and cancels and removes
     * every view. If the flyscreen was switched off but the user has not closed it, it is switched
     * back on and the container shown again.
     */
    private void clearAll() {
        normalQueue.clear();
        topQueue.clear();
        centerQueue.clear();
        bottomQueue.clear();
        extraQueue.clear();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        resetSlots();

        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).clearAnimation();
            View child = container.getChildAt(i);
            if (child instanceof FlyView) {
                ((FlyView) child).cancel();
            }
        }
        container.removeAllViews();
        if (!activity.shouldHandleTouch && !activity.isFlyScreenClosedByUser()) {
            activity.shouldHandleTouch = true;
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将容器整体上移指定高度
     *
     * @param top         上移的高度
     */
    public void translateContainer(final int top) {
        translateY = -top;
        // Start and end values are equal, so the container jumps to the new offset rather than
        // sliding; a top of 120 sets translationY to -120.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, translateY, translateY);
        animator.setDuration(100);
        animator.start();
    }

    /**
     * 提供对外直接接入出来的接口
     *
     * @param json         消息体
     */
    public void addFlyScreen(final List<ResolvedMessage.Fragment> fragments, final JSONObject json) {
        // The timestamp is taken here, before any background download, so download time counts
        // toward expiry. The type comes from the JSON weight field or the configured default.
        if (flyHandler == null || uiHandler == null)
            return;
        final String flyBg = json.optString("flyBg");
        final int type = json.optInt("weight", weight);
        final long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(flyBg)) {
            final String name = ResourceConstants.getConstantValueByKey(flyBg + ".new");
            // The .9.png background is downloaded first, and the message is posted only from
            // onComplete with its local path.
            new FileDownloader2(name, ".9.png", new FileDownloader2.ViewCallback() {
                @Override
                public void onCompleteWithView(String url, View view) {
                }

                @Override
                public void onProgress(int progress, int total) {
                }

                @Override
                public void onComplete(String path) {
                    postFormattedMessage(fragments, path, time, type, json);
                }
            }).startDownload();
        } else {
            postFormattedMessage(fragments, null, time, type, json);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Fallback for the case where release was never called.
        flyThread.quit();
        flyThread = null;
    }

    /**
     * 隐藏显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlyScreenEvent(VisibilityEvent event) {
        // EventBus delivers this on the main thread. The container follows
        // activity.shouldHandleTouch, and switching it off also clears every queue and view; other
        // event types are ignored.
        switch (event.getType()) {
            case SET_VISIBILITY:
                Utils.showToast(activity.shouldHandleTouch ? "打开飞屏" : "关闭飞屏");
                container.setVisibility(activity.shouldHandleTouch ? View.VISIBLE : View.GONE);
                if (!activity.shouldHandleTouch) {
                    clearAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void clear() {
        clearAll();
    }

    @Override
    public void release() {
        // Nulls both handlers so addFlyScreen and postFormattedMessage return at once, quits the
        // fly thread and removes the views; queues and lanes are left as they are.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (flyHandler != null) {
            flyHandler.removeCallbacksAndMessages(null);
            flyHandler = null;
        }

        if (flyThread != null) {
            flyThread.quit();
        }

        container.removeAllViews();
    }
}

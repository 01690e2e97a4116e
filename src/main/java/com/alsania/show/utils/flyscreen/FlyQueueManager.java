/*
 * Shows animated emoji messages one at a time over the activity, optionally with frame images
 * fetched by FlyImageLoader. prepareAndPost loads the frames on a two-thread pool, and postMessage
 * builds the styled text on a dedicated HandlerThread. A message with what 111 then carries the
 * finished AnimatedEmoji to uiHandler, which shows it or queues it. runningCount counts views in
 * flight against maxConcurrent, and pendingQueue holds the overflow in arrival order until each
 * finished animation pulls the next item.
 */
package com.alsania.show.utils.flyscreen;

import android.graphics.Bitmap;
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
import com.alsania.domain.span.AnimatedEmoji;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.image.ResourceConstants;
import com.alsania.show.fragment.TalkManager;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.show.view.superfly.SuperFlyView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FlyQueueManager implements GlobalMsgObserver {

    /**
     * Items that arrived while maxConcurrent views were flying, shown first-in first-out.
     */
    private LinkedList<AnimatedEmoji> pendingQueue = new LinkedList<>();

    private AudioShowActivity activity;
    private FrameLayout container;

    private HandlerThread flyThread;
    private Handler uiHandler;
    private Handler flyHandler;

    /**
     * Ratio read once from configuration and passed to buildMessageSpansScaled for every message.
     */
    private float weight;

    /**
     * With a limit of one, only a single SuperFlyView animates at a time; runningCount counts
     * views started and not yet ended.
     */
    private int maxConcurrent = 1;
    private int runningCount = 0;

    private ExecutorService loaderPool;


    /**
     * uiHandler is bound to the constructing thread's looper, so enqueue, showItem and the queue
     * state run there. activity is assigned before attachContainer because the container is built
     * from it.
     */
    public FlyQueueManager(AudioShowActivity activity, RelativeLayout container) {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 111) {
                    AnimatedEmoji message = (AnimatedEmoji) msg.obj;
                    enqueue(message);
                }
            }
        };
        register();
        this.activity = activity;

        attachContainer(container);
        flyThread = new HandlerThread("FlyingScreenThread");
        flyThread.start();
        flyHandler = new Handler(flyThread.getLooper());

        weight = ResourceConstants.getFlyMessageSuperRatio();

        // Pool handed to FlyImageLoader for decoding; release shuts it down, after which loaders
        // whose download finishes skip decoding.
        loaderPool = Executors.newFixedThreadPool(2);
    }

    /**
     * Called when a view ends; it does nothing if the queue is empty or the limit is still
     * reached, otherwise it shows the oldest pending item.
     */
    private void dispatchNext() {
        if (pendingQueue.size() == 0
                || runningCount == maxConcurrent) {
            return;
        }
        AnimatedEmoji emoji = pendingQueue.removeFirst();
        showItem(emoji);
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
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is the status bar height plus 6dp, and the height wraps its content.
        lp.setMargins(0, Utils.getStatusBarHeight() + DensityUtils.dp2px(6.0F), 0, 0);
        rootView.addView(container, lp);
    }

    /**
     * 展示消息或缓存
     *
     * @param emoji
     */
    private void enqueue(AnimatedEmoji emoji) {
        // With the limit of one, an item arriving while another flies waits in the queue;
        // otherwise it starts at once.
        if (runningCount >= maxConcurrent) {
            pendingQueue.add(emoji);
        } else {
            showItem(emoji);
        }
    }

    /**
     * 启动动画渲染
     * @param emoji
     */
    private void showItem(AnimatedEmoji emoji) {
        // Counted before the view starts and released in onFlyEnd, which also pulls the next
        // pending item.
        runningCount++;
        SuperFlyView flyView = new SuperFlyView(activity, container, emoji);
        flyView.setFlyListener(new SuperFlyView.FlyListener() {
            @Override
            public void onFlyEnd(SuperFlyView flyView) {
                runningCount--;
                dispatchNext();
            }
        });
        flyView.startAnimation();
    }

    /**
     * 提供对外直接接入出来的接口
     *
     * @param json         消息体
     */
    public void prepareAndPost(final List<ResolvedMessage.Fragment> fragments, final String image, final String name, final String url, final Object tag, final JSONObject json) {
        // Returns early after release. With an image key, the message is posted only after its
        // frames load, from the loader's callback; without one, it is posted with no frames.
        if (flyHandler == null || uiHandler == null)
            return;

        if (!TextUtils.isEmpty(image)) {
            FlyImageLoader loader = new FlyImageLoader(image);
            loader.setCallback(new FlyImageLoader.LoadCallback() {
                @Override
                public void onLoaded(ArrayList<Bitmap> bitmaps) {
                    postMessage(fragments, bitmaps, name, url, tag, json);
                }
            });
            loader.load(loaderPool);
        } else {
            postMessage(fragments, (ArrayList<Bitmap>)null, name, url, tag, json);
        }
    }

    /**
     * 组装消息体，发送给UI线程执行排队任务
     * @param fragments    消息片段
     * @param frames        飞屏帧图片
     * @param json          消息体
     */
    public void postMessage(final List<ResolvedMessage.Fragment> fragments, final ArrayList<Bitmap> frames, final String name, final String url, final Object tag, final JSONObject json) {
        // Span building runs on the fly thread, and the finished item reaches uiHandler as message
        // 111. A null fragment list drops the message.
        if (flyHandler == null || uiHandler == null)
            return;
        flyHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragments != null) {
                    // 加载表情图片
                    TalkManager.cacheImageFragments(fragments);
                    // 将Fragment组装为Spannable
                    SpannableStringBuilder spannable = MessageSpanBuilder.buildMessageSpansScaled(fragments, activity, json, weight);
                    Message msg = Message.obtain();
                    msg.what = 111;
                    AnimatedEmoji item = new AnimatedEmoji();
                    item.styledText = spannable;
                    item.frames = frames;
                    item.name = name;
                    item.url = url;
                    item.tag = tag;
                    msg.obj = item;
                    // Read into a local and checked because release can null uiHandler while this
                    // runnable is pending.
                    Handler handler = uiHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        });

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Fallback that stops the fly thread if release was never called.
        flyThread.quit();
        flyThread = null;
    }

    @Override
    public void clear() {
        // Drops pending items and queued 111 messages, cancels every running SuperFlyView and
        // removes all views, while the handlers, thread and pool stay usable.
        pendingQueue.clear();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof SuperFlyView) {
                ((SuperFlyView) child).cancelAnimation();
            }
        }
        container.removeAllViews();
    }

    @Override
    public void release() {
        // Nulls both handlers so later prepareAndPost and postMessage calls return at once, then
        // quits the fly thread and stops the loader pool with shutdownNow.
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
        loaderPool.shutdownNow();
    }

}

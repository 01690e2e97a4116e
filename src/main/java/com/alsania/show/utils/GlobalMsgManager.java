/*
 * Shows broadcast messages one at a time as animated popups inside a container layout and queues
 * the rest. showMessage parses HTML on a background HandlerThread, loading inline images through
 * imageGetter, and hands the result to uiHandler. There enqueue either shows the message at once
 * or appends it to the pending queue. Each popup's exit callback decrements the showing count and
 * pulls the next queued message. A generation counter, bumped by clearAll, lets image loads
 * started before a clear or release be ignored when they finish.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsania.show.view.MessageEffectView;
import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class GlobalMsgManager implements GlobalMsgObserver {

    private Context context;
    private LinkedList<QueuedMsg> pending;
    private RelativeLayout container;
    private int inDuration;
    private int stayDuration;
    /**
     * At most this many popups display at once; with 1, messages appear strictly in arrival order.
     */
    private int maxShowing = 1;
    private int showingCount = 0;
    /**
     * Incremented by clearAll; show captures the value so that resource callbacks from before a
     * clear are dropped.
     */
    private int generation = 0;
    private HandlerThread thread;
    private Handler threadHandler;

    /**
     * what 111 is the only message handled, and it carries a QueuedMsg built on the background
     * thread.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111){
                QueuedMsg queuedMsg = (QueuedMsg) msg.obj;
                enqueue(queuedMsg);
            }
        }
    };

    private File picDir;

    /**
     * Html.fromHtml calls this on the background thread for each img tag; source is passed to
     * Utils.loadBitmap together with a cache folder that is created on first use.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        int imageSize = 30;

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                if (picDir == null){
                    picDir = new File(context.getCacheDir(), "globalMsgPic");
                    if (!picDir.exists()){
                        picDir.mkdir();
                    }
                }
                Bitmap bitmap = Utils.loadBitmap(picDir, source);
                drawable = new BitmapDrawable(bitmap);
                int height = drawable.getIntrinsicHeight();
                int width = drawable.getIntrinsicWidth();
                // Scales to a 30 dp height while keeping the aspect ratio: a 60x20 image gives a
                // width of 60*30/20 = 90, so the bounds become dpToPx(90) by dpToPx(30); a zero
                // height throws here, and the exception is only logged.
                int widthPx = width * imageSize / height;
                int heightPx = imageSize;
                drawable.setBounds(0,0, DensityUtils.dpToPx(context, widthPx), DensityUtils.dpToPx(context, heightPx));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

    public GlobalMsgManager(Context context, RelativeLayout container) {
        register();
        this.context = context;
        this.container = container;
        // A popup slides in for 500 ms and by default stays for 5000 ms; enqueue shortens the stay
        // when the queue grows.
        inDuration = 500;
        stayDuration = 5000;
        pending = new LinkedList<>();
        thread = new HandlerThread("GlobalMsgEffectThread");
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    /**
     * Each popup reports its exit, which frees a display slot and triggers showNext; timings are
     * read at creation, so a changed stayDuration affects only popups created afterwards.
     */
    private MessageEffectView createPopup(){
        final MessageEffectView popup = new MessageEffectView(context);
        popup.setContainer(container, new MessageEffectView.ExitListener() {
            @Override
            public void onExit(MessageEffectView popup) {
                showingCount--;
                showNext();
            }
        });
        popup.setTiming(inDuration, stayDuration);
        return popup;
    }

    /**
     * The queue keeps at most 12 messages by dropping the oldest, and once more than 6 wait,
     * popups created later stay 3000 ms instead of 5000.
     */
    private void enqueue(QueuedMsg msg){
        if (showingCount >= maxShowing){
            pending.add(msg);
            if (pending.size() > 12){
                pending.removeFirst();
            }
            if (pending.size() > 6){
                stayDuration = 3000;
            }
        }else {
            show(msg);
        }
    }

    /**
     * showingCount rises before any asynchronous load, so enqueue treats this slot as busy while
     * its resources load.
     */
    private void show(final QueuedMsg msg){
        final MessageEffectView popup = createPopup();

        showingCount++;
        final int gen = generation;

        if (!TextUtils.isEmpty(msg.picUrl)) {
            new GlobalMsgResLoader(msg.picUrl, new GlobalMsgResLoader.LoadCallback() {

                @Override
                public void onLoaded(ArrayList<Bitmap> bgBitmaps, ArrayList<Bitmap> headBitmaps) {
                    // If a clear happened after this show started, the result is stale and is
                    // discarded.
                    if (gen != generation) return;
                    popup.show(bgBitmaps, headBitmaps, msg.text, msg.label, msg.extra);
                }

                @Override
                public void onLoadFailed() {
                    if (gen != generation) return;
                    popup.show(null, null, msg.text, msg.label, msg.extra);
                }
            }).load();
        }else {
            popup.show(null, null, msg.text, msg.label, msg.extra);
        }

    }

    /**
     * An empty queue hides the container; otherwise the next message is shown, and the normal 5000
     * ms stay returns once 6 or fewer remain.
     */
    private void showNext(){
        if (pending.size() == 0){
            container.setVisibility(View.GONE);
            return;
        }
        QueuedMsg msg = pending.removeFirst();
        if (pending.size() <= 6){
            stayDuration = 5000;
        }
        show(msg);
    }

    /**
     * Parsing and image loading run on the HandlerThread, and the result is posted to uiHandler;
     * after release uiHandler is null, so a late result is dropped.
     */
    public void showMessage(final String text, final String label, final String picUrl, final String extra){

        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                Spanned spanned = Html.fromHtml(text, imageGetter, null);
                // Each ImageSpan is replaced by a CenteredImageSpan over the same range with the
                // same drawable.
                if (spanned instanceof SpannableStringBuilder) {
                    int length = spanned.length();
                    ImageSpan[] imageSpans = spanned.getSpans(0, length, ImageSpan.class);
                    for (ImageSpan imageSpan : imageSpans){
                        int start = spanned.getSpanStart(imageSpan);
                        int end = spanned.getSpanEnd(imageSpan);
                        Drawable drawable = imageSpan.getDrawable();
                        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable);
                        ((SpannableStringBuilder) spanned).setSpan(centeredImageSpan, start, end,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        ((SpannableStringBuilder) spanned).removeSpan(imageSpan);
                    }
                }
                Message msg = Message.obtain();
                msg.what = 111;
                QueuedMsg queuedMsg = new QueuedMsg();
                queuedMsg.text = spanned;
                queuedMsg.label = label;
                queuedMsg.picUrl = picUrl;
                queuedMsg.extra = extra;
                msg.obj = queuedMsg;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Stops the background looper when the manager is garbage collected; release also quits it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        thread.quit();
        thread = null;
    }

    @Override
    public void clear() {
        clearAll();
    }

    @Override
    public void release() {
        clearAll();
        uiHandler = null;
        if (thread != null) {
            thread.quit();
        }
    }

    /**
     * Drops queued and posted messages, releases each popup in the container and hides it, then
     * bumps generation; every child is cast to MessageEffectView, so the container is expected to
     * hold only popups.
     */
    private void clearAll(){
        pending.clear();
        if (uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        for (int i = 0; i < container.getChildCount(); i++){
            MessageEffectView view = (MessageEffectView) container.getChildAt(i);
            view.release();
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
        showingCount = 0;
        generation++;
    }

    /**
     * A parsed message ready for display, with its image spans already centered.
     */
    private class QueuedMsg{
        public Spanned text;
        public String label;
        public String picUrl;
        public String extra;
    }

}

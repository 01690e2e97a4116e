/*
 * Runs the public chat list of an AudioShowActivity. MessageDispatcher's worker thread caches
 * image fragments to local files, builds styled spans and wraps them as StyledTextItem, and
 * TalkHandler appends them to PublicMessageAdapter on the main thread and scrolls toward the
 * newest. Each message carries the room id and is dropped if the activity's room has changed by
 * the time it is handled. createView runs from the constructor, and setMessageQueue must come
 * before refreshHistory because initAdapter registers the room-init callback on the queue. clear
 * and release drop pending messages.
 */
package com.alsania.show.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.adapter.PublicMessageAdapter;
import com.alsania.domain.StyledTextItem;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.image.RequestHelper;
import com.alsania.image.ResourceConstants;
import com.alsania.message.MessageDispatcher;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.HashUtils;
import com.bradavio.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TalkManager implements GlobalMsgObserver {

    /**
     * Resolved once when the class loads, so ShowSelfApp must already have an instance; downloaded
     * chat images are stored here.
     */
    private static final String cachePicsPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator
            + "pics";

    /**
     * Holds the manager weakly and compares msg.arg1 with the activity's current room id so
     * messages built for an earlier room are discarded.
     */
    private static class TalkHandler extends Handler {
        private WeakReference<TalkManager> talkRef;
        TalkHandler(WeakReference<TalkManager> ref) {
            talkRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (talkRef.get() == null) {
                return;
            }
            StyledTextItem message = (StyledTextItem) msg.obj;
            if (talkRef.get().activity != null && msg.arg1 != talkRef.get().activity.getRoomId()) {
                return;
            }
            DebugLog.logDebug("talkThread", "notify list refresh++++++++++++++++++++++");
            // index equals the item count after the add. Above 200 the list jumps to the end,
            // above 5 it animates, and with 5 or fewer it does not scroll. For example, with 200
            // old items index is 201, so it jumps to position 200.
            int index = talkRef.get().adapter.getItemCount() + 1;
            talkRef.get().adapter.addMessage(message);
            if (index > 200) {
                talkRef.get().recyclerView.scrollToPosition(talkRef.get().adapter.getItemCount() - 1);
            } else if (talkRef.get().adapter.getItemCount() > 5) {
                talkRef.get().recyclerView.smoothScrollToPosition(talkRef.get().adapter.getItemCount() - 1);
            }
        }
    }

    private AudioShowActivity activity;
    private MessageDispatcher messageQueue;
    private RecyclerView recyclerView;
    private PublicMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean simpleMode;
    private Handler handler;
    private View view;

    TalkManager(AudioShowActivity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        view = createView();
    }

    public View getView() {
        return view;
    }

    /**
     * 进房后重新开始消息列表，先显示房间的预置消息
     */
    public void refreshHistory() {
        // Builds a fresh adapter, so earlier messages are discarded, and re-registers the
        // room-init callback.
        initAdapter();
    }

    /**
     * Copies the stream in 1 KB chunks and closes both streams; on IOException they stay open and
     * the partly written file is deleted.
     */
    private static void writeStreamToFile(InputStream in, File saveFile) {
        try {
            FileOutputStream fos = new FileOutputStream(saveFile);
            int cnt = 0;
            byte[] buffer = new byte[1024];
            while ((cnt = in.read(buffer)) != -1) {
                fos.write(buffer, 0, cnt);
            }
            fos.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            saveFile.delete();
        }
    }

    /**
     * Blocks on network I/O, so it runs on the dispatcher worker from postMessages. Only Image
     * fragments with a style are handled. A style name starting with "plateStyle" uses the
     * fragment's url, others its value. The file name is a hash of the URL with .gif or .png.
     * Fragments are changed in place to point at the local path, and only when the file exists
     * after the download attempt.
     */
    public static void cacheImageFragments(List<ResolvedMessage.Fragment> fragments) {
        for (int i = 0; i < fragments.size(); i++) {
            ResolvedMessage.Fragment fragment = fragments.get(i);
            if (fragment.getStyle() == null ||
                    (!"Image".equals(fragment.getType().name()))) {
                continue;
            }
            String name = (String) ((HashMap) fragment.getStyle()).get("name");
            String picUrl = name.startsWith("plateStyle") ? fragment.getUrl() : fragments.get(i).getValue();
            if (TextUtils.isEmpty(picUrl)) {
                continue;
            }
            String extension = ".png";
            if (!TextUtils.isEmpty(picUrl) && picUrl.endsWith(".gif")) {
                extension = ".gif";
            }
            String fileName = HashUtils.hash(picUrl);
            // 本地缓存地址
            File saveFile = new File(cachePicsPath + File.separator + fileName + extension);
            if (!saveFile.exists()) {
                // 本地文件不存在，加载文件流，写本地
                InputStream in = RequestHelper.openStream(picUrl, 5);
                if (in != null) {
                    writeStreamToFile(in, saveFile);
                }
            }
            if (!saveFile.exists()) {
                continue;
            }
            // 根据名称设置本地路径
            if (name.startsWith("plateStyle")) {
                fragment.setUrl(saveFile.getPath());
            } else {
                fragment.setValue(saveFile.getPath());
            }
        }
    }

    private void registerMessageCallback() {
        // Room-init fragments go through the same path as live messages, with no collect text and
        // no open style.
        messageQueue.fillRoomInitFragments(new MessageDispatcher.FragmentCallback() {
            @Override
            public void accept(final List<ResolvedMessage.Fragment> fragments) {
                try {
                    postMessages(fragments, "", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    public View createView() {
        // The handler is created before the views so posts arriving early have a target.
        handler = new TalkHandler(new WeakReference<>(this));
        View view = View.inflate(activity, R.layout.show_talk_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_normal_message);
        layoutManager = new SmoothScrollLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return view;
    }

    public void setMessageQueue(MessageDispatcher messageQueue) {
        this.messageQueue = messageQueue;
    }

    /**
     * Work is queued on the dispatcher's worker thread. An empty list or empty span result sends
     * nothing. collectText is looked up through ResourceConstants. Each message waits 70 ms before
     * it is sent, and any exception drops just that message.
     */
    public void postMessages(final List<ResolvedMessage.Fragment> messages, final String collectText, final JSONObject openStyle) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {

                    if (messages.size() > 0) {
                        cacheImageFragments(messages);
                        SpannableStringBuilder ssb = MessageSpanBuilder.buildMessageSpans(
                                messages, activity,
                                openStyle);
                        if (TextUtils.isEmpty(ssb)) {
                            return;
                        }
                        StyledTextItem item = new StyledTextItem();
                        item.setSpannedText(ssb);
                        if (!TextUtils.isEmpty(collectText)) {
                            item.setText(ResourceConstants.getConstantByKey(collectText));
                        }
                        Message msg = new Message();
                        msg.obj = item;
                        msg.what = 0;
                        if (activity != null) {
                            // This tag is what TalkHandler compares with the current room id.
                            msg.arg1 = activity.getRoomId();
                        }

                        Thread.sleep(70);
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        messageQueue.runOnWorker(runnable);
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * simpleMode is applied only when the adapter is built, so setSimpleMode must be called before
     * this to take effect.
     */
    void initAdapter() {
        adapter = new PublicMessageAdapter(activity);
        adapter.setNoBackground(simpleMode);
        recyclerView.setAdapter(adapter);
        registerMessageCallback();
    }

    /**
     * 滚动到最新消息
     */
    public void scrollToBottom() {
        // Uses the same more-than-5 threshold as TalkHandler and needs initAdapter to have run
        // first.
        if (adapter.getItemCount() > 5) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void clear() {
        // 清空消息缓存队列
        handler.removeCallbacksAndMessages(null);
        if (messageQueue != null) {
            messageQueue.release();
        }
        // 清空Adapter
        if (adapter != null) {
            adapter.clearMessages();
        }
    }

    @Override
    public void release() {
        // Removes only what==0 messages, which is the code postMessages uses for every message.
        handler.removeMessages(0);
    }

    /**
     * Scrolls at 150/densityDpi ms per pixel. For example, at 480 dpi that is about 0.31 ms per
     * pixel, so 1000 px takes about 312 ms, slower than LinearSmoothScroller's default.
     */
    public class SmoothScrollLayoutManager extends LinearLayoutManager {
        public SmoothScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return 150f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}

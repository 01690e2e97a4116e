/*
 * Previews an animated prop made from the image files in a folder. A show event loads and orders
 * the frames and sizes a draggable MoveImageView from the first frame. A Timer then ticks every
 * 600 ms, and each tick posts the next frame as a StreamEvent. Before any drag the frame is posted
 * at a centred position, and after the view has been moved, frames follow the last touch point.
 * The Timer thread only sends messages, so index, imagePaths and the touch fields are updated by
 * the handler and the touch listener. A hide event stops playback, and release tears down the
 * timer, the handler and the EventBus registration.
 */
package com.alsania.show.utils.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.media.beauty.BeautyOption;
import com.media.beauty.MoveImageView;
import com.alsania.show.event.MagicPropEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicPropPreview implements GlobalMsgObserver {
    private MoveImageView moveImageView;
    private Timer timer;
    private int screenWidth;
    private int screenHeight, availableHeight;
    int frameWidth;
    int frameHeight;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Ticks use message code 111, the value startTicker sends. While a touch is down
            // (dragging), ticks post nothing and index does not advance.
            if (msg.what == 111 && !dragging) {
                if (playing) {
                    if (imagePaths.size() > 0 && index < imagePaths.size() - 1) {
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SHOW_MAGIC_PROP, new StreamEvent.StreamParams(imagePaths.get(index), touchX, touchY, scale, 0f, 0.8f)));
                    }
                } else {
                    if (imagePaths.size() > 0) {
                        // For example, with screenWidth 1080 and frameWidth 400, x is 680 / 2160 ≈
                        // 0.315, which is the left edge as a fraction of the width that centres
                        // the frame; y does the same over availableHeight.
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SHOW_MAGIC_PROP, new StreamEvent.StreamParams(imagePaths.get(index), (float) (screenWidth - frameWidth) / (screenWidth * 2f), (float) (availableHeight - frameHeight) / (availableHeight * 2f), scale, 0f, 0.8f)));
                    }
                }
                index++;
                // index wraps to 0 after the last frame, so the sequence loops.
                if (index >= imagePaths.size()) index = 0;
            }
        }
    };
    private int index = 0;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ArrayList<BeautyOption> frameEntries = new ArrayList<>();
    private float touchX;
    private float touchY;
    private float scale;
    /**
     * Becomes true on the first drag move and is reset by each load; it selects touch-following
     * placement over centred placement.
     */
    private boolean playing = false;
    /**
     * True from touch-down until the next move.
     */
    private boolean dragging = false;

    public MagicPropPreview(MoveImageView moveImageView) {
        this.moveImageView = moveImageView;
        initScreenSize();
        EventBus.getDefault().register(this);
        register();
    }

    private void startTicker() {
        // Fires at once and then every 600 ms on the Timer's own thread. The task only sends a
        // message, so frame work runs on the handler's thread. The null check returns early once
        // release has cleared the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler == null) return;
                Message message = new Message();
                message.what = 111;
                handler.sendMessage(message);

            }
        }, 0, 600);
    }

    private void loadFrames(String path) {
        // A new Timer is made on every load; the one before it is cancelled first.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Each load resets the frames, the position in the sequence and playing, so a new prop
        // starts centred from its first frame.
        imagePaths.clear();
        frameEntries.clear();
        index = 0;
        playing = false;
        File file = new File(path);
        File[] files = file.listFiles();
        // A path that cannot be listed leaves the preview empty, with the new timer created but
        // not started.
        if (files == null) return;
        if (files.length > 0) {
            for (File f : files) {
                String text = f.getAbsolutePath();
                imagePaths.add(text);
                try {
                    int type = Integer.parseInt(text.substring(text.lastIndexOf("_") + 1, text.lastIndexOf("@")));
                    frameEntries.add(new BeautyOption(type, f.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (frameEntries.size() > 0) {
                Collections.sort(frameEntries, new Comparator() {
                    public int compareEntries(BeautyOption left, BeautyOption right) {
                        if (left.type > right.type) return 1;
                        else return -1;
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareEntries((BeautyOption) o1, (BeautyOption) o2);
                    }
                });
                imagePaths.clear();
                for (BeautyOption entry : frameEntries) {
                    imagePaths.add(entry.text);
                }
            }
            // The first frame after sorting sets the preview size for the whole sequence.
            String imagePath = imagePaths.get(0);
            moveImageView.setVisibility(View.VISIBLE);
            moveImageView.originX = screenWidth;//坐标原点x
            moveImageView.originY = availableHeight;//坐标原点y

            // 只读取图片尺寸，预览按两倍大小显示
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            frameWidth = options.outWidth * 2;
            frameHeight = options.outHeight * 2;
            moveImageView.getLayoutParams().height = frameHeight;
            moveImageView.getLayoutParams().width = frameWidth;
            moveImageView.setImageSize(frameWidth, frameHeight);
            // For example, a 200 px wide image doubled to 400 px on a 1080 px screen gives a scale
            // of about 0.37. Every frame posted afterwards uses this single value.
            scale = (float) frameWidth / (float) screenWidth;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            moveImageView.setImageBitmap(bitmap);
            // The view stays transparent while the stream draws the frame and becomes visible only
            // during a touch-down.
            moveImageView.setAlpha(0f);
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SHOW_MAGIC_PROP, new StreamEvent.StreamParams(imagePath, (float) (screenWidth - frameWidth) / (screenWidth * 2f), (float) (availableHeight - frameHeight) / (availableHeight * 2f),
                    (float) frameWidth / screenWidth, 0f, 0.8f)));

            moveImageView.setTouchEvent(new MoveImageView.TouchEventListener() {
                @Override
                public void onTouchDown() {
                    // On touch-down the local view becomes visible and the streamed copy is
                    // hidden, so the user drags the view itself.
                    moveImageView.setAlpha(1f);
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.HIDE_MAGIC_PROP));
                    dragging = true;
                }

                @Override
                public void onTouchMove(float x, float y, float moveX, float moveY, float scale) {
                    touchX = x;
                    touchY = y;
                    // Each move posts the next frame at the touch point directly, advancing the
                    // same index the ticker uses, and then makes the view transparent again. The
                    // listener's own scale argument is not used; the field set at load time is
                    // posted instead.
                    playing = true;
                    dragging = false;
                    if (imagePaths.size() > 0 && index < imagePaths.size()) {
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SHOW_MAGIC_PROP, new StreamEvent.StreamParams(imagePaths.get(index), touchX, touchY, MagicPropPreview.this.scale, 0f, 0.8f)));
                        index++;
                        if (index == imagePaths.size()) index = 0;
                    }
                    moveImageView.setAlpha(0f);
                }
            });
            startTicker();
        }


    }

    private void initScreenSize() {
        moveImageView.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) ShowSelfApp.getInstance().getSystemService(ShowSelfApp.getInstance().WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // availableHeight is the screen height minus the status bar; it serves as the vertical
        // origin and the base for centring.
        availableHeight = screenHeight - Utils.getStatusBarHeight();
    }

    private void stopPlaying() {
        if (moveImageView != null) {
            moveImageView.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.HIDE_MAGIC_PROP));
        // Cancels the timer and drops ticks already queued but keeps the handler, so a later show
        // event can load frames again.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicPropEvent(MagicPropEvent event) {
        switch (event.getType()) {
            case HIDE_MAGIC_PROP:
                stopPlaying();
                break;
            case SHOW_MAGIC_PROP:
                // The first argument must be the frame folder path as a String.
                String path = (String) event.getArgs()[0];
                loadFrames(path);
                break;
        }
    }


    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // Nulling the handler makes any tick still in flight from the Timer thread return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }
}

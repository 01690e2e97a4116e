/*
 * Shows one global message banner inside a parent layout. Lists of bitmaps become an animated
 * background and icon, and a SpannedBubbleView carries the styled text. The banner slides in from
 * the right and waits for the bubble to report that its scroll finished. It then slides out to the
 * left, releases its animations and children, and calls the exit listener. setTiming and
 * setContainer must run before show. Tapping the bubble opens the room named in the message URL,
 * unless the user is already in that room or the audio-room micro action state is 1. The context
 * must be an AudioShowActivity because the click handler casts it.
 */
package com.alsania.show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class GlobalMsgView extends RelativeLayout {
    private ExitListener listener;
    private int durationMs;
    private int showDuration;
    private Context context;
    private RelativeLayout parentLayout;
    private RelativeLayout msgLayout;
    /**
     * Icon area; show only ever sets its background, taken from imgList.
     */
    private TextView msgImage;
    private SpannedBubbleView bubble;
    private FrameLayout container;
    /**
     * Frame animations for the background and the icon. They stay null when a list holds a single
     * bitmap or bitmapList is null, which is why release checks for null before stopping them.
     */
    private AnimationDrawable topAnim;
    private AnimationDrawable bottomAnim;
    /**
     * Set to true when show receives no bitmap list and passed on to the bubble; nothing in this
     * class sets it back to false.
     */
    private boolean hasNoIcon; //是否不带图标

    public interface ExitListener {
        void onExit(GlobalMsgView view);
    }

    public GlobalMsgView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.room_global_msg_layout, this);
        msgLayout = (RelativeLayout) findViewById(R.id.rl_global_msg);
        msgImage = (TextView) findViewById(R.id.tv_global_msg_image);
        container = (FrameLayout) findViewById(R.id.fl_container);
    }

    private Animation getEnterTranslateAnimation() {
        // The banner enters with right_in and leaves with left_exit, so it travels across the
        // screen from right to left.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_in);
        animation.setDuration(durationMs);
        return animation;
    }

    private Animation getExitTranslateAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_exit);
        animation.setDuration(durationMs);
        return animation;
    }

    protected void playEnterAnimation() {
        Animation anim = getEnterTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // bubble is created in show before playEnterAnimation is called, so it exists by
                // the time this runs.
                GlobalMsgView.this.bubble.startScroll();
            }
        });
        startAnimation(anim);
    }

    public void setTiming(int durationMs, int showDuration) {
        this.durationMs = durationMs;
        this.showDuration = showDuration;
    }

    public void setContainer(RelativeLayout parentLayout, ExitListener listener) {
        this.parentLayout = parentLayout;
        this.listener = listener;
    }

    @TargetApi(16)
    public void show(ArrayList<Bitmap> bitmapList, ArrayList<Bitmap> imgList, Spanned spanned, final String url, final String trackType) {
        parentLayout.addView(this);
        // A null bitmapList means a text-only message. The container gets its own background, a 10
        // dp left margin and 5 dp horizontal padding, and imgList is never read.
        if (bitmapList == null) {
            hasNoIcon = true;
            container.setBackgroundResource(R.drawable.room_global_msg_bg);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.leftMargin = DensityUtils.dp2px(10f);
            container.setPadding(DensityUtils.dp2px(5f), 0, DensityUtils.dp2px(5f), 0);
        } else {
            // Each bitmap becomes a 100 ms frame, so five bitmaps give a 500 ms cycle. When the
            // list has one bitmap the else branch reads element 0 as a still background, so a
            // non-null list must hold at least one bitmap.
            if (bitmapList.size() > 1) {
                topAnim = new AnimationDrawable();
                for (int i = 0; i < bitmapList.size(); i++) {
                    topAnim.addFrame(new BitmapDrawable(bitmapList.get(i)), 100);
                }
                msgLayout.setBackground(topAnim);
                topAnim.start();
            } else {
                msgLayout.setBackground(new BitmapDrawable(bitmapList.get(0)));
            }

            // Read only when bitmapList is non-null, and it follows the same rule: frames of 100
            // ms each, or element 0 as a still image.
            if (imgList.size() > 1) {
                bottomAnim = new AnimationDrawable();
                for (int i = 0; i < imgList.size(); i++) {
                    bottomAnim.addFrame(new BitmapDrawable(imgList.get(i)), 100);
                }
                msgImage.setBackground(bottomAnim);
                bottomAnim.start();
            } else {
                msgImage.setBackground(new BitmapDrawable(imgList.get(0)));
            }
        }


        bubble = new SpannedBubbleView(context, hasNoIcon);
        // The bubble's scroll-finished callback starts the exit slide, so how long the banner
        // stays visible is governed by the showDuration passed to the bubble.
        bubble.attach(container, new SpannedBubbleView.FlyEndListener() {

            @Override
            public void onScrollFinished(SpannedBubbleView b) {
                playExitAnimation();
            }
        });
        bubble.setDuration(showDuration);
        bubble.showText(spanned);
        bubble.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while the current room is an audio room whose micro action
                // state is 1.
                if (((AudioShowActivity) context).roomInfo.isAudioRoom() && ((AudioShowActivity) context).roomBaseInfo.getMicroActionState() == 1) {
                    return;
                }
                if (!TextUtils.isEmpty(url)) {
                    try {
                        if (url != null) {
                            String[] split = url.split("/");
                            String roomId = String.valueOf(((AudioShowActivity) context).getRoomId());
                            // The intent is built before the room comparison so that its roomid
                            // extra can be tracked as the jump target.
                            Intent intent = SchemeIntentFactory.buildIntent(url, context);
                            // 判断点击后是不是当前房间
                            if (roomId.equals(split[3])) {
                                String msg = GlobalMsgView.this.context.getString(R.string.already_in_the_current_room);
                                Utils.showCustomDialog(GlobalMsgView.this.context, null, msg, context.getString(R.string.positive), context.getResources().getColor(R.color.custom_dialog_positive_btn), null, 0, null);
                            } else {
                                // Records the click with the current room, the message's trackType
                                // and the target taken from the intent's roomid extra, which
                                // defaults to 0 when absent.
                                Tracker.getInstance().track(EventBuilder.create()
                                        .withCategory("Track")
                                        .withPage("RoomHome")
                                        .withAction("Room")
                                        .withType(EventType.Click)
                                        .withParam("roomId", roomId)
                                        .withParam("trackType", trackType)
                                        .withParam("jumpToRoomId", Integer.valueOf(intent.getIntExtra("roomid", 0)))
                                        .build());
                                SchemeIntentFactory.launchFromIntent(context, intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        playEnterAnimation();
    }

    protected void playExitAnimation() {
        Animation anim = getExitTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                GlobalMsgView.this.clearAnimation();
                parentLayout.removeAllViews();
                // release runs before the listener, so the bubble's pending delay and both frame
                // animations are stopped by the time onExit is called.
                release();
                if (listener != null) {
                    listener.onExit(GlobalMsgView.this);
                }
            }
        });
        startAnimation(anim);
    }

    /**
     * Stops everything show started: the bubble's pending delay and animation, the frame
     * animations that were created, and the view animations. It then removes this view's inflated
     * children. It needs show to have run first, because bubble is created only there.
     */
    public void release() {
        bubble.cancelDelay();
        bubble.clearAnimation();
        container.clearAnimation();
        if (topAnim != null) {
            topAnim.stop();
        }
        if (bottomAnim != null) {
            bottomAnim.stop();
        }
        msgLayout.clearAnimation();
        clearAnimation();
        this.removeAllViews();
    }
}

/*
 * Shows one broadcast message as a banner inside a parent layout. The banner slides in, lets a
 * ScrollingTextView2 scroll the text inside its frame, slides out, then empties the parent and
 * notifies the exit listener. Callers must call setTiming and setContainer before show, because
 * show adds the view to parentLayout and both animations and the scroll read the stored durations.
 * Control runs from show to the enter animation, then startScroll, then onScrollEnd, then the exit
 * animation, then onExit. The isBroadcast flag chooses between a full-width background and a
 * narrower style with a right margin.
 */
package com.alsania.show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class BroadcastMsgView extends RelativeLayout {
    /**
     * Called after the exit animation ends; when null the banner just leaves with no callback.
     */
    private BroadcastExitListener listener;
    /**
     * Length in milliseconds of both the enter and exit slides; stays 0 until setTiming runs.
     */
    private int durationMs;
    /**
     * Handed to the scroll text as its duration, which ScrollingTextView2 treats as the time to
     * scroll across one available width.
     */
    private int showTime;
    private Context context;
    private RelativeLayout parentLayout;
    private RelativeLayout msgLayout;
    private FrameLayout container;
    private ScrollingTextView2 scrollText;
    private boolean isBroadcast;

    public interface BroadcastExitListener {
        void onExit(BroadcastMsgView view);
    }

    public BroadcastMsgView(Context context, boolean isBroadcast) {
        super(context);
        this.context = context;
        this.isBroadcast = isBroadcast;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.room_braodcast_layout, this);
        msgLayout = (RelativeLayout) findViewById(R.id.rl_global_msg);
        container = (FrameLayout) findViewById(R.id.fl_container);
        RelativeLayout.LayoutParams paramsView = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (this.isBroadcast) {
            msgLayout.setBackgroundResource(R.drawable.room_broadcast_bg);
        } else {
            // Java evaluates the multiplication before the division, so the 116/360 fraction is
            // not truncated to zero. For example, a 1080 px screen gives 1080*116/360 = 348 px.
            // This margin also shrinks the available width that ScrollingTextView2.attach
            // computes.
            paramsView.rightMargin = Utils.getScreenWidth()*116/360;  // 非广播样式时留出右边距
            msgLayout.setBackgroundResource(R.drawable.room_small_global_msg_bg);
        }
    }

    private Animation getEnterTranslateAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_enter);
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
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Scrolling begins only once the slide-in has finished. scrollText was assigned in
                // show before this animation started.
                BroadcastMsgView.this.scrollText.startScroll();
            }
        });
        startAnimation(anim);
    }

    public void setTiming(int durationMs, int showTime) {
        this.durationMs = durationMs;
        this.showTime = showTime;
    }

    public void setContainer(RelativeLayout parentLayout, BroadcastExitListener listener) {
        this.parentLayout = parentLayout;
        this.listener = listener;
    }

    @TargetApi(16)
    public void show(String text, String color) {
        // parentLayout comes from setContainer; without that call, addView here is made on null.
        parentLayout.addView(this);
        // A new scroll text is built on every show, and its scroll-end callback is what triggers
        // the exit slide.
        scrollText = new ScrollingTextView2(context);
        scrollText.attach(container, new ScrollingTextView2.ScrollEndListener() {
            @Override
            public void onScrollEnd(ScrollingTextView2 view) {
                playExitAnimation();
            }
        });
        scrollText.setDuration(showTime);
        scrollText.showText(text, color);
        playEnterAnimation();
    }

    protected void playExitAnimation() {
        Animation anim = getExitTranslateAnimation();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                BroadcastMsgView.this.clearAnimation();
                // Removes every child of parentLayout, not only this banner, before the listener
                // is told.
                parentLayout.removeAllViews();
                if (listener != null) {
                    listener.onExit(BroadcastMsgView.this);
                }
            }
        });
        startAnimation(anim);
    }
}

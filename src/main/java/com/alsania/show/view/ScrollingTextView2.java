/*
 * Single-line text placed in a frame container. When the text is wider than the space available it
 * slides left until its end is visible, then reports completion to a ScrollEndListener. attach
 * must run before showText, since showText adds the view to the container that attach stores.
 * setDuration and showText must both run before startScroll, which uses the measured text width
 * and the duration. Each path aims at about three seconds in total: short text waits three
 * seconds, and long text scrolls and then waits whatever remains of those three seconds.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

public class ScrollingTextView2 extends TextView {

    /**
     * Display width minus the container's left and right margins, computed in attach.
     */
    private int availableWidth;
    private int textWidth;
    private int durationMs;
    private FrameLayout container;
    private Handler handler = new Handler();

    public ScrollingTextView2(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(getContext(), 12));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setMaxLines(1);
    }

    public void startScroll() {
        // A range of zero or less means the whole text already fits, so the view only waits three
        // seconds before reporting the end.
        int range = textWidth - availableWidth;
        if (range <= 0) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScrollEnd(ScrollingTextView2.this);
                        }
                    }
                }, 3 * 1000);
            }
        } else {
            // durationMs is the time to scroll one available width. For example, an available
            // width of 1000, a text width of 1500 and a duration of 4000 give a range of 500, a
            // scroll of 2000 ms and 1000 ms remaining. With a duration of 8000 the scroll takes
            // 4000 ms, the remainder is negative, and the listener fires as soon as the animation
            // ends.
            final long scrollDuration = (long) (durationMs * 1.0 * range / availableWidth);
            final long remainingDuration = 3 * 1000 - scrollDuration;
            // Moves the text by a negative offset so its right edge ends at the edge of the
            // available width; fillAfter keeps it there instead of snapping it back.
            TranslateAnimation anim = new TranslateAnimation(0, availableWidth - textWidth, 0, 0);
            anim.setDuration(scrollDuration);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (remainingDuration > 0) {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onScrollEnd(ScrollingTextView2.this);
                                    }
                                }
                            }, remainingDuration);
                        }
                    } else {
                        if (listener != null) {
                            listener.onScrollEnd(ScrollingTextView2.this);
                        }
                    }
                }
            });
            startAnimation(anim);
        }
    }

    public void attach(FrameLayout container, ScrollEndListener listener) {
        this.container = container;
        RelativeLayout.LayoutParams bubbleLayoutParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        // Uses the full display width rather than a measured width, so it works before layout. The
        // container must carry RelativeLayout.LayoutParams for this cast to succeed.
        availableWidth = getResources().getDisplayMetrics().widthPixels - (bubbleLayoutParams.leftMargin + bubbleLayoutParams.rightMargin);
        this.listener = listener;
    }

    public void showText(String text, String color) {
        setText(text);
        // Color.parseColor throws IllegalArgumentException for a color string it does not
        // recognize.
        setTextColor(Color.parseColor(color));
        // measure(0, 0) means UNSPECIFIED on both axes and gives the text's natural width. The
        // layout params are pinned to that width so the view is not clipped to the container and
        // can be translated.
        measure(0, 0);
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textWidth, height);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(this, layoutParams);
    }

    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    public interface ScrollEndListener {
        void onScrollEnd(ScrollingTextView2 view);
    }

    private ScrollEndListener listener;
}

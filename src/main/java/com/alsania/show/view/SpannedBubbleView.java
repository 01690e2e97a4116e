/*
 * Shows a single-line Spanned message inside a FrameLayout, can slide it left, and then tells a
 * FlyEndListener once a 5 s slot has passed. Calls must come in order: attach sets the container
 * and its usable width, showText measures the text and adds the view, and setDuration and then
 * startScroll run the slide. cancelDelay drops any pending delayed notice.
 */
package com.alsania.show.view;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;

public class SpannedBubbleView extends AppCompatTextView
{
    /**
     * Bound to the looper of the thread that creates the view; cancelDelay sets it to null, and
     * after that delayed notices are never sent.
     */
    private Handler handler = new Handler();
    private FrameLayout container;
    private FlyEndListener listener;
    private boolean indented;
    private Spanned text;
    private int containerWidth;
    private int textWidth;
    private int duration;

    public SpannedBubbleView(Context context, boolean indented)
    {
        super(context);
        this.indented = indented;
        setupStyle();
    }

    private void slideOut(long duration, final long delay, float offset)
    {
        TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
        animation.setDuration(duration);
        // Fill-after keeps the view at its shifted position once the animation stops.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The delay is zero or less when the slide takes 5 s or more; the listener is then
                // told as soon as the slide ends.
                if (delay > 0)
                {
                    if (handler != null)
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (listener != null)
                                    listener.onScrollFinished(SpannedBubbleView.this);
                            }
                        }, delay);
                }
                else
                {
                    if (listener != null)
                        listener.onScrollFinished(SpannedBubbleView.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        this.startAnimation(animation);
    }

    private void setupStyle()
    {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(getContext(), 15.0F));
        this.setGravity(Gravity.LEFT | Gravity.CENTER);
        this.setMaxLines(1);
    }

    public void cancelDelay()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showText(Spanned text)
    {
        this.text = text;
        this.setText(this.text);
        measure(0, 0);
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, height);
        // Text narrower than the container sits at its end, while wider text starts at the left so
        // that startScroll can reveal the overflow.
        params.gravity = (containerWidth > textWidth) ? (Gravity.END | Gravity.CENTER_VERTICAL) : Gravity.CENTER_VERTICAL;
        params.leftMargin = indented ? 0 : DensityUtils.dp(25.0F);
        container.addView(this, params);
    }

    public void attach(FrameLayout container, FlyEndListener listener)
    {
        this.container = container;
        // Usable width is the screen width minus 66 dp when indented, or minus 106 dp otherwise;
        // showText and startScroll both depend on it, so attach must run first.
        containerWidth = indented ? (getResources().getDisplayMetrics().widthPixels - DensityUtils.dp(ShowSelfApp.getInstance(), 66.0F)) :
        		(getResources().getDisplayMetrics().widthPixels - DensityUtils.dp(ShowSelfApp.getInstance(), 106.0F));
        this.listener = listener;
    }

    public void startScroll()
    {
        int gap = textWidth - containerWidth;
        // Slide time scales with distance: duration 3000, containerWidth 900 and textWidth 1200
        // give a 300 px gap, 1000 ms of sliding and then a 4000 ms wait.
        long spentTime = (long) ((duration * 1.0 * Math.abs(gap)) / containerWidth);
        // Math.abs makes the offset point left whether the text is wider or narrower than the
        // container.
        slideOut(spentTime, 5000 - spentTime, -Math.abs(gap));
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public interface FlyEndListener
    {
        void onScrollFinished(SpannedBubbleView bubble);
    }
}

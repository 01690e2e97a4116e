/*
 * Shows one styled message as a single-line label that scrolls right to left across a FrameLayout.
 * The constructor sets the text, tries a nine-patch background decoded from the file path held in
 * the message's text, and adds the view to the container. startFly then sizes and places the view
 * and runs a linear translation. The listener set through setFlyListener is told when the trailing
 * edge has moved endOffset pixels in from the container's right edge, and again when the run ends,
 * after the view has removed itself.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.codec.PatchChunk;
import com.alsania.domain.span.StyledMessage;
import com.alsania.utils.span.TextViewUtils;
import com.bradavio.ui.R;

@SuppressLint("AppCompatCustomView")
public class FlyView extends TextView
{
    private FrameLayout container;
    private ObjectAnimator animator;
    private FlyViewListener flyListener;
    /**
     * Distance in pixels the label crosses; the animation starts with the view's left edge at this
     * x, and the value is also the divisor that sets the speed.
     */
    private int containerWidth;
    private int textWidth;
    /**
     * Pixels the trailing edge must travel in from the container's right edge before onFlyNearEnd
     * fires.
     */
    private int endOffset;
    private int duration;

    public FlyView(Context context, FrameLayout container, StyledMessage message, int containerWidth, int offset)
    {
        super(context);
        this.container = container;
        this.containerWidth = containerWidth;
        this.endOffset = offset;
        setupView(message, context);
        this.container.addView(this);
    }

    /**
     * Returns null when the file cannot be decoded, so the caller falls back to the default
     * background.
     */
    private Drawable loadBackground(String background, Context context)
    {
        // The int cast applies to the product, so 2.75 gives 440.
        int density = (int) (getContext().getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);

        // Create options for bitmap decoding
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is treated as drawn for DENSITY_XHIGH (320 dpi), so it is scaled by
        // target/320; at 440 that is 1.375 times.
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inTargetDensity = density;
        options.inScreenDensity = density;

        // Load the bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(background, options);
        if (bitmap == null)
            return null;
        // Resolve the padding
        byte[] chunk = bitmap.getNinePatchChunk();
        // The text inset follows the padding stored in the nine-patch chunk that comes with the
        // bitmap.
        PatchChunk patchChunk = PatchChunk.fromBytes(chunk);
        Rect padding = patchChunk.padding;

        return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
    }

    private void setupView(StyledMessage message, Context context)
    {
        TextViewUtils.setText(this, message.styledText);

        Drawable cbg = null;

        // Any exception while loading the custom background is swallowed; the finally block then
        // applies the stock flying background because cbg is still null.
        try
        {
            if (!TextUtils.isEmpty(message.text))
            {
                cbg = loadBackground(message.text, context);
                if (cbg != null)
                {
                    this.setBackground(cbg);
                }
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (null == cbg)
                this.setBackgroundResource(R.drawable.live_show_flying_bg);
        }
        this.setGravity(Gravity.LEFT | Gravity.CENTER);
        this.setMaxLines(1);
        // 5000 ms is the time to move one containerWidth; getTranslateAnimation stretches it over
        // the full path.
        duration = 1000 * 5;
    }

    private ObjectAnimator getTranslateAnimation()
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, containerWidth, -textWidth);
        // Duration scales with distance so speed stays fixed: containerWidth 1000 and textWidth
        // 500 give p = 1.5, which is 7500 ms for the 1500 px path.
        float p = (float) (containerWidth + textWidth) / containerWidth;
        animator.setDuration((long) (duration * p));
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    public void cancel()
    {
        if (animator != null && animator.isRunning())
        {
            // end(), not cancel(), so the view jumps to its end value and onAnimationEnd runs,
            // which removes the view and reports onFlyEnd.
            animator.end();
        }
    }

    public void startFly(int y, final int position)
    {
        // Measuring with 0 specs (UNSPECIFIED) yields the natural one-line width, which the layout
        // params and the travel distance both use; this must happen before getTranslateAnimation.
        measure(0, 0);
        textWidth = getMeasuredWidth();
        int height = getMeasuredHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(textWidth, height);
        params.setMargins(0, y, 0, 0);
        setLayoutParams(params);
        animator = getTranslateAnimation();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float x = (float) animation.getAnimatedValue();
                // With containerWidth 1000, textWidth 500 and endOffset 100, this triggers once x
                // reaches 400, when the right edge sits at 900.
                if (x <= -textWidth + containerWidth - endOffset)
                {
                    if (flyListener != null)
                    {
                        // Dropping the update listener makes onFlyNearEnd fire once; while no
                        // listener is set, the check keeps running every frame.
                        animator.removeAllUpdateListeners();
                        flyListener.onFlyNearEnd(position);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The view leaves the container before onFlyEnd runs, so the callback sees it
                // already detached.
                container.removeView(FlyView.this);
                if (flyListener != null)
                {
                    flyListener.onFlyEnd(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.start();
    }

    public void setFlyListener(FlyViewListener listener)
    {
        this.flyListener = listener;
    }

    public interface FlyViewListener
    {
        void onFlyNearEnd(int position);

        void onFlyEnd(int position);
    }
}

/*
 * Draws one bitmap stretched to the view's size and rocks it around the view's center.
 * startShakeAnimation drives rotationAngle with a ValueAnimator, each update stores the angle and
 * requests a redraw, and onDraw rotates the canvas by that angle. onLayout supplies the
 * destination rectangle, and setBackgroundResource swaps the drawn bitmap instead of the view
 * background.
 */
package com.alsania.show.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bradavio.ui.R;

/**
 * Show--首充活动按钮
 */
public class FirstRechargeView extends View {
    
    private float rotationAngle = 0;
    private Paint paint = new Paint();
    private ValueAnimator animator;
    private Bitmap bitmap;
    private Rect srcRect;
    private RectF bounds;

    public FirstRechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_show_first_recharge);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * 估值过程
     */
    private void updateAngle(ValueAnimator animation) {
        rotationAngle = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    /**
     * Cancels any running shake and redraws level, so a restart or clearAnimation does not leave
     * the icon tilted.
     */
    private void resetAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        rotationAngle = 0;
        postInvalidate();
    }

    /**
     * Start Animation
     */
    public void startShakeAnimation() {
        resetAnimation();
        // 22 keyframes alternating between +20 and -20 degrees, starting and ending at 0; with a
        // linear interpolator over 10500 ms, each of the 21 swings lasts 500 ms.
        animator = ValueAnimator.ofFloat(0, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 20, -20, 0);
        animator.addUpdateListener(animation -> updateAngle(animation));
        //匀速
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(10500);
        animator.start();

    }

    @Override
    public void clearAnimation() {
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating about the center and restoring afterwards tilts only this bitmap draw.
        canvas.rotate(rotationAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawBitmap(bitmap, srcRect, bounds, paint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Destination rectangle in local coordinates, so the bitmap is scaled to fill the whole
        // view.
        bounds = new RectF(0, 0, right - left, bottom - top);
    }

    /**
     * set background
     *
     * @param resId drawable
     */
    @Override
    public void setBackgroundResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}

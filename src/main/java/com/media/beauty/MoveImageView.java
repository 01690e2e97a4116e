/*
 * An ImageView the user drags with one finger: each move shifts the view by the finger's raw
 * screen delta, clamps it inside an originX by originY area, then reports the clamped left and top
 * as fractions of that area. Set originX, originY and setImageSize before dragging; while both
 * origins are 0 the view stays at 0,0 and no move is reported.
 */
package com.media.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可以用手指拖动的道具预览图。拖动时报告图在画面中的位置 (左、上边占 originX、originY 的比例)、
 * 这一下移动的像素与图宽占 originX 的比例。
 */
@SuppressLint("AppCompatCustomView")
public class MoveImageView extends ImageView {

    public interface TouchEventListener {
        void onTouchDown();

        /**
         * x and y are the clamped left and top divided by originX and originY, moveX and moveY are
         * the unclamped pixel deltas, and scale is imageWidth / originX.
         */
        void onTouchMove(float x, float y, float moveX, float moveY, float scale);
    }

    /** 坐标原点 (画面的宽、高) */
    public int originX;
    public int originY;
    private int imageWidth;
    private int imageHeight;
    /**
     * Raw screen coordinates are kept because the view itself moves, so coordinates relative to
     * the view would shift under the finger.
     */
    private float lastX;
    private float lastY;
    private TouchEventListener listener;

    public MoveImageView(Context context) {
        super(context);
    }

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void setTouchEvent(TouchEventListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (listener != null) {
                    listener.onTouchDown();
                }
                // Returning true on ACTION_DOWN makes Android deliver the following move events to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getRawX() - lastX;
                float moveY = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // 不让图拖出画面
                float left = Math.max(0, Math.min(getX() + moveX, originX - imageWidth));
                float top = Math.max(0, Math.min(getY() + moveY, originY - imageHeight));
                // Example: originX 1080, imageWidth 200, getX() 900, moveX 50 gives min(950, 880)
                // = 880, so left is 880.
                setX(left);
                setY(top);
                // The origin checks keep the fractions from dividing by zero.
                if (listener != null && originX > 0 && originY > 0) {
                    listener.onTouchMove(left / originX, top / originY, moveX, moveY, (float) imageWidth / originX);
                }
                return true;
            }
            default:
                // Up, cancel and every other action fall through to ImageView's own handling.
                return super.onTouchEvent(event);
        }
    }
}

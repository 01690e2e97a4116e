/*
 * Zooms the whole view between 1x and 3x by setting its own scaleX and scaleY. A pinch detector
 * and a tap detector both see every touch event. A pinch multiplies the current scale by the
 * gesture's factor, a double tap jumps between 1x and 3x, and a confirmed single tap goes to the
 * listener. Loading a new URL first resets the zoom to 1x.
 */
package com.alsania.utils.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alsania.image.ImageLoader;

/**
 * A zoomable image: pinch to zoom (1x to 3x), double tap to zoom in or back, single tap reported to
 * the listener; the image can be loaded from a URL.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private static final float MAX_SCALE = 3f;

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    private OnImageViewTouchSingleTapListener singleTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * The last applied scale. zoomTo keeps it within 1 to MAX_SCALE, and both pinch and double tap
     * start from it.
     */
    private float scale = 1f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above 1, even 1.2 from a small pinch, counts as zoomed, so the tap
                // returns to 1. At exactly 1 it jumps to 3.
                zoomTo(scale > 1f ? 1f : MAX_SCALE);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound. Two pinch steps of 1.5 give 2.25, and a third would give
                // 3.375, which zoomTo clamps to 3.
                zoomTo(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setImageUrl(String url, ImageLoader imageLoader, ImageLoader.ImageListener listener) {
        zoomTo(1f);
        imageLoader.displayImage(url, this, listener);
    }

    private void zoomTo(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to both detectors, scale first. Returning true keeps this view receiving
        // the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

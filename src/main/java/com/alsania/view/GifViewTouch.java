/*
 * Gif view that reacts to touch: it registers itself as its own touch listener and routes each
 * event through a GestureDetector. The detector reports a confirmed single tap to an optional
 * listener set through setSingleTapListener. The scale type is switched to MATRIX when the view is
 * built.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alsania.utils.zoom.ImageViewTouch;

/**
 * 可以被触发触摸事件的 Gif 控件
 */

public class GifViewTouch extends GifView implements View.OnTouchListener{

    private GestureDetector gestureDetector;
    private ImageViewTouch.OnImageViewTouchSingleTapListener singleTapListener;


    public GifViewTouch(Context context) {
        this(context, null);
    }

    public GifViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public GifViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);

        // Only onSingleTapConfirmed is overridden, so double taps and long presses never reach
        // singleTapListener; with no listener set the tap is simply ignored.
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (null != singleTapListener) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both branches return true, so the view consumes every touch event whatever the detector
        // reports.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
            // 如果 gestureDetector 处理了该触摸事件,我们就不继续传播该事件了
        }
        return true;
    }

    public void setSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

}

/*
 * A RelativeLayout that takes a gesture over from its children once the finger has moved 10 pixels
 * or more, horizontally or vertically, from where it went down. Shorter taps still reach the
 * children.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SlidingInterceptorRelativeLayout extends RelativeLayout {

    private float downX, downY;

    public SlidingInterceptorRelativeLayout(Context context) {
        super(context);
    }

    public SlidingInterceptorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingInterceptorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded and the event still goes to the default handling, so
                // children see the gesture start.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                return Math.abs(moveX - downX) >= 10f
                        || Math.abs(moveY - downY) >= 10f;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

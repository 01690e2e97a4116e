/*
 * A RecyclerView that draws no left fading edge and stops its parents from intercepting touches
 * from the first down event until the gesture ends.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RoomInputQuickChatRecyclerView extends RecyclerView {
    public RoomInputQuickChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // A strength of zero means no fade is drawn on the left side, even when fading edges are
        // enabled.
        return 0;
    }

    // Keeps parents from stealing horizontal scrolls while a gesture is in progress.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parents intercept again once the gesture is over, so later gestures can
                // go to them.
                requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(e);
    }
}

/*
 * A Gallery that logs each fling's velocities and each scroll's distances through DebugLog, then
 * passes the gesture to Gallery unchanged. Scrolling behaviour and return values are exactly the
 * superclass's.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.alsania.utils.DebugLog;

public class HotShowGallery extends Gallery {
    public HotShowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotShowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        DebugLog.logInfo("HotShowGallery", "velocityX = " + velocityX + "  velocityY = " + velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        DebugLog.logInfo("HotShowGallery", "distanceX = " + distanceX + "   distanceY = " + distanceY);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}

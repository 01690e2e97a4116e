/*
 * Scrolls as an outer ScrollView while sharing vertical drags with an embedded ListView set
 * through setListView. For moves inside the list, it takes an upward drag while its own content
 * can still scroll down, and a downward drag only when the list is at its top; every other move is
 * left to the list. Without a list, or for touches outside it, the normal ScrollView rules apply.
 * Scroll position changes are passed on to the listener from setScrollViewListener.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollListenerView extends ScrollView {

    private OnScrollChangedListener scrollListener;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private ListView listView;

    /**
     * Y values from the last two touch events; deltaY is the movement since the previous move,
     * positive when the finger goes down.
     */
    private float currentY;
    private float deltaY;
    private float previousY;

    public ScrollListenerView(Context context) {
        super(context);
    }

    public ScrollListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True only when the list shows its first row flush at the top and the finger moves down.
     * A list with no children laid out counts as at its top.
     */
    private boolean isListViewAtTop(float deltaY) {
        int position = listView.getFirstVisiblePosition();
        return (position == 0 && deltaY > 0
                && (listView.getChildCount() == 0 || listView.getChildAt(position).getTop() == 0));
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds; the inequalities are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();

        return x > left && x < right && y > top && y < bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is reset on each new touch so the first move measures from where
                // the finger landed.
                previousY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (listView != null && isTouchInside(listView, event)) {
                    currentY = (int) event.getY();
                    float y = currentY - previousY;
                    deltaY = y;
                    // previousY moves forward on every event, so deltaY is per event, not the
                    // total distance since the touch began.
                    previousY = currentY;
                    // ignore tiny movements
                    if (Math.abs(deltaY) < 3) {
                        // A zeroed delta matches neither branch below and falls through to the
                        // default ScrollView decision at the end.
                        deltaY = 0;
                    }
                    View view = getChildAt(0);
                    if (deltaY < 0) {
                        // Room left to scroll down means content taller than the bottom of the
                        // visible window. Example: content 2000, scroll 500, height 1200 gives
                        // 2000 > 1700, so the outer view takes the drag. Otherwise false leaves it
                        // to the list.
                        if (view.getMeasuredHeight() > getScrollY()
                                + getHeight()) {
                            return true;
                        }

                        return false;
                    } else if (deltaY > 0) {
                        // A downward drag goes to the outer view only when the list cannot scroll
                        // further up.
                        return isListViewAtTop(deltaY);
                    }

                } else {
                    return super.onInterceptTouchEvent(event);
                }

            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(OnScrollChangedListener scrollListener2) {
        this.scrollListener = scrollListener2;
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(ScrollListenerView scrollViewTag, int newX, int newY,
                             int oldX, int oldY);
    }
}

/*
 * Lets a vertical ScrollView sit inside a horizontal pager. It intercepts a touch only when the
 * ScrollView would and a gesture detector judges the motion more vertical than horizontal. Scroll
 * position changes are reported to an optional listener.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.alsania.utils.ScrollChangeListener;

/**
 * 解决和viewpager一同使用的冲突问题. viewpager只响应水平方向(X轴)的滑动事件. 这里只处理垂直方向(Y轴)的事件.
 */
public class ScrollViewForViewPager extends ScrollView {

	private GestureDetector gestureDetector;
	private ScrollChangeListener scrollListener = null;

	public ScrollViewForViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new ScrollGestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the short-circuit &&, the detector only sees events for which the
		// ScrollView's own check already returned true.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// The listener gets the current scroll offsets rather than the old ones.
			scrollListener.onScrollChanged(getScrollX(), getScrollY());
		}
	}

	public void setScrollListener(ScrollChangeListener l) {
		scrollListener = l;
	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Example: distanceY 10 and distanceX 4 count as vertical and return true; equal
			// distances return false.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}

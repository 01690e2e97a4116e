/*
 * ScrollView that decides, while a finger moves over a nested ListView, whether to take the
 * gesture for itself, and passes its own scroll changes to an optional listener. A DOWN event
 * records the starting Y, and each later MOVE inside the list's on-screen bounds measures the
 * vertical step since the last event. When the finger moves up, it intercepts while its own
 * content can still scroll. When the finger moves down, it intercepts only if the list is at its
 * top. Without setListView, interception is left to ScrollView.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	private ListView listView;
	private float currentY;
	private float lastY;
	private float deltaY;
	private ScrollViewListener scrollListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// lastY is updated only for moves inside the list, so the first such move measures
				// its step from wherever lastY was last set.
				if (listView != null && isEventInView(listView, ev)) {
					currentY = (int) ev.getY();
					deltaY = currentY - lastY;
					lastY = currentY;
					// Steps under 3 pixels count as no movement, so neither branch runs and
					// ScrollView's own rule decides.
					if(Math.abs(deltaY) < 3){
						deltaY = 0;
					}
					if (deltaY < 0) {
						View childView = getChildAt(0);
						// Intercept while content still lies below the visible area; e.g. child
						// height 1500, scrollY 600 and height 800 give 1500 > 1400, so the scroll
						// view takes the gesture.
						return childView.getMeasuredHeight() > getScrollY() + getHeight();
					} else if (deltaY > 0) {
						return isListAtTop(deltaY);
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastY = (int) ev.getY();
				break;
			default:
				break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 监听滚动x,y的大小
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollChanged3(x, y, oldx, oldy);
		}
	}


	public void setListView(ListView list) {
		this.listView = list;
	}

	public void setScrollViewListener(ScrollViewListener l) {
		scrollListener = l;
	}

	/**
	 * A list with no child laid out counts as being at its top.
	 */
	private boolean isListAtTop(float deltaY) {
		int firstPosition = listView.getFirstVisiblePosition();
		return firstPosition == 0 && deltaY > 0 &&
				(listView.getChildCount() == 0 || listView.getChildAt(firstPosition).getTop() == 0);
	}

	private boolean isEventInView(View view, MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		// Both points are in screen coordinates; strict comparisons treat a touch exactly on the
		// list's edge as outside.
		return (x > left && x < right && y > top && y < bottom);
	}


	public interface ScrollViewListener {
		void onScrollChanged3(int x, int y, int oldx, int oldy);
	}
}

/*
 * A ViewPager whose swiping can be switched off with setNoScroll and that reports raw screen
 * coordinates of down, move and up touches to an optional TouchListener. When scrolling is off
 * both touch entry points return false, so the pager neither steals nor handles gestures and its
 * children still receive them. When it is on, listener callbacks run before the normal paging
 * logic.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义viewpager
 **/
public class CustomViewPager extends ViewPager {

    /** 是否禁止滚动 */
    private boolean noScroll = false;
    /** Touch监听器 */
    private TouchListener touchListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置Touch监听器
     */
    public void setOntouchListener(TouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        }
        // Any exception from the base intercept logic is printed and treated as not intercepting,
        // so the event passes on to the children.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        }

        // Masking removes the pointer index bits so the action compares correctly against DOWN, UP
        // and MOVE.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 按下
                if (touchListener != null) {
                    touchListener.onTouchDown(event.getRawX(), event.getRawY());
                }

                break;

            case MotionEvent.ACTION_UP:// 手指离开屏幕的一瞬间
                if (touchListener != null) {
                    touchListener.onTouchUp(event.getRawX(), event.getRawY());
                }

                break;

            case MotionEvent.ACTION_MOVE:// 移动
                if (touchListener != null) {
                    touchListener.onTouchMove(event.getRawX(), event.getRawY());
                }

                break;

            default:

                break;
        }

        // The listener only observes; the event still goes to ViewPager so paging keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * These overrides only delegate to ViewPager and add no behavior of their own.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * 设置能否滚动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * 自定义的Touch监听器
     */
    public interface TouchListener {
        void onTouchUp(float rawx, float rawy);

        void onTouchMove(float rawx, float rawy);

        void onTouchDown(float rawx, float rawy);
    }
}

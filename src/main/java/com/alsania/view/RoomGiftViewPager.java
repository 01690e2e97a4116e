/*
 * A ViewPager that stays out of touches in its top strip, whose height is a dimension resource.
 * There it neither intercepts nor takes a down event, so those gestures reach other views.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

public class RoomGiftViewPager extends ViewPager {
	/**
	 * Read once, in pixels, through the application context when the class loads.
	 */
	private static final int tabHeight = (int) ShowSelfApp.getAppContext().getResources().getDimension(R.dimen.room_gift_tab_height);
	
	public RoomGiftViewPager(Context context) {
		super(context);
	}
  
	public RoomGiftViewPager(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getY() <= tabHeight) {
		      return false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() <= tabHeight) {
	      return false;
	    }
	    return super.onTouchEvent(event);
	}
}

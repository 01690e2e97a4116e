/*
 * Grid view that measures its height as the total of all its rows rather than as a window limited
 * by its parent.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridVeiw extends GridView{
	public MyGridVeiw(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public MyGridVeiw(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The right shift keeps this large bound inside the size bits of a MeasureSpec, whose top
		// two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
	    super.onMeasure(widthMeasureSpec, expandSpec);  

	}
}

/*
 * Pages a list of views in a looping poster pager. With two or more views the count is
 * Integer.MAX_VALUE, and each position maps to a view by position modulo the list size, so the
 * same few views move between pager slots.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.show.view.ShowPosterScrollableViewPager;

import java.util.List;

public class PosterAdapter extends PagerAdapter

{
	private List<View> pageViews;

	public PosterAdapter(Context context, List<View> pageViews)
	{
		super();
		this.pageViews = pageViews;
	}

	@Override
	public int getCount()
	{
		if (pageViews == null || pageViews.size() == 0)
		{
			return 0;
		}
		else if (pageViews.size() == 1)
		{
			return 1;
		}
		else
		{
			// A single view gives one page that does not loop; an empty or null list gives none.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ShowPosterScrollableViewPager)(container)).removeView((View) object);
	}

	/**
	 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键,笔记，如果有两个及以上时候，加上了两个，位置就可以用户看不到了，
	 */
	@Override
	public Object instantiateItem(View container, int position)
	{
		if ((position == 0 || position == 1) && pageViews.size() != 1)
		{
			return null;
		}
		// Example: with 3 views, position 7 shows view 7 % 3 = 1.
		int position2 = position % pageViews.size();
		if (position2 >= pageViews.size())
		{
			return null;
		}
		View v = pageViews.get(position2);
		// A view can have only one parent, so it is detached from its earlier slot before it is
		// added here.
		if (v.getParent() != null)
		{
			((ViewGroup)v.getParent()).removeView(v);
		}
		((ShowPosterScrollableViewPager)(container)).addView(v);
		return v;
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}
}

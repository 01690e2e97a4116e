/*
 * Calls onLoadMoreData from onScroll when the list is scrolling and the last visible item is the
 * last item. The scroll state stored by onScrollStateChanged is what gates the check.
 */
package com.alsania.show.utils;

import android.widget.AbsListView;

/**
 * 类描述:滚动加载
 */

public class ScrollLoadListener implements AbsListView.OnScrollListener{
	private OnLoadMoreListener loadMoreListener;
	private int scrollState;
	
	
	public ScrollLoadListener(OnLoadMoreListener loadMoreListener) {
		super();
		this.loadMoreListener = loadMoreListener;
	}
	
	public interface OnLoadMoreListener{
		public void onLoadMoreData();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// scrollState starts at 0, which equals SCROLL_STATE_IDLE, so layout-time onScroll calls
		// before any user scroll are ignored.
		if(scrollState == SCROLL_STATE_IDLE) return;
		
	    // 判断是否滚动到底部
	    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
	        loadMoreListener.onLoadMoreData();
	    }
        
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}

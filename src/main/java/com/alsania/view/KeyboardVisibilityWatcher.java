/*
 * Detects the soft keyboard opening or closing by comparing the height of the window's visible
 * frame on each global layout of the activity's decor view. It reports the size of the change to a
 * listener. The layout listener stays registered on the decor view and refers to this object, so
 * the caller does not need to keep the watcher that watch creates.
 */
package com.alsania.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityWatcher {

	private View decorView;
	private OnKeyboardChangeListener listener;
	private int lastHeight;

	public interface OnKeyboardChangeListener {
		void onKeyboardShown(int height);
		void onKeyboardHidden(int height);
	}

	public static void watch(Activity activity,OnKeyboardChangeListener listener){
		KeyboardVisibilityWatcher keyboardWatcher=new KeyboardVisibilityWatcher(activity);
		keyboardWatcher.setListener(listener);
	}
	
	public KeyboardVisibilityWatcher(Activity activity) {
		this.decorView = activity.getWindow().getDecorView();
		
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);

					int height = rect.height();
					// The first layout only records the baseline height. After that, a drop of
					// more than 200 px reports shown and a rise of more than 200 px reports
					// hidden; for example, 1800 to 1100 calls onKeyboardShown(700). Smaller
					// changes return before lastHeight is updated, so the baseline stays where it
					// was.
					if (lastHeight != 0) {
						if (lastHeight == height) { // 布局不变不回调
							return;
						} else if (lastHeight - height > 200) { // 键盘弹起

							if (null != listener) {
								listener.onKeyboardShown(lastHeight - height);
							}
						} else if (height - lastHeight > 200) { // 键盘落下
							if (null != listener) {
								listener.onKeyboardHidden(height - lastHeight);
							}
						} else {
							return;
						}
					}
					lastHeight = height;
				}

			});
	}
	
	private void setListener(OnKeyboardChangeListener listener) {
		this.listener = listener;
	}
	
}

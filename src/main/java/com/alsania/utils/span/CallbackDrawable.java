/*
 * Drawables that forward redraws to several counted callbacks and report their frame count.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;

public interface CallbackDrawable {

	public void addCallback(Drawable.Callback callback);

	public boolean isAnimated();

	public int getFrameCount();

	public void removeCallback(Drawable.Callback callback);
}

/*
 * Watches a text's spans and, when an ImageSpan leaves it, detaches the view's callback from that
 * span's drawable, so removed images stop redrawing the view.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.style.ImageSpan;

public class SpanCallbackWatcher implements SpanWatcher {

	private Drawable.Callback callback;

	public SpanCallbackWatcher(Drawable.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onSpanAdded(Spannable spannable, Object what, int start, int end) {
	}

	@Override
	public void onSpanChanged(Spannable spannable, Object what, int ostart, int oend, int nstart, int nend) {
	}

	@Override
	public void onSpanRemoved(Spannable spannable, Object what, int start, int end) {
		if (what instanceof ImageSpan) {
			Drawable drawable = ((ImageSpan) what).getDrawable();
			if (drawable instanceof CallbackDrawable) {
				CallbackDrawable callbackDrawable = (CallbackDrawable) drawable;
				// Counted drawables lose one registration; any other drawable has its callback
				// cleared, whoever set it.
				callbackDrawable.removeCallback(callback);
			} else if (drawable != null) {
				drawable.setCallback(null);
			}

		}
	}

}

/*
 * Sets text on a TextView and hooks the drawables in its ImageSpans to a per-view TextViewCallback
 * so animated images redraw the view. The callback is created once and kept in the view's
 * drawable_callback_tag. Before new text is set, the old text's counted drawables drop it, keeping
 * their counts balanced. A SpanCallbackWatcher kept in span_watcher_tag removes it when spans are
 * removed later.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.alsania.show.emoji.StoppingEmojiDrawable;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;

public class TextViewUtils {
	/**
	 * 设置文本,默认启用动画
	 * @param view
	 * @param text
	 */
	public static void setText(TextView view, CharSequence text) {
		setTextAnimated(view, text, true);
	}

	public static class TextViewCallback implements Drawable.Callback {

		/**
		 * Held weakly so drawables registered on the callback do not keep a discarded view alive.
		 */
		private WeakReference<TextView> viewRef;
		private boolean enabled = true;
		private boolean throttled = false;
		private long lastInvalidateTime;

		public TextViewCallback(TextView view) {
			viewRef = new WeakReference<TextView>(view);
		}

		public void setThrottled(boolean throttled) {
			this.throttled = throttled;
		}

		@Override
		public void invalidateDrawable(Drawable who) {
			if (enabled) {
				TextView v = viewRef.get();
				if (v == null) {
					return;
				}
				// When throttled, a request within 40 ms of the last accepted one is dropped,
				// capping redraws near 25 per second.
				if (throttled) {
					long time = System.currentTimeMillis();
					if (time - lastInvalidateTime <= 40) {
						return;
					}
					lastInvalidateTime = System.currentTimeMillis();
				}
				v.invalidate();
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}

	}

	public static void setTextAnimated(TextView view, CharSequence text, boolean animated) {
		setTextWithCallbacks(view, text, animated, TextView.BufferType.SPANNABLE);
	}

	public static void setTextWithCallbacks(TextView view, CharSequence text, boolean animated, TextView.BufferType type) {
		CharSequence oldText = "";
		try {
			oldText = view.getText();
		} catch (ClassCastException e) {
			e.fillInStackTrace();
		}

		Drawable.Callback callback = null;
		Object tag = view.getTag(R.id.drawable_callback_tag);
		if (tag != null && tag instanceof TextViewCallback) {
			callback = (TextViewCallback) tag;
			if (oldText instanceof Spannable) {
				ImageSpan[] imageSpan = ((Spannable) oldText).getSpans(0, oldText.length(), ImageSpan.class);
				for (ImageSpan span : imageSpan) {
					Drawable d = span.getDrawable();
					if (d != null && d instanceof CallbackDrawable) {
						CallbackDrawable callbackDrawable = (CallbackDrawable) d;
						callbackDrawable.removeCallback(callback);
					}
				}
			}
		} else {
			callback = new TextViewCallback(view);
			view.setTag(R.id.drawable_callback_tag, callback);
		}
		view.setText(text, type);
		// Read back because with a SPANNABLE buffer the view stores its own copy, and callbacks
		// and the watcher must go on that copy.
		CharSequence newText = view.getText();
		if (newText instanceof Spannable) {
			Spannable spannable = (Spannable) newText;
			ImageSpan[] imageSpan = spannable.getSpans(0, newText.length(), ImageSpan.class);
			if (animated) {
				int count = 0;
				boolean hasStoppingEmojiDrawable = false;
				for (ImageSpan span : imageSpan) {
					Drawable d = span.getDrawable();
					if (d != null) {
						if (d instanceof CallbackDrawable) {
							if (d instanceof StoppingEmojiDrawable) {
								hasStoppingEmojiDrawable = true;
							}
							CallbackDrawable callbackDrawable = (CallbackDrawable) d;
							count++;
							callbackDrawable.addCallback(callback);
						} else {
							d.setCallback(callback);
						}
					}

				}
				// More than five counted drawables, for example six GIFs, turns throttling on; any
				// StoppingEmojiDrawable keeps it off.
				if (hasStoppingEmojiDrawable) {
					((TextViewCallback) callback).setThrottled(false);
				} else
					((TextViewCallback) callback).setThrottled(count > 5);
			} else {
				// Without animation only the animated drawable with the fewest frames gets the
				// callback, so the view redraws at that one's pace: frame counts 12, 8 and 20 pick
				// 8. The throttle setting is left as it was.
				int minCount = 0;
				CallbackDrawable minDrawable = null;
				for (ImageSpan span : imageSpan) {
					Drawable d = span.getDrawable();
					if (d != null && d instanceof CallbackDrawable) {
						CallbackDrawable cd = (CallbackDrawable) d;
						if (cd.isAnimated() && (minCount == 0 || minCount > cd.getFrameCount())) {
							minCount = cd.getFrameCount();
							minDrawable = cd;
						}
					}
				}
				if (minDrawable != null) {
					minDrawable.addCallback(callback);
				}
			}
			SpanCallbackWatcher watcher = null;
			Object w = view.getTag(R.id.span_watcher_tag);
			if (w != null && w instanceof SpanCallbackWatcher) {
				watcher = (SpanCallbackWatcher) w;
			} else {
				watcher = new SpanCallbackWatcher(callback);
				view.setTag(R.id.span_watcher_tag, watcher);
			}
			// Inclusive at both ends so the watcher keeps covering text inserted at the edges;
			// SPAN_PRIORITY puts it ahead of ordinary spans.
			spannable.setSpan(watcher, 0, newText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE | Spanned.SPAN_PRIORITY);
		}
		view.invalidate();
	}
}

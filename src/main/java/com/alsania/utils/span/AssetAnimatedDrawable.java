/*
 * A GIF drawable that can be shown by several views at once. It installs one ProxyCallback as its
 * own Drawable callback and forwards each invalidation to every callback registered through
 * addCallback. Registrations are counted per callback in a WeakHashMap, so a callback added twice
 * needs two removals. An entry also disappears once its callback is garbage collected. Scheduling
 * requests are dropped; only redraw requests are passed on.
 */
package com.alsania.utils.span;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

public class AssetAnimatedDrawable extends GifDrawable implements Drawable.Callback, CallbackDrawable {

	// 代理,把刷新转发给所有注册的回调
	class ProxyCallback implements Drawable.Callback {

		@Override
		public void invalidateDrawable(Drawable who) {
			if (callbacks != null) {
				for (Callback callback : callbacks.keySet()) {
					callback.invalidateDrawable(who);
				}
			}
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
		}

	}

	private WeakHashMap<Callback, Integer> callbacks;
	private ProxyCallback proxyCallback = new ProxyCallback();

	public AssetAnimatedDrawable(AssetManager assets, String assetName) throws IOException {
		super(assets, assetName);
	}

	public AssetAnimatedDrawable(String path) throws IOException {
		super(path);
	}

	// 因为是一个弱引用,所以需要保存一下
	// 没用的话,消除掉
	public void addCallback(Callback callback) {
		// The proxy is installed only on the first registration; later ones just change counts.
		if (callbacks == null) {
			callbacks = new WeakHashMap<>();
			callbacks.put(callback, 1);
			setCallback(proxyCallback);
		} else {
			if (!containsCallback(callback))
				callbacks.put(callback, 1);
			else {
				int call = callbacks.get(callback);
				callbacks.put(callback, ++call);
			}
		}

	}

	private boolean containsCallback(Callback callback) {
		return (callbacks != null && callbacks.containsKey(callback));
	}

	// 动画
	public boolean isAnimated() {
		return true;
	}

	// 获得所有的帧数
	public int getFrameCount() {
		// Total duration divided by the first frame's duration: 1000 ms over 100 ms frames gives
		// 10, exact only when all frames last equally long.
		return getDuration() / getFrameDuration(0);
	}

	public void removeCallback(Callback callback) {
		if (callbacks == null) {
			return;
		}
		if (containsCallback(callback)) {
			int call = callbacks.get(callback);
			// A count of 1 removes the entry and 3 becomes 2. Unregistered callbacks are ignored,
			// and the proxy stays installed even when the map is empty.
			if (call <= 1) {
				callbacks.remove(callback);
			} else {
				callbacks.put(callback, --call);
			}
		}
	}

	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		if (callbacks != null) {
			for (Callback callback : callbacks.keySet()) {
				callback.invalidateDrawable(who);
			}
		}
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
	}
}

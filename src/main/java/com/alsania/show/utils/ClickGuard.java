package com.alsania.show.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 防连续快速响应
 * 
 */
public class ClickGuard {
	/**
	 * Keys are usually view IDs, so views that share an ID also share one guard.
	 */
	private final int key;

	/**
	 * 忽略连续点击时间
	 */
	private int delayMillis;

	/**
	 * Holds only the guards that are inside their blocking window. An entry is removed when its
	 * delay ends.
	 */
	private static final Map<Integer, ClickGuard> instances = new ConcurrentHashMap<>();

	/**
	 * 获取该 key 的实例
	 * 
	 * @param key
	 * @return 已登记的该 key 的实例，没有则新建一个
	 */
	public static ClickGuard getInstance(int key) {
		ClickGuard guard = instances.get(key);
		if (guard == null) {
			// The new instance is not registered here. It is added to the map only when tryAcquire
			// succeeds.
			return new ClickGuard(key);
		}
		return guard;
	}

	/**
	 * 获取该  view 的实例
	 */
	public static ClickGuard getInstance(View view) {
		return getInstance(view.getId());
	}

	private ClickGuard(int key) {
		this.key = key;
		this.delayMillis = 200;
	}

	private void release() {
		instances.remove(key);
	}

	/**
	 * 申请一个点击。如果返回 false，表示申请成功，申请者可以执行操作，200 毫秒内同一 key 的申请都会失败；如果返回 true，表示申请失败，申请者应该忽略将要进行的操作
	 * 
	 * @return 如果申请成功，必须释放。内部已经通过 Handler.postDelayed 的机制自动释放
	 */
	public boolean tryAcquire() {
		ClickGuard key = instances.get(this.key);
		if (key == null) {
			instances.put(this.key, this);
			// The release runs on the calling thread's Looper, so the caller must be on a thread
			// that has a Looper. After 200 ms the key can be acquired again.
			new Handler(Looper.myLooper()).postDelayed(()-> release(), delayMillis);
			return false;
		}
		return true;
	}

}

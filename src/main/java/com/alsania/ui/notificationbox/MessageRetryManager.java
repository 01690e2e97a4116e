/*
 * Retries chat message sends on a background HandlerThread. scheduleSend stores a RetryTask under
 * the message time and posts it. Each run sends through XmppManager and posts itself again 10
 * seconds later while checker.getUnreadCountByKey returns 2 for that time, until the count passes
 * five. A task that stops, or a call to cancelSend, removes its entry, and resendAll posts every
 * stored task again at once.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.alsania.provider.MessageSendChecker;
import com.alsania.utils.XmppManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageRetryManager {

	/**
	 * The instance is created lazily; appContext is replaced with the context passed to each
	 * getInstance call and is used for sending and broadcasts.
	 */
	private static MessageRetryManager instance;
	private static Context appContext;
	private Handler handler;
	/**
	 * Keyed by message time; a task removes its own entry when it stops retrying.
	 */
	private Map<Long, RetryTask> pendingTasks = Collections.synchronizedMap(new HashMap<Long, RetryTask>());

	private MessageRetryManager() {

		HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper());
	}

	public static MessageRetryManager getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new MessageRetryManager();
		}

		return instance;
	}

	public void resendAll(){
		new Thread(){
			@Override
			public void run() {
				synchronized (pendingTasks){
					if (pendingTasks == null || pendingTasks.size() == 0){
						return;
					}
					Iterator<Map.Entry<Long,RetryTask>> iterator=pendingTasks.entrySet().iterator();
					Map.Entry<Long,RetryTask> entry;
					// Each task is taken out of the queue before it is posted again, so it runs
					// once now; its count is kept, so retries are not reset.
					while (iterator.hasNext()){
						entry=iterator.next();
						handler.removeCallbacks(entry.getValue());
						handler.post(entry.getValue());
					}
				}

			}
		}.start();

	}

	/**
	 * 安排发送
	 */
	public synchronized void scheduleSend(int kind, long time, String to_uid, MessageSendChecker checker) {
		RetryTask retryTask = new RetryTask(kind, time, to_uid, checker);
		pendingTasks.put(time, retryTask);
		handler.post(retryTask);
	}

	/**
	 * 取消发送
	 */
	public synchronized void cancelSend(Long msgTime) {
		if (pendingTasks == null || pendingTasks.size() <= 0)
			return;
		// remove returns the task and removeCallbacks drops it from the queue; an unknown time
		// removes nothing.
		this.handler.removeCallbacks(pendingTasks.remove(msgTime));
	}

	// 消息发送重试
	public class RetryTask implements Runnable {
		private int count;
		private MessageSendChecker checker;
		private int type;
		private long time;
		private String to_uid;

		public RetryTask(int kind, long msgTime, String to, MessageSendChecker checker) {
			this.type = kind;
			this.time = msgTime;
			this.to_uid = to;
			this.checker = checker;
		}

		@Override
		public void run() {
			// The first run always sends. Runs with count 1 to 5 send again only while the checker
			// reports 2, and the run at count 6 marks the message and stops, so there are at most
			// six sends.
			if (count == 0) {
				XmppManager.getInstance().ensureConnected(count);
				XmppManager.getInstance().sendMessage2(type + "", to_uid, appContext);
			} else if (count > 5) {
				// 重连5次以上，不在重连，消息标记为发送失败
				if (!checker.updateMessageState(time + "", 2, 4)) {
					// 发送失败广播 -移除掉失败的消息任务
					Intent intent = new Intent(
							"com.alsania.action_openfire_msg_sendfail");
					// The ordered broadcast carries the time as msgid so the chat screen can mark
					// that message as failed.
					intent.putExtra("msgid", time);
					appContext.sendOrderedBroadcast(intent, null);
				}
				pendingTasks.remove(time);
				return;
			} else {
				if (checker.getUnreadCountByKey(time + "") == 2) {
					XmppManager.getInstance().ensureConnected(count);
					XmppManager.getInstance().sendMessage2(type + "", to_uid,
							appContext);
				} else {
					pendingTasks.remove(time);
					return;
				}
			}
			count++;
			handler.postDelayed(this, 10 * 1000);
		}
	}

}

/*
 * Keeps static registries of running request tasks, response listeners and UI activities, and
 * starts each ServiceTask on its own new thread through a RequestTask. Results that come back
 * through the shared callbackHandler are routed by the "activityName" entry in the message's map:
 * the registered listener and the registered activity whose simple class name equals that value
 * each get the result. startRequestFromActivity writes the caller's name into the task params. A
 * listener or activity must be registered before its result arrives; otherwise nothing matches and
 * the result reaches no one.
 */
package com.alsania.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RequestCenter {

	/**
	 * 存储正在请求的任务
	 */
	public static ArrayList<ServiceTask > requests = new ArrayList<ServiceTask>();

	/**
	 * 存储已注册的请求回调
	 */
	public static Set<ResponseListener> taskListeners = new HashSet<ResponseListener>();
	/**
	 * 存储所有已注册的UI listener
	 */
	public static ArrayList<BaseActivity> uiListeners = new ArrayList<BaseActivity>();


	/**
	 * Built without a Looper argument, so it uses the looper of the thread that first loads this
	 * class; msg.obj must be a HashMap<String,Object>, otherwise the cast throws.
	 */
	private static Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String,Object> objs = (HashMap<String, Object>) msg.obj;
			String activityName = (String) objs.get("activityName");
			if(activityName != null && !"".equals(activityName)){
				// The first findListenerByName call only checks that a match exists; the second
				// fetches it for delivery.
				if(taskListeners.size() > 0 && RequestCenter.findListenerByName(activityName) != null){
					RequestCenter.findListenerByName(activityName).onResult(msg.what, msg.obj, msg.arg1);
				}
				DebugLog.logInfo("------->", Thread.currentThread().getName());
				BaseActivity target=findActivityByName(activityName);
				if(target!=null)
					target.refresh(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	public static void startRequest(ServiceTask task,
			Context context) {
		requests.add(task);
		RequestTask requestTask = new RequestTask(context, callbackHandler, task);
		new Thread(requestTask).start();
	}

	public static void startRequestFromActivity(ServiceTask task,
			Context context) {
		// The simple class name is the routing key, so a service that calls this is answered only
		// if a listener of that same simple class name is registered.
		task.getParams().put("activityName", context.getClass().getSimpleName());
		requests.add(task);
		RequestTask requestTask = new RequestTask(context, callbackHandler, task);
		new Thread(requestTask).start();
	}

	/**
	 * 使用指定的handler回调请求结果
	 */
	public static void startRequestWithHandler(ServiceTask task, Context context,
			Handler mHandler) {
		requests.add(task);
		RequestTask requestTask = new RequestTask(context, mHandler, task);
		new Thread(requestTask).start();
	}

	public static void removeRequest(ServiceTask task) {
		requests.remove(task);
	}

	/**
	 * Removing before adding replaces an equal element already in the set with this instance.
	 */
	public static void registerListener(ResponseListener taskListener) {
		taskListeners.remove(taskListener);
		taskListeners.add(taskListener);
	}

	/**
	 * Remove then add keeps at most one entry per activity and moves it to the end of the list.
	 */
	public static void registerUi(BaseActivity activity) {
		uiListeners.remove(activity);
		uiListeners.add(activity);
	}

	public static void unregisterListener(ResponseListener taskListener) {
		taskListeners.remove(taskListener);
	}

	public static void unregisterUi(BaseActivity activity) {
		uiListeners.remove(activity);
	}

	/**
	 * Returns the earliest registered activity still in the list whose simple class name matches,
	 * or null.
	 */
	public static BaseActivity findActivityByName(String name){
		for(BaseActivity activity : uiListeners){
			if(activity.getClass().getSimpleName().equals(name)){
				return activity;
			}
		}
		return null;
	}

	/**
	 * Matching compares simple class names only; if two registered listeners share one, HashSet
	 * iteration order decides which is returned.
	 */
	public static ResponseListener findListenerByName(String name){
		Iterator itr = taskListeners.iterator();

		while(itr.hasNext()){
			ResponseListener listener = (ResponseListener) itr.next();
			if(listener.getClass().getSimpleName().equals(name)){
				return listener;
			}
		}
		return null;
	}

}

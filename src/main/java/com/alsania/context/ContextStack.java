/*
 * Keeps a process-wide stack of key-value maps, each named after the activity or task it was
 * pushed for, and flattens them into one map. Entries come from pushContext, which takes a map and
 * a task name, or pushContextFromJson, which takes the "context" object of a JSON string. Pushing
 * for the name already on top reuses that entry and merges the new keys into it. The current
 * activity is the last element of BaseActivity.activityList. When a login or loading activity is
 * on top, the JSON path clears the stack and starts a fresh "ShowselfApp" entry.
 */
package com.alsania.context;

import android.text.TextUtils;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.login.LoginListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContextStack {
	private static ArrayList<ContextEntry> contextStack = new ArrayList<ContextEntry>();

	/**
	 * Returns an empty map for null input or a missing "context" object. optString turns
	 * non-string values into their string form.
	 */
	public static HashMap<String, String> parseContext(JSONObject jsonObj) {
		HashMap<String, String> contextMap = new HashMap<String, String>();
		if (jsonObj != null) {
			JSONObject contextObj = jsonObj.optJSONObject("context");
			if (contextObj != null) {
				Iterator<String> keys = contextObj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = contextObj.optString(key);
					contextMap.put(key, value);
				}
			}
		}
		
		return contextMap;
	}
	
	public static synchronized void pushContext(HashMap<String, String> contextMap, String taskName) {
		String currentActivity = currentActivityName();
		// Does nothing when no activity is on top or no map is given.
		if (TextUtils.isEmpty(currentActivity) || contextMap == null) {
			return;
		}
		ContextEntry contextEntry = peekContext();
		// A top entry with the same task name is reused, so its earlier keys are kept. popContext
		// takes it off the top only when its name also equals the current activity name; the entry
		// is then added again below.
		if (contextEntry != null && contextEntry.getName().equals(taskName)) {
			popContext(currentActivity);
		} else {
			contextEntry = new ContextEntry();
		}
		
		HashMap<String, String> map = contextEntry.getContextMap();
		if (map == null) {
			map = new HashMap<String, String>();
		}
		
		// New values overwrite existing keys: {a:1} merged with {a:2, b:3} gives {a:2, b:3}.
		for (Map.Entry<String, String> entry : contextMap.entrySet()) {
			map.put(entry.getKey(), entry.getValue());	
		}
		contextEntry.setContextMap(map);
		contextEntry.setName(taskName);
		contextStack.add(contextEntry);
	}
	
	public static synchronized void popContext(String activityName) {
		// Removes the top entry only when its name matches; on an empty stack or a different name
		// this is a no-op.
		if (contextStack.size() > 0 && peekContext().getName().equals(activityName)) {
			contextStack.remove(contextStack.size() - 1);
		}
	}
	
	public static synchronized HashMap<String, String> getMergedContext() {
		// Entries are walked bottom to top, so a key in a newer entry overrides an older one.
		// Example: [{x:1}, {x:2, y:3}] gives {x:2, y:3}. LinkedHashMap keeps each key at the
		// position where it first appeared.
		HashMap<String, String> mergedMap = new LinkedHashMap<String, String>();
		for (int i = 0 ; i < contextStack.size(); i++) {
			HashMap<String, String> map = contextStack.get(i).getContextMap();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				mergedMap.put(entry.getKey(), entry.getValue());
			}
		}
		return mergedMap;
	}

	public static synchronized void pushContextFromJson(String json) {
		// Malformed JSON is caught and printed, and the stack is left unchanged.
		try {
			JSONObject jsonObj = new JSONObject(json);
			jsonObj = jsonObj.optJSONObject("context");
			if (jsonObj != null) {
				ContextEntry contextEntry = null;
				// With a login or loading screen on top, every earlier entry is discarded.
				if (isLoginPageOnTop()) {
					contextStack.clear();
					contextEntry = new ContextEntry();
					contextEntry.setName("ShowselfApp");
					HashMap<String, String> map = new HashMap<String, String>();
					Iterator<String> keys = jsonObj.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						// Any key containing "CT-E" is left out of the stored map; the same rule
						// applies in the branch below.
						if (key.contains("CT-E")) {
							continue;
						}
						map.put(key, jsonObj.optString(key));
					}
					contextEntry.setContextMap(map);
				} else {
					String currentActivity = currentActivityName();
					if (!TextUtils.isEmpty(currentActivity)) {
						contextEntry = peekContext();
						// The top entry is reused only when it is named after the current
						// activity; otherwise a new entry is started.
						if (contextEntry != null && contextEntry.getName().equals(currentActivity)) {
							popContext(currentActivity);
						} else {
							contextEntry = null;
						}
						
						if (contextEntry == null) {
							contextEntry = new ContextEntry();
						}
						HashMap<String, String> map = contextEntry.getContextMap();
						if (map == null) {
							map = new HashMap<String, String>();
						}
						
						Iterator<String> keys = jsonObj.keys();
						while(keys.hasNext()) {
							String key = keys.next();
							if (key.contains("CT-E")) {
								continue;
							}
							map.put(key, jsonObj.optString(key));
						}
						contextEntry.setName(currentActivity);
						contextEntry.setContextMap(map);
					} 
				}
				// contextEntry is still null when no activity is on top, and then nothing is
				// pushed.
				if (contextEntry != null) {
					contextStack.add(contextEntry);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isLoginPageOnTop() {
		boolean loginTop = false;
		if (BaseActivity.activityList != null && BaseActivity.activityList.size() > 0) {
			// True only when the last activity in the list is a LoginListActivity or a
			// LoadingActivity.
			loginTop = (BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoginListActivity || BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoadingActivity);
		}
		return loginTop;
	}
	private static ContextEntry peekContext() {
		int stackSize = contextStack.size();
		if (stackSize > 0) {
			return contextStack.get(stackSize - 1);
		} else {
			return null;
		}
	}
	
	private static String currentActivityName() {
		String className = null;
		if (BaseActivity.activityList != null && BaseActivity.activityList.size() > 0) {
			// getName gives the fully qualified class name, which is the name pushContextFromJson
			// stores and compares entries by.
			className = BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName();
		}
		return className;
	}
}

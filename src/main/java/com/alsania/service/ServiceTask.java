package com.alsania.service;

import java.util.HashMap;
import java.util.Map;

/**
 * One queued server request: the action code that RequestTask switches on, and the arguments that
 * its case reads.
 */
public class ServiceTask {

	private int action;

	private HashMap<Object, Object> params;

	public ServiceTask(int action, Map params) {
		this.action = action;
		// A HashMap is kept, not copied: some callers fill it after making the task
		// (SearchRoomActivity, SearchUserActivity).
		this.params = params instanceof HashMap ? (HashMap<Object, Object>) params : new HashMap<Object, Object>(params);
	}

	public int getAction() {
		return action;
	}

	public HashMap<Object, Object> getParams() {
		return params;
	}
}

package com.alsania.context;

import java.util.HashMap;

/**
 * The "context" values a reply handed to one screen (or to the app, name "ShowselfApp"); they are
 * sent back as headers on later requests.
 */
public class ContextEntry {
	private String name;
	private HashMap<String, String> contextMap;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HashMap<String, String> getContextMap() {
		return contextMap;
	}

	public void setContextMap(HashMap<String, String> contextMap) {
		this.contextMap = contextMap;
	}
}

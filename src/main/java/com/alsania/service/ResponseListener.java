package com.alsania.service;

/**
 * Receives the results that RequestCenter routes by the listener's simple class name:
 * objects[0] is the action code, objects[1] the result map and objects[2] the error flag.
 */
public interface ResponseListener {

	void onResult(Object... objects);
}

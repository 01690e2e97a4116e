/*
 * Turns the inherited mResponse into a HashMap through the net package's parser, or null when
 * there is no response.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class HashMapRequest extends ResponseParser {

	public HashMapRequest() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		HashMap<Object, Object> hashMap = null;
		if (mResponse != null) {
			// Named in full because the http ResponseParser this class extends has the same simple
			// name.
			hashMap = com.alsania.net.ResponseParser.parseArmyApproveAdd(mResponse);
		}
		return hashMap;
	}

}

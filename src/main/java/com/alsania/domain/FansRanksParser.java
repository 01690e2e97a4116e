/*
 * Parses a fan ranking reply into a map holding a connection flag, the status code and message,
 * and, on status 0, a list of UserDetail objects under "fansRanks".
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表
 */
public class FansRanksParser extends ResponseParser {

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if (mResponse != null) {
			return parseFansRanks(mResponse);
		}
		return null;
	}

	public FansRanksParser() {
		super(2);
	}

	/**
	 * 粉丝列表
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseFansRanks(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		// The literal text "fail" marks a failed request, and the map then holds only "connect" =
		// 1. Any other text sets "connect" to 0 before any JSON is read, so even malformed text
		// reports 0.
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			try {
				hashMap.put("connect", 0);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject_status = jsonObject
						.getJSONObject(STATUS_KEY);
				if (jsonObject_status == null) {
					return null;
				}
				int statuscode = Integer.parseInt(jsonObject_status
						.getString("statuscode"));
				String message = jsonObject_status.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					// data is required here: getJSONObject throws if it is missing, and the map
					// then keeps just the connect and status keys.
					jsonObject_data = jsonObject.getJSONObject(DATA_KEY);
					JSONArray rankArray = jsonObject_data.optJSONArray("fansRanks");
					if (rankArray != null && rankArray.length() > 0) {
						ArrayList<UserDetail> list = new ArrayList<UserDetail>();
						for (int i = 0; i < rankArray.length(); i++) {
							JSONObject rankObject = rankArray.optJSONObject(i);
							if (rankObject != null) {
								// Each entry is re-serialised and handed to UserDetail.fromJson.
								// Entries for which it returns null are dropped, as are non-object
								// elements.
								UserDetail entry = UserDetail.fromJson(rankObject.toString());
								if (entry != null) {
									list.add(entry);
								}
							}
						}
						// Only a non-empty array produces the "fansRanks" key.
						hashMap.put("fansRanks", list);
					}
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}

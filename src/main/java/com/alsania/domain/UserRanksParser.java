/*
 * Parses a ranking reply holding up to four user lists, "user", "userM", "userW" and "userA", into
 * lists of UserDetail stored under the same keys. The map first gets "connect" (1 only when the
 * reply is exactly "fail", else 0), then the status code and message, and the lists are read only
 * when the status is 0. The four blocks run one after another and do the same work, each
 * independent of the others.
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
 * 用户排行榜
 */
public class UserRanksParser extends ResponseParser {

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if (mResponse != null) {
			return parseUserRanks(mResponse);
		}
		return null;
	}

	public UserRanksParser() {
		super(2);
	}

	/**
	 * 用户排行榜
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseUserRanks(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			try {
				hashMap.put("connect", 0);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject_status = jsonObject
						.getJSONObject(STATUS_KEY);
				if (jsonObject_status == null) {
					// A null status yields null in place of a map.
					return null;
				}
				int statuscode = Integer.parseInt(jsonObject_status
						.getString("statuscode"));
				String message = jsonObject_status.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					// data is required: getJSONObject throws when it is missing, and the map then
					// holds only connect and the status keys.
					jsonObject_data = jsonObject.getJSONObject(DATA_KEY);
					JSONArray myRankObject = jsonObject_data.optJSONArray("user");
					// Each list key is added only for a non-empty array, so a reply with just
					// "userW" gives a map with "userW" but no "user", "userM" or "userA".
					if (myRankObject != null && myRankObject.length() > 0) {
						ArrayList<UserDetail> list = new ArrayList<UserDetail>();
						for (int i = 0; i < myRankObject.length(); i++) {
							JSONObject rankObject = myRankObject
									.optJSONObject(i);
							if (rankObject != null) {
								// The element is re-serialised and parsed by UserDetail.fromJson.
								// A null result or a non-object element is dropped, so a list can
								// be shorter than its array.
								UserDetail entry = UserDetail.fromJson(rankObject.toString());
								if (entry != null) {
									list.add(entry);
								}
							}
						}
						hashMap.put("user", list);
					}
					JSONArray myRankObjectM = jsonObject_data.optJSONArray("userM");
					if (myRankObjectM != null && myRankObjectM.length() > 0) {
						ArrayList<UserDetail> list = new ArrayList<UserDetail>();
						for (int i = 0; i < myRankObjectM.length(); i++) {
							JSONObject rankObject = myRankObjectM
									.optJSONObject(i);
							if (rankObject != null) {
								UserDetail entry = UserDetail.fromJson(rankObject.toString());
								if (entry != null) {
									list.add(entry);
								}
							}
						}
						hashMap.put("userM", list);
					}
					JSONArray myRankObjectW = jsonObject_data.optJSONArray("userW");
					if (myRankObjectW != null && myRankObjectW.length() > 0) {
						ArrayList<UserDetail> list = new ArrayList<UserDetail>();
						for (int i = 0; i < myRankObjectW.length(); i++) {
							JSONObject rankObject = myRankObjectW
									.optJSONObject(i);
							if (rankObject != null) {
								UserDetail entry = UserDetail.fromJson(rankObject.toString());
								if (entry != null) {
									list.add(entry);
								}
							}
						}
						hashMap.put("userW", list);
					}
					JSONArray myRankObjectA = jsonObject_data.optJSONArray("userA");
					if (myRankObjectA != null && myRankObjectA.length() > 0) {
						ArrayList<UserDetail> list = new ArrayList<UserDetail>();
						for (int i = 0; i < myRankObjectA.length(); i++) {
							JSONObject rankObject = myRankObjectA
									.optJSONObject(i);
							if (rankObject != null) {
								UserDetail entry = UserDetail.fromJson(rankObject.toString());
								if (entry != null) {
									list.add(entry);
								}
							}
						}
						hashMap.put("userA", list);
					}
				}
			} catch (JSONException e) {
				// Any JSONException leaves the map with the keys and lists stored before it.
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}

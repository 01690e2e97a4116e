package com.alsania.domain;

import com.alsania.net.ApiPaths;
import com.alsania.http.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the hot-activity recommendation response into a map; "connect" is 1 when the raw response
 * is "fail", else 0.
 */
public class HotActRecommendResponse extends ResponseParser {

	public HotActRecommendResponse() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		HashMap<Object, Object> result = null;
		if (mResponse != null) {
			result = parseResult(mResponse);
		}
		return result;
	}
	
	private HashMap<Object, Object> parseResult(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		// The literal "fail" marks a transport failure, so no JSON parsing is attempted and no
		// status keys are set.
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			hashMap.put("connect", 0);
			try {
				JSONObject object = new JSONObject(result);
				JSONObject statusObject = object.getJSONObject(STATUS_KEY);
				if (statusObject == null) {
					return null;
				}
				int statuscode;
			    // The status code arrives as a string; a non-numeric value throws
			    // NumberFormatException, which the JSONException catch below does not handle.
			    statuscode = Integer.parseInt(statusObject.getString("statuscode"));
			    String message = statusObject.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					JSONObject dataObject = object.optJSONObject(DATA_KEY);
					if (dataObject != null) {
						int take_turn_time = dataObject.optInt("take_turn_time");
						int has_recommend = dataObject.optInt("has_recommend");
						String recommend_hotact_title = dataObject.optString("recommend_hotact_title");
						hashMap.put("take_turn_time", take_turn_time);
						hashMap.put("has_recommend", has_recommend);
						hashMap.put("recommend_hotact_title", recommend_hotact_title);
						// getJSONArray throws when "posters" is absent, so the map keeps the
						// status and scalar fields but gets no "posters" key.
						JSONArray arrayPosters = dataObject.getJSONArray("posters");
						if (arrayPosters != null && arrayPosters.length() > 0) {
							List<ActivityInfo> posters = new ArrayList<ActivityInfo>();
							int length = arrayPosters.length();
							for (int i = 0; i < length; i++) {
								ActivityInfo activityInfo = ActivityInfo.fromJsonString(arrayPosters.get(i).toString());
								if(activityInfo != null){
									posters.add(activityInfo);
								}
							}
							// "posters" is only put when at least one entry was present, so
							// callers must treat a missing key as an empty list.
							hashMap.put("posters", posters);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

}

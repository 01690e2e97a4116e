/*
 * Parses a JSON data object into a map: three scalar values go in under their own key names, and a
 * non-empty "posters" array becomes a list of ActivityInfo. The parsing method is passed to the
 * DataMapResponse constructor, which calls it with the data object and the map to fill.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActRecommendResponse extends DataMapResponse {

	public HotActRecommendResponse() {
		super(2, HotActRecommendResponse::readData);
	}

	private static void readData(JSONObject dataObject, HashMap<Object, Object> hashMap) throws JSONException {
		int take_turn_time = dataObject.optInt("take_turn_time");
		int has_recommend = dataObject.optInt("has_recommend");
		String recommend_hotact_title = dataObject.optString("recommend_hotact_title");
		hashMap.put("take_turn_time", take_turn_time);
		hashMap.put("has_recommend", has_recommend);
		hashMap.put("recommend_hotact_title", recommend_hotact_title);
		// getJSONArray throws JSONException if "posters" is missing or is not an array, and by
		// then the three scalar values are already in the map.
		JSONArray arrayPosters = dataObject.getJSONArray("posters");
		if (arrayPosters != null && arrayPosters.length() > 0) {
			List<ActivityInfo> posters = new ArrayList<ActivityInfo>();
			int length = arrayPosters.length();
			for (int i = 0; i < length; i++) {
				ActivityInfo activityInfo = ActivityInfo.fromJsonString(arrayPosters.get(i).toString());
				if(activityInfo != null){
					// Entries for which ActivityInfo.fromJsonString returns null are dropped, so
					// the list can be shorter than the array.
					posters.add(activityInfo);
				}
			}
			hashMap.put("posters", posters);
		}
	}

}

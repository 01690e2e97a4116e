/*
 * Parses a paged list of users into ScoreEntry objects and stores them under "fateList", together
 * with a "hasNext" flag for paging. It first records "connect" (1 only for the literal reply
 * "fail"), then the status code and message, and reads the list only when the status is 0.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FateListParser extends ResponseParser {

	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if(mResponse!=null){
			return parseFateList(mResponse);
		}
		return null;
	}
	
	public FateListParser(){
		super(2);
	}
	
	/**
	 * 解析 星命列表
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseFateList(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			try {
				hashMap.put("connect", 0);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject_status = jsonObject.getJSONObject(STATUS_KEY);
				if (jsonObject_status == null)
					return null;
				int statuscode = Integer.parseInt(jsonObject_status.getString("statuscode"));
				String message = jsonObject_status.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					// A missing data object is tolerated here and leaves the map with only the
					// connect and status keys.
					jsonObject_data = jsonObject.optJSONObject(DATA_KEY);
					if (jsonObject_data != null) {
						JSONArray jsonArray = jsonObject_data.optJSONArray("data");
						// The list is built even when the array is empty, but it is stored only
						// when at least one element exists, so an empty page has "hasNext" without
						// "fateList".
						ArrayList<ScoreEntry> fateList = new ArrayList<ScoreEntry>();
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject_user = jsonArray.optJSONObject(i);
								ScoreEntry score = new ScoreEntry();
								// Same slots as CategoryRoomFragment's fate list: rank holds the uid,
								// score the room id, level showStart, name the picture, desc the nickname.
								score.rank = jsonObject_user.optInt("uid");
								score.score = jsonObject_user.optInt("roomid");
								score.level = jsonObject_user.optInt("showStart");
								score.name = jsonObject_user.optString("picture");
								score.desc = jsonObject_user.optString("nickname");
								// levelUrl goes to the url slot, which the mapping noted above
								// leaves out.
								score.url = jsonObject_user.optString("levelUrl");
								fateList.add(score);
							}
							hashMap.put("fateList", fateList);
						}
						// getBoolean throws when hasNext is absent or not a boolean. The list has
						// already been stored by then, so the returned map holds "fateList"
						// without "hasNext".
						hashMap.put("hasNext", jsonObject_data.getBoolean("hasNext"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}

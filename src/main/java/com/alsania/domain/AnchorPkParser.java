/*
 * Turns a JSON reply listing PK records into a map for callers: the status code and message are
 * stored first, then, on status 0, a list of ShowRecord objects goes under "anchorList". Every
 * field is read with the opt* accessors, so absent keys become 0 or empty strings instead of
 * failing.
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
 * PK 记录数据解析器
 */
public class AnchorPkParser extends ResponseParser {

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		// mResponse is the reply text held by the base class; without it there is nothing to
		// parse, and the caller receives null rather than an empty map.
		if (mResponse != null) {
			return parseAnchorPk(mResponse);
		}
		return null;
	}

	public AnchorPkParser() {
		super(2);
	}

	private HashMap<Object, Object> parseAnchorPk(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonObject_status = jsonObject.optJSONObject(STATUS_KEY);
			// A reply with no status object yields null, not a map, so callers must tell this case
			// apart from a map that simply has no list.
			if (jsonObject_status == null)
				return null;
			// statuscode arrives as a string; a missing one becomes "", and parseInt then throws
			// NumberFormatException, which is not a JSONException and so leaves this method.
			int statuscode = Integer.parseInt(jsonObject_status.optString("statuscode"));
			String message = jsonObject_status.optString("message");
			hashMap.put(ApiPaths.statusCodeKey, statuscode);
			hashMap.put(ApiPaths.messageKey, message);
			if (statuscode == 0) {
				JSONObject data = jsonObject.optJSONObject(DATA_KEY);
				if (data != null) {
					JSONArray entities = data.optJSONArray("entities");
					if (entities != null) {
						int length = entities.length();
						// An empty or absent entities array leaves "anchorList" out entirely, e.g.
						// {"status":{"statuscode":"0","message":""},"data":{"entities":[]}} gives
						// a map with only the two status keys.
						if (length > 0) {
							ArrayList<ShowRecord> list = new ArrayList<ShowRecord>();
							for (int i = 0; i < length; ++i) {
								JSONObject object = entities.optJSONObject(i);
								// Non-object elements come back null from optJSONObject and are
								// skipped, so the list can be shorter than the array.
								if (object == null) {
									continue;
								}
								ShowRecord record = new ShowRecord();
								record.setPkId(object.optInt("pkid"));
								record.setRoomId(object.optInt("roomId"));
								record.setInviteStatus(object.optInt("status"));
								record.setNickname(object.optString("nickname"));
								record.setAvatar(object.optString("avatar"));
								record.setLevelIcon(object.optString("level"));
								record.setPkType(object.optInt("pkType"));
								record.setTimestamp(object.optLong("dateline"));
								list.add(record);
							}
							hashMap.put("anchorList", list);
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a parse error the map is still returned, holding whatever keys were stored before
			// the failure.
			e.printStackTrace();
		}
		return hashMap;
	}
}

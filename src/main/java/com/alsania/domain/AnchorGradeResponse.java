/*
 * Turns the JSON text held in the inherited mResponse into a HashMap. parseResponseToHashMap hands
 * that text to parseGrades, which stores the status code and message. For code 0 it then reads
 * data.entities and stores a pkGrade, pkPower, winTimes IntTriple.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorGradeResponse extends ResponseParser {

	public AnchorGradeResponse() {
		super(2);
	}

	private HashMap<Object, Object> parseGrades(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject status = jsonObject.optJSONObject(STATUS_KEY);

			// With no status object the result is null, not an empty map.
			if (status == null) {
				return null;
			}

			// A missing or non-numeric statuscode makes parseInt throw NumberFormatException,
			// which the JSONException catch does not handle.
			int code = Integer.parseInt(status.optString("statuscode"));
			String msg = status.optString("message");

			map.put(ApiPaths.statusCodeKey, code);
			map.put(ApiPaths.messageKey, msg);

			if (code == 0) {
				JSONObject data = jsonObject.optJSONObject(DATA_KEY);

				if (data != null) {
					JSONArray entities = data.optJSONArray("entities");

					if (entities != null) {

						final int len = entities.length();

						if (len > 0) {

							for (int i = 0; i < len; ++i) {
								JSONObject history = entities.optJSONObject(i);
								if (history != null) {
									IntTriple record = new IntTriple();
									int pkGrade = history.optInt("pkGrade");
									int pkPower = history.optInt("pkPower");
									int winTimes = history.optInt("winTimes");

									record.setFirst(pkGrade);
									record.setSecond(pkPower);
									record.setThird(winTimes);

									// Every entity is stored under the same key, so with several
									// entities only the last triple remains.
									map.put("anchorGradeInfo", record);

								}
							}
						}
					}
				}
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		return map;
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		HashMap<Object, Object> map = null;

		if (mResponse != null) {
			map = parseGrades(mResponse);
		}

		return map;
	}

}

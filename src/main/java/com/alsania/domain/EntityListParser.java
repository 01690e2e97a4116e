/*
 * Parses an "entities" array into TreasureChest objects. It relies on the base class's publicParse
 * for the status handling and for finding the data object.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntityListParser extends ResponseParser {

	public EntityListParser(){
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if (mResponse != null) {
			return parseEntities(mResponse);
		}
		return null;
	}
	
	@Override
	public Object parseResponse(String message) {
		// Unlike parseResponseToHashMap, this parses the text passed in, not the stored response.
		return parseEntities(message);
	}

	/**
	 * 解析 entities 列表
	 * 
	 * @param result
	 * @return
	 */
	public HashMap<Object, Object> parseEntities(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		// publicParse writes into the same map and returns the data object, or null; when it
		// returns null, the map is returned as publicParse left it.
		jsonObject_data = publicParse(hashMap, result);
		if (jsonObject_data != null) {
			JSONArray jsonArray = jsonObject_data.optJSONArray("entities");
			if (jsonArray != null && jsonArray.length() > 0) {
				ArrayList<TreasureChest> entities = new ArrayList<TreasureChest>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Every index is passed along with its element, and non-object elements arrive
					// as null.
					entities.add(TreasureChest.parse(jsonArray.optJSONObject(i), i));
				}
				hashMap.put("entities", entities);
			}
		}
		return hashMap;
	}
}

/*
 * Reads a response through the shared publicParse step and stores the first entity's screenUrl
 * under CLOTHES. parseResponseToHashMap passes the held response to parseClothes after a null
 * check, and parseClothes is also public for direct calls.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClothesUrlParser extends ResponseParser{
    public ClothesUrlParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse!=null)
        {
            return parseClothes(mResponse);
        }
        return null;
    }

    public HashMap<Object, Object> parseClothes(String clothesList) {
        HashMap<Object, Object> map = new HashMap<>();
        // publicParse receives the map and the text; when it returns null, the map comes back
        // without a CLOTHES key.
        JSONObject jsonObject = publicParse(map, clothesList);
        if (jsonObject != null) {
            JSONArray entities = null;
            try {
                // Only the first entity is read, and an empty array, a missing entities key or any
                // exception sets CLOTHES to empty text.
                entities = jsonObject.getJSONArray("entities");
                if (entities.length() != 0) {
                    map.put("CLOTHES", entities.getJSONObject(0).optString("screenUrl"));
                } else {
                    map.put("CLOTHES", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                map.put("CLOTHES", "");
            }

        }
        return map;
    }
}

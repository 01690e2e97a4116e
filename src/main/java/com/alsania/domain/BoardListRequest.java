/*
 * Parses a two-level category board reply. Each object in "entities" becomes an ItemCategory, and
 * its "subCategorys" become CategoryItem entries. The list is stored under "boards" next to the
 * connect flag, status code and message.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardListRequest extends ResponseParser{
    public BoardListRequest()
    {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap()
    {
        // Requires mResponse to be set, since equals is called on it directly with no null check
        // first.
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (mResponse.equals("fail")) {
            result.put("connect", 1);// 未联网
            return result;
        } else {
            result.put("connect", 0);
        }
        try {
            JSONObject jsonObject = new JSONObject(mResponse);
            JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
            if (status==null){
                return null;
            }
            int code = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            result.put(ApiPaths.statusCodeKey, code);
            result.put(ApiPaths.messageKey, message);
            if (code == 0){
                JSONObject jsonData = jsonObject.optJSONObject(DATA_KEY);
                if (jsonData==null){
                    return result;
                }
                JSONArray jsonArray = jsonData.optJSONArray("entities");
                if (jsonArray != null && jsonArray.length() > 0){
                    List<ItemCategory> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Elements that are not JSON objects are skipped here and in the inner
                        // loop, so the list can be shorter than the array.
                        if (object == null) {
                            continue;
                        }
                        ItemCategory itemCategory = new ItemCategory();
                        // The category id comes from "category" and the item id from
                        // "subcategory", while both levels read their name from "category_name".
                        itemCategory.setCategoryId(object.optInt("category"));
                        itemCategory.setCategoryName(object.optString("category_name"));
                        itemCategory.setStyleType(object.optInt("style_type"));
                        JSONArray subArray = object.optJSONArray("subCategorys");
                        // setItems is called only when the subcategory array exists and has
                        // elements.
                        if (subArray != null && subArray.length() > 0) {
                            ArrayList<CategoryItem> items = new ArrayList<>();
                            for (int j = 0; j < subArray.length(); j++) {
                                JSONObject categoryItem = subArray.optJSONObject(j);
                                if (categoryItem == null) {
                                    continue;
                                }
                                CategoryItem item = new CategoryItem();
                                item.setItemId(categoryItem.optInt("subcategory"));
                                item.setItemName(categoryItem.optString("category_name"));
                                items.add(item);
                            }
                            itemCategory.setItems(items);
                        }
                        list.add(itemCategory);
                    }
                    // Stored only when "entities" had at least one element. A non-empty array of
                    // non-objects still yields an empty list.
                    result.put("boards", list);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}

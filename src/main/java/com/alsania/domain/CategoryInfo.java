/*
 * Builds a category record from a JSON object string, reading its id, name, display count and
 * type; the fields are only written here, through setters.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo {

    private int categoryId;
    private String categoryName;
    private int displayNum;
    private int categoryType;
    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    /**
     * Returns null only for null input; a non-null string always yields an object, and text that
     * is not valid JSON leaves its ids at 0 and its name null.
     */
    public static CategoryInfo fromJson(String json) {
        CategoryInfo categoryInfo = null;
        if (json != null) {
            categoryInfo = new CategoryInfo();
            try {
                JSONObject obj = new JSONObject(json);
                // A missing key gives 0 from optInt and an empty string from optString rather than
                // throwing.
                categoryInfo.setCategoryId(obj.optInt("category_id"));
                categoryInfo.setCategoryName(obj.optString("category_name"));
                categoryInfo.setDisplayNum(obj.optInt("category_displaynum"));
                categoryInfo.setCategoryType(obj.optInt("category_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categoryInfo;
    }


    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public void setDisplayNum(int displayNum) {
        this.displayNum = displayNum;
    }


}

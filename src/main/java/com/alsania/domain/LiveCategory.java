/*
 * Builds one live category from a JSON string: its id numbers, name, images, style type and the
 * persons listed under it. fromJson reads the scalar keys and marks the category primary only for
 * position 0 in the caller's ordering. It then hands each element of the persons array to
 * PersonInfo.fromJson and keeps the non-null results in order.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCategory implements Serializable {

    private int category;
    private String titleImage;
    private int subcategory;
    private int type;
    private List<PersonInfo> persons;
    private boolean primary;
    private String categoryName;
    private String categoryImage;
    private int styleType;

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setPersons(List<PersonInfo> persons) {
        this.persons = persons;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns null only for a null response. Malformed JSON still returns the category, left with
     * default fields, because the object is created before parsing starts.
     */
    public static LiveCategory fromJson(String response, int index) {
        LiveCategory liveCategory = null;
        if (response != null) {
            liveCategory = new LiveCategory();
            try {
                JSONObject jsonObject = new JSONObject(response);
                liveCategory.setTitleImage(jsonObject.optString("titleimage"));
                liveCategory.setCategory(jsonObject.optInt("category"));
                liveCategory.setSubcategory(jsonObject.optInt("subcategory"));
                liveCategory.setCategoryName(jsonObject.optString("category_name"));
                liveCategory.setStyleType(jsonObject.optInt("style_type"));
                // index is the category's position in the caller's list: fromJson(json, 0) sets
                // primary to true, and fromJson(json, 2) or any other index sets it to false.
                if (index == 0) {
                    liveCategory.setPrimary(true);
                } else {
                    liveCategory.setPrimary(false);
                }
                liveCategory.setCategoryImage(jsonObject.optString("category_image"));
                JSONArray personsArray = jsonObject.optJSONArray("persons");
                // persons stays null when the key is missing, and an empty array gives an empty
                // list.
                if (personsArray != null) {
                    List<PersonInfo> persons = new ArrayList<PersonInfo>();
                    int length = personsArray.length();
                    for (int i = 0; i < length; i++) {
                        // optJSONObject returns null for a non-object element, and such an element
                        // is treated as an entry that failed to parse.
                        JSONObject personObject = personsArray.optJSONObject(i);
                        // PersonInfo.fromJson takes a string, so the object is turned back into
                        // JSON text and parsed again.
                        PersonInfo person = personObject == null ? null : PersonInfo.fromJson(personObject.toString());
                        // Null entries are left out, so the list can be shorter than the array.
                        if (person != null) {
                            persons.add(person);
                        }
                    }
                    liveCategory.setPersons(persons);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return liveCategory;
    }
}

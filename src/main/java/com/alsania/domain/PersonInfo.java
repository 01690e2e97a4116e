/*
 * Builds a person entry from a JSON string. fromJson stores uid, username, avatar, gender, vip and
 * role in the fields inherited from GoodsItem, and keeps cal_value in its own field. The getters
 * below then expose those values for display.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class PersonInfo extends GoodsItem {
    private String calValue;

    public static PersonInfo fromJson(String response) {
        PersonInfo person = null;
        if (response != null) {
            person = new PersonInfo();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // uid is read as a string and parsed, so a missing or non-numeric uid makes
                // parseInt throw NumberFormatException. The catch takes it, and a PersonInfo with
                // none of these fields set is still returned.
                person.setId(Integer.parseInt(jsonObject.optString("uid")));
                person.setName(jsonObject.optString("username"));
                person.setImageUrl(jsonObject.optString("avatar"));
                // The gender value goes into the inherited price field.
                person.setPrice(jsonObject.optInt("gender"));
                person.setCalValue(jsonObject.optString("cal_value"));
                person.setCount(jsonObject.optInt("vip"));
                person.setSortOrder(jsonObject.optInt("role"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return person;
    }

    public String getCalValue() {
        return calValue;
    }

    public void setCalValue(String calValue) {
        this.calValue = calValue;
    }

    // fromJson keeps uid, avatar, vip and role in the inherited id, imageUrl, count and sort-order
    // fields; the board and red-person grids read them under these names.
    public int getUid() {
        return getId();
    }

    public int getUserId() {
        return getId();
    }

    public String getAvatar() {
        return getImageUrl();
    }

    public int getVipState() {
        return getCount();
    }

    public int getStateType() {
        return getSortOrder();
    }

    public String getRankNumber() {
        return calValue;
    }
}

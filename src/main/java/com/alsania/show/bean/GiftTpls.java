/*
 * Holds one gift template (count, id, icon, note) and builds lists of them from two JSON shapes.
 * The first shape is an object whose "gifttpls" array uses the keys count, gifttpl_id, note and
 * icon. The second is a list of maps, turned into JSON text with JsonUtil and parsed again, where
 * the id comes from "tplId" and the icon from "url". Both fill each instance only through the
 * setters, so a missing key leaves 0 or an empty string.
 */
package com.alsania.show.bean;

import com.galvavik.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 拉取全部礼物
 */
public class GiftTpls {

    public int count;
    public int gifttpl_id;
    public String icon;
    public String note;

    /**
     * Returns a new list, which is empty when "gifttpls" is absent or has no elements; each array
     * element becomes one entry, in array order.
     */
    public static ArrayList<GiftTpls> json2Bean(JSONObject obj) {
        ArrayList<GiftTpls> list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("gifttpls");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                GiftTpls info = new GiftTpls();
                JSONObject jsonObject = array.optJSONObject(i);
                info.setCount(jsonObject.optInt("count"));
                info.setGifttpl_id(jsonObject.optInt("gifttpl_id"));
                info.setNote(jsonObject.optString("note"));
                info.setIcon(jsonObject.optString("icon"));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Appends to the caller's list instead of returning one. The round trip through JSON text lets
     * the same optInt and optString lookups read the maps. If the text does not parse, the error
     * is printed and the list is left as it was.
     */
    public static void json2Bean(ArrayList<GiftTpls> list, List<Map<String, Object>> obj) {
        String s = JsonUtil.toJson(obj);
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                GiftTpls info = new GiftTpls();
                info.setCount(jsonObject.optInt("count"));
                // The key names differ from the other overload: "tplId" fills gifttpl_id and "url"
                // fills icon.
                info.setGifttpl_id(jsonObject.optInt("tplId"));
                info.setNote(jsonObject.optString("note"));
                info.setIcon(jsonObject.optString("url"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getCount() {
        return count;
    }

    public int getGifttpl_id() {
        return gifttpl_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGifttpl_id(int gifttpl_id) {
        this.gifttpl_id = gifttpl_id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
    }

}

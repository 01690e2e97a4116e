/*
 * Parses a discover-page response into a map with a connect flag, status code and message, and on
 * success banners grouped by display order plus a list of anchor rooms. Banners with source 0 are
 * grouped in a LinkedHashMap keyed by display order, and a source 1 banner is stored on its own.
 * Anchors are built with a context that ContextStack reads from the whole response.
 * parseResponseToHashMap is the only caller of the private parseTopicDiscovers.
 */
package com.alsania.domain;

import com.alsania.show.bean.ShowRoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.alsania.context.ContextStack;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDiscoverParser extends ResponseParser {
    public TopicDiscoverParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseTopicDiscovers(mResponse);
        }
        return null;
    }

    private HashMap<Object, Object> parseTopicDiscovers(String response) {
        HashMap<Object, Object> map = new HashMap<>();
        // The text fail marks a failed request, sets connect to 1 and skips parsing.
        if (response.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject json = new JSONObject(response);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null)
                    return null;
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                map.put(ApiPaths.statusCodeKey, code);
                map.put(ApiPaths.messageKey, message);
                if (code == 0) {
                    JSONObject entities = json.optJSONObject(DATA_KEY);
                    // The context is read from the full response object, not from data, and every
                    // anchor built below shares it.
                    HashMap<String, String> context = ContextStack.parseContext(json);
                    if (entities != null) {
                        JSONArray array = entities
                            .optJSONArray("topicDiscovers");
                        if (array != null && array.length() > 0) {
                            // LinkedHashMap keeps display orders in the order they first appear.
                            // For example, banners with display orders 2, 1, 2 give the keys 2
                            // then 1, with two banners under 2.
                            LinkedHashMap<Integer, ArrayList<Banner>> dataList = new LinkedHashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject topic = array.optJSONObject(i);
                                Banner banner = Banner.fromJson(topic);
                                // banners linking to the dynamic page are skipped
                                if (banner.getUrl() != null && banner.getUrl().equals("showself://dynamic")) {
                                    continue;
                                }
                                // Only source 0 banners are grouped. A source 1 banner goes under
                                // 58banner, and when several appear the last replaces the earlier
                                // ones. Banners with any other source are dropped.
                                if (banner != null && banner.getSource() == 0) {
                                    ArrayList<Banner> listBanners = dataList.get(banner.getDisplayOrder());
                                    if (listBanners == null) {
                                        listBanners = new ArrayList<>();
                                        listBanners.add(banner);
                                        dataList.put(banner.getDisplayOrder(), listBanners);
                                    } else {
                                        listBanners.add(banner);
                                    }
                                } else if (banner.getSource() == 1) {
                                    map.put("58banner", banner);
                                }
                            }
                            // The grouping map is stored even when every banner was skipped or had
                            // another source, and in that case it is empty.
                            map.put("topicDiscovers", dataList);
                        }
                        array = entities.optJSONArray("anchors");
                        if (array != null && array.length() > 0) {
                            List<ShowRoomInfo> dates = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                // Each anchor element is converted with the shared context and
                                // added as returned, in array order.
                                ShowRoomInfo jsonToBean = ShowRoomInfo.jsonToBean(object, context);
                                dates.add(jsonToBean);
                            }
                            map.put("anchors", dates);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }
}

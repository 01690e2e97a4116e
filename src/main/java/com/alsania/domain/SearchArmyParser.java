/*
 * Parses an army search response into a map with a connect flag, the status code and message, and
 * on success a list of SearchArmyBean under searchArmy. parseSearchArmy is static and can be
 * called directly, and parseResponseToHashMap, defined after it, forwards the held response only
 * when that is non-null.
 */
package com.alsania.domain;

import com.alsania.show.bean.SearchArmyBean;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchArmyParser extends ResponseParser {
    public SearchArmyParser() {
        super(2);
    }

    public static HashMap<Object, Object> parseSearchArmy(String strSearchArmy) {
        HashMap<Object, Object> map = new HashMap<>();
        // The literal text fail marks a failed request and sets connect to 1, and any other text
        // is parsed as JSON with connect 0. A null argument is not accepted, since equals is
        // called on it.
        if (strSearchArmy.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                JSONObject json = new JSONObject(strSearchArmy);
                JSONObject status = json.getJSONObject(STATUS_KEY);
                if (status == null) {
                    return null;
                }
                int code = Integer.parseInt(status.getString("statuscode"));
                String message = status.getString("message");
                map.put(ApiPaths.statusCodeKey, code);
                map.put(ApiPaths.messageKey, message);
                // Only status code 0 reads the data, and other codes return just connect, code and
                // message.
                if (code == 0) {
                    JSONObject entities = json.optJSONObject(DATA_KEY);
                    if (entities != null) {
                        JSONArray armyArr = entities.optJSONArray("result");
                        // searchArmy is set only for a non-empty result array, so callers must
                        // allow the key to be missing.
                        if (armyArr != null && armyArr.length() > 0) {
                            ArrayList<SearchArmyBean> searchArmyBeans = new ArrayList<>();
                            for (int i = 0; i < armyArr.length(); i++) {
                                JSONObject object = armyArr.optJSONObject(i);
                                SearchArmyBean armyBean = new SearchArmyBean();

                                armyBean.setShowArmyGroupId(object.optInt("showArmyGroupId"));
                                armyBean.setArmyName(object.optString("armyName"));
                                armyBean.setArmyIcon(object.optString("armyIcon"));
                                // Two JSON keys are renamed on the way in: badgeUrl goes to
                                // badge_url and armyId to the bean's id.
                                armyBean.setBadge_url(object.optString("badgeUrl"));
                                armyBean.setLevel(object.optInt("level"));
                                armyBean.setId(object.optInt("armyId"));

                                searchArmyBeans.add(armyBean);
                            }
                            map.put("searchArmy", searchArmyBeans);
                        }
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return map;
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseSearchArmy(mResponse);
        }
        return null;
    }

}

/*
 * Turns the contributeInfos array of a response into a list of PkRegalInfo objects stored under
 * contributeInfos. parseResponseToHashMap forwards the held response to parseContributeInfos after
 * a null check, and publicParse supplies the root object.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alsania.http.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributeInfoParser extends ResponseParser {

    public ContributeInfoParser() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if(mResponse!=null)
        {
            return parseContributeInfos(mResponse);
        }
        return null;
    }


    public HashMap<Object, Object> parseContributeInfos(String response) {
        HashMap<Object, Object> map = new HashMap<>();
        JSONObject roomJson = publicParse(map, response);
        // If publicParse yields null, or the array is absent, the map comes back without a
        // contributeInfos key.
        if (roomJson != null) {
            JSONArray contributeInfos = roomJson
                    .optJSONArray("contributeInfos");
            if (contributeInfos != null) {
                List<PkRegalInfo> pkRegalInfos = new ArrayList<>();
                for (int i = 0; i < contributeInfos.length(); i++) {
                    JSONObject pkJson = contributeInfos.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if (pkJson != null) {
                        PkRegalInfo info = new PkRegalInfo();
                        info.setAvatar(pkJson.optString("avatar"));
                        info.setNickname(pkJson.optString("nickname"));
                        info.setCreditLevel(pkJson.optInt("creditLevel"));
                        info.setContribute(pkJson.optInt("contribute"));
                        // winMax feeds two fields. A winMax of 1 sets winnerMvp true, while any
                        // other value, such as 2 or a missing key read as 0, sets it false, and
                        // the raw number is kept as well.
                        info.setWinnerMvp(pkJson.optInt("winMax") == 1);
                        info.setWinMax(pkJson.optInt("winMax"));
                        info.setMoney(pkJson.optInt("money"));
                        pkRegalInfos.add(info);
                    }
                }
                map.put("contributeInfos", pkRegalInfos);
            }

        }
        return map;
    }

}

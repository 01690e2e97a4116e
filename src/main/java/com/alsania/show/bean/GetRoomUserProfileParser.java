/*
 * Turns a room user profile response into a HashMap for the shared ResponseParser flow. The map
 * always carries a connect flag. It also holds the status code and message when a status object
 * exists. A filled RoomUserProfileBean is added under the key RoomUserProfileBean only when the
 * status code is 0 and a data object is present. parseResponseToHashMap reads the inherited
 * mResponse and delegates to the static parser, which can also be called directly with response
 * text.
 */
package com.alsania.show.bean;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomUserProfileParser extends ResponseParser {

	public GetRoomUserProfileParser() {
		super(2);
	}
	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		// A null response yields null instead of a map, which keeps null away from the static
		// parser's content.equals call.
		if (mResponse != null) {
			return parseFansConsumResult(mResponse);
		}
		
		return null;
	}

	public static HashMap<Object, Object> parseFansConsumResult(String content) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();		
		// The literal text fail marks a connection failure: connect is set to 1 and nothing else
		// is parsed. Any other text sets connect to 0.
		if (content.equals("fail")) {
			hashMap.put("connect", 1);
		}else{
			hashMap.put("connect", 0);
			try {
				JSONObject object = new JSONObject(content);
				JSONObject status = object.optJSONObject(STATUS_KEY);
				if (status != null) {
					// statuscode arrives as a string and is converted with Integer.parseInt, so it
					// must hold a decimal integer.
					int statuscode = Integer.parseInt(status.optString("statuscode"));
					String mes = status.optString("message");
					hashMap.put(ApiPaths.statusCodeKey, statuscode);
					hashMap.put(ApiPaths.messageKey, mes);
					if (statuscode == 0) {

						JSONObject data = object.optJSONObject(DATA_KEY);
						if (data != null) {
							RoomUserProfileBean bean = new RoomUserProfileBean();
							bean.setRole(data.optInt("role"));
							bean.setAvatar(data.optString("avatar"));
							bean.setNickname(data.optString("nickname"));
							bean.setStamp(data.optString("stamp"));
							bean.setUid(data.optInt("uid"));
							bean.setShowid(data.optInt("showid"));
							bean.setGender(data.optInt("gender"));
							
							bean.setWealthLevelUrl(data.optString("wealthLevelUrl"));
							bean.setStarLevelUrl(data.optString("starLevelUrl"));
							bean.setArmyName(data.optString("armyName"));						
							bean.setBadge(data.optString("armyBadgeUrl"));						
							bean.setArmyLevel(data.optInt("armyLevel"));
							bean.setArmy_title(data.optString("armyTitleUrl"));
							
							bean.setArmyId(data.optInt("armyId"));
							bean.setPrettyNoUrl(data.optString("prettyNoUrl"));
							bean.setVip(data.optInt("vip"));
							bean.setVehicle(data.optInt("vehicle"));
							bean.setCarPlate(data.optInt("carPlate"));
							bean.setWard(data.optInt("ward"));
							bean.setFollowers(data.optInt("followers"));
							bean.setFollowings(data.optInt("followings"));
							
							bean.setWealthLevel(data.optInt("wealthLevel"));
							bean.setStarLevel(data.optInt("starLevel"));
							bean.setIntro(data.optString("intro"));
							bean.setCarPlateUrl(data.optString("carPlateUrl"));
							bean.setCarPlateName(data.optString("carPlateName"));
							bean.setCarPlateColor(data.optString("carPlateColor"));
							bean.setClothes(data.optString("clothes"));
							bean.setVehicleStar(data.optInt("vehicleStar"));
							bean.setWandNumber(data.optInt("wandNumber"));
							
							
							bean.setVipUrl(data.optString("vipUrl"));
							
							// Medals become a list of URL strings in array order. An absent array
							// still gives an empty list, never null.
							JSONArray medal = data.optJSONArray("medals");
							ArrayList<String> urlList = new ArrayList<String>();
							if (medal != null) {
								for (int i = 0; i < medal.length(); ++i) {
									urlList.add(medal.optString(i));
								}
								
							}
							bean.setMedalList(urlList);
							hashMap.put("RoomUserProfileBean",bean);
						}
					}
				}
			} catch (JSONException e) {
				// A JSON error leaves only the keys already put, so the map may hold just connect
				// 0.
				e.printStackTrace();
			}			
		}			
		return hashMap;
	}


}

/*
 * Parses a red packet game reply into flat map entries: the game's nickname, avatar and count,
 * plus a list of RedPacketResultBean objects under "redPacket". It first stores "connect" (1 only
 * when the reply is exactly "fail", else 0) and the status code and message, and reads the game
 * only when the status is 0.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.RedPacketResultBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取红包列表
 *
 */
public class RedPacketGameParser extends ResponseParser {

	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if(mResponse!=null){
			return parseRedPacketGame(mResponse);
		}
		return null;
	}
	
	/**
	 * The constructor is protected, so outside this package and its subclasses only the static
	 * parseRedPacketGame can be used.
	 */
	protected RedPacketGameParser(){
		super(0);
	}
	
	
	/**
	 * 解析获取红包列表
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseRedPacketGame(String result){
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			try {
				hashMap.put("connect", 0);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject_status = jsonObject
						.getJSONObject(STATUS_KEY);
				if (jsonObject_status == null)
					return null;
				int statuscode = Integer.parseInt(jsonObject_status
						.getString("statuscode"));
				String message = jsonObject_status.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					// Both data and its "game" object are required. getJSONObject throws if either
					// is missing, which leaves only the connect and status keys in the map.
					jsonObject_data = jsonObject.getJSONObject(DATA_KEY);
					JSONObject jsonObject_game = jsonObject_data.getJSONObject("game");
					String nick_name = jsonObject_game.optString("nickname");
					String avatar = jsonObject_game.optString("avatar");
					int count = jsonObject_game.optInt("count");
					// These three keys are stored before the packets are read, so they are present
					// even when the packet list is absent.
					hashMap.put("nickname", nick_name);
					hashMap.put("avatar", avatar);
					hashMap.put("count", count);
					JSONArray jsonArray_packets = jsonObject_game.optJSONArray("packets");
					// An absent or empty packets array leaves "redPacket" out, and non-object
					// elements are skipped.
					if (jsonArray_packets != null && jsonArray_packets.length() > 0) {
						ArrayList<RedPacketResultBean> packetres_lists = new ArrayList<>();
						for (int i = 0; i < jsonArray_packets.length(); i++) {
							JSONObject jsonObject_jsonObject = jsonArray_packets.optJSONObject(i);
							if (jsonObject_jsonObject != null) {
								RedPacketResultBean redPacketResultBean = new RedPacketResultBean();
								redPacketResultBean.setId(jsonObject_jsonObject.optInt("id"));
								redPacketResultBean.setGameId(jsonObject_jsonObject.optInt("gameId"));
								redPacketResultBean.setUid(jsonObject_jsonObject.optInt("uid"));
								redPacketResultBean.setAmount(jsonObject_jsonObject.optInt("amount"));
								// max is read with optBoolean, so a missing flag reads as false.
								redPacketResultBean.setMax(jsonObject_jsonObject.optBoolean("max"));
								redPacketResultBean.setNickname(jsonObject_jsonObject.optString("nickname"));
								redPacketResultBean.setAvatar(jsonObject_jsonObject.optString("avatar"));
								packetres_lists.add(redPacketResultBean);
							}
						}
						hashMap.put("redPacket", packetres_lists);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

}

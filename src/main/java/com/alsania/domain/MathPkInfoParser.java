package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK 匹配信息解析器
 */
public class MathPkInfoParser extends ResponseParser {

	/**
	 * A null response yields null rather than a map.
	 */
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if (mResponse != null) {
			return parseMathPkInfo(mResponse);
		}
		return null;
	}

	public MathPkInfoParser() {
		super(2);
	}

	/**
	 * There is no "fail" check and no "connect" key. A body that is not JSON leaves an empty map.
	 */
	private HashMap<Object, Object> parseMathPkInfo(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonObject_status = jsonObject.optJSONObject(STATUS_KEY);
			if (jsonObject_status == null)
				return null;
			// An empty or missing statuscode makes parseInt throw NumberFormatException, which
			// escapes the JSONException catch.
			int statuscode = Integer.parseInt(jsonObject_status.optString("statuscode"));
			String message = jsonObject_status.optString("message");
			hashMap.put(ApiPaths.statusCodeKey, statuscode);
			hashMap.put(ApiPaths.messageKey, message);
			if (statuscode == 0) {
				JSONObject data = jsonObject.optJSONObject(DATA_KEY);
				if (data != null) {
					// The GroupInfo is stored whenever data exists, even if neither "anchors" nor
					// "basedata" is present. Its members and detail may then stay unset.
					GroupInfo info = new GroupInfo();
					JSONArray anchors = data.optJSONArray("anchors");
					if (anchors != null) {
						int length = anchors.length();
						if (length > 0) {
							ArrayList<GroupInfo.GroupMember> list = new ArrayList<GroupInfo.GroupMember>();
							for (int i = 0; i < length; i++) {
								JSONObject item = anchors.optJSONObject(i);
								if (item == null) {
                                    continue;
                                }
								GroupInfo.GroupMember member = new GroupInfo.GroupMember();
								// Anchor fields are stored in GroupMember setters of different
								// names: money goes to score, roomId to uid, status to role,
								// coinUpdateTime to rank, level to signature, pkGrade to joinTime,
								// winTimes to status, pkPower to level, and id to gender. Readers
								// must use this mapping.
								member.setScore(item.optInt("money"));
								member.setUid(item.optInt("roomId"));
								member.setRole(item.optInt("status"));
								member.setRank(item.optInt("coinUpdateTime"));
								member.setNickname(item.optString("nickname"));
								member.setAvatar(item.optString("avatar"));
								member.setSignature(item.optString("level"));
								member.setJoinTime(item.optInt("pkGrade"));
								member.setStatus(item.optInt("winTimes"));
								member.setLevel(item.optInt("pkPower"));
								member.setGender(item.optInt("id"));
								list.add(member);
							}
							info.setMembers(list);
						}
					}
					JSONObject base = data.optJSONObject("basedata");
					if (base != null) {
						GroupInfo.GroupDetail detail = new GroupInfo.GroupDetail();
						// Base fields also map across names: pkId goes to id, roomId to type,
						// status to count, time to maxCount, nickname to name, level to notice,
						// pkShowTimeLength to state, pkType to level, pkTypeName to slogan, match
						// to fans, and id to heat.
						detail.setId(base.optInt("pkId"));
						detail.setType(base.optInt("roomId"));
						detail.setCount(base.optInt("status"));
						detail.setMaxCount(base.optInt("time"));
						detail.setName(base.optString("nickname"));
						detail.setAvatar(base.optString("avatar"));
						detail.setNotice(base.optString("level"));
						detail.setState(base.optInt("pkShowTimeLength"));
						detail.setLevel(base.optInt("pkType"));
						detail.setSlogan(base.optString("pkTypeName"));
						detail.setFans(base.optInt("match"));
						detail.setHeat(base.optInt("id"));
						info.setDetail(detail);
					}
					hashMap.put("mathPkInfo", info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;
	}
}

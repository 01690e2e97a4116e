/*
 * Parses a PK matching reply into one GroupInfo stored under "mathPkInfo". It is built from two
 * optional parts of the data object: the "anchors" array becomes the member list and the
 * "basedata" object becomes the detail. The status code and message are stored first, and the data
 * is read only when the status is 0. All reads use the opt* accessors, so absent keys become 0 or
 * empty strings.
 */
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

	private HashMap<Object, Object> parseMathPkInfo(String result) {
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonObject_status = jsonObject.optJSONObject(STATUS_KEY);
			if (jsonObject_status == null)
				return null;
			// A missing statuscode becomes "", and parseInt then throws NumberFormatException,
			// which leaves this method because it is not a JSONException.
			int statuscode = Integer.parseInt(jsonObject_status.optString("statuscode"));
			String message = jsonObject_status.optString("message");
			hashMap.put(ApiPaths.statusCodeKey, statuscode);
			hashMap.put(ApiPaths.messageKey, message);
			if (statuscode == 0) {
				JSONObject data = jsonObject.optJSONObject(DATA_KEY);
				if (data != null) {
					// The GroupInfo is created and stored as soon as data exists, so a reply with
					// neither anchors nor basedata still yields a GroupInfo with no members and no
					// detail set.
					GroupInfo info = new GroupInfo();
					JSONArray anchors = data.optJSONArray("anchors");
					if (anchors != null) {
						int length = anchors.length();
						// setMembers is called only for a non-empty array; an empty one leaves the
						// members at GroupInfo's default.
						if (length > 0) {
							ArrayList<GroupInfo.GroupMember> list = new ArrayList<GroupInfo.GroupMember>();
							for (int i = 0; i < length; i++) {
								JSONObject item = anchors.optJSONObject(i);
								// Non-object elements are skipped, so the member list may be
								// shorter than the array.
								if (item == null) {
                                    continue;
                                }
								GroupInfo.GroupMember member = new GroupInfo.GroupMember();
								// Anchor fields are stored in GroupMember fields named after the
								// keys; the level string goes to levelIcon.
								member.setMoney(item.optInt("money"));
								member.setRoomId(item.optInt("roomId"));
								member.setStatus(item.optInt("status"));
								member.setCoinUpdateTime(item.optInt("coinUpdateTime"));
								member.setNickname(item.optString("nickname"));
								member.setAvatar(item.optString("avatar"));
								member.setLevelIcon(item.optString("level"));
								member.setPkGrade(item.optInt("pkGrade"));
								member.setWinTimes(item.optInt("winTimes"));
								member.setPkPower(item.optInt("pkPower"));
								member.setId(item.optInt("id"));
								list.add(member);
							}
							info.setMembers(list);
						}
					}
					JSONObject base = data.optJSONObject("basedata");
					if (base != null) {
						GroupInfo.GroupDetail detail = new GroupInfo.GroupDetail();
						// Base fields are stored under the keys' names, except that pkId goes to
						// id, nickname to name, level to levelIcon, and id to recordId.
						detail.setId(base.optInt("pkId"));
						detail.setRoomId(base.optInt("roomId"));
						detail.setStatus(base.optInt("status"));
						detail.setTime(base.optInt("time"));
						detail.setName(base.optString("nickname"));
						detail.setAvatar(base.optString("avatar"));
						detail.setLevelIcon(base.optString("level"));
						detail.setPkShowTimeLength(base.optInt("pkShowTimeLength"));
						detail.setPkType(base.optInt("pkType"));
						detail.setPkTypeName(base.optString("pkTypeName"));
						detail.setMatch(base.optInt("match"));
						detail.setRecordId(base.optInt("id"));
						info.setDetail(detail);
					}
					hashMap.put("mathPkInfo", info);
				}
			}
		} catch (JSONException e) {
			// After a parse error the map still carries the status keys stored before the failure.
			e.printStackTrace();
		}
		return hashMap;
	}
}

package com.alsania.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import com.alsania.context.ContextStack;
import com.alsania.domain.DynamicPost;
import com.alsania.domain.RapidLoginInfo;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.show.bean.AffinityBean;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.GiftNotice;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.ShowGiftPack;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.TeamProtectMemberBean;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络响应解析
 */
public class ResponseParser {
	/**
	 * These keys are shared by every parser here, so changing either one changes how all of them
	 * read the response envelope.
	 */
	public static String statusKey = "status";
	public static String dataKey = "data";

	/**
	 * Parses the occupy rank list. The literal "fail" gives connect=1 and nothing else; any other
	 * text gives connect=0 plus status code and message. response must not be null.
	 */
	public static HashMap<Object, Object> parseOccupyRankList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				// statuscode arrives as a string. A non-numeric value throws
				// NumberFormatException, which the catch-all below swallows, so the map keeps only
				// "connect".
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);

				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					ArrayList<TeamProtectMemberBean> occupyRankList = new ArrayList<TeamProtectMemberBean>();
					// The list is copied so the map holds its own ArrayList. If "data" is missing,
					// the resulting exception is caught and the map keeps status and message only.
					occupyRankList.addAll(TeamProtectMemberBean.jsonToProtectMemberBean(jsData));
					map.put("occupyRankList", occupyRankList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Parses a dynamic feed page. Pinned posts go under "topList" and ordinary posts under
	 * "dynamicList", not under the JSON name "dynSpaceList".
	 */
	public static HashMap<Object, Object> parseDynamicList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);

				if (code == 0) {
					// optJSONObject returns null when "data" is absent. The next line then throws;
					// the catch-all swallows it, so callers must check that "hasNext" exists.
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					map.put("hasNext", jsData.optInt("hasNext"));

					// The raw data object is kept alongside the parsed lists, so callers can read
					// fields this method does not extract.
					map.put("dataJson", jsData);
					int updatedCount = jsData.optInt("updatedCount");
					map.put("updatedCount", updatedCount);

					ArrayList<DynamicPost> topList = new ArrayList<DynamicPost>();
					topList.addAll(DynamicPost.parseList(jsData, "topList"));
					map.put("topList", topList);

					ArrayList<DynamicPost> nomalList = new ArrayList<DynamicPost>();
					nomalList.addAll(DynamicPost.parseList(jsData, "dynSpaceList"));
					map.put("dynamicList", nomalList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 获取礼物列表
	 * */
	public static HashMap<Object, Object> parseGiftList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					int money = jsData.optInt("money");
					JSONArray jsArray = jsData.optJSONArray("gift_list");
					// "gift_list" is left out of the map when the array is absent or empty, but
					// "gifttpls" and "money" are still stored.
					if (jsArray != null && jsArray.length() > 0) {
						// A LinkedHashMap keeps the server's order. A repeated tag replaces the
						// earlier bean but keeps the first position.
						LinkedHashMap<Object, Object> gift = new LinkedHashMap<Object, Object>();
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject js = jsArray.optJSONObject(i);
							String key = js.optString("tag");
							gift.put(key, GiftBean.jsonToBean(key, js));
						}
						map.put("gift_list", gift);
					}
					map.put("gifttpls", GiftTpls.json2Bean(jsData));
					map.put("money", money);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Only JSONException is caught here. A non-numeric statuscode throws NumberFormatException to
	 * the caller instead of returning a map.
	 */
	public static HashMap<Object, Object> parseAffinity(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					// "closeness" is stored only when both "data" and its "closeness" object
					// exist. Missing numeric fields become 0 through optInt.
					if (jsData != null) {
						JSONObject jsClos = jsData.optJSONObject("closeness");
						if (jsClos != null) {
							AffinityBean affinityBean = new AffinityBean();
							affinityBean.setCurrentLevel(jsClos.optInt("currentLevel"));
							affinityBean.setNextLevel(jsClos.optInt("nextLevel"));
							affinityBean.setClosenessToUpgrade(jsClos.optInt("closenessToUpgrade"));
							affinityBean.setProgress(jsClos.optInt("progress"));
							affinityBean.setCloseness(jsClos.optInt("closeness"));
							affinityBean.setFollowingDays(jsClos.optInt("followingDays"));
							affinityBean.setRank(jsClos.optInt("rank"));
							affinityBean.setClosenessLevelName(jsClos.optString("closenessLevelName"));

							map.put("closeness", affinityBean);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
		return map;
	}

	/**
	 * Builds two lists: users this user is close to ("closeTo") and users close to this user
	 * ("closeToMe"). Each list is present only when its array has at least one element.
	 */
	public static HashMap<Object, Object> parseAffinityList(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					if (jsData != null) {
						JSONArray closeToList = jsData.optJSONArray("closeTo");
						JSONArray closeToMeList = jsData.optJSONArray("closeToMe");

						// The counts are read separately from the arrays and stored even when the
						// lists are empty, so a count can be non-zero while its list key is
						// absent.
						int closeToCount = jsData.optInt("closeToCount");
						int closeToMeCount = jsData.optInt("closeToMeCount");
						int maxReminderForHomepage = jsData.optInt("maxReminderForHomepage");

						if (closeToList != null && closeToList.length() > 0) {
							ArrayList<AffinityAnnBean> closeToListBeans = new ArrayList<AffinityAnnBean>();
							for (int i = 0; i < closeToList.length(); i++) {
								AffinityAnnBean affinityAnnBean = new AffinityAnnBean();
								// Each element must be a JSON object. A non-object element gives
								// null here and then a NullPointerException, which this
								// JSONException catch does not handle.
								JSONObject jsonObject = closeToList.optJSONObject(i);
								affinityAnnBean.setUid(jsonObject.optInt("uid"));
								affinityAnnBean.setTargetUid(jsonObject.optInt("targetUid"));
								affinityAnnBean.setNickName(jsonObject.optString("nickname"));
								affinityAnnBean.setAvatar(jsonObject.optString("avatar"));
								affinityAnnBean.setGradeIconUrl(jsonObject.optString("gradeIconUrl"));
								affinityAnnBean.setGrade(jsonObject.optInt("grade"));
								affinityAnnBean.setCloseness(jsonObject.optInt("closeness"));
								affinityAnnBean.setClosenessLevel(jsonObject.optInt("closenessLevel"));
								affinityAnnBean.setNextLevel(jsonObject.optInt("nextLevel"));
								affinityAnnBean.setClosenessToUpgrade(jsonObject.optInt("closenessToUpgrade"));
								affinityAnnBean.setProgress(jsonObject.optInt("progress"));
								affinityAnnBean.setRank(jsonObject.optInt("rank"));
								affinityAnnBean.setRoomId(jsonObject.optInt("roomId"));
								closeToListBeans.add(affinityAnnBean);
							}
							map.put("closeTo", closeToListBeans);
						}

						if (closeToMeList != null && closeToMeList.length() > 0) {
							ArrayList<AffinityAnnBean> closeToMeListBeans = new ArrayList<AffinityAnnBean>();
							for (int j = 0; j < closeToMeList.length(); j++) {
								AffinityAnnBean affinityAnnBean = new AffinityAnnBean();
								JSONObject jsonObject = closeToMeList.optJSONObject(j);
								affinityAnnBean.setUid(jsonObject.optInt("uid"));
								affinityAnnBean.setTargetUid(jsonObject.optInt("targetUid"));
								affinityAnnBean.setNickName(jsonObject.optString("nickname"));
								affinityAnnBean.setAvatar(jsonObject.optString("avatar"));
								affinityAnnBean.setGradeIconUrl(jsonObject.optString("gradeIconUrl"));
								affinityAnnBean.setGrade(jsonObject.optInt("grade"));
								affinityAnnBean.setCloseness(jsonObject.optInt("closeness"));
								affinityAnnBean.setClosenessLevel(jsonObject.optInt("closenessLevel"));
								affinityAnnBean.setNextLevel(jsonObject.optInt("nextLevel"));
								affinityAnnBean.setClosenessToUpgrade(jsonObject.optInt("closenessToUpgrade"));
								affinityAnnBean.setProgress(jsonObject.optInt("progress"));
								affinityAnnBean.setRank(jsonObject.optInt("rank"));
								closeToMeListBeans.add(affinityAnnBean);
							}
							map.put("closeToMe", closeToMeListBeans);
						}

						map.put("closeToMeCount", closeToMeCount);
						map.put("closeToCount", closeToCount);
						map.put("maxReminderForHomepage", maxReminderForHomepage);


					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;
	}

	/**
	 * Uses getJSONObject for "data", so a missing data object throws JSONException. That is
	 * caught, and the map keeps only connect, status and message.
	 */
	public static HashMap<Object, Object> parseFlowerEvent(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.getJSONObject(dataKey);
					String avatar = jsData.optString("avatar");
					String msgString = jsData.optString("animation_message");
					map.put("avatar", avatar);
					map.put("animation_message", msgString);
					int money = jsData.optInt("money");
					map.put("money", money);
					int flowerAddTime = jsData.optInt("flower_add_time");
					map.put("flower_add_time", flowerAddTime);
					map.put("token", jsData.optString("token"));
					map.put("event_cost", jsData.optInt("event_cost"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * action is stored before the status check, so callers can tell which request a result belongs
	 * to even when it failed. Only the listed action values add extra fields.
	 */
	public static HashMap<Object, Object> parseActionResult(String response, int action) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		new ArrayList<Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				map.put("action", action);
				if (code == 0) {
					if (action == 22) {
						JSONObject gifts = jsObject.optJSONObject(dataKey);
						// optJSONObject may return null here; in that case the resulting
						// NullPointerException is not caught by this method.
						map.put("online", gifts.optInt("online"));
					} else if (action == 13 || action == 14 || action == 53) {
						JSONObject gifts = jsObject.getJSONObject("data");
						int money = gifts.optInt("money");

						int eventTypeId = gifts.optInt("eventTypeId");

						// The server's "event_cost" value is stored back under the same key
						// "event_cost".
						int turntableTime = gifts.optInt("event_cost");

						String flyscreen_indicator = gifts.optString("flyscreen_indicator");

						gifts.optString("");

						map.put("money", money);
						map.put("eventTypeId", eventTypeId);
						map.put("event_cost", turntableTime);
						map.put("flyscreen_indicator", flyscreen_indicator);


					} else if (action == 26) {
						JSONObject gifts = jsObject.getJSONObject("data");
						if (gifts.has("user")) {
							map.put("userjson", gifts.getJSONArray("user"));
						}
						if (gifts.has("gifts")) {
							map.put("giftsJson", gifts.getJSONArray("gifts"));
						}
					} else if (action == 32) {
						JSONObject gifts = jsObject.getJSONObject("data");
						int flowerNum = gifts.optInt("flower_num");
						map.put("flower_num", flowerNum);
					} else if (action == 33) {
						JSONObject gifts = jsObject.getJSONObject("data");
						JSONArray jsArray = gifts.optJSONArray("gift_list");
						int money = gifts.optInt("money");
						map.put("money", money);
						if (jsArray != null && jsArray.length() > 0) {
							// Same tag-keyed, order-keeping gift map as in parseGiftList. An empty
							// array leaves "gift_list" out while "money" is still set.
							LinkedHashMap<Object, Object> gift = new LinkedHashMap<Object, Object>();
							for (int i = 0; i < jsArray.length(); i++) {
								JSONObject js = jsArray.optJSONObject(i);
								String key = js.optString("tag");
								gift.put(key, GiftBean.jsonToBean(key, js));
							}
							map.put("gift_list", gift);
						}
					} else if (action == 30) {
						JSONObject giftMoney = jsObject.getJSONObject("data");
						String descr = giftMoney.optString("descr");
						map.put("descr", descr);
					} else if(action == 55){
						JSONObject dataobj = jsObject.getJSONObject("data");
						map.put("anonyname", dataobj.optString("anonyname"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * There is no "fail" check here. The text "fail" is not valid JSON, so it ends in a caught
	 * JSONException and an empty map.
	 */
	public static HashMap<Object, Object> parseRapidLogin(String response, Context context) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			JSONObject jsObject = new JSONObject(response);
			JSONObject jsStat = jsObject.getJSONObject(statusKey);
			if (jsStat == null)
				return null;
			int code = Integer.parseInt(jsStat.getString("statuscode"));
			String msg = jsStat.getString("message");
			map.put(ResponseKeys.statusCodeKey, code);
			map.put(ResponseKeys.messageKey, msg);
			if (code == 0) {
				JSONObject jsData = jsObject.getJSONObject(dataKey);
				// Data is converted to text and parsed again by RapidLoginInfo. The result is
				// stored only when that parse returns non-null.
				RapidLoginInfo rapidLoginInfo = RapidLoginInfo.fromJson(jsData.toString());
				if (rapidLoginInfo != null) {
					map.put("rapidloginresult", rapidLoginInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * key names the data array that holds the rooms. The caller's key is used unless "rooms"
	 * parses to an empty list.
	 */
	public static HashMap<Object, Object> parseRoomList(String response, String key) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		boolean have_content = true;
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null) {
					return null;
				}
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject jsData = jsObject.optJSONObject(dataKey);
					// Context values are taken from the whole response, not from "data", and
					// passed to both room parses.
					HashMap<String, String> hashMap = ContextStack.parseContext(jsObject);
					if (jsData != null) {
						// no rooms under "rooms": fall back to the recommended rooms
						ArrayList<ShowRoomInfo> currList = ShowRoomInfo.json2Bean(jsData, "rooms", false, false,hashMap);
						// Changing key here makes the second json2Bean call read
						// "recommend_rooms". have_content=false tells callers they are getting
						// recommendations, not the requested list.
						if (currList.isEmpty()) {
							key = "recommend_rooms";
							have_content = false;
						}
						JSONArray array = jsData.optJSONArray("posters");
						// "poster" is stored only for a non-empty "posters" array, as the raw
						// JSONArray.
						if(array != null && array.length() > 0){
							map.put("poster", array);
						}
						map.put("hasNext", jsData.optInt("hasNext"));
						// "rooms" always holds the list parsed with the final key. When "rooms"
						// had content, that means parsing it a second time with the caller's key.
						map.put("rooms", ShowRoomInfo.json2Bean(jsData, key, false, false, hashMap));
						map.put("msg", jsData.optString("msg"));
						map.put("have_content", have_content);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Returns the status plus the raw "data" object. A missing "data" throws JSONException, which
	 * is caught, leaving status only.
	 */
	public static HashMap<Object, Object> parseDataObject2(String response) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject data = jsObject.getJSONObject(dataKey);
					if (data != null) {
						map.put(dataKey, data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Flag 2 yields "giftnotice" and flag 1 yields "giftpack". Any other flag returns status and
	 * message only.
	 */
	public static HashMap<Object, Object> parseGiftPackList(String response, int giftPcakListFlag) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject jsObject = new JSONObject(response);
				JSONObject jsStat = jsObject.getJSONObject(statusKey);
				if (jsStat == null)
					return null;
				int code = Integer.parseInt(jsStat.getString("statuscode"));
				String msg = jsStat.getString("message");
				map.put(ResponseKeys.statusCodeKey, code);
				map.put(ResponseKeys.messageKey, msg);
				if (code == 0) {
					JSONObject dataJsObject = jsObject.optJSONObject(dataKey);
					if (dataJsObject != null) {
						if (giftPcakListFlag == 2) {
							map.put("giftnotice", GiftNotice.json2Bean(dataJsObject));
						} else if (giftPcakListFlag == 1) {
							map.put("giftpack", ShowGiftPack.json2Bean(dataJsObject));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Reads only the status envelope. As in parseRapidLogin, "fail" or any non-JSON text gives an
	 * empty map.
	 */
	public static HashMap<Object, Object> parseStatusOnly(String response, Context context) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			JSONObject jsObject = new JSONObject(response);
			JSONObject jsStat = jsObject.getJSONObject(statusKey);
			if (jsStat == null)
				return null;
			int code = Integer.parseInt(jsStat.getString("statuscode"));
			String msg = jsStat.getString("message");
			map.put(ResponseKeys.statusCodeKey, code);
			map.put(ResponseKeys.messageKey, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Downloads an image and writes it to the app cache directory under fileName, overwriting any
	 * existing file. It opens a network stream on the calling thread, so it must not run on the
	 * Android main thread.
	 */
	private static void saveImageToCache(String imageUrl, String fileName) {
		// An empty or null URL returns before the cache file is created.
		if (TextUtils.isEmpty(imageUrl))
			return;

		try {
			File file = new File(ShowSelfApp.getInstance().getCacheDir(), fileName);
			FileOutputStream out = new FileOutputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
			// The output format follows the URL extension: ".png" in any case stays PNG, and
			// everything else is written as JPEG. Quality 100 has no effect on PNG, which is
			// lossless.
			Bitmap.CompressFormat format = imageUrl.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.close();
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

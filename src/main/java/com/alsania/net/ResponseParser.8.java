package com.alsania.net;

import com.alsania.domain.AlbumCategory;
import com.alsania.domain.AlbumInfo;
import com.alsania.domain.BidCache;
import com.alsania.domain.MediaInfo;
import com.alsania.domain.NearbyUser;
import com.alsania.domain.PointSongItem;
import com.alsania.domain.Poster;
import com.alsania.domain.ProfileValue;
import com.alsania.domain.Song;
import com.alsania.domain.detail.RoomDetail;
import com.alsania.domain.detail.RoomSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求结果解析类
 * 
 */
public class ResponseParser {

	// 通用key
	public static String statusKey = "status";
	public static String dataKey = "data";

	// 其他开关
	public static HashMap<Object, Object> parseOtherSwitch(String result) {

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				// statuscode arrives as a string and is parsed. A non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle, so
				// it reaches the caller.
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject other_switch = jdata.getJSONObject(dataKey);
					if (other_switch != null) {
						data.put("shall_other_switch", other_switch.optString("shall_other_switch"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}
	
	/**
	 * 解析余额
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseMoney(String result) {

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject money = jdata.getJSONObject(dataKey);
					data.put("money", money.optInt("money"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * 解析RTB竞价数据
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseBidList(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				// Unlike the other parsers, "data" is required even when the status code is
				// non-zero. If it is absent, getJSONObject throws and the map keeps only connect,
				// code and message.
				JSONObject res_data = jdata.getJSONObject(dataKey);
				if (res_data == null) {
					return null;
				}
				if (code == 0) {
					// result_status is a second, bid-level status inside a successful response.
					// Only 0 yields bids, and any other value is handled as "no bid".
					int result_status = Integer.parseInt(res_data.getString("result_status"));
					if(result_status == 0) {
						List<RoomDetail> rooms = new ArrayList<>();
						JSONArray array = res_data.optJSONArray("bid");
						for (int i = 0; i < array.length(); i++){
							JSONObject jItem = array.optJSONObject(i);
							RoomDetail item = new RoomDetail();
							item.setName(jItem.optString("id"));
							item.setAvatar(jItem.optString("impid"));
							item.setCount(jItem.optInt("price"));
							item.setRemark(jItem.optString("dsp_id"));
							
							// creative and its three URL arrays are read without null checks, so
							// each bid must carry all of them.
							JSONObject creative = jItem.optJSONObject("creative");
							RoomSettings settings = new RoomSettings();
							settings.setTitle(creative.optString("id"));
							settings.setBgImage(creative.optString("target_url"));
							settings.setFrame(creative.optString("desc"));
							settings.setBadge(creative.optString("logo"));
							settings.setBanner(creative.optString("title"));
							settings.setIcon(creative.optString("sub_title"));
							settings.setLabel(creative.optString("deeplink_url"));
							settings.setLevel(creative.optInt("ad_type"));
							JSONArray click_url = creative.optJSONArray("click_url");
							JSONArray show_url = creative.optJSONArray("show_url");
							JSONArray picture_url = creative.optJSONArray("picture_url");
							ArrayList<String> clickurls = new ArrayList<>();
							ArrayList<String> showurls = new ArrayList<>();
							ArrayList<String> pictureurls = new ArrayList<>();
							for (int j = 0; j < click_url.length(); j++){
								clickurls.add(click_url.optString(j));
							}
							for (int j = 0; j < show_url.length(); j++){
								showurls.add(show_url.optString(j));
							}
							for (int j = 0; j < picture_url.length(); j++){
								pictureurls.add(picture_url.optString(j));
							}
							// The lists are stored by position: click URLs go to photos, show URLs
							// to tags and picture URLs to gifts.
							settings.setPhotos(clickurls);
							settings.setTags(showurls);
							settings.setGifts(pictureurls);
							item.setSettings(settings);
							
							rooms.add(item);
						}
						// The whole raw response string is cached, not the parsed list, and only
						// after every bid parsed. If any bid throws partway, the cache keeps its
						// previous value.
						BidCache.getInstance().setBidData(result);
						data.put("bid", rooms);
					} else {
						// The cache is cleared when there is no bid, so a stale bid is not reused.
						// The server's "nbr" reason then replaces the status message under the
						// same key.
						BidCache.getInstance().setBidData((String) null);
						String nbr = res_data.getString("nbr");
						data.put(ResponseKeys.messageKey, nbr);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * This parser fills "album" and "number" only when the album field is non-null, and "media"
	 * only when the media field is non-null, so either key may be absent.
	 */
	public static HashMap<Object, Object> parseAlbumAndMedia(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					JSONArray array = null;
					if (res_data.isNull("album") == false) {
						array = res_data.getJSONArray("album");
						List<AlbumInfo> album_list = new ArrayList<>();
						if (null != array && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								AlbumInfo album = AlbumInfo.parse(optJSONObject.toString());
								if (null != album) {
									album_list.add(album);
								}
							}
						}
						data.put("album", album_list);
						// "number" defaults to 0 when null. It is stored only together with
						// "album", never on its own.
						int number = res_data.isNull("number") ? 0 : Integer
								.parseInt(res_data.getString("number"));
						data.put("number", number);
					}
					if (res_data.isNull("media") == false) {
						array = res_data.getJSONArray("media");
						// media_list is null only if getJSONArray returned null. Entries that
						// parse to null are skipped, so the list can be shorter than the array.
						List<MediaInfo> media_list = null;
						if (null != array) {
							media_list = new ArrayList<MediaInfo>();
							for (int i = 0, m = array.length(); i < m; i++) {
								JSONObject item = array.getJSONObject(i);
								MediaInfo media = MediaInfo.parse(item.toString());
								if (null != media) {
									media_list.add(media);
								}
							}
						}
						data.put("media", media_list);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public static HashMap<Object, Object> parseAlbumCategories(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					JSONArray array = null;
					if (res_data.isNull("album") == false) {
						array = res_data.getJSONArray("album");
						List<AlbumInfo> album_list = new ArrayList<>();
						if (null != array && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								AlbumInfo album = AlbumInfo.parse(optJSONObject.toString());
								if (null != album) {
									album_list.add(album);
								}
							}
						}
						data.put("album", album_list);
						int number = res_data.isNull("number") ? 0 : Integer
								.parseInt(res_data.getString("number"));
						data.put("number", number);
					}
					// default_category is stored on every successful response, even without
					// albums, and -1 marks that the server sent none.
					int default_category = res_data
							.isNull("default_category") ? -1 : Integer
							.parseInt(res_data.getString("default_category"));
					data.put("default_category", default_category);
					if (res_data.isNull("category_lists") == false) {
						array = res_data.getJSONArray("category_lists");
						List<AlbumCategory> lists = new ArrayList<AlbumCategory>();
						int count = 0;
						if (null != array && (count = array.length()) > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject optJSONObject = array
										.getJSONObject(i);
								AlbumCategory category = AlbumCategory.parse(optJSONObject
										.toString());
								if (category != null)
									lists.add(category);
							}
						}
						data.put("category_lists", lists);
					}
					if (res_data.isNull("media") == false) {
						array = res_data.getJSONArray("media");
						List<MediaInfo> media_list = null;
						if (null != array) {
							media_list = new ArrayList<MediaInfo>();
							for (int i = 0, m = array.length(); i < m; i++) {
								JSONObject item = array.getJSONObject(i);
								MediaInfo media = MediaInfo.parse(item.toString());
								if (null != media) {
									media_list.add(media);
								}
							}
						}
						data.put("media", media_list);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public static HashMap<Object, Object> parseOrderPermissions(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject result_data = jdata.getJSONObject(dataKey);
					// optBoolean yields false when the flag is missing, so a missing flag reads
					// the same as a denied permission.
					data.put("canOrderSong", result_data.optBoolean("song"));
					data.put("canOrderDance", result_data.optBoolean("dance"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 点歌列表
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePointSongInfo(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					// pointCoin defaults to 0. The opt calls for tips and alert store null when
					// those fields are missing, so those keys exist with null values.
					data.put("pointCoin", res_data.optInt("pointCoin"));
					data.put("songlist", Song.parseList(res_data));
					data.put("tips", res_data.opt("tips"));
					data.put("alert", res_data.opt("alert"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * 点歌列表
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePointSongList(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					// songStatus must be present and numeric. optString gives "" when it is
					// missing, and parseInt then throws NumberFormatException, which the catch
					// does not handle.
					data.put("isclicksong", Integer.parseInt(res_data.optString("songStatus")));
					data.put("pointSongList", PointSongItem.parseList(res_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	// 获取个人资料信息
	public static HashMap<Object, Object> parseProfileValue(String result) {

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1); // 网络错误时，设置此key 为1。默认没有，为0.
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						String profilestr = res_data.toString();
						// "profilevalue" is stored only if ProfileValue.parse returns non-null, so
						// callers must handle the key being absent on success.
						ProfileValue profilevalue = ProfileValue.parse(profilestr);
						if (profilevalue != null) {
							data.put("profilevalue", profilevalue);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	public static HashMap<Object, Object> parseVersionInfo(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						data.put("appver", res_data.optString("appver"));
						data.put("appurl", res_data.optString("appurl"));
						data.put("is_new_android", res_data.optString("is_new_android"));
						// global_gamehall_status falls back to 1, not 0, when the server omits it.
						data.put("global_gamehall_status", res_data.optInt("global_gamehall_status",1));
						// desc is always stored, as an empty list when the server sends no array.
						List<String> desc = new ArrayList<>();
						data.put("ver", res_data.optString("ver"));
						data.put("dt", res_data.optString("dt"));
						data.put("sz", res_data.optString("sz"));
						data.put("url", res_data.optString("url"));
						if (!res_data.isNull("desc")) {
							JSONArray descarr = res_data.optJSONArray("desc");
							if (descarr != null) {
								for (int i = 0; i < descarr.length(); i++) {
									desc.add(descarr.getString(i));
								}
							}
						}
						data.put("desc", desc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	/**
	 * 返回json内的data，没有做解析
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseRawData(String result) {

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				// This parser alone reads the status with opt calls. A missing or non-numeric
				// statuscode becomes 0 and is treated as success, and a missing message becomes
				// "".
				int code = status.optInt("statuscode");
				String message = status.optString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						// The JSONObject itself is stored unparsed under "data", and callers
						// extract the fields they need.
						data.put("data", res_data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	// 附近的人
	public static HashMap<Object, Object> parseNearbyUsers(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					// 只取 nearby 中第一组的 persons
					JSONArray persons = jdata.getJSONObject(dataKey).getJSONArray("nearby").getJSONObject(0)
							.getJSONArray("persons");
					if (persons != null && persons.length() > 0) {
						List<NearbyUser> users = new ArrayList<>();
						for (int i = 0; i < persons.length(); i++) {
							NearbyUser user = NearbyUser.parse(persons.getJSONObject(i).toString());
							if (user != null) {
								users.add(user);
							}
						}
						// "users" is absent, not empty, when persons has no entries.
						data.put("users", users);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	// 海报列表
	public static HashMap<Object, Object> parsePosters(String result) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		if (result.equals("fail")) {
			data.put("connect", 1);
		} else {
			data.put("connect", 0);
			try {
				JSONObject jdata = new JSONObject(result);
				JSONObject status = jdata.getJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int code = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				data.put(ResponseKeys.statusCodeKey, code);
				data.put(ResponseKeys.messageKey, message);
				if (code == 0) {
					JSONObject res_data = jdata.getJSONObject(dataKey);
					if (res_data != null) {
						// take_turn_time defaults to 0 when absent and is stored before the
						// posters, so it survives a malformed posters array.
						data.put("take_turn_time", res_data.optInt("take_turn_time"));
						JSONArray array = res_data.getJSONArray("posters");
						if (array != null && array.length() > 0) {
							List<Poster> posters = new ArrayList<>();
							for (int i = 0, m = array.length(); i < m; i++) {
								// Each element is converted back to text because Poster.parse
								// takes a JSON string.
								Poster poster = Poster.parse(array.get(i).toString());
								if (poster != null) {
									posters.add(poster);
								}
							}
							// "posters" is only stored when the array is non-empty, so its absence
							// means an empty list.
							data.put("posters", posters);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}

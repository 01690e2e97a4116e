package com.alsania.net;

import android.content.Context;
import com.alsania.domain.ActivityBanner;
import com.alsania.domain.AreaInfo;
import com.alsania.domain.FeedItem;
import com.alsania.domain.LiveCategory;
import com.alsania.domain.MiscInfo;
import com.alsania.domain.Post;
import com.alsania.domain.Product;
import com.alsania.domain.RankData;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 请求回调解析
 */
public class ResponseParser {

	public static String statusKey = "status";
	public static String dataKey = "data";


	/**
	 * Returns a map whose "connect" is 1 when the response is the literal "fail", else 0. Returns
	 * null if org.json yields a null status object, though getJSONObject throws rather than return
	 * null, so on parse failure the caller instead gets a map partly filled up to the failing key.
	 */
	public static HashMap<Object, Object> parseHomeData(String response) {
		HashMap<Object, Object> home = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			home.put("connect", 1);	//联网失败
		} else {
			home.put("connect", 0);
			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				//状态码、消息
				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				home.put(ResponseKeys.statusCodeKey, statusCode);
				home.put(ResponseKeys.messageKey, message);

				// 取data数据
				if (statusCode == 0) {
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					String is_new_android = dataJSON.optString("is_new_android");
					home.put("is_new_android", is_new_android);
					// posters, 只取一个
					JSONArray postersJSONArray = dataJSON.optJSONArray("posters");
					if(postersJSONArray != null && postersJSONArray.length() > 0) {
						//取content
						JSONArray adArray = postersJSONArray.getJSONObject(0).getJSONArray("content");
						List<Object> posters = new ArrayList<Object>();
						for (int i = 0; i < adArray.length(); i++) {
							ActivityBanner poster = ActivityBanner.parse(adArray.getJSONObject(i).toString());
							if(poster != null) {
								posters.add(poster);
							}
						}
						home.put("posters", posters);
					}

					//area_board_poster
					JSONArray area_board_posters = dataJSON.optJSONArray("area_board_poster");
					if(area_board_posters != null && area_board_posters.length() > 0) {
						List<Object> posters = new ArrayList<Object>();
						for (int i = 0; i < area_board_posters.length(); i++) {
							ActivityBanner poster = ActivityBanner.parse(area_board_posters.getJSONObject(i).toString());
							if(poster != null) {
								posters.add(poster);
							}
						}
						home.put("area_board_poster", posters);
					}

					//boards
					JSONArray boards = dataJSON.optJSONArray("boards");
					if(boards != null && boards.length() > 0) {
						List<Object> categories = new ArrayList<Object>();
						for (int i = 0; i < boards.length(); i++) {
							// The array index is passed along, so each category keeps its position
							// in the server's order.
							LiveCategory category = LiveCategory.fromJson(boards.getJSONObject(i).toString(), i);
							if(category != null) {
								categories.add(category);
							}
						}
						home.put("boards", categories);
					}

					// home_area & default_area & areas
					JSONArray areasJSONArray = dataJSON.optJSONArray("areas");
					if(areasJSONArray != null && areasJSONArray.length() > 0) {
						//取第一个
						JSONObject areasJSON = areasJSONArray.getJSONObject(0);
						String home_area = areasJSON.getString("home_area");//默认地区名称
						int default_area = Integer.parseInt(areasJSON.getString("default_area"));//默认地区id
						home.put("home_area", home_area);
						home.put("default_area", default_area);

						//area_lists
						JSONArray area_lists = areasJSON.getJSONArray("area_lists");
						List<Object> areas = new ArrayList<Object>();
						for (int i = 0; i < area_lists.length(); i++) {
							AreaInfo areaInfo = AreaInfo.fromJson(area_lists.getJSONObject(i).toString());
							if(areaInfo != null) {
								areas.add(areaInfo);
							}
						}
						home.put("areas", areas);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return home;
	}

	/**
	 * Unlike the other parsers this has no "fail" check and no "connect" key, so a "fail" response
	 * fails JSON parsing and returns an empty map. The value is stored under "newMoney", not
	 * "nowMoney", and defaults to 0 when absent.
	 */
	public static HashMap<Object, Object> parseNowMoney(String response, Context context) {
		HashMap<Object, Object> nowMoney = new HashMap<Object, Object>();
		JSONObject commandJSON;
		try {
			commandJSON = new JSONObject(response);
			JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
			if (statusJSON == null) return null;

			int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
			String message = statusJSON.getString("message");

			nowMoney.put(ResponseKeys.statusCodeKey, statusCode);
			nowMoney.put(ResponseKeys.messageKey, message);

			// 取data数据
			if (statusCode == 0) {
				JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
				int money = dataJSON.optInt("nowMoney");
				nowMoney.put("newMoney", money);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nowMoney;
	}


	public static HashMap<Object, Object> parseTags(String response) {
		HashMap<Object, Object> tagsMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			tagsMap.put("connect", 1);	//联网失败
		} else {
			tagsMap.put("connect", 0);
			try {
				JSONObject commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				tagsMap.put(ResponseKeys.statusCodeKey, statusCode);
				tagsMap.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					// "entities" is required here, so a missing array skips the corner-mark save
					// below. The "tag" key is only put when the array is non-empty.
					JSONArray entities = dataJSON.getJSONArray("entities");
					ArrayList<Object> tags = new ArrayList<Object>();
					if (entities != null && entities.length() > 0) {
						for (int i = 0; i < entities.length(); i++) {
							JSONObject entity = entities.getJSONObject(i);
							MiscInfo tag = new MiscInfo();
							tag.setType(entity.optInt("id"));
							tag.setName(entity.optString("tagName"));
							// The tag "type" holds the server id, "extra" the selected image and
							// "value" the unselected image; the count always starts at 0.
							tag.setCount(0);
							tag.setExtra(entity.optString("image"));
							tag.setValue(entity.optString("unimage"));
							tags.add(tag);
						} // end for
						tagsMap.put("tag", tags);
					}

					// 保存角标
					JSONObject m = dataJSON.getJSONObject("cornMarkMap");
					PrefsHelper.saveAnchorTag(ShowSelfApp.getInstance(), m.toString());

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tagsMap;
	}


	public static HashMap<Object, Object> parseRoomSettings(String response, Context context) {
		HashMap<Object, Object> room = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			room.put("connect", 1);	//联网失败
		} else {
			room.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");
				room.put(ResponseKeys.statusCodeKey, statusCode);
				room.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// optJSONObject lets a success response without "data" still return status and
					// message with no room fields.
					JSONObject dataJSON = commandJSON.optJSONObject(dataKey);
					if (dataJSON != null) {
						room.put("shall_chests_switch", dataJSON.optString("shall_chests_switch"));//开宝箱开关
						room.put("gift_rs_url", dataJSON.optString("gift_rs_url"));//房间内礼物类资源更新url
						room.put("emoji_rs_url", dataJSON.optString("emoji_rs_url"));//房间内表情类资源更新url
						room.put("desc", dataJSON.optString("descr"));

						room.put("free_flowerid", dataJSON.optInt("free_flowerid")); //免费鲜花id
						room.put("flower_add_time", dataJSON.optInt("flower_add_time"));//用户鲜花可种时间
						room.put("flower_grow_speed", dataJSON.optInt("flower_grow_speed"));//鲜花生长时间
						room.put("flower_num", dataJSON.optInt("flower_num"));	//鲜花数量
						room.put("visitor_pass", dataJSON.optString("visitor_pass"));//游客口令
						room.put("has_subscribed", dataJSON.optInt("has_subscribed"));//是否订阅了游客口令
						room.put("resource_id", dataJSON.optString("resource_id"));	//房间ID
						room.put("visitor_uid", dataJSON.optInt("visitor_uid"));//房间房主UID
						room.put("flower_total_num", dataJSON.optInt("flower_total_num"));	//花总数量
						// This repeats the "visitor_pass" put above with the same value, so it has
						// no effect.
						room.put("visitor_pass", dataJSON.optString("visitor_pass"));
						room.put("is_popup", dataJSON.optInt("is_popup"));//是否展示弹幕


						//提示信息配置
						SettingsManager sm=SettingsManager.getInstance();
						sm.setGrade(dataJSON.optInt("grade"));		//麦上观众等级限制
						sm.setMinWealthCredit(dataJSON.optInt("min_wealth_credit"));	//群发言分组的财富最低等级
						sm.setMaxMsgLength(dataJSON.optInt("max_msglength_forlimitation"));	//最大发言限制字数
						sm.setMinSendMsgInterval(dataJSON.optInt("min_sendmsg_interval"));		//最小发言间隔
						sm.setMsgTooLongAlert(dataJSON.optString("msg_tolong_alertmessage"));	//发言长度超过最大限制提示
						sm.setMinSendMsgAlert(dataJSON.optString("min_sendmsg_alertmessage"));	//发言时间间隔低于最小间隔提示
						sm.setRepeatSendMsgAlert(dataJSON.optString("repeat_sendmsg_alertmessage"));	//重复发言提示

						//自己的等级等信息
						room.put("grade", dataJSON.optInt("grade"));	//用户等级
						room.put("wand", dataJSON.optInt("wand"));	//魔法棒
						room.put("vip", dataJSON.optInt("vip"));	//vip
						// The whole data object is also handed to BaseInfoInRoom, so the same
						// fields appear both as separate keys and inside "roominfo".
						room.put("roominfo", BaseInfoInRoom.jsonToBean(dataJSON.toString()));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return room;
	}

	/*
	 * 查询房间是否有效
	 */
	public static HashMap<Object, Object> parseIsShow(String response) {
		HashMap<Object, Object> isShow = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			isShow.put("connect", 1);	//联网失败
		} else {
			isShow.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if(statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				isShow.put(ResponseKeys.statusCodeKey, statusCode);
				isShow.put(ResponseKeys.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					isShow.put("isShow", dataJSON.optBoolean("isShow"));
				} else {
					isShow.put("isShow", false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return isShow;
	}

	/*
	 * 解析排行榜数据
	 */
	public static HashMap<Object, Object> parseItems(String response) {
		HashMap<Object, Object> listMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			listMap.put("connect", 1);	//联网失败
		} else {
			listMap.put("connect", 0);
			JSONObject responseJSON = null;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				// optString returns an empty string for a missing "statuscode", and parseInt on
				// that throws NumberFormatException, which is not caught here.
				int statusCode = Integer.parseInt(statusJSON.optString("statuscode"));
				String message = statusJSON.optString("message");

				listMap.put(ResponseKeys.statusCodeKey, statusCode);
				listMap.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					// getJSONObject never returns null, so a missing "data" throws rather than
					// reaching this check.
					if (dataJSON != null) {
						JSONArray entities = dataJSON.optJSONArray("entities");
						if (entities != null && entities.length() > 0) {
							List<Object> items = new ArrayList<Object>();
							for (int i = 0; i < entities.length(); i++) {
								// Non-object entries are skipped instead of aborting the whole
								// list.
								JSONObject item = entities.optJSONObject(i);
								if(item != null) {
									RankData ranking = RankData.fromJson(item);
									if(ranking != null) {
										items.add(ranking);
									}

								}

							}
							listMap.put("items", items);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return listMap;

	}


	/*
     * 获取用户信息
     */
	public static HashMap<Object, Object> parseUserInfo2(String response) {
		HashMap<Object, Object> userInfo = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			userInfo.put("connect", 1);	//连网失败
		} else {
			userInfo.put("connect", 0);

			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				userInfo.put(ResponseKeys.statusCodeKey, statusCode);
				userInfo.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);

					// The user object is built from the full data object; the extra keys below are
					// read from the same object whether or not that succeeds.
					UserInfo user = UserInfo.fromJson(dataJSON.toString());
					if(user != null) {
						userInfo.put("user", user);
					}
					userInfo.put("official_qq", dataJSON.optString("official_qq"));
					// "vip" is read as a string with "0" as fallback, but a non-numeric value
					// still throws NumberFormatException out of this method.
					userInfo.put("vip_status", Integer.parseInt(dataJSON.optString("vip", "0")));
					userInfo.put("v_url", dataJSON.optString("v_url"));
					userInfo.put("beauty_propid", dataJSON.optInt("beauty_propid"));

					userInfo.put("mobile", dataJSON.optString("mobile"));	//手机号
					userInfo.put("dynamic", dataJSON.optInt("dynamic"));
					// The server field "dynspace" is exposed under the key "dynamicNum".
					userInfo.put("dynamicNum", dataJSON.optInt("dynspace"));
					userInfo.put("showStatus", dataJSON.optInt("showStatus"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/*
	 * 获取照片详情
	 */
	public static HashMap<Object, Object> parsePhoto(String response) {
		HashMap<Object, Object> forwardQuery = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			forwardQuery.put("connect", 1);	//联网失败
		} else {
			forwardQuery.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null)  return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				forwardQuery.put(ResponseKeys.statusCodeKey, statusCode);
				forwardQuery.put(ResponseKeys.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					Post post = Post.parse(dataJSON.toString());
					if(post != null) {
						forwardQuery.put("photo", post);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return forwardQuery;
	}

	/*
	 * 获取视频详情
	 */
	public static HashMap<Object, Object> parseMediaInfo(String response){
		HashMap<Object, Object> MediaMap = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			MediaMap.put("connect", 1);	//联网失败
		} else {
			MediaMap.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null)  return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				MediaMap.put(ResponseKeys.statusCodeKey, statusCode);
				MediaMap.put(ResponseKeys.messageKey, message);
				if (statusCode == 0) {
					//data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					FeedItem media = FeedItem.fromJson(dataJSON.toString());
					if(media != null) {
						MediaMap.put("MediaInfo", media);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return MediaMap;
	}

	/*
	 * 上传头像
	 */
	public static HashMap<Object, Object> parseAvatar(String response) {
		HashMap<Object, Object> avatar = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			avatar.put("connect", 1);	//联网失败
		} else {
			avatar.put("connect", 0);
			JSONObject commandJSON = null;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if(statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				avatar.put(ResponseKeys.statusCodeKey, statusCode);
				avatar.put(ResponseKeys.messageKey, message);
				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);
					if (dataJSON != null) {
						// getString throws when "avatar" is missing, so this null check is never
						// the path that skips the put.
						String url = dataJSON.getString("avatar");
						if(url != null ) {
							avatar.put("avatar", url);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return avatar;
	}

	/*
     * 获取好友列表
     */
	public static HashMap<Object, Object> parseFriends(String response) {
		HashMap<Object, Object> userInfo = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			userInfo.put("connect", 1);  //连网失败
		} else {
			userInfo.put("connect", 0);

			JSONObject responseJSON;
			try {
				responseJSON = new JSONObject(response);
				JSONObject statusJSON = responseJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				userInfo.put(ResponseKeys.statusCodeKey, statusCode);
				userInfo.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = responseJSON.getJSONObject(dataKey);
					// "hasNext" defaults to 0 when absent, which reads as no further page.
					int hasNext = dataJSON.optInt("hasNext");	//是否有下一页
					userInfo.put("hasNext", hasNext);

					JSONArray members = dataJSON.optJSONArray("members");
					if(members != null && members.length() > 0) {
						List<Object> friends = new ArrayList<Object>();
						for (int i = 0; i < members.length(); i++) {
							// getJSONObject on a non-object member throws and drops the whole
							// friend list, unlike the rank parser above.
							ShowInfo friend = ShowInfo.fromJson(members.getJSONObject(i).toString());
							if(friend != null) {
								friends.add(friend);
							}
						}
						userInfo.put("friends", friends);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}


	public static HashMap<Object, Object> parseProducts(String response) {
		HashMap<Object, Object> charge = new HashMap<Object, Object>();
		if (response.equals("fail")) {
			charge.put("connect", 1);	//连网失败
		} else {
			charge.put("connect", 0);

			JSONObject commandJSON;
			try {
				commandJSON = new JSONObject(response);
				JSONObject statusJSON = commandJSON.getJSONObject(statusKey);
				if (statusJSON == null) return null;

				int statusCode = Integer.parseInt(statusJSON.getString("statuscode"));
				String message = statusJSON.getString("message");

				charge.put(ResponseKeys.statusCodeKey, statusCode);
				charge.put(ResponseKeys.messageKey, message);

				if (statusCode == 0) {
					// 取data数据
					JSONObject dataJSON = commandJSON.getJSONObject(dataKey);

					// Card products are parsed before "products" and "frees" because both lists
					// splice them in at type-101 entries; the list starts empty so a missing
					// "card_products" still yields a usable (empty) list.
					JSONArray cards = dataJSON.optJSONArray("card_products");
					List<Object> cardProducts = new ArrayList<Object>();
					if (cards != null && cards.length() > 0) {
						int length = cards.length();
						for (int i = 0; i < length; i++) {
							Product product = Product.parse(cards.getJSONObject(i).toString());
							if(product != null) {
								cardProducts.add(product);
							}

						}
					}

					JSONArray productItems = dataJSON.optJSONArray("products");
					if (productItems != null && productItems.length() > 0) {
						List<Object> products = new ArrayList<Object>();
						for (int i = 0; i < productItems.length(); i++) {
							Product product = Product.parse(productItems.getJSONObject(i).toString());
							if(product != null) {
								// A type-101 entry is a placeholder: it is never added itself, and
								// every parsed card product is spliced in at its position, in card
								// order. A second 101 entry inserts the cards again; if
								// "card_products" is absent or empty it inserts nothing.
								if(product.getType() == 101) {
									//类型101替换为卡片商品
									products.addAll(cardProducts);
								} else if(product.getType() != 100) {
									//跳过类型100
									products.add(product);
								}
							}
						}
						charge.put("products", products);
					}

					JSONArray free = dataJSON.optJSONArray("frees");
					if (free != null && free.length() > 0) {
						List<Object> freeProducts = new ArrayList<Object>();
						for (int i = 0; i < free.length(); i++) {
							Product product = Product.parse(free.getJSONObject(i).toString());
							if(product != null) {
								if(product.getType() == 101) {
									//类型101替换为卡片商品
									freeProducts.addAll(cardProducts);
								} else {
									freeProducts.add(product);
								}

							}
						}
						charge.put("frees", freeProducts);
					}

					// These balances default to 0 when absent; "convert" and "goldingot_convert"
					// are stored as raw JSON arrays and may be null.
					int money = dataJSON.optInt("money");
					int grade = dataJSON.optInt("wealthgrade");
					int goldingot = dataJSON.optInt("goldingot");
					String wishRefreshPrice = dataJSON.optString("jsk_desc");

					charge.put("goldingot", goldingot);//元宝
					charge.put("wealthgrade", grade);//用户财富等级
					charge.put("money", money);
					charge.put("diamond", dataJSON.optInt("diamond"));
					charge.put("convert", dataJSON.optJSONArray("convert"));
					charge.put("goldingot_convert", dataJSON.optJSONArray("goldingot_convert"));
					charge.put("jsk_desc", wishRefreshPrice);
					charge.put("official_qq", dataJSON.optString("official_qq"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return charge;
	}


}

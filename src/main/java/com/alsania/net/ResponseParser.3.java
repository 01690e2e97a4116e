package com.alsania.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.domain.ShareAction;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.UserInfo;
import com.alsania.domain.Md5CheckInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.GroupInfo2;
import com.alsania.domain.SysResource;
import com.alsania.domain.GoodsItem;
import com.alsania.domain.ChangeRecord;
import com.alsania.domain.Permission;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.show.bean.GiftBean;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.utils.AppConfig;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.PrefsHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
  public static String statusKey = "status";
  public static String dataKey = "data";

  /**
   * Parses a gift-send reply into a flat map. The raw string "fail" marks a transport failure: the
   * map then holds only "connect" = 1, and callers must check "connect" before reading any other
   * key.
   */
  public static HashMap<Object, Object> parseGiftResponse(String result, int giftid, int giftcount) {
    HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if (connect == 1) {
      return statusMap;
    }
    // Every parse error, including a non-numeric statuscode, lands in the broad catch below. The
    // caller then gets whatever keys were already put, so "connect" = 0 alone does not mean a
    // status was read.
    try {
      JSONObject joResult = new JSONObject(result);
      // getJSONObject throws when "status" is missing, so that case goes to the catch rather than
      // to the null return.
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ResponseKeys.statusCodeKey, statuscode);
      statusMap.put(ResponseKeys.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.optJSONObject(dataKey);
        // A zero status with no "data" object leaves joData null. The NullPointerException is
        // swallowed by the catch, and the map keeps only connect, status code and message.
        int money = joData.optInt("money");
        String giftName = joData.optString("giftname");
        String giftImage = joData.optString("giftimage");
        statusMap.put("money", money);
        statusMap.put("giftname", giftName);
        statusMap.put("giftimage", giftImage);
        // The gift id and count come from the arguments, not the reply, so the caller's values are
        // echoed back unchanged.
        statusMap.put("giftid", giftid);
        statusMap.put("giftcount", giftcount);
        // Without "lotteryinfo", both lottery values are stored as 0 rather than left out.
        int lotteryCount = 0, goldCount = 0;
        JSONObject joLottery = joData.optJSONObject("lotteryinfo");
        if (joLottery != null) {
          lotteryCount = joLottery.optInt("lotterycount");
          goldCount = joLottery.optInt("lotterygold");
        }
        statusMap.put("lotterycount", lotteryCount);
        statusMap.put("lotterygold", goldCount);
        JSONArray jsonArray = joData.optJSONArray("packagegifts");
        // "packagegifts" is put only for a non-empty array, so callers must treat a missing key as
        // no package gifts.
        if (jsonArray != null && jsonArray.length() > 0) {
          List<GiftBean> giftBeans = new ArrayList<GiftBean>();
          GiftBean giftBean;
          JSONObject joPack;
          for (int index = 0; index < jsonArray.length(); index++) {
            giftBean = new GiftBean();
            joPack = jsonArray.optJSONObject(index);
            giftBean.setId(joPack.optString("giftid"));
            giftBean.setPrice(joPack.optString("price"));
            giftBean.setName(joPack.optString("name"));
            giftBean.setPic_url(joPack.optString("pic_url"));
            giftBean.setGiftNum(joPack.optInt("gift_num"));
            giftBean.setNote(joPack.optString("note"));
            giftBeans.add(giftBean);
          }
          statusMap.put("packagegifts", giftBeans);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Parses a login reply. It stores preferences and the user as side effects before returning the
   * status map.
   */
  public static HashMap<Object, Object> parseLoginResponse(String result, Context context) {
    HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if (connect == 1) {
      return statusMap;
    }
    // Only JSONException is caught here. A non-numeric statuscode throws NumberFormatException out
    // of this method.
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ResponseKeys.statusCodeKey, statuscode);
      statusMap.put(ResponseKeys.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.getJSONObject(dataKey);
        statusMap.put("bgswitch", joData.optInt("bgswitch"));
        UserInfo user = UserInfo.fromJson(joData.toString());
          // The same data object is parsed a second time for the checksum info. That info is saved
          // even when no user could be built from it.
          Md5CheckInfo md5Info = Md5CheckInfo.fromJson(joData.toString());
          if (md5Info != null) {
              PrefsHelper.saveMd5CheckInfo(context, md5Info);
          }
          PrefsHelper.setDiscoverySwitch(context, joData.optString("shall_discovery_switch"));
          PrefsHelper.setPrivilegeSwitch(context, joData.optString("shall_privilege_switch"));
          PrefsHelper.setAchievementSwitch(context, joData.optString("shall_achievement_switch"));
          PrefsHelper.setDynSpaceSwitch(context, joData.optInt("shall_dynspace_switch"));
          PrefsHelper.setHomeDynSpaceSwitch(context, joData.optInt("home_dynspace_switch"));
          PrefsHelper.setAchievementTask(context, joData.optInt("user_achievement_task"));
        // The user key is set on the settings singleton before the user is saved, so later
        // requests carry the new key. A null user leaves the old key and the old saved user in
        // place.
        if (user != null) {
          SettingsManager.getInstance().setUserKey(user.getUserKey());
          PrefsHelper.saveUserInfo(context, user);
          statusMap.put("loginresult", user);
        }
        // A missing "skin_type" resets the counter to 0, because optInt supplies the default.
        AppConfig.counter = joData.optInt("skin_type");
          SettingsManager settings = SettingsManager.getInstance();
        settings.setResourceNotifyInterval(joData.optInt("resource_notifinterval"));
        settings.setAndroidNotifyInterval(joData.optInt("android_notifinterval"));
        statusMap.put("title", joData.optString("title"));
        statusMap.put("mail_title", joData.optString("mail_title"));
        statusMap.put("mail_content", joData.optString("mail_content"));
        statusMap.put("gift_title", joData.optString("gift_title"));
        statusMap.put("gift_image", joData.optString("gift_image"));
        statusMap.put("descr", joData.optString("descr"));
        statusMap.put("gift_id", joData.optInt("gift_id"));
        statusMap.put("msisdn", joData.optString("msisdn"));

        statusMap.put("access_token", joData.optString("access_token"));
        statusMap.put("refresh_token", joData.optString("refresh_token"));
        statusMap.put("union_id", joData.optString("union_id"));
        statusMap.put("open_id", joData.optString("open_id"));

        // 解析推荐用户列表
        JSONArray jsonArray = joData.optJSONArray("recommend_users");
        // "recommend_users" is put only when the array has entries. The gender value is stored
        // through setPrice as it stands.
        if (jsonArray != null && jsonArray.length() > 0) {
          List<GoodsItem> items = new ArrayList<GoodsItem>();
          GoodsItem item;
          JSONObject jsonObject;
          for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            item = new GoodsItem();
            item.setId(jsonObject.optInt("uid"));
            item.setImageUrl(jsonObject.optString("avatar"));
            item.setName(jsonObject.optString("nickname"));
            item.setPrice(jsonObject.optInt("gender"));
            items.add(item);
          }
          statusMap.put("recommend_users", items);
        }

        statusMap.put("downroom", joData.optString("downroom"));
        }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Returns null until the status has been read. A JSONException therefore yields null before the
   * status and a partial map after it. NumberFormatException is not caught.
   */
  public static HashMap<Object, Object> parseUserDataResponse(String result, Context context, Handler h, boolean friendNum) {
    HashMap<Object, Object> statusMap = null;
      ImageUrlProvider imageUrlProvider = ImageUrlProvider.getInstance();
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      SettingsManager settings = SettingsManager.getInstance();
      if (joStatus == null)
        return null;
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap = new HashMap<Object, Object>();
      statusMap.put(ResponseKeys.statusCodeKey, statuscode);
      statusMap.put(ResponseKeys.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.getJSONObject(dataKey);
        settings.setActivity(joData.optInt("activity"));
        settings.setMaxVideo(joData.optInt("max_video"));
        // An empty or non-matching address leaves the current base URL unchanged.
        String ip = joData.optString("serv_ipaddr");
        // 服务器下发的地址形如 IPv4 时切换接口地址
        if (!TextUtils.isEmpty(ip) && ip.matches("[1-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}")) {
            HttpDnsUtils.setBaseUrl("https://" + ip + "/inf");
        }
        // isNull is true for both a missing key and an explicit JSON null, so either one keeps the
        // stored value.
        if (!joData.isNull("global_pp_status")) {
            settings.setGlobalPpStatus(Integer.parseInt(joData.optString("global_pp_status")));
        }
        if (!joData.isNull("vip"))
            settings.setVip(Integer.parseInt(joData.getString("vip")));
        if (!joData.isNull("sysresource_version"))
            settings.setSysResourceVersion(Integer.parseInt(joData.getString("sysresource_version")));
        if (!joData.isNull("perms")) {
          List<Permission> perms = new ArrayList<Permission>();
          JSONArray sr = joData.getJSONArray("perms");
          for (int n = 0; n < sr.length(); n++) {
            JSONObject jo = sr.getJSONObject(n);
            String type = jo.getString("type");
            String num = jo.getString("num");
            perms.add(new Permission(type, Integer.parseInt(num)));
          }
          // An empty "perms" array saves nothing and keeps the old permissions. By contrast, an
          // empty "perms_left" array below clears its stored records.
          if (perms.size() > 0)
              imageUrlProvider.savePermissions(perms);
        }
        if (!joData.isNull("sync_time"))
            settings.setSyncTime(Long.parseLong(joData.getString("sync_time")));
        if (!joData.isNull("perms_left")) {
          List<ChangeRecord> records = new ArrayList<ChangeRecord>();
          JSONArray sr = joData.getJSONArray("perms_left");
          if (sr.length() == 0) {
              imageUrlProvider.clearPermissionsLeft();
          } else {
            for (int n = 0; n < sr.length(); n++) {
              JSONObject jo = sr.getJSONObject(n);
              String type = jo.getString("type");
              String num = jo.getString("num");
              String auid = jo.getString("auid");
              String buid = jo.getString("buid");
              // Every record is stored with "0" as its fifth argument.
              records.add(new ChangeRecord(auid, buid, type, Integer.parseInt(num), "0"));
            }
            if (records.size() > 0)
                imageUrlProvider.savePermissionsLeft(records);
          }
        }
        if (!joData.isNull("sys_resource")) {
          JSONArray sr = joData.getJSONArray("sys_resource");
          List<SysResource> sysResources = new ArrayList<SysResource>();
          int n = sr.length();
          for (int i = 0; i < n; i++) {
            JSONObject jo = sr.getJSONObject(i);
            int id = jo.optInt("id");
            int type = jo.optInt("type");
            int subtype = jo.optInt("subtype");
            int gender = jo.optInt("gender");
            String key = jo.optString("key");
            String content = jo.optString("content");
            sysResources.add(new SysResource(id, type, subtype, gender, key, content));
          }
          // Only a non-empty resource list is saved, so an empty array keeps the cached resources.
          if (sysResources.size() > 0)
              imageUrlProvider.saveSysResources(sysResources);
        }
          // The stored login user is read without a null check. Its id is used below for the
          // friend count, the action groups, the message total and the pending count.
          UserInfo logiInfo = PrefsHelper.getUserInfo(context);
          if (joData != null) {
              UnreadBadge unreadBadge = UnreadBadge.getInstance();
              if (friendNum) {
                  // This reads the resource saved just above, so it reflects this reply when the
                  // reply contained it.
                  String friendNumText = imageUrlProvider.getSysResource(137, "find_friend_num");
                  PrefsHelper.setFriendNum(logiInfo.getUserId(), TextUtils.isEmpty(friendNumText) ? 0 : Integer.parseInt(friendNumText));
              }
              unreadBadge.setSecondCount(joData.optInt("mass_message"));
              unreadBadge.setFirstCount(joData.optInt("member_message"));
              unreadBadge.setActivityCount(joData.optInt("act"));
              // These counters use getString, so a missing key throws JSONException and the
              // remaining fields are not applied.
              unreadBadge.setMailCount(Integer.parseInt(joData.getString("praise")));
              unreadBadge.setNoticeCount(Integer.parseInt(joData.getString("visit")));
              unreadBadge.setVisitCount(Integer.parseInt(joData.getString("fans")));
              unreadBadge.setGiftCount(Integer.parseInt(joData.getString("gift")));
              unreadBadge.setCommentCount(Integer.parseInt(joData.getString("support")));
              unreadBadge.setFollowCount(Integer.parseInt(joData.getString("showoff")));
              unreadBadge.setMessageCount(Integer.parseInt(joData.getString("sys")));
              int USOCount = Integer.parseInt(joData.getString("actions_following"));
              unreadBadge.getCounts().setFollowingCount(USOCount);
              USOCount = Integer.parseInt(joData.getString("actions_upload"));
              unreadBadge.getCounts().setUploadCount(USOCount);

              USOCount = Integer.parseInt(joData.getString("actions_gift"));
              unreadBadge.getCounts().setGiftCount(USOCount);

              USOCount = Integer.parseInt(joData.getString("actions_glory"));
              unreadBadge.getCounts().setGloryCount(USOCount);

              unreadBadge.setSystemCount(Integer.parseInt(joData.getString("glory")));
              unreadBadge.setInviteCount(Integer.parseInt(joData.getString("comment")));

              // The timestamp is in seconds. It is multiplied as a long, so 1500000000 becomes
              // 1500000000000 ms without int overflow.
              long second = Long.parseLong(joData.getString("dateline"));// 时间戳单位s
              Date date = new Date(second * 1000); // 秒转换为毫秒

              // The server time is kept in seconds, not milliseconds.
              settings.setServerTime(second);
              unreadBadge.setExtraCount(joData.optInt("my_dyn_space"));
              if (!joData.isNull("display_num")) {
                  unreadBadge.setAvatar(joData.getString("display_num"));
              }
              if (!joData.isNull("cache_num")) {
                  unreadBadge.setText(joData.getString("cache_num"));
              }
              // Errors while parsing the group list are caught locally, so later fields still get
              // processed.
              if (!joData.isNull("foxmessage")) {
                  try {
                      JSONArray jsonArray = joData.getJSONArray("foxmessage");
                      if (jsonArray != null && jsonArray.length() > 0) {
                          List<ActionGroup> actionGroups = new ArrayList<ActionGroup>();

                          ActionGroup actionGroup;
                          List<ShareAction> actions;
                          for (int index = 0; index < jsonArray.length(); index++) {
                              JSONObject groupObject = (JSONObject) jsonArray.get(index);

                              actionGroup = new ActionGroup();
                              actionGroup.setTitle(groupObject.getString("foxid"));
                              actionGroup.setSubtitle(groupObject.getString("foximage"));

                              JSONArray jsonActions = groupObject.getJSONArray("action");
                              ShareAction action;
                              // A group whose "action" array is empty is dropped and never saved.
                              if (jsonActions != null && jsonActions.length() > 0) {
                                  actions = new ArrayList<ShareAction>();
                                  for (int i = 0; i < jsonActions.length(); i++) {
                                      action = ShareAction.fromJson(((JSONObject) jsonActions.get(i)).toString());
                                      if (action != null)
                                          actions.add(action);
                                  }
                                  actionGroup.setItems(actions);

                                  actionGroups.add(actionGroup);
                              }
                          }
                          if (actionGroups.size() > 0) {
                              for (int index = 0; index < actionGroups.size(); index++) {
                                  // Each group is saved with the cache count parsed from the badge
                                  // text. If that text is not numeric, the exception is caught
                                  // above and no later group is saved.
                                  imageUrlProvider.saveActionGroup(logiInfo.getUserId(),  actionGroups.get(index),
                                          Integer.parseInt(unreadBadge.getText()));
                              }
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // The push object becomes the badge owner and is also sent to the handler as message
              // 3. Without a handler, only the badge is updated.
              if (!joData.isNull("pushmessage")) {
                  try {
                      JSONObject pushObject = joData.optJSONObject("pushmessage");
                      if (pushObject != null) {
                          GroupInfo2 message1 = new GroupInfo2();
                          message1.setName(pushObject.getString("pushid"));

                          JSONArray jsonActions = pushObject.getJSONArray("action");
                          ShareAction action;
                          if (jsonActions != null && jsonActions.length() > 0) {
                              List<ShareAction> actions = new ArrayList<ShareAction>();
                              for (int i = 0; i < jsonActions.length(); i++) {
                                  action = ShareAction.fromJson(((JSONObject) jsonActions.get(i)).toString());
                                  if (action != null)
                                      actions.add(action);
                              }
                              message1.setItems(actions);
                          }
                          unreadBadge.setOwner(message1);
                          if (h != null) {
                              Message msg = Message.obtain();
                              msg.what = 3;
                              msg.obj = message1;
                              h.sendMessage(msg);
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // play_flag 为 1 时通知播放
              if (joData.optInt("play_flag") == 1) {
                  if (h != null) {
                      Message msgOn = h.obtainMessage();
                      msgOn.what = 4;
                      h.sendMessage(msgOn);
                  }

              }
              // get_friend 为 1 时通知
              if (joData.optInt("get_friend") == 1) {
                  if (h != null) {
                      Message msgOn = h.obtainMessage();
                      msgOn.what = 7;
                      h.sendMessage(msgOn);
                  }
              }

              // The date is set near the end, after the other badge fields are updated.
              unreadBadge.setDate(date);
              // The message total comes from local storage, not from this reply.
              int num = (new MessageServiceImpl()).getMessageTotal(logiInfo.getUserId());
              unreadBadge.setPraiseCount(num);
          }
          // This check runs on every successful status, independent of the reply fields. Message 2
          // goes out whenever the provider still holds pending items.
          if (imageUrlProvider.getPendingCount(logiInfo.getUserId()) > 0) {
              if (h != null) {
                  h.sendEmptyMessage(2);
              }
          }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Parses the theme room listing. It follows the same "fail" and "connect" contract as the other
   * parsers.
   */
  public static HashMap<Object, Object> parseThemeRoomsResponse(String result, String showType) {
    HashMap<Object, Object> statusMap = new HashMap<>();
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if (connect == 1) {
      return statusMap;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      JSONObject joStatus = joResult.getJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      int statuscode = Integer.parseInt(joStatus.getString("statuscode"));
      String message = joStatus.getString("message");
      statusMap.put(ResponseKeys.statusCodeKey, statuscode);
      statusMap.put(ResponseKeys.messageKey, message);
      if (statuscode == 0) {
        JSONObject joData = joResult.optJSONObject(dataKey);
        // The context is parsed from the whole reply, not from "data". It is stored only when
        // "data" is present.
        HashMap<String, String> contextMap = com.alsania.context.ContextStack.parseContext(joResult);
        if (joData != null) {
          statusMap.put("contextMap", contextMap);
          // 海报
          JSONArray jsonArray = joData.optJSONArray("posters");
          if (jsonArray != null && jsonArray.length() > 0) {
            statusMap.put("poster", jsonArray);
          }
          // 中间海报
          jsonArray = joData.optJSONArray("middlePosters");
          if (jsonArray != null && jsonArray.length() > 0) {
            statusMap.put("posters2", jsonArray);
          }
          // 主题房间列表
          jsonArray = joData.optJSONArray("themeRooms");
          // An empty list is always put under "themelist" when data exists, so that key is never
          // absent in that case.
          List<ShowRoomThemeInfo> roomThemeInfos = new LinkedList<>();
          JSONObject jsonObject;
          if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
              // Null or non-object entries are skipped. The ranking still uses the array index, so
              // valid entries at 0 and 2 get rankings 1 and 3.
              if ("".equals(jsonArray.optJSONObject(i)) || null == jsonArray.optJSONObject(i)) {
                continue;
              } else {
                ShowRoomThemeInfo roomThemeInfo = new ShowRoomThemeInfo();
                jsonObject = jsonArray.optJSONObject(i);
                roomThemeInfo.theme_ranking = i + 1;
                roomThemeInfo.theme_id = jsonObject.optInt("themeId");
                roomThemeInfo.theme_title = jsonObject.optString("themeTitle");
                roomThemeInfo.title_color = jsonObject.optString("titleColor");
                roomThemeInfo.roominfolist = ShowRoomInfo.json2Bean(jsonObject, showType, false, true, contextMap);
                roomThemeInfos.add(roomThemeInfo);
              }
            }
          }
          statusMap.put("themelist", roomThemeInfos);
          String msg = joData.optString("msg");
          statusMap.put("msg", msg);
          // 是否有内容
          statusMap.put("have_content", true);
          // 标签房间列表
          JSONArray entities = joData.optJSONArray("entities");
          if (entities != null) {
            List<ShowRoomInfo> roomInfos = new ArrayList<>();
            // Non-object entries are skipped. "tagRooms" is put whenever the array exists, even
            // when the resulting list is empty.
            for (int i = 0; i < entities.length(); i++) {
              if (entities.get(i) instanceof JSONObject) {
                roomInfos.add(ShowRoomInfo.jsonToBean(entities.getJSONObject(i), contextMap));
              }
            }
            statusMap.put("tagRooms", roomInfos);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return statusMap;
  }

  /**
   * Fills the caller's map with "connect", status code and message, and returns the "data" object.
   * It returns null on "fail", on a missing status, on a non-zero status, or when data is absent.
   */
  public static JSONObject parseDataObject(HashMap<Object, Object> statusMap, String result) {
    JSONObject dataObject = null;
    int connect = 0;
    if (result.equals("fail")) {
      connect = 1;
    }
    statusMap.put("connect", connect);
    if(connect == 1){
      return dataObject;
    }
    try {
      JSONObject joResult = new JSONObject(result);
      // optJSONObject is used here, so a missing status returns null instead of throwing.
      JSONObject joStatus = joResult.optJSONObject(statusKey);
      if (joStatus == null) {
        return null;
      }
      // A missing statuscode gives an empty string. parseInt then throws NumberFormatException,
      // which is not caught here.
      int statuscode = Integer.parseInt(joStatus.optString("statuscode"));
      String message = joStatus.optString("message");
      statusMap.put(ResponseKeys.statusCodeKey, statuscode);
      statusMap.put(ResponseKeys.messageKey, message);
      if (statuscode == 0) {
        dataObject = joResult.optJSONObject(dataKey);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dataObject;
  }
}

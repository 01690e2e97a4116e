/*
 * Holds the details of one live room and builds them from the server's JSON text. jsonToBean is
 * the only way in: it reads flat keys with optInt and optString, then handles three nested parts
 * (the more-button data, the comma-separated dataJson text and the roomTheme object), and keeps
 * two arrays as raw JSON text. Parsing also writes one value to PrefsHelper, so calling it changes
 * stored preferences. The remaining members are getters, setters and two checks on the room type.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

import com.alsania.utils.PrefsHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间详细信息
 *
 */
public class RoomInfo implements Serializable{
	/**
	 * Theme pair read from the nested roomTheme object. Both strings come from optString, so a
	 * missing key leaves an empty string. If the roomTheme object itself is absent, RoomInfo's
	 * roomTheme stays null.
	 */
	public static class RoomThemeBean implements Serializable {
		private String theme;
		private String spineMap;

		public void setTheme(String theme) {
			this.theme = theme;
		}

		public void setSpineMap(String spineMap) {
			this.spineMap = spineMap;
		}

		public String getTheme() {
			return theme;
		}

		public String getSpineMap() {
			return spineMap;
		}
	}

	private int live_status;                                    //1:正常，5：封禁
	private int app_live_status;                                //是否是 PC 聊天室（0：不封禁，1：封禁）
	private String chest_rs_url;                                //宝箱数据接口
	private String wwj_room_stream;                             //多人直播间拉流地址
	private String wwj_room_stream_second;                      //多人直播间拉流地址（副画面）
	private String avatar;                                      //直播封面
	private String shall_serv_ip;                               //IM 服务器 ip
	private int shall_serv_port;                                //IM 服务器端口
	private String shall_serv_domain;                           //IM 服务器域名
	private String media_url_app;                               //拉流地址（手机直播 URL：http://host:8080/hls/stream.m3u8）或（rtmp://域名/8080/hls/stream）
	private String pushMediaUrl;                                //主播端推流地址（手机直播URL：接收方 app 收直播流时方便统计，）
	private boolean is_9vs16_player;                            //是否是 9:16 直播间     true:是
	/**
	 * Filled from the key param_quality, not paramQuality.
	 */
	private String paramQuality;
	/**
	 * Both this field and treasureBoxes hold the raw text of a JSON array, taken from the
	 * playBoxCodes and treasureBoxes keys. Each stays null when its key is missing or is not an
	 * array, so callers must parse the text again.
	 */
	private String playBoxCodes;
	private String treasureBoxes;
	private RoomThemeBean roomTheme;

	/* btn_talk_ishidden	是否隐藏公屏发言按钮	0-否（默认），1-是
                       btn_giftsend_ishidden	是否隐藏送礼物按钮	0-否（默认），1-是
                       btn_more_ishidden	是否隐藏三文按钮	0-否（默认），1-是
                       btn_more_url	三文按钮 url	btn_more_ishidden 为 0，则不为空
                       btn_more_operCode	按钮更多操作 -- 打开 url 就行	1-在线直播，2-我的主页
                       btn_more_type	打开类型	1-app 内直接打开 url 页面，2-通过浏览器打开 url*/

	private String fan_board_def;//表示恢复开关，
	private int showType;//房间类型   0-直播房间  1-语音房间
	private int audioRoomType;//语音房玩法类型  0-普通房间 1-邀请连麦
	private int btn_talk_ishidden;
	private int btn_giftsend_ishidden;
	private int btn_more_ishidden;
	/**
	 * These three are filled only when btn_more_ishidden is 0 and a btn_more_data object exists,
	 * from its keys btn_more_url, operCode and type. Otherwise they stay null, null and 0.
	 */
	private String btn_more_url;
	private String btn_more_operCode;
	private int btn_more_type;

	/**
	 * Returns null for null or empty text and for text that is not a valid JSON object. The only
	 * throwing call, new JSONObject, runs before room is created, so a parse failure leaves room
	 * null. Otherwise it returns a bean whose missing keys read as 0, an empty string or null,
	 * depending on the field.
	 */
	public static RoomInfo jsonToBean(String info) {
		JSONObject obj;
		RoomInfo room = null;
		try {
			if (TextUtils.isEmpty(info)) {
				return room;
			}
			obj = new JSONObject(info);
			room = new RoomInfo();
			room.setLive_status(obj.optInt("live_status"));
			room.setAvatar(obj.optString("avatar"));
			room.setApp_live_status(obj.optInt("app_live_status"));
			room.setShall_serv_ip(obj.optString("shall_serv_ip"));
			room.setShall_serv_port(obj.optInt("shall_serv_port"));
			room.setShall_serv_domain(obj.optString("shall_serv_domain"));
			// chest_rs_url is stored through setBoxData, whose name differs from the field.
			room.setBoxData(obj.optString("chest_rs_url"));
			room.setMedia_url_app(obj.optString("media_url_app"));
			room.setPushMediaUrl(obj.optString("pushMediaUrl"));
			room.setWwj_room_stream(obj.optString("wwj_room_stream"));
			room.setWwj_room_stream_second(obj.optString("wwj_room_stream_second"));
			room.setParamQuality(obj.optString("param_quality"));
			room.setShowType(obj.optInt("showType"));
			room.setAudioRoomType(obj.optInt("audioRoomType"));
			// fan_board_def is handed to PrefsHelper.saveSwitchNum rather than kept on this bean.
			// Every parse that gets past the JSON check makes this call, whether or not the key is
			// present.
			PrefsHelper.saveSwitchNum(obj.optString("fan_board_def"));
			room.setBtn_talk_ishidden(obj.optInt("btn_talk_ishidden"));
			room.setBtn_giftsend_ishidden(obj.optInt("btn_giftsend_ishidden"));
			//更多按钮是否隐藏
			int ishidden = obj.optInt("btn_more_ishidden");
			room.setBtn_more_ishidden(ishidden);
			//更多数据 （三文按钮数据来源）  如果有更多数据才继续解析数据
			if (ishidden == 0) {
				// A missing btn_more_ishidden reads as 0, so an absent flag still looks for
				// btn_more_data. optJSONObject gives null when that key is missing or is not an
				// object.
				JSONObject btnMoreJson = obj.optJSONObject("btn_more_data");
				if (btnMoreJson != null) {
					room.setBtn_more_url(btnMoreJson.optString("btn_more_url"));
					room.setBtn_more_operCode(btnMoreJson.optString("operCode"));
					room.setBtn_more_type(btnMoreJson.optInt("type"));
				}
			}
			// dataJson is flat text, not JSON. For example, "liveMode:16/9,x:1" splits on commas
			// into "liveMode:16/9" and "x:1", then each part splits on colons into {liveMode=16/9,
			// x=1}, which sets is_9vs16_player. Pieces without a colon are dropped, only the first
			// two colon parts are kept, and a repeated key keeps its last value.
			String dataJson = obj.optString("dataJson");
			if (!TextUtils.isEmpty(dataJson)) {
				String[] dataJsonTexts = dataJson.split(",");
				if (dataJsonTexts.length > 0) {
					Map<String, String> dataMap = new HashMap<String, String>();
					for (int i = 0; i < dataJsonTexts.length; i++) {
						String[] dataStrings = dataJsonTexts[i].split(":");
						if (dataStrings.length > 1) {
							dataMap.put(dataStrings[0], dataStrings[1]);
						}
					}
					// Only an exact "16/9" sets the flag. Nothing here sets it back to false, so
					// any other value leaves the default false.
					if (dataMap.containsKey("liveMode")
							&& "16/9".equals(dataMap.get("liveMode"))) {
						room.setIs_9vs16_player(true);
					}
				}
			}
			JSONArray playBoxesJson = obj.optJSONArray("playBoxCodes");
			JSONArray treasureBoxesJson = obj.optJSONArray("treasureBoxes");
			if (null != playBoxesJson) {
				room.setPlayBoxCodes(playBoxesJson.toString());
			}
			if (null != treasureBoxesJson) {
				room.setTreasureBoxes(treasureBoxesJson.toString());
			}
			JSONObject roomThemeJosn = obj.optJSONObject("roomTheme");
			if (null != roomThemeJosn) {
				RoomThemeBean roomTheme = new RoomThemeBean();
				roomTheme.setTheme(roomThemeJosn.optString("theme"));
				roomTheme.setSpineMap(roomThemeJosn.optString("spineMap"));
				room.setRoomTheme(roomTheme);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return room;
	}

	public int getLive_status() {
		return live_status;
	}

	public void setLive_status(int live_status) {
		this.live_status = live_status;
	}

	public String getTreasureBoxes() {
		return treasureBoxes;
	}

	public void setTreasureBoxes(String treasureBoxes) {
		this.treasureBoxes = treasureBoxes;
	}

	public String getPlayBoxCodes() {
		return playBoxCodes;
	}

	public void setPlayBoxCodes(String playBoxCodes) {
		this.playBoxCodes = playBoxCodes;
	}

	public RoomThemeBean getRoomTheme() {
		return roomTheme;
	}

	public void setRoomTheme(RoomThemeBean roomTheme) {
		this.roomTheme = roomTheme;
	}

	/**
	 * Getter without the get prefix. jsonToBean sets this only through the liveMode check.
	 */
	public boolean is_9vs16_player() {
		return is_9vs16_player;
	}

	public void setIs_9vs16_player(boolean is_9vs16_player) {
		this.is_9vs16_player = is_9vs16_player;
	}

	public String getPushMediaUrl() {
		return pushMediaUrl;
	}

	public void setPushMediaUrl(String pushMediaUrl) {
		this.pushMediaUrl = pushMediaUrl;
	}

	public int getApp_live_status() {
		return app_live_status;
	}

	public void setApp_live_status(int app_live_status) {
		this.app_live_status = app_live_status;
	}

	public String getAvatar() {

		return avatar;
	}

	public void setAvatar(String avatar) {

		this.avatar = avatar;
	}

	public String getWwj_room_stream() {

		return wwj_room_stream;
	}

	public void setWwj_room_stream(String wwj_room_stream) {

		this.wwj_room_stream = wwj_room_stream;
	}

	public void setWwj_room_stream_second(String wwj_room_stream_second) {
		this.wwj_room_stream_second = wwj_room_stream_second;
	}

	public String getWwj_room_stream_second() {
		return wwj_room_stream_second;
	}

	public String getShall_serv_ip() {

		return shall_serv_ip;
	}

	public void setShall_serv_ip(String shall_serv_ip) {

		this.shall_serv_ip = shall_serv_ip;
	}

	public int getShall_serv_port() {

		return shall_serv_port;
	}

	public void setShall_serv_port(int shall_serv_port) {

		this.shall_serv_port = shall_serv_port;
	}

	public String getShall_serv_domain() {

		return shall_serv_domain;
	}

	public void setShall_serv_domain(String shall_serv_domain) {

		this.shall_serv_domain = shall_serv_domain;
	}

	/**
	 * Reads chest_rs_url despite the boxData name; setBoxData writes the same field.
	 */
	public String getBoxData() {

		return chest_rs_url;
	}

	public void setBoxData(String boxData) {

		this.chest_rs_url = boxData;
	}

	public String getMedia_url_app() {
		return media_url_app;
	}

	public void setMedia_url_app(String media_url_app) {
		this.media_url_app = media_url_app;
	}

	public String getParamQuality() {
		return paramQuality;
	}

	public void setParamQuality(String paramQuality) {
		this.paramQuality = paramQuality;
	}

	public String getFan_board_def() {
		return fan_board_def;
	}

	public void setFan_board_def(String fan_board_def) {
		this.fan_board_def = fan_board_def;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getAudioRoomType() {
		return audioRoomType;
	}

	public void setAudioRoomType(int audioRoomType) {
		this.audioRoomType = audioRoomType;
	}

	public int getBtn_talk_ishidden() {
		return btn_talk_ishidden;
	}

	public void setBtn_talk_ishidden(int btn_talk_ishidden) {
		this.btn_talk_ishidden = btn_talk_ishidden;
	}

	public int getBtn_giftsend_ishidden() {
		return btn_giftsend_ishidden;
	}

	public void setBtn_giftsend_ishidden(int btn_giftsend_ishidden) {
		this.btn_giftsend_ishidden = btn_giftsend_ishidden;
	}

	public int getBtn_more_ishidden() {
		return btn_more_ishidden;
	}

	public void setBtn_more_ishidden(int btn_more_ishidden) {
		this.btn_more_ishidden = btn_more_ishidden;
	}

	public String getBtn_more_url() {
		return btn_more_url;
	}

	public void setBtn_more_url(String btn_more_url) {
		this.btn_more_url = btn_more_url;
	}

	public String getBtn_more_operCode() {
		return btn_more_operCode;
	}

	public void setBtn_more_operCode(String btn_more_operCode) {
		this.btn_more_operCode = btn_more_operCode;
	}

	public int getBtn_more_type() {
		return btn_more_type;
	}

	public void setBtn_more_type(int btn_more_type) {
		this.btn_more_type = btn_more_type;
	}

	//判断是否是语音直播间
	public boolean isAudioRoom() {
		// Only showType 1 counts. A missing key parses to 0, which reads as a live room.
		return showType == 1;
	}

	//判断是否是连麦房
	public boolean isInviteType() {
		// True only for audioRoomType 1. It does not check isAudioRoom, so callers combine the two
		// if both matter.
		return audioRoomType == 1;
	}
}

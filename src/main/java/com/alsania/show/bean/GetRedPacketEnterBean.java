/*
 * Builds the entry data for a red packet from either a JSON message or an already decoded map, and
 * exposes it through accessors. Both factories mark the packet as password-protected when subtype
 * equals 2. Both return null instead of throwing on bad input. Only the JSON path reads the
 * password, which comes from a nested dataJson string.
 */
package com.alsania.show.bean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRedPacketEnterBean {

	private int gameId;
	private String avatar;
	private String nickName;
	private boolean hasPassword;
	private int remainder;
	private int red_packet_display_time;
	private int red_packet_list_display_time;
	private String password;
	
	/**
	 * The nested dataJson value is a string that uses single quotes. Replacing them with double
	 * quotes lets it parse, so {'remainder':3} becomes {"remainder":3}. A missing dataJson reads
	 * as the empty string, which fails to parse, so the method returns null.
	 */
	public static GetRedPacketEnterBean jsonToBean(JSONObject jsonObject){
		GetRedPacketEnterBean bean;
		try {
			bean = new GetRedPacketEnterBean();
			bean.setGameId(jsonObject.optInt("gameId"));
			final int subType = jsonObject.optInt("subtype");
			// Any other subtype, including a missing one read as 0, leaves hasPassword false.
			if(subType == 2){
				bean.setHasPassword(true);
			}
			bean.setNickName(jsonObject.optString("nickname"));
			bean.setAvatar(jsonObject.optString("avatar"));
			String tmp = jsonObject.optString("dataJson");
			tmp = tmp.replace("'", "\"");
			JSONObject obj = new JSONObject(tmp);
			bean.setRemainder(obj.optInt("remainder"));
			bean.setRed_packet_display_time(obj.optInt("red_packet_display_time"));
			bean.setRed_packet_list_display_time(obj.optInt("red_packet_list_display_time"));
			bean.setPassword(obj.optString("password"));
			
			
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Expects boxed Integer and String values. A missing key unboxes null and a value of another
	 * type fails the cast; either exception is caught, so the method returns null. The password is
	 * not read here and stays null.
	 */
	public static GetRedPacketEnterBean mapToBean(HashMap<Object, Object> map){
		GetRedPacketEnterBean bean;
		try {
			bean = new GetRedPacketEnterBean();
			bean.setGameId((Integer)map.get("gameId"));
			final int subType = (Integer)map.get("subtype");
			if(subType == 2){
				bean.setHasPassword(true);
			}
			bean.setNickName((String)map.get("nickname"));
			bean.setAvatar((String)map.get("avatar"));
			bean.setRemainder((Integer)map.get("remainder"));
			bean.setRed_packet_display_time((Integer)map.get("red_packet_display_time"));
			bean.setRed_packet_list_display_time((Integer)map.get("red_packet_list_display_time"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public String getAvatar() {
		return avatar;
	}
	public int getGameId() {
		return gameId;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPassword() {
		return password;
	}
	public int getRed_packet_display_time() {
		return red_packet_display_time;
	}
	public int getRed_packet_list_display_time() {
		return red_packet_list_display_time;
	}
	public int getRemainder() {
		return remainder;
	}
	public boolean hasPassword() {
		return hasPassword;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setRed_packet_display_time(int red_packet_display_time) {
		this.red_packet_display_time = red_packet_display_time;
	}
	public void setRed_packet_list_display_time(int red_packet_list_display_time) {
		this.red_packet_list_display_time = red_packet_list_display_time;
	}
	public void setRemainder(int remainder) {
		this.remainder = remainder;
	}
	
}

/*
 * Parses a quick-login result from a JSON string into eight string fields, read with optString so
 * absent keys become empty strings. The class is Serializable and exposes only setters plus
 * toString, which prints every field.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RapidLoginInfo implements Serializable{
	private String nickname;
	private String property;
	private String treasure;
	private String uid;
	private String username;
	private String password;
	private String gender;
	private String avatar;
	
	public static RapidLoginInfo fromJson(String jsonString){
		RapidLoginInfo rli = null;
		JSONObject jsonObj;
		
		// Null input returns null; any other input returns an object, with all fields still null
		// when the string is not valid JSON, since only the constructor can throw.
		if (jsonString != null) {
			rli = new RapidLoginInfo();
			try {
				jsonObj = new JSONObject(jsonString);
				
				// the null checks do not guard the setters; every value is copied
				jsonObj.isNull("nickname");
				rli.setNickname(jsonObj.optString("nickname"));
				// The key read is spelled poperty, so a key named property in the JSON is never
				// picked up.
				jsonObj.isNull("poperty");
				rli.setProperty(jsonObj.optString("poperty"));
				jsonObj.isNull("treasure");
				rli.setTreasure(jsonObj.optString("treasure"));
				jsonObj.isNull("uid");
				rli.setUid(jsonObj.optString("uid"));
				jsonObj.isNull("username");
				rli.setUsername(jsonObj.optString("username"));
				jsonObj.isNull("gender");
				rli.setGender(jsonObj.optString("gender"));
				jsonObj.isNull("password");
				rli.setPassword(jsonObj.optString("password"));
				jsonObj.isNull("avatar");
				rli.setAvatar(jsonObj.optString("avatar"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rli;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setTreasure(String treasure) {
		this.treasure = treasure;
	}

	@Override
	public String toString() {
		// Labels match the field names except property, printed as poperty, and password, printed
		// as passwd.
		return "RapidLoginInfo [nickname=" + nickname + ", poperty=" + property
				+ ", treasure=" + treasure + ", uid=" + uid + ", username="
				+ username + ", passwd=" + password + ", gender=" + gender
				+ ", avatar=" + avatar + "]";
	}
}

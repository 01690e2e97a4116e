/*
 * Holds a streamer's room profile and builds it from a JSON string in jsonToBean. That method
 * parses the text with org.json and reads each key with the opt getters, so a missing key becomes
 * "" or 0 instead of an error, then passes the values through the setters. Two values get extra
 * handling: setLeaveNote turns null or the text "null" into an empty string, and the welcome text
 * is chosen from the greetings key or a built-in default. setShowId is private, so jsonToBean is
 * the only writer of showId.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorBean {
	private String anchor_avatar;
	private String anchor_nickname;
	private String greetings;
	private String anchor_rank;
	private String media_url;
	private String leaveNote;
	private String anchor_grade;
	private String anchor_image;
	private int score;
	private int grade;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	private int score_up;

	public int getScore() {
		return score;
	}

	public int getScore_up() {
		return score_up;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setScore_up(int score_up) {
		this.score_up = score_up;
	}

	private int anchor_uid;
	public int getShowId() {
		return showId;
	}

	private void setShowId(int showId) {
		this.showId = showId;
	}

	private int showId;

	public String getWelcome() {
		return welcome;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	private String welcome;
	
	
	public String getAnchor_grade() {
		return anchor_grade;
	}

	public void setAnchor_grade(String anchor_grade) {
		this.anchor_grade = anchor_grade;
	}

	
	
	public String getAnchor_avatar() {
		return anchor_avatar;
	}

	public void setAnchor_avatar(String anchor_avatar) {
		this.anchor_avatar = anchor_avatar;
	}

	public String getAnchor_nickname() {
		return anchor_nickname;
	}

	public void setAnchor_nickname(String anchor_nickname) {
		this.anchor_nickname = anchor_nickname;
	}

	public int getAnchor_uid() {
		return anchor_uid;
	}

	public void setAnchor_uid(int anchor_uid) {
		this.anchor_uid = anchor_uid;
	}

	public String getGreetings() {
		return greetings;
	}

	public void setGreetings(String greetings) {
		this.greetings = greetings;
	}

	public String getAnchor_rank() {
		return anchor_rank;
	}

	public void setAnchor_rank(String anchor_rank) {
		this.anchor_rank = anchor_rank;
	}

	public String getMedia_url() {
		return media_url;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public String getLeaveNote() {
		return leaveNote;
	}

	public void setLeaveNote(String string) {
		// optString returns the text "null" for an explicit JSON null, so that text and a Java
		// null are both stored as an empty string. For example, {"leave_note":null} gives an empty
		// note.
		if (string == null || string.equals("null")) {
			string = "";
		}
		this.leaveNote = string;
	}

	public String getAnchor_image() {
		return anchor_image;
	}

	public void setAnchor_image(String anchor_image) {
		this.anchor_image = anchor_image;
	}

	public long getHostvalue() {
		return hostvalue;
	}

	public void setHostvalue(long hostvalue) {
		this.hostvalue = hostvalue;
	}

	private long hostvalue;

	/**
	 * 把json字符串转换成bean
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static AnchorBean jsonToBean(String jsonStr) {
		// Stays null when jsonStr is null or is not valid JSON, so in those cases the caller gets
		// null rather than an empty bean.
		AnchorBean bean = null;
		try {

			if (jsonStr != null) {
				JSONObject object = new JSONObject(jsonStr);
				bean = new AnchorBean();
				bean.setAnchor_avatar(object.optString("anchor_avatar"));
				bean.setAnchor_grade(object.optString("anchor_grade"));
				// The grade field is read from the "level" key, while anchor_grade keeps the
				// separate "anchor_grade" string.
				bean.setGrade(object.optInt("level"));
				bean.setAnchor_nickname(object.optString("anchor_nickname"));
				bean.setAnchor_uid(object.optInt("anchor_uid"));
				bean.setGreetings(object.optString("greetings"));
				String welcome=object.optString("welcome");
				// 有欢迎词时显示问候语，否则用默认欢迎词
				if (!TextUtils.isEmpty(welcome)){
					// Example: {"welcome":"hi","greetings":"hello"} sets welcome to "hello". When
					// welcome is missing or empty, the fixed default text is used and greetings
					// plays no part in this field.
					welcome=object.optString("greetings");
				}else {
					welcome="欢迎进入我的直播间";
				}
				bean.setWelcome(welcome);
				bean.setAnchor_rank(object.optString("anchor_rank"));
				bean.setMedia_url(object.optString("media_url"));
				bean.setLeaveNote(object.optString("leave_note"));
				bean.setScore(object.optInt("score"));
				bean.setScore_up(object.optInt("score_up"));
				// optLong keeps values above the int range, unlike the optInt reads used for score
				// and score_up.
				bean.setHostvalue(object.optLong("hostvalue"));// 魅力值
				bean.setShowId(object.optInt("showid"));
				bean.setAnchor_image(object.optString("anchor_image"));
			}

		} catch (JSONException e) {
			// The exception is only printed. The method still returns, with bean left null.
			e.printStackTrace();
		}
		return bean;
	}

}

/*
 * Parses a user profile from a JSON string into a Serializable object with getters and setters.
 * Text keys are read with optString, while uid, gender, birthday, height, weight and approve are
 * read as strings and parsed into numbers. displayName is copied from nickname, not read from a
 * key of its own.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile2 implements Serializable {
	private int uid;
	private String refereeShowId;
	private String nickname;
	private String avatar;
	private int gender;
	private String intro;
	private String interest;
	private String bloodType;
	private String company;
	private String salary;
	private String graduateSchool;
	private String measurements;
	private int height;
	private int weight;
	private String location;
	private String affectiveStatus;//情感状态
	private String locationFullStr;//位置描述
	private String occupation;//职业
	private String displayName;
	private int approve;
	private Date birthday;

	public String getDisplayName() {
		return displayName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public static UserProfile2 fromJson(String jsonString) {
		UserProfile2 ui = null;
		// Null input returns null; malformed JSON returns an object with every field at its
		// default.
		if (jsonString != null) {
			ui = new UserProfile2();
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				// uid must hold digits: optString gives an empty string for a missing key, so {}
				// throws NumberFormatException here, which the JSONException handler does not
				// catch, before any other field is set.
				ui.setUid(Integer.parseInt(jsonObj.optString("uid")));
				// referee_showid stays null when it is missing or JSON null, whereas the other
				// text fields become empty strings.
				if (!jsonObj.isNull("referee_showid")) {
					ui.setRefereeShowId(jsonObj.optString("referee_showid"));
				}
				ui.setNickname(jsonObj.optString("nickname"));
				ui.setAvatar(jsonObj.optString("avatar"));
				ui.setGender(Integer.parseInt(jsonObj.optString("gender")));
				ui.setIntro(jsonObj.optString("intro"));
				ui.setInterest(jsonObj.optString("interest"));
				// birthday is seconds since the epoch, and multiplying by 1000 gives the
				// milliseconds Date expects, e.g. 86400 becomes 86,400,000 ms, one day past the
				// epoch.
				long time = Long.parseLong(jsonObj.optString("birthday"));
				ui.setBirthday(new Date(time * 1000));
				ui.setBloodType(jsonObj.optString("bloodtype"));
				ui.setCompany(jsonObj.optString("company"));
				ui.setSalary(jsonObj.optString("salary"));
				ui.setGraduateSchool(jsonObj.optString("graduateschool"));
				ui.setMeasurements(jsonObj.optString("measurements"));
				// height, weight and gender follow the same rule as uid: a missing or non-numeric
				// value throws NumberFormatException out of fromJson.
				ui.setHeight(Integer.parseInt(jsonObj.optString("height")));
				ui.setWeight(Integer.parseInt(jsonObj.optString("weight")));
				ui.setOccupation(jsonObj.optString("occupation"));
				ui.setAffectiveStatus(jsonObj.optString("affectivestatus"));
				ui.setLocation(jsonObj.optString("location"));
				ui.setLocationFullStr(jsonObj.optString("location_full_str"));
				// approve is optional: it is parsed only when present, non-null and non-empty, and
				// otherwise stays 0, but text such as "yes" would still throw
				// NumberFormatException.
				if (!jsonObj.isNull("approve")) {
					if (!TextUtils.isEmpty(jsonObj.optString("approve"))) {
						ui.setApprove(Integer.parseInt(jsonObj
								.optString("approve")));
					}
				}
				// displayName gets the same nickname value, so setting a different one is left to
				// the caller.
				ui.setDisplayName(jsonObj.optString("nickname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ui;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getUid() {
		return uid;
	}

	public void setApprove(int approve) {
		this.approve = approve;
	}

	public String getNickname() {
		return nickname;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRefereeShowId() {
		return refereeShowId;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setRefereeShowId(String refereeShowId) {
		this.refereeShowId = refereeShowId;
	}

	public String getLocationFullStr() {
		return locationFullStr;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLocationFullStr(String locationFullStr) {
		this.locationFullStr = locationFullStr;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAffectiveStatus() {
		return affectiveStatus;
	}

	public void setAffectiveStatus(String affectiveStatus) {
		this.affectiveStatus = affectiveStatus;
	}

	public int getHeight() {
		return height;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public int getWeight() {
		return weight;
	}

	public void setMeasurements(String measurements) {
		this.measurements = measurements;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getMeasurements() {
		return measurements;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getInterest() {
		return interest;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getCompany() {
		return company;
	}

	public void setGraduateSchool(String graduateSchool) {
		this.graduateSchool = graduateSchool;
	}

	public String getSalary() {
		return salary;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getGraduateSchool() {
		return graduateSchool;
	}

	public String getAvatar() {
		return avatar;
	}

	public Date getBirthday() {
		return birthday;
	}
}

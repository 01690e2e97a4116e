/*
 * Builds the army ranking list from the "teamrankinglists" array, one bean per element in array
 * order. Each bean holds an id, rank, contribution value, army name, level, icon and badge URLs, a
 * nickname, an anchor URL and a room id. The result is never null: a null object or a missing
 * array gives an empty list. setArmyLevel and setNickName are private, so after parsing those two
 * fields cannot be changed from outside the class; the other fields keep public setters.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String anchorUrl;
    private String armyIconUrl;
    private int armyLevel;
    private String armyName;
    private String badgeUrl;
    private int conValue;
    private int id;
    private String nickName;
    private int rank;
    private int roomId;

    /**
	 * 把json转成list的bean
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static ArrayList<ArmyListBean> jsonToBean(JSONObject jsonObject) {
		// Allocated before the checks so every path returns this same list, empty when nothing is
		// parsed.
		ArrayList<ArmyListBean> data = new ArrayList<ArmyListBean>();
		if (jsonObject != null) {
			JSONArray jsonArray = jsonObject.optJSONArray("teamrankinglists");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ArmyListBean info = new ArmyListBean();
					// Elements are expected to be JSON objects. optInt and optString then give 0
					// or "" for any key an element lacks.
					JSONObject item = jsonArray.optJSONObject(i);
					info.setId(item.optInt("id"));
					info.setArmyIconUrl(item.optString("armyIconUrl"));
					info.setRank(item.optInt("rank"));
					info.setBadgeUrl(item.optString("badgeUrl"));
					info.setConValue(item.optInt("conValue"));
					info.setArmyName(item.optString("armyName"));
					info.setNickName(item.optString("nickName"));
					info.setArmyLevel(item.optInt("armyLevel"));
					info.setAnchorUrl(item.optString("anchorUrl"));
					info.setRoomId(item.optInt("roomId"));
					data.add(info);
				}
			}
		}
		return data;
    }

    public String getAnchorUrl() {
        return anchorUrl;
    }

    public String getArmyIconUrl() {
        return armyIconUrl;
    }

    public int getArmyLevel() {
        return armyLevel;
    }

    public String getArmyName() {
        return armyName;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public int getConValue() {
        return conValue;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }
    public int getRank() {
        return rank;
    }
    public int getRoomId() {
        return roomId;
    }

    public void setAnchorUrl(String anchorUrl) {
        this.anchorUrl = anchorUrl;
    }

    public void setArmyIconUrl(String armyIconUrl) {
        this.armyIconUrl = armyIconUrl;
    }

    /**
     * Private, so only jsonToBean writes armyLevel, reading it from the "armyLevel" key.
     */
    private void setArmyLevel(int armyLevel) {
        this.armyLevel = armyLevel;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public void setConValue(int conValue) {
        this.conValue = conValue;
    }

    public void setId(int id) {
        this.id = id;
    }

    private void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}

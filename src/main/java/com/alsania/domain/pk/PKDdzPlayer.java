/*
 * Parses the player list of a ddz round from the ddzItems array and orders it for display. The
 * player in the given room goes first, and the rest follow in ascending room id. The ordering
 * relies on compareTo, which delegates to compareRoomId.
 */
package com.alsania.domain.pk;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKDdzPlayer implements Comparable
{
	private String avatar;             // 玩家头像
	private int colorId;               // 玩家标识颜色
	private int isCoward;              // 是否逃跑过
	private String levelDef;           // 等级标识
	private int money;                 // 剩余分值
	private String nickname;           // 玩家昵称
	private int roomId;                // 房间号
	private int uid;                   // 用户id
	private int isLandlord;            // 是否为地主
	private String roleName;		   // 角色

	/**
	 * If ddzItems is missing or an entry is not an object, getJSONArray or getJSONObject throws
	 * and an empty list is returned. On success, index 0 holds the item whose roomId matches, and
	 * when several match, the last one wins. When none match, index 0 is the blank player created
	 * before the loop, with all fields at their defaults.
	 */
	public static ArrayList<PKDdzPlayer> parseList(JSONObject json,int roomId){
		try {
			PKDdzPlayer player = new PKDdzPlayer();
			JSONArray array = json.getJSONArray("ddzItems");
			ArrayList<PKDdzPlayer> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PKDdzPlayer ddzPlayer = new PKDdzPlayer();
				ddzPlayer.setAvatar(object.optString("avatar"));
				ddzPlayer.setColorId(object.optInt("colorId"));
				ddzPlayer.setIsCoward(object.optInt("isCoward"));
				ddzPlayer.setLevelDef(object.optString("levelDef"));
				ddzPlayer.setMoney(object.optInt("money"));
				ddzPlayer.setNickname(object.optString("nickname"));
				ddzPlayer.setRoomId(object.optInt("roomId"));
				ddzPlayer.setUid(object.optInt("uid"));
				ddzPlayer.setIsLandlord(object.optInt("isLandlord"));
				ddzPlayer.setRoleName(object.optString("roleName"));
				// 本房间的玩家放在首位，其余按房间号排序
				if(ddzPlayer.getRoomId() == roomId){
					player = ddzPlayer;
				}else{
					list.add(ddzPlayer);
				}
			}
			// Sorting happens before the insert at index 0, so the local player is never moved by
			// the sort. For example, items in rooms 30, 10 and 20 with roomId 20 give the order
			// 20, 10, 30.
			Collections.sort(list);
			list.add(0,player);
			return list;
		}catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns a negative number when this room id is lower, a positive one when it is higher and
	 * zero when they are equal. Collections.sort uses this to order by ascending room id.
	 */
	public int compareRoomId(PKDdzPlayer ddzPlayer){
		  return this.roomId-ddzPlayer.getRoomId();
	}

	public String getRoleName() {
		return roleName;
	}

	public void setIsLandlord(int isLandlord) {
		this.isLandlord = isLandlord;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getIsLandlord() {
		return isLandlord;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setLevelDef(String levelDef) {
		this.levelDef = levelDef;
	}

	/**
	 * Comparable is used as a raw type, so the argument is cast here; passing anything other than
	 * a PKDdzPlayer throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareRoomId((PKDdzPlayer) o);
	}

	public int getMoney() {
		return money;
	}

	public void setIsCoward(int isCoward) {
		this.isCoward = isCoward;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getColorId() {
		return colorId;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getNickname() {
		return nickname;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}
}

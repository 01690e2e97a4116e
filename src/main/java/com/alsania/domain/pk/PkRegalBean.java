/*
 * Holds one entry of an anchor's contributeRank list, copied from a JSON object by fromJson;
 * PKAnchorInfo calls it for each object in that array.
 */
package com.alsania.domain.pk;

import org.json.JSONObject;

/**
 * PK威武榜信桨兑象
 * 
 */
public class PkRegalBean
{

	private int roomId;
	private String avatar;
	private int uid;
	private int winMax;

	/**
	 * Requires a non-null object; absent keys become 0 for numbers or an empty string for avatar.
	 */
	public static PkRegalBean fromJson(JSONObject jsonObject)
	{
		PkRegalBean pkRegalBean = new PkRegalBean();
		pkRegalBean.setRoomId(jsonObject.optInt("roomId"));
		pkRegalBean.setAvatar(jsonObject.optString("avatar"));
		pkRegalBean.setUid(jsonObject.optInt("uid"));
		pkRegalBean.setWinMax(jsonObject.optInt("winMax"));
		return pkRegalBean;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public int getWinMax()
	{
		return winMax;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public void setWinMax(int winMax)
	{
		this.winMax = winMax;
	}

	@Override
	public String toString() {
		return "PkRegalBean{" +
				"roomId=" + roomId +
				", avatar='" + avatar + '\'' +
				", uid=" + uid +
				", winMax=" + winMax +
				'}';
	}
}

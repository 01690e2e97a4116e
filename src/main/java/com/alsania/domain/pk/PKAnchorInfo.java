/*
 * Holds one anchor's side of a PK match. fromJson builds it from a JSON object: it copies each
 * scalar field and turns the contributeRank array into a list of PkRegalBean entries. PKInfo calls
 * fromJson for each anchor item and passes a flag that picks which spelling of the nickname key is
 * read. PKOtherInfo then reads the getters and compares roomId with the viewer's room to tell the
 * two sides apart.
 */
package com.alsania.domain.pk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PK信桨兑象
 * 
 */
public class PKAnchorInfo
{

	/**
	 * PKInfo and PKOtherInfo compare this with the local room id to separate this anchor's side
	 * from the opponent's.
	 */
	private int roomId; // 房间id
	private int id;
	private int uid;
	private int status;// pk主播状态
	private String nickname;// 主预昵称
	private String avatar;// 主预头像
	private String level;// 等级
	private int money;// pK值
	/**
	 * Read with optLong, so it can hold values beyond the int range; the other numeric fields are
	 * read as int.
	 */
	private long coinUpdateTime;
	private int winTimes;// 连胜
	private int pkGrade;// pk评级
	private int pkPower; // pk积分
	/**
	 * Stays null when the source JSON has no contributeRank array, so callers must check it before
	 * iterating.
	 */
	private ArrayList<PkRegalBean> contributeRank;// pk威武榜

	/**
	 * Requires a non-null json. Missing keys fall back to org.json defaults: 0 for numbers and an
	 * empty string for text. isPk true reads the key "nickname" and false reads "nickName"; for
	 * example, the linkItems constructor in PKInfo passes false.
	 */
	public static PKAnchorInfo fromJson(JSONObject json, boolean isPk)
	{
		PKAnchorInfo info = new PKAnchorInfo();
		info.setNickname(json.optString(isPk ? "nickname" : "nickName"));
		info.setAvatar(json.optString("avatar"));
		info.setStatus(json.optInt("status"));
		info.setCoinUpdateTime(json.optLong("coinUpdateTime"));
		info.setLevel(json.optString("level"));
		info.setMoney(json.optInt("money"));
		info.setRoomId(json.optInt("roomId"));
		info.setUid(json.optInt("uid"));
		info.setWinTimes(json.optInt("winTimes"));
		info.setPkGrade(json.optInt("pkGrade"));
		info.setPkPower(json.optInt("pkPower"));
		JSONArray jsonArray = json.optJSONArray("contributeRank");
		if (jsonArray != null)
		{
			ArrayList<PkRegalBean> arrayList = new ArrayList<PkRegalBean>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// optJSONObject gives null for entries that are not objects, and those entries are
				// skipped, so the list can be shorter than the array.
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null)
				{
					PkRegalBean pkRegalBean = PkRegalBean.fromJson(jsonObject);
					arrayList.add(pkRegalBean);
				}
			}
			info.setContributeRank(arrayList);
		}
		return info;
	}

	public int getRoomId()
	{
		return roomId;
	}

	public void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}

	public void setCoinUpdateTime(long coinUpdateTime)
	{
		this.coinUpdateTime = coinUpdateTime;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public void setContributeRank(ArrayList<PkRegalBean> contributeRank)
	{
		this.contributeRank = contributeRank;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public void setMoney(int money)
	{
		this.money = money;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public int getMoney()
	{
		return money;
	}

	public void setWinTimes(int winTimes)
	{
		this.winTimes = winTimes;
	}

	public int getWinTimes()
	{
		return winTimes;
	}

	public void setPkGrade(int pkGrade)
	{
		this.pkGrade = pkGrade;
	}

	public int getPkGrade()
	{
		return pkGrade;
	}

	public void setPkPower(int pkPower)
	{
		this.pkPower = pkPower;
	}

	public int getPkPower()
	{
		return pkPower;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public int getUid()
	{
		return uid;
	}

	public ArrayList<PkRegalBean> getContributeRank()
	{
		return contributeRank;
	}

	@Override
	public String toString() {
		return "PKAnchorInfo{" +
				"roomId=" + roomId +
				", id=" + id +
				", uid=" + uid +
				", status=" + status +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", level='" + level + '\'' +
				", money=" + money +
				", coinUpdateTime=" + coinUpdateTime +
				", winTimes=" + winTimes +
				", pkGrade=" + pkGrade +
				", pkPower=" + pkPower +
				", contributeRank=" + contributeRank +
				'}';
	}
}

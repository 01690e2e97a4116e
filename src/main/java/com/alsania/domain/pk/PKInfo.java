/*
 * Builds a room's PK state from a message whose dataJson field holds the payload as a string, with
 * single quotes standing in for double quotes. The two constructors read different layouts. One
 * reads a pkData object plus an items array of anchors. The other reads a top-level status plus a
 * linkItems array and keeps only anchors from rooms other than the given one. Both pass each
 * anchor object to PKAnchorInfo.fromJson, and PKOtherInfo later reads the anchor list together
 * with affectedRoomId and currentStatus.
 */
package com.alsania.domain.pk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间PK信桨兑象
 * 
 */
public class PKInfo
{

	private int pkId; // pk数据id
	private int roomId; // roomId id
	private int pkType;// 申请pk的主播PK类型
	private String pkTypeName;// pkType 名称
	private int pkRestTime;
	private int status;// pk主播状态
	private String nickname;// 主预昵称
	private String avatar;// 主预头像
	private String level;// 等级
	/**
	 * Null until a constructor finds an anchor array. When filled from linkItems, it holds at most
	 * one anchor.
	 */
	private ArrayList<PKAnchorInfo> pkAnchorInfoList; // pk主播
	/**
	 * Set only by the linkItems constructor, so it stays null for objects built from pkData.
	 */
	private ArrayList<PKAnchorInfo> linkAnchorInfoList; // 连续pk的主播
	private int match;// pk匹配状态
	private int autoMatch;// 自动匹配
	private int giftId;// pk 礼物
	private String pkAnim;// pk 礼物动画
	private int firstUid;// 走完流程的主播Uid,如果没有节目走完流程则为0
	private String firstNickname;// 走完流程的主播nickname,如果没有节目走完流程则为""
	private String firstAvatar;// 走完流程的主播avatar,如果没有节目走完流程则为""
	private int coinAmount;// pk坐证差坐证.0为没有分出胜负
	private int affectedRoomId;// pk中获胜roomId
	/**
	 * PKOtherInfo maps codes 4, 5 and 6 to its moment flags; any other value sets none of them.
	 */
	private int currentStatus; // pk事件状态 -1:忧 0:pk开始 1:pk结柬 4:致命一睄 5:逆转一睄 6:最萠宝秒

	/**
	 * Reads the pkData/items layout and requires a non-null mRoot. Anchors are parsed with the
	 * nickname key spelled "nickname".
	 */
	public PKInfo(JSONObject mRoot)
	{
		String dataJson = mRoot.optString("dataJson");
		if (dataJson != null)
		{
			// Turns every single quote into a double quote so the string parses as JSON. The
			// parsed object then replaces mRoot for the rest of the constructor.
			dataJson = dataJson.replace("'", "\"");
			try
			{
				mRoot = new JSONObject(dataJson);
				// When pkData is absent, every scalar field keeps its default, but the items array
				// is still read.
				JSONObject jsonPkData = mRoot.optJSONObject("pkData");
				if (jsonPkData != null)
				{
					setPkId(jsonPkData.optInt("pkId"));
					setRoomId(jsonPkData.optInt("roomId"));
					setStatus(jsonPkData.optInt("status"));
					setLevel(jsonPkData.optString("level"));
					setNickname(jsonPkData.optString("nickname"));
					setAvatar(jsonPkData.optString("avatar"));
					setPkType(jsonPkData.optInt("pkType"));
					setPkTypeName(jsonPkData.optString("pkTypeName"));
					setPkRestTime(jsonPkData.optInt("pkRestTime"));
					setMatch(jsonPkData.optInt("match"));
					setAutoMatch(jsonPkData.optInt("autoMatch"));
					setGiftId(jsonPkData.optInt("giftId"));
					setPkAnim(jsonPkData.optString("pkAnim"));
					setCoinAmount(jsonPkData.optInt("coinAmount"));
					setAffectedRoomId(jsonPkData.optInt("affectedRoomId"));
					setFirstUid(jsonPkData.optInt("firstUid"));
					setFirstNickname(jsonPkData.optString("firstNickname"));
					setFirstAvatar(jsonPkData.optString("firstAvatar"));
					setCurrentStatus(jsonPkData.optInt("currentStatus"));
				}

				JSONArray jsonItems = mRoot.optJSONArray("items");
				if (jsonItems != null)
				{
					JSONObject json1;
					ArrayList<PKAnchorInfo> pkAnchors = new ArrayList<PKAnchorInfo>();
					for (int i = 0; i < jsonItems.length(); i++)
					{
						// Entries that are not objects are skipped, so the anchor list can be
						// shorter than the array.
						json1 = jsonItems.optJSONObject(i);
						if (json1 != null)
						{
							PKAnchorInfo pkInfo = PKAnchorInfo.fromJson(json1, true);
							pkAnchors.add(pkInfo);
						}
					}
					setPkAnchorInfoList(pkAnchors);
				}
			} catch (Exception e)
			{
				// A dataJson that fails to parse, including an empty string, ends up here and
				// leaves every field at its default.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the linkItems layout. roomId identifies the local room and is only used for filtering,
	 * not stored. Anchors are parsed with the key spelled "nickName".
	 */
	public PKInfo(JSONObject mRoot, int roomId)
	{
		String dataJson = mRoot.optString("dataJson");
		if (dataJson != null)
		{
			dataJson = dataJson.replace("'", "\"");
			try
			{
				mRoot = new JSONObject(dataJson);
				// Here status comes from the top level of the payload, not from a pkData object.
				setStatus(mRoot.optInt("status"));
				JSONArray jsonItems = mRoot.optJSONArray("linkItems");
				if (jsonItems != null)
				{
					JSONObject json1;
					ArrayList<PKAnchorInfo> pkAnchors = new ArrayList<PKAnchorInfo>();
					ArrayList<PKAnchorInfo> linkAnchors = new ArrayList<PKAnchorInfo>();
					// The first pass stops at the first anchor from another room, so
					// pkAnchorInfoList gets at most one entry. For example, anchors in rooms 5, 8
					// and 9 with roomId 5 give a list holding only room 8.
					for (int i = 0; i < jsonItems.length(); i++)
					{
						json1 = jsonItems.optJSONObject(i);
						if (json1 != null)
						{
							PKAnchorInfo pkInfo = PKAnchorInfo.fromJson(json1, false);
							if (pkInfo.getRoomId() != roomId)// 用于过虑自己roomId
							{
								pkAnchors.add(pkInfo);
								break;
							}
						}
					}
					// The second pass keeps every anchor from another room in array order, so the
					// same example gives rooms 8 and 9. Each pass creates its own PKAnchorInfo
					// instances, so the two lists share no objects.
					for (int i = 0; i < jsonItems.length(); i++)
					{
						json1 = jsonItems.optJSONObject(i);
						if (json1 != null)
						{
							PKAnchorInfo pkInfo = PKAnchorInfo.fromJson(json1, false);
							if (pkInfo.getRoomId() != roomId)// 用于过虑自己roomId
							{
								linkAnchors.add(pkInfo);	
							}
						}
					}
					setPkAnchorInfoList(pkAnchors);
					setLinkAnchorInfoList(linkAnchors);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public ArrayList<PKAnchorInfo> getPkAnchorInfoList()
	{
		return pkAnchorInfoList;
	}

	public void setPkId(int pkId)
	{
		this.pkId = pkId;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setPkAnchorInfoList(ArrayList<PKAnchorInfo> pkAnchorInfoList)
	{
		this.pkAnchorInfoList = pkAnchorInfoList;
	}

	public ArrayList<PKAnchorInfo> getLinkAnchorInfoList()
	{
		return linkAnchorInfoList;
	}

	public void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public void setLinkAnchorInfoList(ArrayList<PKAnchorInfo> linkAnchorInfoList)
	{
		this.linkAnchorInfoList = linkAnchorInfoList;
	}

	public int getPkId()
	{
		return pkId;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public int getStatus()
	{
		return status;
	}

	public void setPkRestTime(int pkRestTime)
	{
		this.pkRestTime = pkRestTime;
	}

	public int getPkRestTime()
	{
		return pkRestTime;
	}

	public void setPkAnim(String pkAnim)
	{
		this.pkAnim = pkAnim;
	}

	public void setPkType(int pkType)
	{
		this.pkType = pkType;
	}

	public int getPkType()
	{
		return pkType;
	}

	public void setFirstNickname(String firstNickname)
	{
		this.firstNickname = firstNickname;
	}

	public void setMatch(int match)
	{
		this.match = match;
	}

	public String getPkTypeName()
	{
		return pkTypeName;
	}

	public void setPkTypeName(String pkTypeName)
	{
		this.pkTypeName = pkTypeName;
	}

	public void setFirstAvatar(String firstAvatar)
	{
		this.firstAvatar = firstAvatar;
	}

	public void setGiftId(int giftId)
	{
		this.giftId = giftId;
	}

	public int getMatch()
	{
		return match;
	}

	public void setFirstUid(int firstUid)
	{
		this.firstUid = firstUid;
	}

	public int getGiftId()
	{
		return giftId;
	}

	public void setCoinAmount(int coinAmount)
	{
		this.coinAmount = coinAmount;
	}

	public String getFirstNickname()
	{
		return firstNickname;
	}

	public void setAffectedRoomId(int affectedRoomId)
	{
		this.affectedRoomId = affectedRoomId;
	}

	public String getFirstAvatar()
	{
		return firstAvatar;
	}

	public void setCurrentStatus(int currentStatus)
	{
		this.currentStatus = currentStatus;
	}

	public int getCoinAmount()
	{
		return coinAmount;
	}

	public void setAutoMatch(int autoMatch)
	{
		this.autoMatch = autoMatch;
	}

	public int getAffectedRoomId()
	{
		return affectedRoomId;
	}

	public int getCurrentStatus()
	{
		return currentStatus;
	}

	public int getAutoMatch()
	{
		return autoMatch;
	}

	@Override
	public String toString() {
		return "PKInfo{" +
				"pkId=" + pkId +
				", roomId=" + roomId +
				", pkType=" + pkType +
				", pkTypeName='" + pkTypeName + '\'' +
				", pkRestTime=" + pkRestTime +
				", status=" + status +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", level='" + level + '\'' +
				", pkAnchorInfoList=" + pkAnchorInfoList +
				", match=" + match +
				", giftId=" + giftId +
				", pkAnim='" + pkAnim + '\'' +
				", firstUid=" + firstUid +
				", firstNickname='" + firstNickname + '\'' +
				", firstAvatar='" + firstAvatar + '\'' +
				", coinAmount=" + coinAmount +
				", affectedRoomId=" + affectedRoomId +
				", currentStatus=" + currentStatus +
				'}';
	}
}

/*
 * Reads the state of a ddz round during a PK from the nested ddzData object of a JSON message and
 * exposes it through getters. fromJson either returns an instance built from ddzData or returns
 * null. Any key missing inside ddzData leaves its field at 0 or an empty string, not null.
 */
package com.alsania.domain.pk;

import org.json.JSONObject;

/**
 * PK斗地主信桨兑象
 * 
 */
public class PKDdzData
{
	private int pkId;                               //主pkid
	private int pkShowTimeLength;					// 活动时长
	private int status;								// 斗地主状态
	private int countDown;							// 开始倒减时
	private int affectedRole;          		        // 胜利房间号
	private int firstUid;                           // 用户id
	private String firstAvatar;						// 预头像
	private String firstNickname;					// 主播昵称
	private int coinAmount;                         // 分数
	private String gradeUrl;
	private int farmLand;
	private int pkRestTime;  // 斗地主剩余时间
	private String phaseName;  // 阶段名称
	private String multipleUrl; // 参战双方状态、跑动动画资源地址
	private int progressType;  // 开炮进度条类型，0为不显示

	/**
	 * Expects the outer message, not ddzData itself. getJSONObject throws when ddzData is missing
	 * or is not an object, and a null json also throws. The catch turns both cases into a null
	 * return, so callers must null-check the result.
	 */
	public static PKDdzData fromJson(JSONObject json)
	{
		try
		{
			JSONObject jsonObject = json.getJSONObject("ddzData");
			PKDdzData pkDdzData = new PKDdzData();
			// Each opt call falls back to 0 or an empty string, so an empty ddzData object still
			// yields an instance with every field at its default.
			pkDdzData.setPkId(jsonObject.optInt("pkId"));
			pkDdzData.setPkShowTimeLength(jsonObject.optInt("pkShowTimeLength"));
			pkDdzData.setStatus(jsonObject.optInt("status"));
			pkDdzData.setCountDown(jsonObject.optInt("countDown"));
			pkDdzData.setAffectedRole(jsonObject.optInt("affectedRole"));
			pkDdzData.setFirstUid(jsonObject.optInt("firstUid"));
			pkDdzData.setFirstAvatar(jsonObject.optString("firstAvatar"));
			pkDdzData.setFirstNickname(jsonObject.optString("firstNickname"));
			pkDdzData.setCoinAmount(jsonObject.optInt("coinAmount"));
			pkDdzData.setGradeUrl(jsonObject.optString("gradeUrl"));
			pkDdzData.setFarmLand(jsonObject.optInt("farmLand"));
			pkDdzData.setPkRestTime(jsonObject.optInt("pkRestTime"));
			pkDdzData.setPhaseName(jsonObject.optString("phaseName"));
			pkDdzData.setMultipleUrl(jsonObject.optString("multipleUrl"));
			// Set on the field directly. A missing key gives 0, which the field comment ties to
			// hiding the progress bar.
			pkDdzData.progressType = jsonObject.optInt("progressType");
			return pkDdzData;
		} catch (Exception e)
		{
			return null;
		}
	}

	public int getProgressType() {
		return progressType;
	}

	public String getMultipleUrl() {
		return multipleUrl;
	}

	public void setPkRestTime(int pkRestTime) {
		this.pkRestTime = pkRestTime;
	}

	public void setMultipleUrl(String multipleUrl) {
		this.multipleUrl = multipleUrl;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public int getPkRestTime() {
		return pkRestTime;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setGradeUrl(String gradeUrl)
	{
		this.gradeUrl = gradeUrl;
	}

	public String getGradeUrl()
	{
		return gradeUrl;
	}

	public void setPkShowTimeLength(int pkShowTimeLength)
	{
		this.pkShowTimeLength = pkShowTimeLength;
	}

	public void setFirstAvatar(String firstAvatar)
	{
		this.firstAvatar = firstAvatar;
	}

	public int getStatus()
	{
		return status;
	}

	public void setFarmLand(int farmLand)
	{
		this.farmLand = farmLand;
	}

	public void setFirstNickname(String firstNickname)
	{
		this.firstNickname = firstNickname;
	}

	public int getFarmLand()
	{
		return farmLand;
	}

	public void setCountDown(int countDown)
	{
		this.countDown = countDown;
	}

	public int getCountDown()
	{
		return countDown;
	}

	public void setAffectedRole(int affectedRole)
	{
		this.affectedRole = affectedRole;
	}

	public int getAffectedRole()
	{
		return affectedRole;
	}

	public void setFirstUid(int firstUid)
	{
		this.firstUid = firstUid;
	}

	public String getFirstAvatar()
	{
		return firstAvatar;
	}

	public void setCoinAmount(int coinAmount)
	{
		this.coinAmount = coinAmount;
	}

	public String getFirstNickname()
	{
		return firstNickname;
	}

	public int getCoinAmount()
	{
		return coinAmount;
	}
}

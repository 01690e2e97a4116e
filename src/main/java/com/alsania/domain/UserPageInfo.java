/*
 * Builds a user profile from a JSON response and keeps it as a mutable bean. fromJson reads keys
 * with org.json's opt getters and turns numeric text into ints with Integer.parseInt. It passes
 * uid, nickname, avatar and gender to setters inherited from GoodsItem, and keeps the beauty,
 * wealth and affinity objects as raw JSON text. equals and hashCode cover the same list of this
 * class's own fields, while toString prints a wider set. Fields such as the army, rank and
 * seat-room values are not set by fromJson and change only through their setters.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPageInfo extends GoodsItem implements Serializable {

	/**
	 * Returns null for null content. Otherwise the instance is created first, so if the JSONObject
	 * constructor rejects malformed text the stack trace is printed and an instance holding only
	 * default values is returned. Keys read with optString and no isNull guard become empty
	 * strings when absent, while guarded keys keep null, and equals tells these two cases apart.
	 */
	public static UserPageInfo fromJson(String content) {

		UserPageInfo userPageInfo = null;

		if (content != null) {
			userPageInfo = new UserPageInfo();
			JSONObject json = null;
			try {
				json = new JSONObject(content);

				// isNull is true both for a missing key and for a JSON null, so uid is parsed only
				// when present. optString turns either 123 or "123" into the text "123" before
				// Integer.parseInt.
				if(!json.isNull("uid")){
					userPageInfo.setId(Integer.parseInt(json.optString("uid")));
				}
				// optInt yields 0 for a missing key or one that can't be read as a number, so the
				// flag fields read this way default to 0 without extra checks.
				userPageInfo.setIsAnchor(json.optInt("is_anchor"));
				// Has its own catch of any Exception, so a missing or non-numeric app_live_status
				// leaves liveStatus at 0 and parsing goes on with the next keys.
				try{
					userPageInfo.setLiveStatus(Integer.parseInt(json.optString("app_live_status")));
				}catch (Exception e){
					e.printStackTrace();
				}
				userPageInfo.setIsMobileShow(json.optInt("is_mobile_show"));
				userPageInfo.setAnchorStatus(json.optInt("anchor_status"));
				// optInt also converts numeric text, so "88" and 88 both give 88, and a missing
				// roomid gives 0.
				userPageInfo.setRoomId(json.optInt("roomid"));
				userPageInfo.setMediaUrl(json.optString("media_url_android"));
				userPageInfo.setOnline(json.optInt("online"));
				userPageInfo.setVisitorNum(json.optInt("visitor_num"));
				userPageInfo.setDiamond(json.optInt("diamond"));
				userPageInfo.setName(json.optString("nickname"));
				userPageInfo.setImageUrl(json.optString("avatar"));
				if(!json.isNull("gender")){
					userPageInfo.setPrice(Integer.parseInt(json.optString("gender")));
				}
				userPageInfo.setIntro(json.optString("intro"));
				// Guarded so that an absent referee_showid stays null rather than becoming the
				// empty string optString would give.
				if(!json.isNull("referee_showid")){
					userPageInfo.setRefereeShowid(json.optString("referee_showid"));
				}
				userPageInfo.setInterest(json.optString("interest"));
				// 生日以秒为单位
				if(!json.isNull("birthday")){
					// Date takes milliseconds since the epoch, so 90 seconds becomes 90000. The
					// product is a long, so second counts past the int range don't overflow.
					long i = Long.parseLong(json.optString("birthday")) * 1000;
					userPageInfo.setBirthday(new Date(i));
				}
				userPageInfo.setOccupation(json.optString("occupation"));
				userPageInfo.setAffectiveStatus(json.optString("affectivestatus"));
				userPageInfo.setLocation(json.optString("location"));
				userPageInfo.setLocationFullStr(json.optString("location_full_str"));
				// Like referee_showid, stays null when absent.
				if(!json.isNull("oftenhauntedplaces")){
					userPageInfo.setOftenHauntedPlaces(json.optString("oftenhauntedplaces"));
				}
				userPageInfo.setEducation(json.optString("education"));
				userPageInfo.setMeasurements(json.optString("measurements"));
				// tags and tagid are kept as the raw strings from the response; nothing here
				// splits them.
				userPageInfo.setTags(json.optString("tags"));
				userPageInfo.setTagId(json.optString("tagid"));
				userPageInfo.setBloodtype(json.optString("bloodtype"));
				userPageInfo.setCompany(json.optString("company"));
				userPageInfo.setSalary(json.optString("salary"));
				userPageInfo.setSchool(json.optString("graduateschool"));
				userPageInfo.setMobile(json.optString("mobile"));
				// relation, money and followings are parsed with no isNull guard, so the response
				// must carry them as numbers or numeric text. An absent key gives "" and
				// Integer.parseInt throws NumberFormatException, which the JSONException catch
				// does not handle, so the exception leaves fromJson. The same holds for a
				// non-numeric value in any guarded field parsed with Integer.parseInt.
				userPageInfo.setRelation(Integer.parseInt(json.optString("relation")));
				userPageInfo.setMoney(Integer.parseInt(json.optString("money")));
				userPageInfo.setFollowings(Integer.parseInt(json.optString("followings")));
				// Counts from here on are parsed only when present and otherwise stay 0.
				if(!json.isNull("followers")){
					userPageInfo.setFollowers(Integer.parseInt(json.optString("followers")));
				}
				if(!json.isNull("giftnum")){
					userPageInfo.setGiftNum(Integer.parseInt(json.optString("giftnum")));
				}
				userPageInfo.setIsVStr(json.optString("is_v_str"));
				if(!json.isNull("praisenum")){
					userPageInfo.setPraiseNum(Integer.parseInt(json.optString("praisenum")));
				}
				if(!json.isNull("photonum")){
					userPageInfo.setPhotoNum(Integer.parseInt(json.optString("photonum")));
				}
				// medianum uses optInt, so unlike the counts above it never throws and defaults to
				// 0.
				userPageInfo.setMediaNum(json.optInt("medianum"));

				// optJSONObject returns null for a missing key or a value that isn't an object, so
				// only real objects are kept, stored as their JSON text. Anyone reading
				// getBeautyInfo and the like must parse that text again.
				JSONObject beautyJ = json.optJSONObject("beauty_info");
				if(beautyJ != null){
					userPageInfo.setBeautyInfo(beautyJ.toString());
				}
				JSONObject affinityJ = json.optJSONObject("affinity_info");
				if(affinityJ != null){
					userPageInfo.setAffinityInfo(affinityJ.toString());
				}
				JSONObject wealthJ = json.optJSONObject("wealth_info");
				if(wealthJ != null){
					userPageInfo.setWealthInfo(wealthJ.toString());
				}
				userPageInfo.setPAvatar(json.optString("p_avatar"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return userPageInfo;
	}

	private String bigAvatar;
	// 出生日期
	private Date birthday;
	// 个人介绍
	private String intro;
	private int activityId;

	private String refereeShowid;
	private int dancerLevel;
	// 直播状态
	private int liveStatus;
	/**
	 * 0 when app_live_status was missing or unparsable, because fromJson swallows that parse
	 * error.
	 */
	public int getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	// 魅力值
	private int beautyValue;
	// 财富值
	private int wealthValue;
	private int affinityValue;

	public String getInterest() {
		return interest;
	}

	/**
	 * Takes the nested object's JSON text, not a parsed value.
	 */
	public void setBeautyInfo(String beautyInfo) {
		this.beautyInfo = beautyInfo;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setAffinityInfo(String affinityInfo) {
		this.affinityInfo = affinityInfo;
	}

	public String getAffectiveStatus() {
		return affectiveStatus;
	}

	public void setWealthInfo(String wealthInfo) {
		this.wealthInfo = wealthInfo;
	}

	public String getLocation() {
		return location;
	}

	// 关注数
	private int followings;
	// 粉丝数
	private int followers;
	// 礼物数
	private int giftNum;
	private int praiseNum;
	// 照片数
	private int photoNum;
	// 用户相册列表
	private List<Post> album;
	// 媒体数
	private int mediaNum;
	// 媒体列表
	private List<FeedItem> medias;
	// 兴趣
	private String interest;
	// 职业
	private String occupation;
	// 情感状态
	private String affectiveStatus;
	// 地址
	private String location;
	// 完整地址
	private String locationFullStr;
	// 经常出没地点
	private String oftenHauntedPlaces;
	// 教育经历
	private String education;
	// 三围
	private String measurements;
	// 身高
	private int height;
	// 体重
	private int weight;
	// 血型
	private String bloodtype;
	// 公司
	private String company;
	// 收入水平
	private String salary;
	// 毕业的学校
	private String school;
	// 手机号码
	private String mobile;
	// 标签
	private String tags;
	// 标签id
	private String tagId;
	// 用户与登录用户的关系
	private int relation;
	private int money;
	// 邮箱
	private String email;
	// 等级图标url
	private String gradeImage;
	// 信用等级图标url
	private String creditImage;
	// 勋章列表
	private List<ShareInfo> medals;

	private int isRedPerson;
	private int approve;
	private int maxVideo;
	private int maxVoice;
	// 显示的认证信息
	private String isVStr;
	// 不显示的认证信息
	private String notVStr;
	// 舞者状态
	private int dancerTrend;

	private String memberNum;
	private String roomNotice;
	private String maxNum;
	private int online;
	private String anchorLevel;
	private String msg;
	private int category;
	private int familyId;
	private String familyIcon;
	
	private String familyPosition;
	private int visitorNum;
	private int isAnchor;
	private String anchorInfo;
	private String wealthInfo;
	private String affinityInfo;
	private String beautyInfo;
	
	private int armyId;

	private int liveCount;
	private int armyLevel;
	private String armyName;
	private String badgeUrl;

	private int diamond;
	private String pAvatar;
	private int rank;
	/**
	 * inSeatRoom and seatRoomId are not touched by fromJson; they change only through their
	 * setters.
	 */
	private boolean inSeatRoom;
	private int seatRoomId;
	/**
	 * The explicit 0 matches the int default. fromJson overwrites it with optInt, which also gives
	 * 0 when the key is absent.
	 */
	private int isMobileShow = 0;
	private int anchorStatus;
	
	// 房间号
	private int roomId;
	private String mediaUrl;
	
	public boolean isInSeatRoom() {
		return inSeatRoom;
	}

	public int getSeatRoomId() {
		return seatRoomId;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setMedals(List<ShareInfo> medals) {
		this.medals = medals;
	}

	public void setInSeatRoom(boolean inSeatRoom) {
		this.inSeatRoom = inSeatRoom;
	}

	public int getRank() {
		return rank;
	}

	public void setLiveCount(int liveCount) {
		this.liveCount = liveCount;
	}

	public void setRefereeShowid(String refereeShowid){
		this.refereeShowid = refereeShowid;
	}
	public String getRefereeShowid(){
		return this.refereeShowid;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Filled from p_avatar through optString, so an absent key leaves an empty string here.
	 */
	public void setPAvatar(String s) {
		this.pAvatar = s;
	}

	public String getPAvatar() {
		return pAvatar;
	}

	public void setDiamond(int diamond) {
		this.diamond = diamond;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public int getDiamond() {
		return this.diamond;
	}

	/**
	 * The army fields are not filled by fromJson and are not compared in equals, so profiles that
	 * differ only in army data are equal.
	 */
	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}
	
	public void setArmyName(String armyName){
		this.armyName = armyName;
	}

	/**
	 * Two objects are equal only if they are the same class and every compared field matches.
	 * Fields such as liveStatus, roomId, isAnchor and diamond are not compared. Any field added here
	 * must also be added to hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
		// UserPageInfo, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		// super.equals is not called, so the uid, nickname, avatar and gender that fromJson passes
		// to GoodsItem setters don't affect the result.
		UserPageInfo other = (UserPageInfo) obj;
		if (activityId != other.activityId)
			return false;
		// Null-safe comparison: two nulls match, but null and "" do not. A profile parsed from a
		// response that lacks an unguarded key (giving "") therefore differs from one where that
		// field was never set.
		if (affectiveStatus == null) {
			if (other.affectiveStatus != null)
				return false;
		} else if (!affectiveStatus.equals(other.affectiveStatus))
			return false;
		if (affinityValue != other.affinityValue)
			return false;
		if (album == null) {
			if (other.album != null)
				return false;
		} else if (!album.equals(other.album))
			return false;
		if (approve != other.approve)
			return false;
		if (beautyValue != other.beautyValue)
			return false;
		if (bigAvatar == null) {
			if (other.bigAvatar != null)
				return false;
		} else if (!bigAvatar.equals(other.bigAvatar))
			return false;
		// Date.equals compares millisecond values, so birthdays parsed from the same number of
		// seconds are equal.
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (bloodtype == null) {
			if (other.bloodtype != null)
				return false;
		} else if (!bloodtype.equals(other.bloodtype))
			return false;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (creditImage == null) {
			if (other.creditImage != null)
				return false;
		} else if (!creditImage.equals(other.creditImage))
			return false;
		if (dancerLevel != other.dancerLevel)
			return false;
		if (dancerTrend != other.dancerTrend)
			return false;
		if (education == null) {
			if (other.education != null)
				return false;
		} else if (!education.equals(other.education))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (followers != other.followers)
			return false;
		if (followings != other.followings)
			return false;
		if (giftNum != other.giftNum)
			return false;
		if (gradeImage == null) {
			if (other.gradeImage != null)
				return false;
		} else if (!gradeImage.equals(other.gradeImage))
			return false;
		if (height != other.height)
			return false;
		if (interest == null) {
			if (other.interest != null)
				return false;
		} else if (!interest.equals(other.interest))
			return false;
		if (intro == null) {
			if (other.intro != null)
				return false;
		} else if (!intro.equals(other.intro))
			return false;
		if (isRedPerson != other.isRedPerson)
			return false;
		if (isVStr == null) {
			if (other.isVStr != null)
				return false;
		} else if (!isVStr.equals(other.isVStr))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (locationFullStr == null) {
			if (other.locationFullStr != null)
				return false;
		} else if (!locationFullStr.equals(other.locationFullStr))
			return false;
		if (maxVideo != other.maxVideo)
			return false;
		if (maxVoice != other.maxVoice)
			return false;
		if (measurements == null) {
			if (other.measurements != null)
				return false;
		} else if (!measurements.equals(other.measurements))
			return false;
		if (medals == null) {
			if (other.medals != null)
				return false;
		} else if (!medals.equals(other.medals))
			return false;
		if (mediaNum != other.mediaNum)
			return false;
		if (medias == null) {
			if (other.medias != null)
				return false;
		} else if (!medias.equals(other.medias))
			return false;
		if (mobile == null) {
			if (other.mobile != null)
				return false;
		} else if (!mobile.equals(other.mobile))
			return false;
		if (money != other.money)
			return false;
		if (notVStr == null) {
			if (other.notVStr != null)
				return false;
		} else if (!notVStr.equals(other.notVStr))
			return false;
		if (occupation == null) {
			if (other.occupation != null)
				return false;
		} else if (!occupation.equals(other.occupation))
			return false;
		if (oftenHauntedPlaces == null) {
			if (other.oftenHauntedPlaces != null)
				return false;
		} else if (!oftenHauntedPlaces.equals(other.oftenHauntedPlaces))
			return false;
		if (photoNum != other.photoNum)
			return false;
		if (praiseNum != other.praiseNum)
			return false;
		if (refereeShowid == null) {
			if (other.refereeShowid != null) {
				return false;
			}
		} else if (!refereeShowid.equals(other.refereeShowid)) {
			return false;
		}
		if (relation != other.relation)
			return false;
		if (salary == null) {
			if (other.salary != null)
				return false;
		} else if (!salary.equals(other.salary))
			return false;
		if (school == null) {
			if (other.school != null)
				return false;
		} else if (!school.equals(other.school))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (wealthValue != other.wealthValue)
			return false;
		if (weight != other.weight)
			return false;
		return true;
	}

	public int getArmyId() {
		return armyId;
	}

	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}

	public int getArmyLevel() {
		return this.armyLevel;
	}

	public void setIsAnchor(int isAnchor) {
		this.isAnchor = isAnchor;
	}

	public void setAnchorInfo(String anchorInfo) {
		this.anchorInfo = anchorInfo;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}


	@Override
	public int hashCode() {
		// Standard 31-based hash over exactly the fields equals compares, so equal objects get
		// equal hashes, and a null field adds 0. For example, activityId 5 gives 31*1+5 = 36, then
		// a null affectiveStatus gives 31*36+0 = 1116, and so on through the list.
		final int prime = 31;
		int result = 1;
		result = prime * result + activityId;
		result = prime * result + ((affectiveStatus == null) ? 0 : affectiveStatus.hashCode());
		result = prime * result + affinityValue;
		result = prime * result + ((album == null) ? 0 : album.hashCode());
		result = prime * result + approve;
		result = prime * result + beautyValue;
		result = prime * result + ((bigAvatar == null) ? 0 : bigAvatar.hashCode());
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result + ((bloodtype == null) ? 0 : bloodtype.hashCode());
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result + ((creditImage == null) ? 0 : creditImage.hashCode());
		result = prime * result + dancerLevel;
		result = prime * result + dancerTrend;
		result = prime * result + ((education == null) ? 0 : education.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + followers;
		result = prime * result + followings;
		result = prime * result + giftNum;
		// A fixed constant rather than a field. It adds the same amount to every instance, so it
		// shifts all hashes alike and never separates objects that equals calls equal.
		result = prime * result + 2131755481;
		result = prime * result + ((gradeImage == null) ? 0 : gradeImage.hashCode());
		result = prime * result + height;
		result = prime * result + ((interest == null) ? 0 : interest.hashCode());
		result = prime * result + ((intro == null) ? 0 : intro.hashCode());
		result = prime * result + isRedPerson;
		result = prime * result + ((isVStr == null) ? 0 : isVStr.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((locationFullStr == null) ? 0 : locationFullStr.hashCode());
		result = prime * result + maxVideo;
		result = prime * result + maxVoice;
		result = prime * result + ((measurements == null) ? 0 : measurements.hashCode());
		result = prime * result + ((medals == null) ? 0 : medals.hashCode());
		result = prime * result + mediaNum;
		result = prime * result + ((medias == null) ? 0 : medias.hashCode());
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + money;
		result = prime * result + ((notVStr == null) ? 0 : notVStr.hashCode());
		result = prime * result + ((occupation == null) ? 0 : occupation.hashCode());
		result = prime * result + ((oftenHauntedPlaces == null) ? 0 : oftenHauntedPlaces.hashCode());
		result = prime * result + photoNum;
		result = prime * result + praiseNum;
		result = prime * result + ((refereeShowid == null) ? 0 : refereeShowid.hashCode());
		result = prime * result + relation;
		result = prime * result + ((salary == null) ? 0 : salary.hashCode());
		result = prime * result + ((school == null) ? 0 : school.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + wealthValue;
		result = prime * result + weight;
		// int arithmetic wraps on overflow without error, which does no harm to a hash value.
		return result;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setAnchorStatus(int status) {
		this.anchorStatus = status;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setIsMobileShow(int isMobileShow) {
		this.isMobileShow = isMobileShow;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setRoomId(int id) {
		this.roomId = id;
	}

	public void setAffectiveStatus(String aStatus) {
		this.affectiveStatus = aStatus;
	}

	public String getBadgeUrl() {
		return this.badgeUrl;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setLocation(String loc) {
		this.location = loc;
	}

	public String getAnchorInfo() {
		return anchorInfo;
	}

	public void setVisitorNum(int num) {
		this.visitorNum = num;
	}

	public void setLocationFullStr(String full) {
		this.locationFullStr = full;
	}

	public int getIsAnchor() {
		return isAnchor;
	}

	public void setFollowings(int followings) {
		this.followings = followings;
	}

	public void setOftenHauntedPlaces(String oftenHaunt) {
		this.oftenHauntedPlaces = oftenHaunt;
	}

	public int getAnchorStatus() {
		return anchorStatus;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setMeasurements(String measure) {
		this.measurements = measure;
	}

	public int getOnline() {
		return this.online;
	}

	public void setPraiseNum(int praise) {
		this.praiseNum = praise;
	}

	public void setBloodtype(String type) {
		this.bloodtype = type;
	}

	@Override
    public String toString() {
		// Prints many fields that equals ignores, such as isAnchor, roomId and online, so two
		// equal objects can print differently. grade is printed as a fixed constant, not a field.
		return "UserPageInfo [bigAvatar=" + bigAvatar + ", birthday=" + birthday + ", intro=" + intro + ", activityId="
				+ activityId + ", referee_showid=" + refereeShowid + ", beautyValue=" + beautyValue + ", wealthValue=" + wealthValue
				+ ", affinityValue=" + affinityValue + ", followings=" + followings + ", followers=" + followers + ", giftNum="
				+ giftNum + ", praiseNum=" + praiseNum + ", photoNum=" + photoNum + ", album=" + album + ", mediaNum=" + mediaNum
				+ ", medias=" + medias + ", interest=" + interest + ", occupation=" + occupation + ", affectivestatus="
				+ affectiveStatus + ", location=" + location + ", location_full_str=" + locationFullStr + ", oftenHauntedPlaces="
				+ oftenHauntedPlaces + ", education=" + education + ", measurements=" + measurements + ", height=" + height
				+ ", weight=" + weight + ", bloodtype=" + bloodtype + ", company=" + company + ", salary=" + salary + ", school="
				+ school + ", mobile=" + mobile + ", tags=" + tags + ", relation=" + relation + ", grade=" + 2131755481 + ", money="
				+ money + ", email=" + email + ", grade_image=" + gradeImage + ", credit_image=" + creditImage + ", medals="
				+ medals + ", isRedPerson=" + isRedPerson + ", approve=" + approve + ", max_video=" + maxVideo
				+ ", max_voice=" + maxVoice + ", is_v_str=" + isVStr + ", not_v_str=" + notVStr + ", dancer_trend=" + dancerTrend
				+ ", dancer_level=" + dancerLevel + ", is_anchor=" + isAnchor + ", anchor_status=" + anchorStatus + ", roomid=" + roomId
				+ ", media_url=" + mediaUrl + ", member_num=" + memberNum + ", room_notice=" + roomNotice + ", max_num=" + maxNum
				+ ", online=" + online + ", anchor_level=" + anchorLevel + ", msg=" + msg + ", category=" + category + ", familyId="
				+ familyId + ", familyIcon" + familyIcon + ", familyPosition" + familyPosition + ", visitorNum" + visitorNum + "]";
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * null when the response had no birthday; otherwise the parsed seconds times 1000 as a Date.
	 */
	public Date getBirthday() {
		return birthday;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getIntro() {
		return intro;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getFollowings() {
		return followings;
	}

	public void setMediaNum(int videoNum) {
		this.mediaNum = videoNum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 0 when followers was absent, since that key is guarded; followings has no guard and must be
	 * present.
	 */
	public int getFollowers() {
		return followers;
	}

	public void setSeatRoomId(int seatRoomId) {
		this.seatRoomId = seatRoomId;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setIsVStr(String isVStr) {
		this.isVStr = isVStr;
	}

	public String getEducation() {
		return education;
	}

	public String getMeasurements() {
		return measurements;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public String getCompany() {
		return company;
	}

	public String getSalary() {
		return salary;
	}

	public String getSchool() {
		return school;
	}

	public String getTags() {
		return tags;
	}

	/**
	 * After fromJson parses well-formed JSON, this holds the parsed value, since a missing
	 * relation makes fromJson throw instead of returning.
	 */
	public int getRelation() {
		return relation;
	}

	public int getMoney() {
		return money;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returns the nested JSON text kept by fromJson, or null when the response had no such object.
	 */
	public String getBeautyInfo() {
		return beautyInfo;
	}

	public String getAffinityInfo() {
		return affinityInfo;
	}

	public String getWealthInfo() {
		return wealthInfo;
	}

	// fromJson keeps "nickname" and "avatar" in the inherited name and imageUrl fields; the cards
	// read them under these names.
	public String getNickname() {
		return getName();
	}

	public String getAvatar() {
		return getImageUrl();
	}

	// fromJson keeps "uid" in the inherited id and "gender" in the inherited price; the cards read
	// them under these names, and the avatar also as the avatar url.
	public int getUid() {
		return getId();
	}

	public int getGender() {
		return getPrice();
	}

	public String getAvatarUrl() {
		return getImageUrl();
	}

	private int armyRole;

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

}

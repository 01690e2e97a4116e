/*
 * Holds the logged-in user's profile, session keys, server addresses and feature switches, parsed
 * from a server reply by fromJson. fromJson reads every key with opt calls, so absent keys leave
 * 0, false or null rather than failing. After parsing, values change only through setters or the
 * public fields, and many getters and setters are aliases over one field, so a write through any
 * alias shows in all of them. UserInfo and its nested AdInfo are Serializable, so any field added
 * here must be serializable too.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息
 *
 * Built by fromJson from the data object of the login reply (and of the profile reply). The keys
 * read are: uid, showid, sessionid, nickname, avatar, gender, account, email, email_status,
 * mobile, mobile_status, photo_num, notifinterval, skey, skey_version, appver, appurl, alterpwd,
 * xmpp_server, xmpp_port, client_timeout, client_retry_times, sina_openid, qq_openid,
 * renren_openid, wx_openid, union_id, access_token, refresh_token, login_type, intro, task_def,
 * cr_hours, fan_board_def, spvswitch, creditLevel, credit, viewStatus, rowAnchorNum, push_msg,
 * platformid, ostype, userkey, user_type, account_type, auth_state, idcheck, cache_switch,
 * gamehall_url, create_time, sensor, btn_reward, btn_task, bg_btn_task, discover_index,
 * homepage_index, liveshow_index, messagebox_index and the object "ad" {image, ref_html, interv}.
 * A missing key leaves 0, false or null.
 */
public class UserInfo implements Serializable {

    /**
     * 启动广告
     */
    public static class AdInfo implements Serializable {
        /**
         * Filled from the "ad" object's image, ref_html and interv keys; the texts stay null if
         * absent and interv becomes 0.
         */
        public String image;
        public String ref_html;
        public int interv;
    }

    /**
     * Server user id: getUid, getUserId and getAccountId read it, and setUid and setUserId both
     * overwrite it.
     */
    private int uid;
    /**
     * Separate from uid and read from "showid"; only setShowId changes it after parsing.
     */
    private int showId;
    private String sessionId;
    // 昵称, saved under "userName"
    private String userName;
    /**
     * getAvatar and getAvatarUrl return this same value; setAvatar is its one setter.
     */
    private String avatar;
    private int gender;
    // 登录账号
    private String accountString;
    private String email;
    private int emailStatus;
    /**
     * getPhone and setPhone read and write this same field as getMobile and setMobile.
     */
    private String mobile;
    // 手机绑定状态: 1 已绑定
    private int mobileStatus;
    private int photoNum;
    /**
     * Read from "notifinterval"; getPollInterval returns the same number.
     */
    private int notificationInterval;
    /**
     * getSkey and getEncryptKey both return this key.
     */
    private String skey;
    /**
     * Version of skey, read from "skey_version"; getSkyVersion, getSKeyVersion and
     * getEncryptKeyVersion all return it.
     */
    private int skyVersion;
    private String appVersion;
    private String appUrl;
    private int alterPwd;
    /**
     * Read from "xmpp_server"; getImServerIp and setServerIp alias it, as getImServerPort and
     * setServerPort alias xmppPort.
     */
    private String xmppServer;
    private int xmppPort;
    /**
     * Raw numbers from "client_timeout" and "client_retry_times"; no unit or bound is applied
     * here.
     */
    private int clientTimeout;
    private int clientRetryTimes;
    /**
     * setSinaOpenId also writes this field, as setRenrenOpenId writes renrenId and setWeixinOpenId
     * writes wxOpenId.
     */
    private String sinaWeiboId;
    private String qqOpenId;
    private String renrenId;
    private String wxOpenId;
    private String unionId;
    /**
     * getToken and setToken alias this field, so a token set either way is the one both getters
     * return.
     */
    private String accessToken;
    private String refreshToken;
    private int loginType;
    private String intro;
    private int taskDef;
    // 注册时长(小时)
    private long crHours;
    /**
     * Kept as text from "fan_board_def", unlike taskDef, which is read as a number.
     */
    private String fanBoardDef;
    // 青少年(监护)模式: 1、2 开启
    private int spvSwitch;
    /**
     * getLevel and getUserLevel return this same value.
     */
    private int creditLevel;
    private int credit;
    // 2: 马甲首页
    private int viewStatus;
    // 1: 大厅单列
    private int rowAnchorNum;
    /**
     * True only when "push_msg" is exactly 1: 1 gives true, while 0, 2 or a missing key give
     * false; isLivePushEnabled and setLivePushEnabled alias it.
     */
    private boolean pushMsgEnable;
    private int platformId;
    private int osType;
    private String userKey;
    private int userType;
    // 1: 快速注册账号
    private int accountType;
    /**
     * Raw "auth_state" value, returned only by getAuthState; the auth text is built from
     * idCheckState instead.
     */
    private int authState;
    // 用户认证状态：2：未认证；0：已认证
    private int idCheckState;
    private int cacheSwitch;
    private String gameHallUrl;
    /**
     * The create time is kept as the text sent and is not parsed into a date.
     */
    private String createDateTime;
    /**
     * Read from "btn_reward", "btn_task" and "bg_btn_task"; each stays null if its key is absent.
     */
    private String btnRewardUrl;
    private String btnTaskUrl;
    private String bgBtnTaskUrl;

    /**
     * These public fields are set by fromJson and have no setters, so they change only by direct
     * assignment.
     */
    public int sensorEnabled;
    public int discoverIndex;
    public int homepageIndex;
    public int liveshowIndex;
    public int messageboxIndex;
    /**
     * Stays null unless the reply carries an "ad" object, so readers must check it before use.
     */
    public AdInfo adInfo;

    /**
     * Returns null for null input or malformed JSON.
     */
    public static UserInfo fromJson(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        try {
            // Only this constructor can throw JSONException; each opt call below falls back to 0,
            // false or null instead.
            JSONObject json = new JSONObject(jsonData);
            UserInfo user = new UserInfo();
            // optInt also accepts numeric strings, e.g. "uid":"42" gives 42, while a non-numeric
            // string gives 0.
            user.uid = json.optInt("uid");
            user.showId = json.optInt("showid");
            user.sessionId = optString(json, "sessionid");
            user.userName = optString(json, "nickname");
            user.avatar = optString(json, "avatar");
            user.gender = json.optInt("gender");
            user.accountString = optString(json, "account");
            user.email = optString(json, "email");
            user.emailStatus = json.optInt("email_status");
            user.mobile = optString(json, "mobile");
            user.mobileStatus = json.optInt("mobile_status");
            user.photoNum = json.optInt("photo_num");
            user.notificationInterval = json.optInt("notifinterval");
            user.skey = optString(json, "skey");
            user.skyVersion = json.optInt("skey_version");
            user.appVersion = optString(json, "appver");
            user.appUrl = optString(json, "appurl");
            user.alterPwd = json.optInt("alterpwd");
            user.xmppServer = optString(json, "xmpp_server");
            user.xmppPort = json.optInt("xmpp_port");
            user.clientTimeout = json.optInt("client_timeout");
            user.clientRetryTimes = json.optInt("client_retry_times");
            user.sinaWeiboId = optString(json, "sina_openid");
            user.qqOpenId = optString(json, "qq_openid");
            user.renrenId = optString(json, "renren_openid");
            user.wxOpenId = optString(json, "wx_openid");
            user.unionId = optString(json, "union_id");
            user.accessToken = optString(json, "access_token");
            user.refreshToken = optString(json, "refresh_token");
            user.loginType = json.optInt("login_type");
            user.intro = optString(json, "intro");
            user.taskDef = json.optInt("task_def");
            // optLong keeps hour counts beyond the int range, unlike the optInt reads around it.
            user.crHours = json.optLong("cr_hours");
            user.fanBoardDef = optString(json, "fan_board_def");
            user.spvSwitch = json.optInt("spvswitch");
            user.creditLevel = json.optInt("creditLevel");
            user.credit = json.optInt("credit");
            user.viewStatus = json.optInt("viewStatus");
            user.rowAnchorNum = json.optInt("rowAnchorNum");
            // The comparison runs here, so the raw push_msg number is not kept.
            user.pushMsgEnable = json.optInt("push_msg") == 1;
            user.platformId = json.optInt("platformid");
            user.osType = json.optInt("ostype");
            user.userKey = optString(json, "userkey");
            user.userType = json.optInt("user_type");
            user.accountType = json.optInt("account_type");
            user.authState = json.optInt("auth_state");
            user.idCheckState = json.optInt("idcheck");
            user.cacheSwitch = json.optInt("cache_switch");
            user.gameHallUrl = optString(json, "gamehall_url");
            user.createDateTime = optString(json, "create_time");
            // sensorEnabled keeps the raw int rather than a boolean.
            user.sensorEnabled = json.optInt("sensor");
            user.btnRewardUrl = optString(json, "btn_reward");
            user.btnTaskUrl = optString(json, "btn_task");
            user.bgBtnTaskUrl = optString(json, "bg_btn_task");
            user.discoverIndex = json.optInt("discover_index");
            user.homepageIndex = json.optInt("homepage_index");
            user.liveshowIndex = json.optInt("liveshow_index");
            user.messageboxIndex = json.optInt("messagebox_index");
            // optJSONObject yields null when "ad" is missing or is not an object, such as a
            // string, leaving adInfo null.
            JSONObject ad = json.optJSONObject("ad");
            if (ad != null) {
                user.adInfo = new AdInfo();
                // Uses the same optString helper, so a missing image or ref_html stays null.
                user.adInfo.image = optString(ad, "image");
                user.adInfo.ref_html = optString(ad, "ref_html");
                user.adInfo.interv = ad.optInt("interv");
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A missing or null key stays null, so a reply without "sessionid" gives no session.
    private static String optString(JSONObject json, String key) {
        // isNull covers both an absent key and a JSON null value; other values such as numbers
        // come back as text, e.g. 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Setters in this class only assign fields; none of them validates values or notifies
     * anything.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return uid;
    }

    public void setUserId(int userId) {
        this.uid = userId;
    }

    public int getAccountId() {
        return uid;
    }

    public int getPropUrl() {
        return uid;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * userName holds the "nickname" key; getNickname and setNickname read and write it just as
     * getUserName and setUserName do.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return userName;
    }

    public void setNickname(String nickname) {
        this.userName = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * accountString is written by both setAccountString and setAccount, and getLoginName returns
     * it as well.
     */
    public String getAccountString() {
        return accountString;
    }

    public void setAccountString(String accountString) {
        this.accountString = accountString;
    }

    public void setAccount(String account) {
        this.accountString = account;
    }

    public String getLoginName() {
        return accountString;
    }

    public String getAttentionCountToday() {
        return accountString;
    }

    public String isShumeiUpdated() {
        return accountString;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public void setPhone(String phone) {
        this.mobile = phone;
    }

    /**
     * mobileStatus has many aliases: getPhoneBindState and getBindPhoneStatus read it, and
     * setMobileStatus, setPhoneBindState, setBindPhoneStatus, setPhoneBound and setBindState all
     * overwrite it, so the last call of any of them wins.
     */
    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public int getPhoneBindState() {
        return mobileStatus;
    }

    public void setPhoneBindState(int state) {
        this.mobileStatus = state;
    }

    public int getBindPhoneStatus() {
        return mobileStatus;
    }

    public void setBindPhoneStatus(int status) {
        this.mobileStatus = status;
    }

    public void setPhoneBound(int bound) {
        this.mobileStatus = bound;
    }

    public void setBindState(int state) {
        this.mobileStatus = state;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    public int getNotificationInterval() {
        return notificationInterval;
    }

    public void setNotificationInterval(int notificationInterval) {
        this.notificationInterval = notificationInterval;
    }

    public int getPollInterval() {
        return notificationInterval;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getEncryptKey() {
        return skey;
    }

    public int getSkyVersion() {
        return skyVersion;
    }

    public void setSkyVersion(int skyVersion) {
        this.skyVersion = skyVersion;
    }

    public int getSKeyVersion() {
        return skyVersion;
    }

    public int getEncryptKeyVersion() {
        return skyVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getAlterPwd() {
        return alterPwd;
    }

    public void setAlterPwd(int alterPwd) {
        this.alterPwd = alterPwd;
    }

    public String getXmppServer() {
        return xmppServer;
    }

    public void setXmppServer(String xmppServer) {
        this.xmppServer = xmppServer;
    }

    public String getImServerIp() {
        return xmppServer;
    }

    public void setServerIp(String serverIp) {
        this.xmppServer = serverIp;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public int getImServerPort() {
        return xmppPort;
    }

    public void setServerPort(int serverPort) {
        this.xmppPort = serverPort;
    }

    public int getClientTimeout() {
        return clientTimeout;
    }

    public void setClientTimeout(int clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    public int getClientRetryTimes() {
        return clientRetryTimes;
    }

    public void setClientRetryTimes(int clientRetryTimes) {
        this.clientRetryTimes = clientRetryTimes;
    }

    public String getSinaWeiboId() {
        return sinaWeiboId;
    }

    public void setSinaWeiboId(String sinaWeiboId) {
        this.sinaWeiboId = sinaWeiboId;
    }

    public void setSinaOpenId(String openId) {
        this.sinaWeiboId = openId;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getRenrenId() {
        return renrenId;
    }

    public void setRenrenId(String renrenId) {
        this.renrenId = renrenId;
    }

    public void setRenrenOpenId(String openId) {
        this.renrenId = openId;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWeixinOpenId(String openId) {
        this.wxOpenId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return accessToken;
    }

    public void setToken(String token) {
        this.accessToken = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getFirstRechargeCount() {
        return loginType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getTaskDef() {
        return taskDef;
    }

    public void setTaskDef(int taskDef) {
        this.taskDef = taskDef;
    }

    /**
     * getRegisteredHours returns this same field.
     */
    public long getCrHours() {
        return crHours;
    }

    public void setCrHours(long crHours) {
        this.crHours = crHours;
    }

    public long getRegisteredHours() {
        return crHours;
    }

    public long getOnlineHours() {
        return crHours;
    }

    public String getFanBoardDef() {
        return fanBoardDef;
    }

    public void setFanBoardDef(String fanBoardDef) {
        this.fanBoardDef = fanBoardDef;
    }

    /**
     * spvSwitch is also read by getSupervisionSwitch and getJuvenileState and written by
     * setSupervisionSwitch; per its field note, 1 or 2 means the mode is on.
     */
    public int getSpvSwitch() {
        return spvSwitch;
    }

    public void setSpvSwitch(int spvSwitch) {
        this.spvSwitch = spvSwitch;
    }

    public int getSupervisionSwitch() {
        return spvSwitch;
    }

    public void setSupervisionSwitch(int supervisionSwitch) {
        this.spvSwitch = supervisionSwitch;
    }

    public int getJuvenileState() {
        return spvSwitch;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public void setCreditLevel(int creditLevel) {
        this.creditLevel = creditLevel;
    }

    public int getLevel() {
        return creditLevel;
    }

    public int getUserLevel() {
        return creditLevel;
    }

    /**
     * Separate from creditLevel, read from the "credit" key, with no setter.
     */
    public int getCredit() {
        return credit;
    }

    /**
     * getVestMode and getHomeType return this same value, such as 2 per the field note.
     */
    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getVestMode() {
        return viewStatus;
    }

    public int getHomeType() {
        return viewStatus;
    }

    public int getAccountMode() {
        return viewStatus;
    }

    public int getCheckVersionMode() {
        return viewStatus;
    }

    /**
     * getHallListMode returns this same value, with 1 meaning a single-column hall per the field
     * note.
     */
    public int getRowAnchorNum() {
        return rowAnchorNum;
    }

    public void setRowAnchorNum(int rowAnchorNum) {
        this.rowAnchorNum = rowAnchorNum;
    }

    public int getHallListMode() {
        return rowAnchorNum;
    }

    public boolean isPushMsgEnable() {
        return pushMsgEnable;
    }

    public void setPushMsgEnable(boolean pushMsgEnable) {
        this.pushMsgEnable = pushMsgEnable;
    }

    public boolean isLivePushEnabled() {
        return pushMsgEnable;
    }

    public void setLivePushEnabled(boolean enabled) {
        this.pushMsgEnable = enabled;
    }

    /**
     * platformid and ostype are read once by fromJson and have no setters.
     */
    public int getPlatformId() {
        return platformId;
    }

    public int getOsType() {
        return osType;
    }

    public String getUserKey() {
        return userKey;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Per the field note, 1 means a quick-registration account; the value is 0 when "account_type"
     * is absent.
     */
    public int getAccountType() {
        return accountType;
    }

    public int getAuthState() {
        return authState;
    }

    /**
     * setIdCheckState and setBindIdCheck both overwrite idCheckState, which has no raw getter and
     * is read only through getAuthStateText.
     */
    public void setIdCheckState(int idCheckState) {
        this.idCheckState = idCheckState;
    }

    public void setBindIdCheck(int state) {
        this.idCheckState = state;
    }

    /**
     * Only 0 gives "已认证"; any other value, such as 2, gives "未认证", and a reply without "idcheck"
     * leaves 0 and so shows "已认证".
     */
    public String getAuthStateText() {
        return idCheckState == 0 ? "已认证" : "未认证";
    }

    /**
     * Delegates, so both names give the same text.
     */
    public String getAuthenticationStatus() {
        return getAuthStateText();
    }

    public int getCacheSwitch() {
        return cacheSwitch;
    }

    public String getGameHallUrl() {
        return gameHallUrl;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getBtnRewardUrl() {
        return btnRewardUrl;
    }

    public String getBtnTaskUrl() {
        return btnTaskUrl;
    }

    public String getBgBtnTaskUrl() {
        return bgBtnTaskUrl;
    }
}

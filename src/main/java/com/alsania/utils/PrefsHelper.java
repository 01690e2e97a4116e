/*
 * Persists the app's small settings and cached state as key-value pairs in many separate Android
 * SharedPreferences files, each opened by name on every call, and reads them back with fixed
 * defaults. The logged-in user is the one piece of shared state held in memory: saveLoginInfo and
 * loadLoginUser fill a static UserInfo cache, and clearLoginInfo empties both the cache and its
 * file. Several helpers keep per-user or per-day records by building keys or file names from the
 * user id, the current date or a day number. Those helpers call getLoginUser first, so their
 * records belong to whichever user the cache holds at that moment. The class also looks up game
 * resources from DefaultResourceProvider and reads and writes plain text files in app-private
 * storage.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.media.beauty.prop.FaceUnityProp;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.Md5CheckInfo;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserInfo;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.ShowSelfApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so state is shared across the whole process. The cached login user and
 * the in-memory password are the only fields, and clearLoginInfo resets both together.
 */
public class PrefsHelper {
    /**
     * 保存登录信息
     */
    public static void saveLoginInfo(Context context, UserInfo mLoginUser) {
        // The argument becomes the process-wide cache before anything is written, so later
        // getLoginUser calls return this same instance without touching the file. A null argument
        // sets the cache to null and then throws at the first getter below. commit writes
        // synchronously and blocks the calling thread until the file is on disk.
        loginUser = mLoginUser;
        // Each key written here must match the key read in loadLoginUser. If only one side is
        // renamed, that field silently loads as its default after the next restart or
        // clearLoginInfo.
        SharedPreferences.Editor mEditor = context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit();
        mEditor.putString("sessionId", loginUser.getSessionId());
        mEditor.putString("userName", loginUser.getUserName());
        mEditor.putInt("gender", loginUser.getGender());
        mEditor.putInt("userId", loginUser.getUserId());
        mEditor.putInt("showid", loginUser.getShowId());
        mEditor.putString("email", loginUser.getEmail());
        mEditor.putString("avatar", loginUser.getAvatar());
        mEditor.putInt("photoNum", loginUser.getPhotoNum());
        mEditor.putString("mobile", loginUser.getMobile());
        mEditor.putString("accountString", loginUser.getAccountString());
        mEditor.putInt("emailstatus", loginUser.getEmailStatus());
        mEditor.putInt("mobilestatus", loginUser.getMobileStatus());
        mEditor.putInt("notificationInterval", loginUser.getNotificationInterval());
        mEditor.putInt("skyVersion", loginUser.getSkyVersion());
        mEditor.putString("skey", loginUser.getSkey());
        mEditor.putString("appVersion", loginUser.getAppVersion());
        mEditor.putInt("alterpwd", loginUser.getAlterPwd());
        mEditor.putString("appUrl", loginUser.getAppUrl());
        mEditor.putInt("xmppPort", loginUser.getXmppPort());
        mEditor.putString("xmppServer", loginUser.getXmppServer());
        mEditor.putInt("client_timeout", loginUser.getClientTimeout());
        mEditor.putInt("client_retry_times", loginUser.getClientRetryTimes());
        mEditor.putString("sinaWeiboId", loginUser.getSinaWeiboId());
        mEditor.putString("wxOpenId", loginUser.getWxOpenId());
        mEditor.putString("qqOpenId", loginUser.getQqOpenId());
        mEditor.putString("renrenId", loginUser.getRenrenId());
        mEditor.putInt("loginType", loginUser.getLoginType());
        mEditor.putString("accessToken", loginUser.getAccessToken());
        // The four index values are plain public fields on UserInfo, so they are copied directly
        // rather than through getters, both here and in loadLoginUser.
        mEditor.putInt("discover_index", loginUser.discoverIndex);
        mEditor.putInt("homepage_index", loginUser.homepageIndex);
        mEditor.putInt("liveshow_index", loginUser.liveshowIndex);
        mEditor.putInt("messagebox_index", loginUser.messageboxIndex);
        mEditor.putString("intro", loginUser.getIntro());
        mEditor.putInt("taskDef", loginUser.getTaskDef());
        // cr_hours is stored as a long and read back with getLong. SharedPreferences throws
        // ClassCastException when a key is read with a getter of a different type from the one it
        // was stored with, so every put type here must stay paired with its get type in
        // loadLoginUser.
        mEditor.putLong("cr_hours", loginUser.getCrHours());
        mEditor.putString("fan_board_def", loginUser.getFanBoardDef());
        mEditor.putInt("spvswitch", loginUser.getSpvSwitch());
        mEditor.putInt("credit_level", loginUser.getCreditLevel());
        mEditor.putInt("viewStatus", loginUser.getViewStatus());
        mEditor.putInt("rowAnchorNum", loginUser.getRowAnchorNum());
        mEditor.putBoolean("isPushMsgEnable", loginUser.isPushMsgEnable());
        mEditor.commit();
    }

    /**
     * Process-wide cache of the logged-in user. Null means it has not been loaded yet or
     * clearLoginInfo has just run; loadLoginUser then rebuilds it from the login_info file.
     */
    private static UserInfo loginUser;

    /**
     * Uses the application context from ShowSelfApp, which lets code without a Context of its own
     * reach the same cached user.
     */
    public static UserInfo getLoginUser() {
        return loadLoginUser(ShowSelfApp.getAppContext());
    }

    /**
     * Lazy loader that never returns null. The first call after process start, or after
     * clearLoginInfo, builds a UserInfo from login_info; later calls return that cached object
     * unchanged, so changes made to the file by other means are not seen until the cache is
     * cleared. With no stored login, string fields come back null (intro and fan_board_def come
     * back empty) and numeric fields come back 0, so userId reads 0.
     */
    public static UserInfo loadLoginUser(Context context) {
        if (loginUser != null) {
            return loginUser;
        }
        // The new object goes into the cache before its fields are filled, so every setter below
        // works on the shared instance that is returned.
        loginUser = new UserInfo();
        SharedPreferences prefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        loginUser.setSessionId(prefs.getString("sessionId", null));
        loginUser.setUserName(prefs.getString("userName", null));
        loginUser.setGender(prefs.getInt("gender", 0));
        loginUser.setUserId(prefs.getInt("userId", 0));
        loginUser.setShowId(prefs.getInt("showid", 0));
        loginUser.setAlterPwd(prefs.getInt("alterpwd", 0));
        loginUser.setEmail(prefs.getString("email", null));
        loginUser.setAvatar(prefs.getString("avatar", null));
        loginUser.setPhotoNum(prefs.getInt("photoNum", 0));
        loginUser.setMobile(prefs.getString("mobile", null));
        loginUser.setAccountString(prefs.getString("accountString", null));
        loginUser.setEmailStatus(prefs.getInt("emailstatus", 0));
        loginUser.setMobileStatus(prefs.getInt("mobilestatus", 0));
        loginUser.setNotificationInterval(prefs.getInt("notificationInterval", 0));
        loginUser.setSkyVersion(prefs.getInt("skyVersion", 0));
        loginUser.setSkey(prefs.getString("skey", null));
        loginUser.setAppVersion(prefs.getString("appVersion", null));
        loginUser.setAppUrl(prefs.getString("appUrl", null));
        loginUser.setXmppPort(prefs.getInt("xmppPort", 0));
        loginUser.setXmppServer(prefs.getString("xmppServer", null));
        loginUser.setClientTimeout(prefs.getInt("client_timeout", 0));
        loginUser.setClientRetryTimes(prefs.getInt("client_retry_times", 0));
        loginUser.setSinaWeiboId(prefs.getString("sinaWeiboId", null));
        // The value is stored under wxOpenId and set through setWeixinOpenId, while saveLoginInfo
        // reads it through getWxOpenId; the key string is what links the save side and the load
        // side.
        loginUser.setWeixinOpenId(prefs.getString("wxOpenId", null));
        loginUser.setQqOpenId(prefs.getString("qqOpenId", null));
        loginUser.setRenrenId(prefs.getString("renrenId", null));
        loginUser.setLoginType(prefs.getInt("loginType", 0));
        loginUser.setAccessToken(prefs.getString("accessToken", null));
        loginUser.discoverIndex = prefs.getInt("discover_index", 0);
        loginUser.homepageIndex = prefs.getInt("homepage_index", 0);
        loginUser.liveshowIndex = prefs.getInt("liveshow_index", 0);
        loginUser.messageboxIndex = prefs.getInt("messagebox_index", 0);
        loginUser.setIntro(prefs.getString("intro", ""));
        loginUser.setTaskDef(prefs.getInt("taskDef", 0));
        loginUser.setCrHours(prefs.getLong("cr_hours", 0));
        loginUser.setFanBoardDef(prefs.getString("fan_board_def", ""));
        loginUser.setSpvSwitch(prefs.getInt("spvswitch", 0));
        loginUser.setCreditLevel(prefs.getInt("credit_level", 0));
        // For these three keys the fallback is the value the fresh UserInfo already holds. A
        // missing key therefore keeps UserInfo's own initial value instead of forcing 0 or false.
        loginUser.setViewStatus(prefs.getInt("viewStatus", loginUser.getViewStatus()));
        loginUser.setRowAnchorNum(prefs.getInt("rowAnchorNum", loginUser.getRowAnchorNum()));
        loginUser.setPushMsgEnable(prefs.getBoolean("isPushMsgEnable", loginUser.isPushMsgEnable()));
        return loginUser;
    }

    /**
     * Same result as loadLoginUser: both return the one shared cached instance, not a copy.
     */
    public static UserInfo getInstance(Context context) {
        return loadLoginUser(context);
    }

    /**
     * Another entry point to the same cache. Changing fields on the returned object changes them
     * for every caller.
     */
    public static UserInfo getUserInfo(Context context) {
        return loadLoginUser(context);
    }

    /**
     * Empties the stored login with a synchronous commit, drops the cached user and the in-memory
     * password, and then removes the backing XML file. After this, the next getLoginUser builds a
     * fresh UserInfo with defaults, so per-user helpers below run with user id 0.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences loginInfoPreferences = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        loginInfoPreferences.edit().clear().commit();
        loginUser = null;
        loginPassword = null;
        // The path is built from the package name under /data/data/<package>/shared_prefs. The
        // file is deleted only if it exists, and the boolean result of delete is not checked.
        File loginInfoFile = new File("/data/data/" + context.getPackageName() + "/shared_prefs", "login_info.xml");
        if (loginInfoFile.exists()) {
            loginInfoFile.delete();
        }
    }

    /**
     * Takes no input and returns false on every call.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }
    public static void saveDeviceId(String deviceId) {
        // The device id has its own file and key, both named sp_device_id. getDeviceId returns
        // null until this has been called once.
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("sp_device_id", deviceId);
        mEditor.commit();
    }
    public static String getDeviceId() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("sp_device_id", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("sp_device_id", null);
    }
    public static void saveVoiceProgress(int value) {
        // Stores the value under voicevalue in the roomtagkey file, using a synchronous commit.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("roomtagkey", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("voicevalue", value);
        mEditor.commit();
    }

    public static void savePicShare(JSONArray data) {
        // A null array is ignored and leaves the earlier stored value in place. Otherwise the
        // array is stored as its JSON text, and getPicShare returns that text, or null if nothing
        // was saved, so callers must parse it back into a JSONArray themselves.
        if (data != null) {
            SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("picshare", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("picshare", data.toString());
            mEditor.commit();
        }
    }
    public static String getPicShare() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("picshare", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("picshare", null);
    }
    public static void saveAdPath(Context context, String path) {
        // saveAdPath and getAdPath share the ad_path file and key. The getter returns an empty
        // string, not null, when nothing was saved.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("ad_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("ad_path", path);
        mEditor.commit();
    }
    public static String getAdPath(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("ad_path", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("ad_path", "");
    }

    /**
     * 存放md5加密标识
     */
    public static void saveMd5(Context context, String md5) {
        // Shares the md5_info file with the check-result keys written by saveMd5CheckInfo, but
        // touches only the md5 key, so a stored check result survives a new md5. getMd5 returns
        // null until this runs.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("md5", md5);
        mEditor.commit();
    }

    public static String getMd5(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("md5", null);
    }

    /**
     * 保存md5校验结果
     */
    public static void saveMd5CheckInfo(Context context, Md5CheckInfo info) {
        // All three values go through one editor and one commit, so they are stored together. The
        // key spelled md5ChecktResult must stay spelled exactly the same way in getMd5Info for the
        // result to round-trip.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("md5ChecktResult", info.md5Check);
        mEditor.putString("md5Msg", info.md5CheckPrompt);
        mEditor.putString("md5Url", info.md5RedirectUrl);
        mEditor.commit();
    }

    public static Md5CheckInfo getMd5Info(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("md5_info", Context.MODE_PRIVATE);
        Md5CheckInfo info = new Md5CheckInfo();
        // With nothing saved, the check result defaults to true, while the redirect URL and the
        // prompt default to null, so a fresh install reads as a passed check.
        info.setMd5Check(mSharedPreferences.getBoolean("md5ChecktResult", true));
        info.setMd5RedirectUrl(mSharedPreferences.getString("md5Url", null));
        info.setMd5CheckPrompt(mSharedPreferences.getString("md5Msg", null));
        return info;
    }

    /**
     * 保存系统配置信息
     */
    public static void saveSKeyConfig(Context context, DeviceInfo info) {
        // The platform id is written under the key defaultTimeOutSeconds, and loadSKeyConfig reads
        // that same key back into setPlatformId, so the value round-trips as long as both sides
        // keep this key.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("sKeyString", info.getEncryptKey());
        mEditor.putInt("sKeyVersion", info.getVersionCode());
        mEditor.putInt("defaultTimeOutSeconds", info.getPlatformId());
        mEditor.putInt("repeatRequestCount", info.getRepeatRequestCount());
        mEditor.commit();
    }

    public static DeviceInfo loadSKeyConfig(Context context) {
        // Fills the DeviceInfo singleton returned by getInstance rather than a new object, so
        // every holder of that instance sees the loaded values at once. Missing keys fall back to
        // Utils.CRYPT_KEY for the key string, 5 for the version, 15 for the platform id and 1 for
        // the repeat count.
        DeviceInfo info = DeviceInfo.getInstance();
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        info.setEncryptKey(mSharedPreferences.getString("sKeyString", Utils.CRYPT_KEY));
        info.setVersionCode(mSharedPreferences.getInt("sKeyVersion", 5));
        info.setPlatformId(mSharedPreferences.getInt("defaultTimeOutSeconds", 15));
        info.setRepeatRequestCount(mSharedPreferences.getInt("repeatRequestCount", 1));
        return info;
    }

    public static void saveSwitchNum(String switchNum) {
        // The switch number is kept as a string. getSwitchNum returns an empty string when nothing
        // was saved.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("switchNum", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("switchNum", switchNum);
        mEditor.commit();
    }
    public static String getSwitchNum() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("switchNum", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("switchNum", "");
    }

    /**
     * 保存全局信息
     */
    public static void saveGlobalMsg(String roomId, String globalMsg) {
        // The room id itself is the key, so each room keeps exactly one message and a later save
        // for the same room replaces it. getGlobalMsg returns an empty string for a room with no
        // message.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("global_msg", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(roomId, globalMsg);
        mEditor.commit();
    }
    /**
     * 读取全局信息
     */
    public static String getGlobalMsg(String roomId) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("global_msg", Context.MODE_PRIVATE);
        return mSharedPreferences.getString(roomId, "");
    }


    /**
     * 保存直播中的房间
     * @param data
     */
    public static void saveMyLive(JSONArray data) {
        // Same pattern as savePicShare: a null array is skipped, so this method cannot clear the
        // stored list. A non-null array is stored as its JSON text.
        if (data != null) {
            SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("mylive", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("mylive", data.toString());
            mEditor.commit();
        }
    }

    /**
     * 保存关注过的房间
     * @param data
     */
    public static void saveMyWatch(JSONArray data){
        // Uses its own mywatch file and key. getMyWatch returns the JSON text, or null if nothing
        // was saved.
        if (data != null) {
            SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("mywatch", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("mywatch", data.toString());
            mEditor.commit();
        }
    }

    /**
     * Returns the raw JSON text saved by saveMyLive, or null before the first save. Parsing is
     * left to the caller.
     */
    public static String getMyLive() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("mylive", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("mylive", null);
    }

    public static String getMyWatch() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("mywatch", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("mywatch", null);
    }
    /**
     * 保存直播结束的房间
     * @param data
     */
    public static void saveLiveEnd(JSONArray data) {
        // Uses its own liveend file and key, with the same null-skip rule as saveMyLive.
        // getLiveEnd returns null until the first save.
        if (data != null) {
            SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("liveend", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString("liveend", data.toString());
            mEditor.commit();
        }
    }
    public static String getLiveEnd() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("liveend", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("liveend", null);
    }

    /**
     * 保存房间的飞屏消息
     */
    public static void saveSuperFlyMsg(String roomId, String flyMsg) {
        // Keyed by room id within the super_fly_msg file, one message per room. getSuperFlyMsg
        // returns an empty string for rooms with none.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("super_fly_msg", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(roomId, flyMsg);
        mEditor.commit();
    }
    public static String getSuperFlyMsg(String roomId) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("super_fly_msg", Context.MODE_PRIVATE);
        return mSharedPreferences.getString(roomId, "");
    }

    /**
     * 保存是否显示过追踪引导
     */
    public static void saveTrackGuideShown(boolean isTrackGuideShown) {
        // Uses apply instead of commit. The value is visible to isMsgTrackGuideShown at once, and
        // the disk write is queued in the background, so the call does not block.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("msg_is_show_track_guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("msg_is_show_track_guide", isTrackGuideShown);
        mEditor.apply();
    }
    /**
     * The default is false, so the guide counts as not yet shown until saveTrackGuideShown(true)
     * has run.
     */
    public static boolean isMsgTrackGuideShown() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("msg_is_show_track_guide", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("msg_is_show_track_guide", false);
    }

    /**
     * 断网重连房间号
     *
     * @param playUid
     */
    public static void savePlayUid(int playUid, Context context) {
        // play_uid lives in the system_info file next to the keys written by saveSKeyConfig, but
        // under its own key, so it does not disturb them. getPlayUid returns 0 when nothing was
        // saved.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("play_uid", playUid);
        mEditor.commit();
    }

    /**
     * 获取自己正在播放的房间号
     *
     * @param context
     * @return
     */
    public static int getPlayUid(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("play_uid", 0);
    }

    /**
     * 断网重连播放地址
     * @param playUrl
     */
    public static void savePlayUrl(String playUrl, Context context) {
        // play_url is kept in the same system_info file, under its own key.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("play_url", playUrl);
        mEditor.commit();
    }
    /**
     * 记录登录后被封号id
     * @param userId
     * @param banned  封号类型
     */
    public static void saveBannedUserId(int userId,int banned) {
        // One key per user, formed by appending the user id to banned_userid; for example, user
        // 1234 is stored under banned_userid1234. getBannedUserId returns 0 for users never
        // recorded. Writes use apply, so they return at once.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("banned_userid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("banned_userid"+userId,banned);
        mEditor.apply();
    }
    /**
     * 获取被封号id
     */
    public static int getBannedUserId(int userId) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("banned_userid",
                Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("banned_userid"+userId, 0);
    }

    /**
     * 是否需要更新
     *
     * @param isNeedUpdate
     * @param context
     */
    public static void saveNeedUpdate(boolean isNeedUpdate, Context context) {
        // The flag is stored under the key isNeedUpdata in system_info. Any reader must use that
        // exact spelling.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("isNeedUpdata", isNeedUpdate);
        mEditor.commit();
    }

    /**
     * 保存房间主题
     *
     * @param isLightMode
     */
    public static void saveLightMode(Context context, boolean isLightMode) {
        // isLightMode defaults to true, so light mode is on until saveLightMode(false) is stored.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("room_mode", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("isLightMode", isLightMode);
        mEditor.commit();
    }
    public static boolean isLightMode(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("room_mode", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("isLightMode", true);
    }

    /**
     * 保存默认贴纸url记录
     * @param prop
     */
    public static void savePropUrl(FaceUnityProp prop) {
        // A null prop stores an empty string, which is also what getAnchorFaceProp returns when
        // nothing was ever saved, so the two cases read the same.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("prop_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("prop_url", prop == null ? "" : prop.getUrl());
        mEditor.commit();
    }
    /**
     * 取默认贴纸url记录
     */
    public static String getAnchorFaceProp() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("prop_data", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("prop_url", "");
    }


    /**
     * 保存卡片开关
     */
    public static void saveCardSwitch(int switchCard) {
        // The card switch is an int under the key switch in the cardswitch file. getCardSwitch
        // returns 0 when nothing was saved.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("switch", switchCard);
        mEditor.commit();
    }
    /**
     * 获取卡片开关
     */
    public static int getCardSwitch() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("cardswitch", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("switch", 0);
    }

    /**
     * 保存主播标签
     */
    public static void saveAnchorTag(Context context, String anchorTag) {
        // Stores the tag string in its own sx_anchor_tag file, using a synchronous commit.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("sx_anchor_tag", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("anchor_tag", anchorTag);
        mEditor.commit();
    }

    /**
     * 保存房间海报状态
     */
    public static void savePosterState(int posterState) {
        // Poster state is an int that loadPosterState reads back with a default of 1, not 0, when
        // nothing was saved.
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("roomposterstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("poster", posterState);
        mEditor.commit();
    }
    public static int loadPosterState() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("roomposterstate", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("poster", 1);
    }

    public static void saveLogName(String logName){
        // getLogName returns an empty string until a name has been saved.
        SharedPreferences mSharedPreferences=ShowSelfApp.getInstance().getSharedPreferences("logName", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor=mSharedPreferences.edit();
        mEditor.putString("logName", logName);
        mEditor.commit();
    }

    public static String getLogName() {
        SharedPreferences mSharedPreferences=ShowSelfApp.getInstance().getSharedPreferences("logName",Context.MODE_PRIVATE);
        return mSharedPreferences.getString("logName","");
    }

    public static void saveLastUploadLogTime(long time){
        // The time is stored under the empty-string key of its own LastUploadLogTime file, and
        // getLastUploadLogTime reads that same key. The getter returns 0 when no upload time has
        // been saved.
        SharedPreferences settings = ShowSelfApp.getInstance().getSharedPreferences("LastUploadLogTime",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putLong("", time);
        editor.commit();
    }

    public static long getLastUploadLogTime(){
        SharedPreferences settings = ShowSelfApp.getInstance().getSharedPreferences("LastUploadLogTime",
                Context.MODE_PRIVATE);
        return settings.getLong("",0);
    }


    /**
     * 官方房间显示alert
     * @param mRoomOfficial
     */
    public static void saveShowAlert(boolean mRoomOfficial,int roomid) {
        // Stores the negation of the argument: passing true for an official room records false, so
        // isShowAlert then returns false for that room. The key appends the room id, for example
        // isShowAlert77, and rooms never recorded default to true.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("show_res", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("isShowAlert"+roomid, !mRoomOfficial);
        mEditor.commit();
    }
    public static boolean isShowAlert(int roomid) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("show_res", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("isShowAlert"+roomid, true);
    }

    /**
     * Updates the UnreadBadge singleton's other count before the commit, so the in-memory badge
     * changes even if the write fails. The key is the room id followed by #luck_num, for example
     * 88#luck_num.
     */
    public static void saveLuckNum(int luckRoomId, int num) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        UnreadBadge.getInstance().setOtherCount(num);
        mEditor.putInt(luckRoomId + "#luck_num", num);
        mEditor.commit();
    }
    public static void saveLuckNotifiTime(int luckRoomId) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // Stamps the current wall-clock time in milliseconds. getLuckNotifiTime returns 0 for
        // rooms never stamped, so a caller comparing it with the current time sees a gap as large
        // as the whole epoch.
        mEditor.putLong(luckRoomId + "#notifi_time", System.currentTimeMillis());
        mEditor.commit();
    }
    public static long getLuckNotifiTime(int luckRoomId) {
        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info",
                Context.MODE_PRIVATE);
        return settings.getLong(luckRoomId + "#notifi_time", 0);
    }
    public static void saveNearByDate() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("luckuser_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // Shares the luckuser_info file with the per-room luck keys; NearByDate has no room
        // prefix, so it cannot collide with them. getNearByDate returns 0 when never saved.
        mEditor.putLong("NearByDate",System.currentTimeMillis());
        mEditor.commit();
    }
    public static long getNearByDate() {
        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("luckuser_info",
                Context.MODE_PRIVATE);
        return settings.getLong("NearByDate", 0);
    }

    /**
     * 设置导航按钮-任务栏 是否显示
     * @param context
     * @param taskSwitch
     */
    public static void setAchievementTask(Context context, int taskSwitch) {
        // Stores the int under task_switch in a file of the same name, using a synchronous commit.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("task_switch", taskSwitch);
        mEditor.commit();
    }

    /**
     * 设置导航按钮-任务栏 给前端提供的按钮
     * @param context
     * @param taskRsUrl
     */
    public static void saveBtnTask(Context context, String taskRsUrl) {
        // The three button URLs share the task_rs_url file under the keys btn_task, bg_btn_task
        // and btn_reward, so saving one leaves the other two unchanged. Each getter returns an
        // empty string when its key is unset.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("btn_task", taskRsUrl);
        mEditor.commit();
    }

    public static String getBtnTask(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("btn_task", "");
    }

    /**
     * 设置导航按钮-任务栏bg 给前端提供的按钮
     * @param context
     * @param taskRsUrl
     */
    public static void saveBgBtnTask(Context context, String taskRsUrl) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("bg_btn_task", taskRsUrl);
        mEditor.commit();
    }

    public static String getBgBtnTask(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("bg_btn_task", "");
    }

    /**
     * 设置导航按钮-任务栏 给前端提供的按钮-奖励
     * @param context
     * @param taskRsUrl
     */
    public static void saveBtnReward(Context context, String taskRsUrl) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("btn_reward", taskRsUrl);
        mEditor.commit();
    }

    public static String getBtnReward(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("task_rs_url", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("btn_reward", "");
    }

    /**
     * 设置动态按钮 是否显示
     * @param context
     * @param defShow 是否显示的值
     */
    public static void setDynSpaceSwitch(Context context, int defShow) {
        // getDynamicSwitch reads the same file and key and returns 0 when nothing was saved.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("dynamic_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("dynamic_switch", defShow);
        mEditor.commit();
    }
    public static int getDynamicSwitch(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences("dynamic_switch", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("dynamic_switch", 0);
    }

    /**
     * 设置直播页动态按钮开关
     */
    public static void setHomeDynSpaceSwitch(Context context, int defShow) {
        // Uses a separate file and key from setDynSpaceSwitch, so the live-page switch and the
        // general dynamic switch are stored independently.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("dynamic_switch_liveshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("dynamic_switch_liveshow", defShow);
        mEditor.commit();
    }

    /**
     * 保存悬浮按钮 服务端动态下发的卡片样式信息
     * @param data
     */
    public static void saveSuspendCard(String data) {
        // Card and hall styles share the suspend file under the separate keys suspend_button_card
        // and suspend_button_hall, so saving one never overwrites the other.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("suspend", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("suspend_button_card", data);
        mEditor.commit();
    }

    public static String getSuspendHall() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance()
                .getSharedPreferences("suspend", Context.MODE_PRIVATE);
        // Returns the hall style saved by saveSuspendHall, or an empty string when none was saved.
        return mSharedPreferences.getString("suspend_button_hall", "");
    }

    /**
     * 保存悬浮按钮 服务端动态下发的大厅样式信息
     * @param data
     */
    public static void saveSuspendHall(String data) {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("suspend", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("suspend_button_hall", data);
        mEditor.commit();
    }

    /**
     * 记录直接点击模式-每日送出礼物提示次数
     * @param count
     */
    public static void incSendGiftTipsCount(int roomId, int count) {
        // The key joins today's date from DateFormatter with the room id, so counts start fresh
        // each day and for each room without any clearing; keys from earlier days stay in the
        // file. A count of exactly 3 overwrites the stored total with 3, and any other count is
        // added to it. For example, stored 1 plus count 1 gives 2, while stored 1 with count 3
        // gives 3, not 4.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("SendGiftTipsCount", Context.MODE_PRIVATE);
        String key = DateFormatter.getTodayDate() + "_" + roomId;
        int number = mSharedPreferences.getInt(key, 0);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        if (count == 3) {
            mEditor.putInt(key, count);
        } else {
            mEditor.putInt(key, number + count);
        }
        mEditor.apply();
    }

    /**
     * 获取每日送礼提示次数
     * @return
     */
    public static int getSendGiftTipsCount(int roomId) {
        // Reads the same date and room key, so it returns 0 on the first call of a new day, or for
        // a room with no tips recorded today.
        return ShowSelfApp.getInstance().getSharedPreferences("SendGiftTipsCount", Context.MODE_PRIVATE)
                .getInt(DateFormatter.getTodayDate() + "_" + roomId, 0);
    }

    /**
     * 保存输入框表情json
     */
    public static void saveInputEmojiJson(String json) {
        // The emoji JSON is kept as one string under the key json. getInputEmojiJson returns an
        // empty string when none was saved.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("input_emoji_json", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("json", json);
        mEditor.commit();
    }

    public static String getInputEmojiJson() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("input_emoji_json", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("json", "");
    }


    public static void saveSlideGuidance(boolean isShow) {
        // isSlideGuidanceShown defaults to false, so the guidance counts as unseen until
        // saveSlideGuidance(true) has run.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("slide_to_switch_room_guidance", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("slide_guidance_shown", isShow);
        mEditor.commit();
    }

    public static boolean isSlideGuidanceShown() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("slide_to_switch_room_guidance", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("slide_guidance_shown", false);
    }

    /**
     * 累加当日下载量
     *
     * @param downloads
     */
    public static void addDailyDownloads(long downloads) {
        // Read, add and store under today's date key, for example 500 and then 300 on the same day
        // leaves 800. The next day reads a new key and starts again from 0, while the earlier
        // day's total stays in the file. A negative argument lowers the total.
        SharedPreferences sp = ShowSelfApp.getInstance().getSharedPreferences("daily_downloads", Context.MODE_PRIVATE);
        String key = DateFormatter.getTodayDate();
        long value = sp.getLong(key, 0L);
        long newValue = value + downloads;
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, newValue);
        editor.apply();
    }

    /**
     * 获取当日下载量
     *
     * @return
     */
    public static long getDailyDownloads() {
        // Reads only today's key and returns 0 when nothing has been added today.
        return ShowSelfApp.getInstance().getSharedPreferences("daily_downloads", Context.MODE_PRIVATE)
                .getLong(DateFormatter.getTodayDate(), 0L);
    }

    /**
     * 设置乐嗨各种开关
     * @param context
     * @param value
     */
    public static void saveOtherSwitches(Context context, String value) {
        // All four flags are first set to false, then each one whose code appears in the
        // comma-separated value is turned on, all in one commit. For example, the value 1,3 leaves
        // reg_switch and song_switch true and the other two false. A null or empty value turns all
        // four off, and entries other than the exact strings 1 to 4 (including ones with spaces
        // such as " 2") change nothing.
        SharedPreferences sp = context.getSharedPreferences("lehai_other_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("reg_switch", false);
        editor.putBoolean("mission_switch", false);
        editor.putBoolean("song_switch", false);
        editor.putBoolean("goldingot_switch", false);
        if (!TextUtils.isEmpty(value)) {
            String[] arr = value.split(",");
            // Duplicate codes only set the same flag to true again, so the order and repetition of
            // entries do not matter.
            for (int i =0;i<arr.length;i++){
                if (arr[i].equals("1")) {
                    editor.putBoolean("reg_switch", true);
                } else if (arr[i].equals("2")) {
                    editor.putBoolean("mission_switch", true);
                } else if (arr[i].equals("3")) {
                    editor.putBoolean("song_switch", true);
                } else if (arr[i].equals("4")) {
                    editor.putBoolean("goldingot_switch", true);
                }
            }
        }
        editor.commit();
    }

    /**
     * The key should be one of the four names written by saveOtherSwitches; any other key, and any
     * switch never saved, returns false.
     */
    public static boolean isLehaiSwitchOn(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("lehai_other_switch", Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * 更新设备id标识
     */
    public static void saveShumeiFlag(boolean isUpdate) {
        // Stores the flag under shumei in the deviceId_update file. isShumeiUpdated returns false
        // until it has been set.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("deviceId_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("shumei", isUpdate);
        mEditor.commit();
    }

    public static boolean isShumeiUpdated() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences("deviceId_update", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("shumei", false);
    }

    /**
     * 保存主播展示设置
     */
    public static void saveShowAnchor(Context context, String showAnchor) {
        // The show-anchor setting is a string in its own file. getShowAnchor returns an empty
        // string when nothing was saved.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("sx_show_anchor", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("show_anchor", showAnchor);
        mEditor.commit();
    }
    public static String getShowAnchor(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("sx_show_anchor", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("show_anchor", "");
    }

    /**
     * 保存缘分数据
     */
    public static void saveFate(Context context, String fate) {
        // The fate data is a string in the sx_fate file. getFate returns an empty string when
        // nothing was saved.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("sx_fate", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("fate", fate);
        mEditor.commit();
    }
    public static String getFate(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("sx_fate", Context.MODE_PRIVATE);
        return mSharedPreferences.getString("fate", "");
    }

    /**
     * 保存用户的主播关注数据
     *
     * @param anchorId
     */
    public static void recordAttentionAnchor(int anchorId) {
        // An id of 0 is ignored. The follow list is kept per user (the file name starts with the
        // user id) and per day (the key starts with today's date in yyyy-MM-dd form), as ids each
        // followed by --, for example 12--34--.
        if (anchorId == 0) {
            return;
        }
        // getLoginUser never returns null. With no stored login the user id is 0, so records go to
        // the file named 0attention_guide.
        UserInfo curUser = PrefsHelper.getLoginUser();

        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String todayStr = DateFormatter.format(new Date(), "yyyy-MM-dd");
        SharedPreferences.Editor pEditor = settings.edit();
        // Recording a follow first empties today's unfollow list for this user and commits that
        // right away, so getUnAttentionCountToday returns 0 afterwards.
        pEditor.putString(todayStr + "unAtteitionAnchors", "");
        pEditor.commit();


        // Reopens the same file by name; Context hands back the same SharedPreferences instance
        // for a given name, so the committed change is already visible.
        settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String result = settings.getString(todayStr + "atteitionAnchors", "");
        boolean has = false;
        if (!result.equals("")) {
            // split drops trailing empty strings, so the final -- adds no empty entry. Adding 34
            // to 12-- checks 12, finds no match and stores 12--34--; adding 12 again finds it and
            // writes nothing.
            String[] resultStrs = result.split("--");
            for (String str : resultStrs) {
                if (str.equals(String.valueOf(anchorId))) {
                    has = true;
                }
            }
        }
        if (!has) {
            pEditor = settings.edit();
            pEditor.putString(todayStr + "atteitionAnchors", result + anchorId + "--");
            pEditor.commit();
        }
    }

    /**
     * Rebuilds today's list without the given id, keeping the other ids in order, each followed by
     * --. It writes only when the id was found: removing 12 from 12--34-- stores 34--, and
     * removing the only id stores an empty string, which then counts as 0. An id of 0 returns at
     * once.
     */
    public static void removeAttentionAnchor(int anchorId) {
        if (anchorId == 0) {
            return;
        }
        UserInfo curUser = PrefsHelper.getLoginUser();
        String todayStr = DateFormatter.format(new Date(), "yyyy-MM-dd");

        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String result = settings.getString(todayStr + "atteitionAnchors", "");

        StringBuilder resultSb = new StringBuilder();
        boolean has = false;
        if (!result.equals("")) {
            String[] resultStrs = result.split("--");
            for (String str : resultStrs) {
                if (str.equals(String.valueOf(anchorId))) {
                    has = true;
                } else {
                    resultSb.append(str).append("--");
                }
            }
        }

        //删除关注
        if (has) {
            SharedPreferences.Editor pEditor = settings.edit();
            pEditor.putString(todayStr + "atteitionAnchors", resultSb.toString());
            pEditor.commit();
        }
    }

    //记录取消关注主播数据
    public static void recordUnAttentionAnchor(int anchorId) {
        // Unlike recordAttentionAnchor, this does not touch the follow list. Following clears
        // today's unfollows, but unfollowing leaves today's follows in place, and this method
        // skips ids already present in the unfollow list.
        if (anchorId == 0) {
            return;
        }
        UserInfo curUser = PrefsHelper.getLoginUser();

        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext()
                .getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String todayStr = DateFormatter.format(new Date(), "yyyy-MM-dd");
        String result = settings.getString(todayStr + "unAtteitionAnchors", "");
        boolean has = false;
        if (!result.equals("")) {
            String[] resultStrs = result.split("--");
            for (String str : resultStrs) {
                if (str.equals(String.valueOf(anchorId))) {
                    has = true;
                }
            }
        }
        if (!has) {
            SharedPreferences.Editor pEditor = settings.edit();
            pEditor.putString(todayStr + "unAtteitionAnchors", result + anchorId + "--");
            pEditor.commit();
        }
    }



    //获取当天关注主播数
    public static int getAttentionCountToday() {
        // Counts the entries after splitting on --: 12--34-- gives 2, and a missing or empty value
        // gives 0. The writers skip ids that are already listed, so the count equals the number of
        // distinct ids followed today.
        UserInfo curUser = PrefsHelper.getLoginUser();

        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String todayStr = DateFormatter.format(new Date(), "yyyy-MM-dd");
        String result = settings.getString(todayStr + "atteitionAnchors", "");
        int count = 0;
        if (!result.equals("")) {
            String[] resultStrs = result.split("--");
            return resultStrs.length;
        }
        return count;
    }

    //获取当天取消关注主播数
    public static int getUnAttentionCountToday() {
        // Same counting as getAttentionCountToday, applied to the unfollow key, which
        // recordAttentionAnchor empties whenever a follow is recorded today.
        UserInfo curUser = PrefsHelper.getLoginUser();

        SharedPreferences settings = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences(curUser.getUserId() + "attention_guide", Context.MODE_PRIVATE);
        String todayStr = DateFormatter.format(new Date(), "yyyy-MM-dd");
        String result = settings.getString(todayStr + "unAtteitionAnchors", "");
        int count = 0;
        if (!result.equals("")) {
            String[] resultStrs = result.split("--");
            return resultStrs.length;
        }
        return count;
    }

    /**
     * 是否显示房间切换推荐弹窗
     */
    public static void saveRoomRecommendShow(boolean isShow) {
        // This setter and saveRoomRecommendShowed share the ShowRoomRecommendView file under the
        // keys show and isShowed. show defaults to false and isShowed defaults to true, so with
        // nothing saved the popup is off and already counts as shown.
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("ShowRoomRecommendView", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("show", isShow);
        mEditor.commit();
    }
    public static boolean isRoomRecommendShow() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getAppContext().getSharedPreferences("ShowRoomRecommendView", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("show", false);
    }

    /**
     * 是否显示房间切换推荐弹窗
     */
    public static void saveRoomRecommendShowed(boolean isShow) {
        // Writes isShowed in the same file that saveRoomRecommendShow uses, so the two flags are
        // read and set independently.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("ShowRoomRecommendView", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("isShowed", isShow);
        mEditor.commit();
    }
    public static boolean isRoomRecommendShowed() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("ShowRoomRecommendView", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("isShowed", true);
    }

    /**
     * 保存搜索开关
     */
    public static void saveMifengSearchSwitch(Context context, String flag) {
        // Stores the flag string under search_switch in its own file, using a synchronous commit.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("mifeng_search_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("search_switch", flag);
        mEditor.commit();
    }

    /**
     * 保存发现开关
     */
    public static void setDiscoverySwitch(Context context, String flag) {
        // The discovery flag is a string whose file and key share one name.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("shall_discovery_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("shall_discovery_switch", flag);
        mEditor.commit();
    }

    /**
     * 保存用户的找朋友人数
     */
    public static void setFriendNum(int userId, int friendNum) {
        // One key per user, formed by appending the user id to friend_num_, so each account keeps
        // its own count.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("friend_num", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("friend_num_" + userId, friendNum);
        mEditor.commit();
    }

    /**
     * 保存成就开关
     */
    public static void setAchievementSwitch(Context context, String flag) {
        // The achievement flag is a string whose file and key share one name.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("shall_achievement_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("shall_achievement_switch", flag);
        mEditor.commit();
    }

    /**
     * 保存特权开关
     */
    public static void setPrivilegeSwitch(Context context, String flag) {
        // The privilege flag is a string whose file and key share one name.
        SharedPreferences mSharedPreferences = context.getSharedPreferences("shall_privilege_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("shall_privilege_switch", flag);
        mEditor.commit();
    }

    /**
     * 保存直播首页规则弹窗状态
     * true:已经勾选阅读规则
     */
    public static void saveRuleCheckStatus(boolean status) {
        // isRuleCheckPassed defaults to false, so the rules count as unread until true has been
        // saved.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("rule_check_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("onekey_rule_check_status", status);
        editor.commit();
    }

    /**
     * 获取直播首页规则弹窗状态
     *
     */
    public static boolean isRuleCheckPassed() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("rule_check_status", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("onekey_rule_check_status", false);
    }

    /**
     * Same two steps as clearLoginInfo: clear and commit the netType preferences, then delete
     * their XML file if it exists. Unlike the login data, no in-memory cache is involved.
     */
    public static void clearNetType(Context context) {
        SharedPreferences netTypePreferences = context.getSharedPreferences("netType", Context.MODE_PRIVATE);
        netTypePreferences.edit().clear().commit();
        File netTypeFile=new File("/data/data/"+context.getPackageName() + "/shared_prefs", "netType" + ".xml");
        if(netTypeFile.exists()){
            netTypeFile.delete();
        }
    }

    /**
     * 保存是否显示权限
     * @param isShown
     */
    public static void savePermissionsShown(boolean isShown) {
        // isPermissionsShown defaults to false until this stores true.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("msg_is_show_permissions", isShown);
        mEditor.commit();
    }

    public static boolean isPermissionsShown() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getApplicationContext().getSharedPreferences("msg_is_show_permissions", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("msg_is_show_permissions", false);
    }

    /**
     * 保存Cocos2dx配置
     *
     * @param theme
     * @param key
     */
    public static void saveCocos2dxPref(String key, String theme) {

        // Stores any key the caller passes, in a file of its own. getCocos2dxPrefs returns every
        // stored entry as one map, and clearCocos2dxPrefs removes them all; both writers use
        // apply.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, theme);
        editor.apply();
    }

    public static Map<String, ?> getCocos2dxPrefs() {
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile",
                Context.MODE_PRIVATE);
        // Per the SharedPreferences contract, callers must not modify the map returned by getAll.
        return mSharedPreferences.getAll();
    }

    public static void clearCocos2dxPrefs(){
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void savePatriarchalModeState(boolean isOn) {
        // Stored per user under patriarchal_mode_state_ plus the id. The id comes from the cached
        // login user, so with no login it uses user 0. isPatriarchalModeOn defaults to false.
        int userId = PrefsHelper.getLoginUser().getUserId();
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("patriarchalMode", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("patriarchal_mode_state_" + userId, isOn);
        mEditor.commit();
    }

    public static boolean isPatriarchalModeOn() {
        int userId = PrefsHelper.getLoginUser().getUserId();
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("patriarchalMode", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("patriarchal_mode_state_" + userId, false);
    }

    /**
     * Kept only in this static field, so the password is lost when the process ends and is reset
     * to null by clearLoginInfo; loadLoginPassword returns null in both cases.
     */
    private static String loginPassword;

    /**
     * 记录登录密码：只留在内存中，不写入文件（只有本进程里 XmppManager 在 setEnabled(true) 之后读它）
     */
    public static void savePassword(Context context, String psd) {
        loginPassword = psd;
    }

    public static String loadLoginPassword(Context context){
        return loginPassword;
    }

    /**
     * 当日首充弹窗次数加一，换天后重新计数
     */
    public static void recordFirstRechargeShown() {
        // The day number counts whole days since the epoch: milliseconds divided by 86400000. The
        // count therefore rolls over at UTC midnight, not local midnight. If the stored day
        // matches, the per-user count goes up by one; otherwise the day is set to today and the
        // count to 1. For example, day 19000 with count 2 becomes 3 on the same day, and the next
        // day gives day 19001 with count 1.
        long today = System.currentTimeMillis() / 86400000L;
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("first_recharge_dialog", Context.MODE_PRIVATE);
        int userId = PrefsHelper.getLoginUser().getUserId();
        long savedDay = mSharedPreferences.getLong("day_" + userId, 0L);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        if (savedDay == today) {
            mEditor.putInt("count_" + userId, mSharedPreferences.getInt("count_" + userId, 0) + 1);
        } else {
            mEditor.putLong("day_" + userId, today);
            mEditor.putInt("count_" + userId, 1);
        }
        mEditor.apply();
    }

    /**
     * 获取当日首充弹窗次数，换天后清零
     */
    public static int getFirstRechargeCount() {
        // Returns the stored count when it belongs to today. Otherwise it resets the pair to today
        // and 0 before returning 0, so a read on a new day also writes.
        long today = System.currentTimeMillis() / 86400000L;
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("first_recharge_dialog", Context.MODE_PRIVATE);
        int userId = PrefsHelper.getLoginUser().getUserId();
        if (mSharedPreferences.getLong("day_" + userId, 0L) == today) {
            return mSharedPreferences.getInt("count_" + userId, 0);
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong("day_" + userId, today);
        mEditor.putInt("count_" + userId, 0);
        mEditor.apply();
        return 0;
    }

    /**
     * 当日亲亲主播弹窗次数加一，换天后重新计数
     */
    public static void recordKissAnchorShown() {
        // Same day-rollover counter as recordFirstRechargeShown, kept in a separate
        // kiss_anchor_dialog file under the same day_ and count_ key shapes.
        long today = System.currentTimeMillis() / 86400000L;
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("kiss_anchor_dialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        int userId = PrefsHelper.getLoginUser().getUserId();
        if (mSharedPreferences.getLong("day_" + userId, 0L) == today) {
            mEditor.putInt("count_" + userId, mSharedPreferences.getInt("count_" + userId, 0) + 1);
        } else {
            mEditor.putLong("day_" + userId, today);
            mEditor.putInt("count_" + userId, 1);
        }
        mEditor.apply();
    }

    /**
     * 获取当日亲亲主播弹窗次数，换天后清零
     */
    public static int getKissAnchorCount() {
        // Mirrors getFirstRechargeCount for the kiss-anchor counter, including the reset write the
        // first time it is read on a new day.
        long today = System.currentTimeMillis() / 86400000L;
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("kiss_anchor_dialog", Context.MODE_PRIVATE);
        int userId = PrefsHelper.getLoginUser().getUserId();
        if (mSharedPreferences.getLong("day_" + userId, 0L) == today) {
            return mSharedPreferences.getInt("count_" + userId, 0);
        }
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putLong("day_" + userId, today);
        mEditor.putInt("count_" + userId, 0);
        mEditor.apply();
        return 0;
    }

    /**
     * 标记礼物页签货架已查看，首次记录时保存其时间
     */
    public static void markGiftTabShelf(String tab, long dateline) {
        // The dateline is saved under the tab name only when that key is absent, so the first
        // recorded time is kept. The viewed flag, stored under the tab name plus _state (for
        // example gifts and gifts_state), is set to true on every call.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("GiftTabShelfDateline", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        if (!mSharedPreferences.contains(tab)) {
            mEditor.putLong(tab, dateline);
        }
        mEditor.putBoolean(tab + "_state", true);
        mEditor.apply();
    }

    /**
     * 礼物页签货架是否未查看，首次调用时记录并返回true
     */
    public static boolean checkGiftTabShelf(String tab, long dateline) {
        // For a tab never seen, this records the dateline, sets the state to false and returns
        // true. After that, it returns true while the state is false and false once
        // markGiftTabShelf has set it. The dateline argument is stored only on that first call, so
        // later values are ignored.
        SharedPreferences mSharedPreferences = ShowSelfApp.getInstance().getSharedPreferences("GiftTabShelfDateline", Context.MODE_PRIVATE);
        if (!mSharedPreferences.contains(tab)) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putLong(tab, dateline);
            mEditor.putBoolean(tab + "_state", false);
            mEditor.apply();
            return true;
        }
        return !mSharedPreferences.getBoolean(tab + "_state", false);
    }

    /**
     * 按code查找游戏资源，找不到返回空对象
     */
    public static JSONObject getGameResource(int code) {
        // Converts the gameResources list to JSON text with JsonUtil, then parses it with org.json
        // so it can be scanned, and returns the first entry whose code equals the argument. optInt
        // reads a missing code as 0, so a lookup for 0 can match such entries.
        Map<String, List<Map<String, Object>>> dataLists = DefaultResourceProvider.getInstance().getResourceMap()
                .getDataLists();
        if (dataLists != null) {
            List<Map<String, Object>> list = dataLists.get("gameResources");
            if (list != null) {
                String json = JsonUtil.toJson(list);
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (code == jsonObject.optInt("code")) {
                            return jsonObject;
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the method falls through to return an
                    // empty object.
                    e.printStackTrace();
                }
            }
        }
        // Returns a new empty JSONObject, never null, when the maps or the list are missing or no
        // entry matches.
        return new JSONObject();
    }

    /**
     * 写入应用私有文件
     */
    public static void writeTextFile(Context context, String content, String fileName) {
        // openFileOutput with MODE_PRIVATE replaces any existing file of that name instead of
        // appending. The writer uses the platform default charset. Closing the writer flushes the
        // buffered text, so the content reaches the file only through the close in the finally
        // block. Errors are printed, not thrown, so callers cannot tell that a write failed.
        BufferedWriter writer = null;
        try {
            FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new BufferedWriter(new OutputStreamWriter(stream));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取应用私有文件，按行拼接返回
     */
    public static String readTextFile(Context context, String fileName) {
        // Lines are joined with no separator, so line breaks are lost: a file holding a, a newline
        // and b reads back as ab. A missing file throws FileNotFoundException, which is an
        // IOException, so it is caught here and the method returns an empty string. A read error
        // partway through returns whatever text was read before it.
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream stream = context.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}

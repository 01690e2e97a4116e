/*
 * Keeps login credentials, session values and app settings in one private SharedPreferences file,
 * opened through the ShowSelfApp instance on every call. Setters open the file, put one or more
 * keys through an editor and commit synchronously. Getters read one key with a fallback, some
 * taken from the public static default fields at call time. The stored login type links the parts:
 * setLoginType writes it, isVisitor and buildUserId read it, and type numbers pick key groups in
 * saveAuthInfo, saveAccount and getLoginInfo. clearLoginTokens and clearLoginData reset subsets of
 * keys, and the affinity rules map is kept as Base64 text of a Java-serialized HashMap.
 */
package com.alsania.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.ui.ShowSelfApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.jivesoftware.smack.util.Base64;

public class SettingsManager {

    /**
     * Filled by getInstance on first use; the object carries no state beyond prefsName, so every
     * method works on the same file.
     */
    public static SettingsManager instance;

    public static final Boolean visitorEnabledDefault = true;
    /**
     * Not assigned in this class, like msgToLongAlertDefault and repeatSendMsgAlertDefault, so the
     * message getters fall back to null unless these fields are set before the call.
     */
    public static String minSendMsgAlertDefault;
    /**
     * These int defaults are public and non-final, so reassigning one changes what the matching
     * getter returns when no value is stored.
     */
    public static int minSendMsgIntervalDefault = 0;
    public static int maxMsgLengthDefault = 0;
    public static String msgToLongAlertDefault;
    public static String repeatSendMsgAlertDefault;
    /**
     * Boxed Booleans that getBoolean unboxes as fallbacks, so a null assigned to one would throw
     * NullPointerException when its getter meets an unset key.
     */
    public static Boolean chestDotDefault = false;
    public static int minWealthCreditDefault = 0;
    public static Boolean wifiEnabledDefault = true;
    public static Boolean teleEnabledDefault = true;
    public static Boolean affinityGuideDefault = true;
    public static int userGradeDefault = 0;
    /**
     * Private so that the shared object comes from getInstance.
     */
    private SettingsManager(){}

    /**
     * Creates the object on the first call and hands back that same object afterwards.
     */
    public static SettingsManager getInstance(){
        if(instance == null){
            instance = new SettingsManager();
        }
        return instance;
    }


    /**
     * The four static methods at the end open the file by the literal myLoginInfo, so renaming it
     * here alone would make them read a different file than the setters write.
     */
    private String prefsName = "myLoginInfo";

    /**
     * True only for stored login type 4; an unset type reads -1 and gives false.
     */
    public static boolean isVisitor() {
        int loginType = SettingsManager.getInstance().getLoginType();
        if (loginType == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For a visitor each call appends an underscore and a fresh random UUID, e.g. 'abc' becomes
     * 'abc_' plus a 36-character UUID, so repeated calls return different ids; other types get
     * superId unchanged.
     */
    public static String buildUserId(String superId) {
        String uniqueSuperId = superId;
        if (isVisitor()) {
            uniqueSuperId += "_" + UUID.randomUUID().toString();
        }
        return uniqueSuperId;
    }

    public void saveWxTokens(String openid, String accessToken, String refreshToken, String unionid) {
        // Every method fetches the preferences anew instead of caching them; the platform returns
        // one shared object per file name, so writes through any method are visible to later
        // reads.
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // union_id and refresh_token are the same keys saveAuthInfo type 5 writes and getLoginInfo
        // type 5 reads, so this call and that one overwrite each other.
        editor.putString("access_token", accessToken);
        editor.putString("refresh_token", refreshToken);
        editor.putString("wxOpenid", openid);
        editor.putString("union_id", unionid);
        // commit writes to disk before returning; its boolean result is not checked here or in the
        // other setters.
        editor.commit();
    }

    /**
     * Type decides which keys receive the values; a null argument is stored as null, which removes
     * that key.
     */
    public void saveAuthInfo(int type, String account, String token, String expiretime) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Types 1, 2 and 3 store account, token and expiry; 5, 7 and 8 store only account and
        // token and ignore expiretime.
        switch (type) {
            case 1:
                editor.putString("weibo_account", account);
                editor.putString("weibo_access_token", token);
                editor.putString("weibo_expiretime", expiretime);
                break;
            case 2:
                editor.putString("qq_account", account);
                editor.putString("qq_access_token", token);
                editor.putString("qq_expiretime", expiretime);
                break;
            case 3:
                editor.putString("renren_account", account);
                editor.putString("renren_access_token", token);
                editor.putString("renren_expiretime", expiretime);
                break;
            case 5:
                editor.putString("union_id", account);
                editor.putString("refresh_token", token);
                break;
            case 7:
                editor.putString("one_key_openId", account);
                editor.putString("one_key_token", token);
                break;
            case 8:
                editor.putString("one_key_ali_openId", account);
                editor.putString("one_key_ali_token", token);
                break;
            default:
                // Any other type, 0 and 4 included, leaves before commit, so nothing is written;
                // saveAccount stores types 0 and 4.
                return;
        }
        editor.commit();
    }

    /**
     * Builds a new map on each call. Keys are 'account' plus 'password' for types 0 and 4 or
     * 'accesstoken' for the rest, with 'expiretime' added for 1 to 3; absent prefs put null under
     * those keys, and an unlisted type such as 6 returns an empty map.
     */
    public HashMap<Object, Object> getLoginInfo(int type) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        HashMap<Object, Object> credentials = new HashMap<Object, Object>();
        String account = null;
        String accesstoken = null;
        String expiretime = null;

        switch (type) {
            case 0:
                // common_pass comes back under 'password', not 'accesstoken', so callers must read
                // the key that matches the type they asked for.
                account = preferences.getString("common_account", null);
                accesstoken = preferences.getString("common_pass", null);
                credentials.put("account", account);
                credentials.put("password", accesstoken);
                break;
            case 1:
                account = preferences.getString("weibo_account", null);
                accesstoken = preferences.getString("weibo_access_token", null);
                expiretime = preferences.getString("weibo_expiretime", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                credentials.put("expiretime", expiretime);
                break;
            case 2:
                account = preferences.getString("qq_account", null);
                accesstoken = preferences.getString("qq_access_token", null);
                expiretime = preferences.getString("qq_expiretime", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                credentials.put("expiretime", expiretime);
                break;
            case 3:
                account = preferences.getString("renren_account", null);
                accesstoken = preferences.getString("renren_access_token", null);
                expiretime = preferences.getString("renren_expiretime", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                credentials.put("expiretime", expiretime);
                break;
            case 4:
                account = preferences.getString("visitor_account", null);
                accesstoken = preferences.getString("visitor_pass", null);
                credentials.put("account", account);
                credentials.put("password", accesstoken);
                break;
            case 5:
                // Type 5 reads union_id and refresh_token, which saveWxTokens and saveAuthInfo
                // type 5 both write.
                account = preferences.getString("union_id", null);
                accesstoken = preferences.getString("refresh_token", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                break;
            case 7:
                account = preferences.getString("one_key_openId", null);
                accesstoken = preferences.getString("one_key_token", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                break;
            case 8:
                account = preferences.getString("one_key_ali_openId", null);
                accesstoken = preferences.getString("one_key_ali_token", null);
                credentials.put("account", account);
                credentials.put("accesstoken", accesstoken);
                break;
            default:
                break;
        }
        return credentials;
    }

    /**
     * Only types 0 and 4 put keys; any other type still commits an empty edit that changes
     * nothing.
     */
    public void saveAccount(int type, String account, String password) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (type == 0) {
            editor.putString("common_account", account);
            editor.putString("common_pass", password);
        } else if (type == 4) {
            // This visitor pair is what getLoginInfo type 4 reads back.
            editor.putString("visitor_account", account);
            editor.putString("visitor_pass", password);
        }
        editor.commit();
    }

    public void setVisitorLoginEnabled(boolean enabled) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key login.visitor.enable is the one isVisitorEnabled reads.
        editor.putBoolean("login.visitor.enable", enabled);
        editor.commit();
    }

    public Boolean isVisitorEnabled() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // visitorEnabledDefault (true) is the fallback when the key was never written.
        return preferences.getBoolean("login.visitor.enable", visitorEnabledDefault);
    }
    
    public void setLoginType(int loginType) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Values this class gives meaning to are 0 and 4 (account and password keys, with 4 also
        // marking a visitor) and 1, 2, 3, 5, 7 and 8 (token key groups).
        editor.putInt("loginType", loginType);
        editor.commit();
    }

    public int getLoginType() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Falls back to -1, the value clearLoginType also writes, so a cleared type and a
        // never-set one read the same.
        return preferences.getInt("loginType", -1);
    }

    private void clearLoginType() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes -1 rather than removing the key; getLoginType returns -1 in both cases.
        editor.putInt("loginType", -1);
        editor.commit();
    }

    public void clearLoginTokens() {
        // Uses two commits: the login type is reset first, then the token keys below.
        clearLoginType();
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key, so later getLoginInfo reads yield null for it. Only the
        // listed keys go; common_account, the visitor, renren, union_id, refresh_token and
        // one_key_ali keys stay stored.
        editor.putString("common_pass", null);
        editor.putString("weibo_account", null);
        editor.putString("weibo_access_token", null);
        editor.putString("weibo_expiretime", null);
        editor.putString("qq_account", null);
        editor.putString("qq_access_token", null);
        editor.putString("qq_expiretime", null);
        editor.putString("one_key_openId", null);
        editor.putString("one_key_token", null);
        editor.commit();
    }

    public void clearLoginData(boolean authentication) {

        // With authentication true, tokens and login type are cleared first in their own commits,
        // before this method's edit.
        if (authentication) clearLoginTokens();

        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("unsynctype", null);
        // vip, sync_time and dateline become 0 and wifi and tele become true; afterwards
        // getDateline returns 0 rather than the current time, because its key now exists.
        editor.putInt("vip", 0);
        editor.putLong("sync_time", 0);
        editor.putLong("dateline", 0);
        // The null puts remove unsynctype, fox_position and using_prop, so getFoxPosition then
        // returns null.
        editor.putString("fox_position", null);
        editor.putBoolean("wifi", true);
        editor.putBoolean("tele", true);
        editor.putString("using_prop", null);
        editor.commit();
    }

    // Entries are account + password, each terminated by "#####"
    public void saveVersionRecord(String account, String password) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        StringBuffer saveAccount = new StringBuffer();
        // Example: account 'bob' and password 'pw' append 'bobpw#####' to the existing
        // history_user text; saving the same pair twice stores it twice.
        saveAccount.append(account).append(password).append("#####");

        String history_user = preferences.getString("history_user", "");
        // The whole history is rewritten as one string on each save, and nothing here trims old
        // entries.
        editor.putString("history_user", new StringBuffer(history_user).append(saveAccount)
                .toString());
        editor.commit();
    }

    /**
     * Looks for an exact account+password entry in the history that saveVersionRecord builds.
     */
    public boolean hasVersionRecord(String account, String password) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        String history_user = preferences.getString("history_user", "");
        if (history_user != null && !"".equals(history_user)) {
            StringBuffer accountMessage = new StringBuffer();
            accountMessage.append(account).append(password);

            // split drops the empty piece after the final '#####', so 'bobpw#####' yields one
            // entry, 'bobpw', which matches account 'bob' with password 'pw'.
            String[] accountAll = history_user.split("#####");

            for (String ac : accountAll) {
                if (ac.equals(accountMessage.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    //设置fastLogin
    public void setAutoLogin(boolean isFastLogin){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key fastLogin is the one isPasswordUnset reads.
        editor.putBoolean("fastLogin", isFastLogin);
        editor.commit();
    }

    //获取fastLogin;是否快速登录
    public Boolean isPasswordUnset(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Returns the fastLogin flag written by setAutoLogin, false when never set.
        return preferences.getBoolean("fastLogin", false);
    }

    //设置激活状态
    public void setUserInitDone(boolean isActivated){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key activated is the one isUserInitDone reads.
        editor.putBoolean("activated", isActivated);
        editor.commit();
    }

    //获取激活状态；默认未激活
    public boolean isUserInitDone(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getBoolean("activated", false);
    }

    //设置时间戳
    public void setDateline(long timeline){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clearLoginData resets this key to 0.
        editor.putLong("dateline", timeline);
        editor.commit();
    }

    //获取时间戳
    public long getDateline(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
          // Only when the key was never written does this fall back to the current time in
          // seconds: e.g. 12,345,678 ms divides to 12,345.
          return preferences.getLong("dateline", System.currentTimeMillis() / 1000);
    }

    //设置同步时间戳
    public void setSyncTime(long syncTime){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("sync_time", syncTime);
        editor.commit();
    }

    //获取同步时间戳
    public long getLastSyncTime(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // 0 when never set, the same value clearLoginData writes back.
        return preferences.getLong("sync_time", 0);
    }


    public void setVip(int vip){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vip", vip);
        editor.commit();
    }

    public int getVip(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // The default of 0 matches what clearLoginData stores.
        return preferences.getInt("vip", 0);
    }

    public void setSysResourceVersion(int sysreplyVersion){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sysreply_version", sysreplyVersion);
        editor.commit();
    }

    public int getResourceVersion(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Reads sysreply_version, the key setSysResourceVersion writes; 0 when unset.
        return preferences.getInt("sysreply_version", 0);
    }

    public void saveFoxPosition ( int x, int y){//保存狐狸位置
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as one string, e.g. 120 and 340 give '120#340'; getFoxPosition returns that raw
        // string, or null when unset or after clearLoginData.
        editor.putString("fox_position", x + "#" + y);
        editor.commit();
    }

    public String getFoxPosition(){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return preferences.getString("fox_position", null);
    }


    public  void  setGlobalPpStatus(int pp_status){
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("global_pp_status", pp_status);
        editor.commit();
    }

    public void setMaxVideo(int maxVideo) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("max_video", maxVideo);
        editor.commit();
    }

    public String getBpi() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Null when the bpi key is absent.
        return preferences.getString("bpi", null);
    }

    public void setMaxMsgLength(int maxMsgLengthForLimitation) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("maxMsgLengthForLimitation", maxMsgLengthForLimitation);
        editor.commit();
    }
    public int getMaxTextLength() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Reads the key setMaxMsgLength writes; the fallback is maxMsgLengthDefault, 0 unless
        // reassigned.
        return preferences.getInt("maxMsgLengthForLimitation", SettingsManager.maxMsgLengthDefault);
    }

    public void setMinSendMsgInterval(int interval) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("minSendMsgInterval", interval);
        editor.commit();
    }
    public int getCooldownMillis() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Reads minSendMsgInterval as setMinSendMsgInterval stored it, with no unit conversion;
        // the fallback is minSendMsgIntervalDefault, 0 unless reassigned.
        return preferences.getInt("minSendMsgInterval", SettingsManager.minSendMsgIntervalDefault);
    }

    public void setMinSendMsgAlert(String message) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under minSendMsgAlertMessage, the key getCooldownMessage reads with
        // minSendMsgAlertDefault as its fallback.
        editor.putString("minSendMsgAlertMessage", message);
        editor.commit();
    }
    public String getCooldownMessage() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return preferences.getString("minSendMsgAlertMessage", SettingsManager.minSendMsgAlertDefault);
    }

    public void setMsgTooLongAlert(String message) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // msgToLongAlertMessage is the exact spelling getTooLongMessage reads; changing it in one
        // place only would lose stored messages.
        editor.putString("msgToLongAlertMessage", message);
        editor.commit();
    }
    public String getTooLongMessage() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return preferences.getString("msgToLongAlertMessage", SettingsManager.msgToLongAlertDefault);
    }

    public void setRepeatSendMsgAlert(String message) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("repeatSendMsgAlertMessage", message);
        editor.commit();
    }
    public String getRepeatMessage() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Key and fallback pair with setRepeatSendMsgAlert and repeatSendMsgAlertDefault.
        return preferences.getString("repeatSendMsgAlertMessage", SettingsManager.repeatSendMsgAlertDefault);
    }

    public void setShowHot(int isShowHot) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // isShowHot is stored as an int, not a boolean.
        editor.putInt("isShowHot", isShowHot);
        editor.commit();
    }

    public void setShowGameHint(Boolean chestDot) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key chest_dot pairs with isGameDotVisible.
        editor.putBoolean("chest_dot", chestDot);
        editor.commit();
    }
    public Boolean isGameDotVisible() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // The fallback is chestDotDefault, false unless reassigned; the result is boxed into the
        // Boolean returned.
        return preferences.getBoolean("chest_dot", chestDotDefault);
    }
    
    public void setMinWealthCredit(int minWealthCredit) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("minWealthCredit", minWealthCredit);
        editor.commit();
    }
    public int getSendLimit() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Reads minWealthCredit as setMinWealthCredit stored it; the fallback is
        // minWealthCreditDefault, 0 unless reassigned.
        return preferences.getInt("minWealthCredit", minWealthCreditDefault);
    }

    public void setTele(boolean isTele) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tele", isTele);
        editor.commit();
    }
    public boolean isTele() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Defaults to true, the same value clearLoginData writes.
        return preferences.getBoolean("tele", true);
    }

    public void setShowAffinityGuide(Boolean affinityGuide) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key affinity_guide pairs with isShowAffinityGuide.
        editor.putBoolean("affinity_guide", affinityGuide);
        editor.commit();
    }
    public Boolean isShowAffinityGuide() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // The fallback is affinityGuideDefault, true unless reassigned.
        return preferences.getBoolean("affinity_guide", affinityGuideDefault);
    }

    public void setGrade(int userGrade) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_grade", userGrade);
        editor.commit();
    }
    public int getSendCount() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Reads user_grade, the key setGrade writes; the fallback is userGradeDefault, 0 unless
        // reassigned.
        return preferences.getInt("user_grade", userGradeDefault);
    }

    public void setMessageSoundOn(boolean isSound) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sound", isSound);
        editor.commit();
    }
    public boolean isMessageSoundOn() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // False when never set; clearLoginData leaves this key alone.
        return preferences.getBoolean("sound", false);
    }

    public void setAlterPwd(int  isAlterPwd)    {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // alterpwd is stored as an int flag.
        editor.putInt("alterpwd", isAlterPwd);
        editor.commit();
    }

    public void setOneKeyOpenId(String openId)  {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Same key as saveAuthInfo type 7 and getLoginInfo type 7, so either writer replaces the
        // other's value.
        editor.putString("one_key_openId",openId);
        editor.commit();
    }

    /**
     * Serializes the whole map in memory, Base64-encodes the bytes and stores the text under
     * affinity_rules. Values must be Serializable; otherwise writeObject throws
     * NotSerializableException, an IOException, which is printed and nothing is committed.
     */
    @SuppressLint("CommitPrefEdits")
    public void setAffinityRules(HashMap<String, AffinityRulesBean> hashMap) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(hashMap);
            // encodeBytes turns the serialized bytes into text that a string preference can hold.
            String mapString = Base64.encodeBytes(baos.toByteArray());
            editor.putString("affinity_rules", mapString);
            editor.commit();
        }catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Each close has its own try, so one failure, including a null stream left by a failed
            // constructor, is swallowed without skipping the other.
            try {
                baos.close();
            }catch (Exception e) {

            }
            try {
                oos.close();
            }catch (Exception e) {

            }
        }
    }

    /**
     * Reverses setAffinityRules: decode the Base64 text, then deserialize. The cast checks only
     * that the object is a HashMap, not its entry types; any read or cast failure is printed and
     * null is returned.
     */
    public HashMap<String, AffinityRulesBean> getAffinityRules() {
        HashMap<String, AffinityRulesBean> map = null;
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        String mapString = preferences.getString("affinity_rules", "");
        // decode runs outside the try, so any exception it throws reaches the caller rather than
        // yielding null.
        byte[] mapBytes = Base64.decode(mapString);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(mapBytes);
            ois = new ObjectInputStream(bais);
            map = (HashMap<String, AffinityRulesBean>) ois.readObject();
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                bais.close();
            }catch (Exception e) {

            }
            try {
                bais.close();
            }catch (Exception e) {

            }
        }
        return map;
    }

    //设置资源通知间隔时间
    public void setResourceNotifyInterval(int resourceNotifInterval) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored unchanged; a 0 is accepted here and turned into 1800 only when
        // getMidNotifyInterval reads it.
        editor.putInt("resource_notifinterval", resourceNotifInterval);
        editor.commit();
    }

    public int getMidNotifyInterval() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        // Unset gives 1810, a stored 0 is replaced by 1800, and any other stored value is returned
        // unchanged.
        int notif = preferences.getInt("resource_notifinterval", 1810);
        if (notif == 0) {
            return 1800;
        } else {
            return notif;
        }
    }

    //设置APP全局通知间隔时间
    public void setAndroidNotifyInterval(int androidNotifInterval) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as given, separate from resource_notifinterval.
        editor.putInt("android_notifinterval", androidNotifInterval);
        editor.commit();
    }

    //访客登录后不再需要服务端校验
    public void setNeedServerCheck(boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("need_server_check", value);
        editor.commit();
    }

    public void setVisitor(boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This boolean is separate from the login type; isVisitor does not read it and relies on
        // loginType 4.
        editor.putBoolean("visitor", value);
        editor.commit();
    }

    public void setShowGuide(boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_guide", value);
        editor.commit();
    }

    public void setSessionValid(boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("session_valid", value);
        editor.commit();
    }

    /**
     * putBoolean takes a primitive, so a null value is unboxed and throws NullPointerException.
     */
    public void setRefreshFlag(Boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("refresh_flag", value);
        editor.commit();
    }

    public void setActivity(int value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("activity", value);
        editor.commit();
    }

    //用户key，之后的请求以它为会话id
    public void setUserKey(String value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under session_id, the key getSessionId reads; getSessionId returns null when it
        // was never set.
        editor.putString("session_id", value);
        editor.commit();
    }

    public String getSessionId() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return preferences.getString("session_id", null);
    }

    public void setEarpieceOn(boolean value) {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("earpiece", value);
        editor.commit();
    }

    public boolean isEarpieceOn() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return preferences.getBoolean("earpiece", false);
    }

    public static boolean isAuthenticated() {
        // Static, so it needs no instance; it opens the same file by literal name and reads false
        // when authenticated was never written.
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("myLoginInfo",Context.MODE_PRIVATE);
        return preferences.getBoolean("authenticated", false);
    }

    public static boolean isScreenshotPopupDisabled() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("myLoginInfo",Context.MODE_PRIVATE);
        return preferences.getBoolean("screenshot_popup_disabled", false);
    }

    /**
     * Like the other static flags here, false when its key was never written.
     */
    public static boolean isXmppDisabled() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("myLoginInfo",Context.MODE_PRIVATE);
        return preferences.getBoolean("xmpp_disabled", false);
    }

    public static boolean shouldSkipServiceStart() {
        SharedPreferences preferences = ShowSelfApp.getInstance().getSharedPreferences("myLoginInfo",Context.MODE_PRIVATE);
        return preferences.getBoolean("skip_service_start", false);
    }
}

/*
 * Application class that holds process-wide state in static fields: feature switches with setters
 * and getters, the application context, session strings, and an affinity rule cache loaded lazily
 * from SettingsManager. The constructor records itself as the singleton. onCreate then captures
 * the context, relaxes hidden-API checks, installs the crash handler, opens the chat database and
 * sets the license. onAppForeground and onAppBackground count visible activities and broadcast
 * when the app enters or leaves the foreground, closing dialogs on the way out. initLicense
 * decrypts two stored constants and passes an id and a byte key to AppHolder.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.AppHolder;
import com.alsania.crypto.DesCrypto;
import com.alsania.image.ChatDatabaseHolder;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.AffinityRulesBean;
import com.alsania.utils.CrashHandler;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class ShowSelfApp extends MultiDexApplication {
    /**
     * Process-wide switches stored as plain static fields with no synchronization.
     */
    public static boolean enableAudio = true;
    public static boolean enableVideo = true;
    public static boolean enableNotify = true;
    public static Context appContext;
    public static ArrayList<CardActivity> cardActivities = new ArrayList();
    public boolean sdkReady = false;
    public static int launchCount = 0;
    public static String userToken = null;
    public static String userId = null;
    /**
     * Rule cache keyed by name; an empty map tells getAffinityValue to load it.
     */
    public static HashMap<String, AffinityRulesBean> affinityRules = new HashMap<String, AffinityRulesBean>();
    /**
     * Set by the constructor when the system creates the application, so getInstance normally
     * returns that object.
     */
    private static ShowSelfApp instance = null;
    private static Boolean enableLog = true;
    private static Boolean enableStats = true;
    private static Boolean enableCrash = true;
    public static Boolean debugMode = false;
    private static boolean enableSplash = true;
    private static boolean enableRoam = false;
    private static boolean enableDialogs = false;
    private static boolean enableCache = true;
    private static boolean enablePush = true;
    private static boolean earpieceMode = false;
    private static boolean forceOffline = false;
    private Cocos2dxRenderer renderer;

    public ShowselfService service;
    public boolean micLinked;
    public ShowSelfApp(){

        // Recording the instance here makes it reachable before onCreate runs.
        instance = this;
    }

    /**
     * A weak reference, so holding the current activity here does not keep it alive after it is
     * gone.
     */
    private WeakReference<Activity> currentActivity;
    private boolean inForeground = false;
    private boolean initialized = false;
    private boolean firstLaunch = true;
    private String pendingUrl;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean stateFlag = false;

    public void setCurrentActivity(Activity activity) {
        // Each call replaces the reference; getCurrentActivity returns null if none was set or the
        // activity has been collected.
        currentActivity = new WeakReference<Activity>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    public Cocos2dxRenderer getRenderer() {
        // The renderer is created on first request and reused afterwards.
        if (null == renderer) {
            renderer = new Cocos2dxRenderer();
        }
        return renderer;
    }

    /**
     * Returns false on the first call and true on every later one, so a caller can run one-time
     * setup only when it gets false.
     */
    public boolean markInitialized() {
        if (initialized) return true;
        initialized = true;
        return false;
    }


    public static int getAffinityValue(String key) {
        // Rules are loaded only when the map exists but is empty. If SettingsManager returns null,
        // the cache becomes null, and later calls skip loading and return 0.
        if (null != affinityRules && affinityRules.isEmpty()) {
            affinityRules = SettingsManager.getInstance().getAffinityRules();

        }

        if (null != affinityRules) {
            // A missing key gives 0, the same as a null cache.
            if (affinityRules.containsKey(key)) {
                return affinityRules.get(key).getValue();
            }
        }

        return 0;
    }


    public static String getStringRes(int resId) {
        // Needs appContext, which onCreate sets.
        return appContext.getString(resId);
    }

    public static void setEnableCrash(Boolean enableCrash) {
        ShowSelfApp.enableCrash = enableCrash;
    }

    public static void setPushEnabled(boolean enablePush) {
        ShowSelfApp.enablePush = enablePush;
    }

    public static boolean isPushEnabled() {
        return enablePush;
    }

    public static void setEarpieceMode(boolean earpieceMode) {
        ShowSelfApp.earpieceMode = earpieceMode;
    }

    public static void setForceOffline(boolean forceOffline) {
        ShowSelfApp.forceOffline = forceOffline;
    }

    public static void setEnableDialogs(boolean enableDialogs) {
        ShowSelfApp.enableDialogs = enableDialogs;
    }

    public static boolean isEnableDialogs() {
        return enableDialogs;
    }

    public static void setEnableRoam(boolean enableRoam) {
        ShowSelfApp.enableRoam = enableRoam;
    }

    public static boolean isEnableRoam() {
        return enableRoam;
    }

    public static void setEnableCache(boolean enableCache) {
        ShowSelfApp.enableCache = enableCache;
    }

    public static boolean isEnableCache() {
        return enableCache;
    }

    public static ShowSelfApp getInstance() {
        // Creates an instance only if the constructor has not already recorded one.
        if (null == instance) {
            instance = new ShowSelfApp();
        }
        return instance;
    }

    public static void setEnableStats(boolean enableStats) {
        ShowSelfApp.enableStats = enableStats;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 放宽对隐藏API的限制，并关闭隐藏API警告
     **/
    private void relaxHiddenApiPolicy() {
        // Below Android P (API 28) nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            //通过反射使该构造方法可访问
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the current ActivityThread and sets its private mHiddenApiWarningShown field to
            // true on that object.
            Class activityThreadClz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否处于前台
     */
    public void setInForeground(boolean isInForeground) {
        this.inForeground = isInForeground;
    }

    public void onAppForeground() {
        // Only the change from 0 to 1 counts as entering the foreground. On a cold start the first
        // activity sends action_finish_launch; after a trip to the background, firstLaunch is
        // false and action_enter_foreground is sent instead.
        int previousCount = activityCount;
        activityCount++;
        if (previousCount == 0 && activityCount == 1) {
            //app 程序界面切换到前台运行
            Intent intent;
            if (firstLaunch) {
                intent = new Intent();
                intent.setAction("com.alsania.action_finish_launch");
            } else {
                intent = new Intent();
                intent.setAction("com.alsania.action_enter_foreground");
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Count of foreground activities, raised by onAppForeground and lowered by onAppBackground, so
     * the calls must come in pairs.
     */
    private int activityCount;

    public void onAppBackground() {
        activityCount--;
        // The test is <= 0, so a count that drops below zero still takes the background path. The
        // fox float is hidden only when it is visible and the manager exists.
        if (activityCount <= 0 && FoxFloatManager.isFoxVisible() && FoxFloatManager.getInstance() != null) {
            FoxFloatManager.getInstance().hideFox();
        }
        if (activityCount <= 0) {
            //app 程序界面切到后台
            firstLaunch = false;
            Intent intent = new Intent();
            intent.setAction("com.alsania.action_enter_background");
            sendBroadcast(intent);
            // Leaving the foreground also dismisses the reward dialog if shown, broadcasts
            // pause_play, and dismisses the service's dialog when both the service and its dialog
            // exist.
            RewardDialog rewardDialog = RewardDialog.getInstance(ShowSelfApp.this);
            if (rewardDialog.isShowing()) {
                rewardDialog.dismiss();
            }
            intent = new Intent("com.alsania.pause_play");
            sendBroadcast(intent);
            if (null != service && null != service.dialog) {
                service.dialog.dismiss();
            }

        }
    }

    public void onAppIdle() {
    }


    /**
     * 初始化授权信息
     */
    public void initLicense() {
        // The id is stored encrypted in resource constants. An empty value, or a failure to
        // decrypt or parse it, leaves appID at 0.
        final String APP_ID = ResourceConstants.getStringValue("constants", "key", "mic.link.app.id", "value");
        long appID = 0;
        if (!TextUtils.isEmpty(APP_ID)) {
            try {
                appID = Long.parseLong(DesCrypto.decrypt(APP_ID, Utils.CRYPT_KEY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String APP_KEY = ResourceConstants.getStringValue("constants", "key", "mic.link.app.key", "value");
        byte[] appKey = null;
        if (!TextUtils.isEmpty(APP_KEY)) {
            try {
                String keyStr = DesCrypto.decrypt(APP_KEY, Utils.CRYPT_KEY);

                String[] strKeys = null;
                if (!TextUtils.isEmpty(keyStr)) {
                    // The decrypted key is a comma-separated list of hex bytes. "0x" prefixes are
                    // stripped and each item is parsed base 16 and narrowed, so "0x1f,0xA0" gives
                    // 0x1f and (byte)0xA0, which is -96. An unparsable item throws, and the
                    // exception is caught and logged.
                    strKeys = keyStr.replaceAll("0x", "").split(",");
                }
                if (null != strKeys) {
                    appKey = new byte[strKeys.length];
                }

                for (int i = 0; i < strKeys.length; i++) {
                    appKey[i] = (byte) Integer.valueOf(strKeys[i], 16).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // AppHolder gets whatever was decoded: 0 for an id that could not be read and null for an
        // empty key.
        AppHolder.getInstance().setAppIdAndKey(appID, appKey);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // appContext must be set first because getStringRes and getAppContext read it, and the
        // database setup below uses it.
        appContext = getApplicationContext();
        relaxHiddenApiPolicy();
        CrashHandler.getInstance().install();
        ChatDatabaseHolder.initDatabase(appContext);
        // 设置授权文件进行鉴权
        AppHolder.getInstance().setLicense(this, "weilian_20211105_20221105_com.alsania.ui_4.0.2.4.licbag");
    }

}

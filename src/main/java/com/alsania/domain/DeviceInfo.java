/*
 * Keeps one process-wide set of device, app and session details, created lazily by getInstance and
 * shared by every caller. The constructor reads phone identifiers when READ_PHONE_STATE is
 * granted. It also reads the OS release, Android ID, package version name, stored session id and
 * channel, and sets fixed client values. After construction, fields change only through setters.
 * The application object must exist before the first getInstance call, because the constructor
 * gets its context from it.
 */
package com.alsania.domain;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alsania.domain.detail.RoomDetail;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;

public class DeviceInfo {
    private String deviceId;
    private String androidId;
    private String macAddress;
    private String channel;
    private String model;
    private String brand;
    private String manufacturer;
    private boolean debugEnabled = false;
    private String osVersion;
    private int osType;
    private String sessionId;
    private String fallbackDeviceId;
    private String clientVersion;
    private int platformId;
    private int repeatRequestCount;
    private int versionCode;
    private String versionName;
    private int clientType;
    private String encryptKey;
    private String referrer = "";
    private String userAgent;
    private String subscriberId;

    private int networkStatus = -1;//默认

    /**
     * Room details shared through the singleton; null until setConnection is called.
     */
    private RoomDetail connection = null;


    /**
     * volatile ensures that a thread reading without the lock sees a fully built instance, the one
     * written inside the synchronized block.
     */
    private static volatile DeviceInfo instance = null;

    private DeviceInfo() {
        TelephonyManager systemManager = (TelephonyManager) ShowSelfApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the permission, deviceId and subscriberId stay null and fall through to the
            // defaults below. An exception from the telephony calls is logged and handled the same
            // way.
            if (ActivityCompat.checkSelfPermission(ShowSelfApp.getAppContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                deviceId = systemManager.getDeviceId();
                subscriberId = systemManager.getSubscriberId();
            }

        } catch (Exception e) {
            DebugLog.logDebug("systeminfo", e.toString());
        }
        // Copies fallbackDeviceId as it stands while the constructor runs; calling
        // setFallbackDeviceId later does not change deviceId.
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = fallbackDeviceId;
        }
        // After construction subscriberId is never null, and no setter changes it.
        if (TextUtils.isEmpty(subscriberId)) {
            this.subscriberId = "";
        }
        this.osVersion = android.os.Build.VERSION.RELEASE;
        androidId = Settings.Secure.getString(ShowSelfApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // These values are fixed here; of them, only platformId and osType have setters, and
        // clientType and clientVersion cannot be changed.
        this.clientType = 2;
        this.clientVersion = "1.5.0";
        this.platformId = 15;
        this.osType = 1;
        PackageInfo packageInfo = Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext());
        // versionName follows the installed package, while versionCode is a fixed value that only
        // setVersionCode can change.
        this.versionName = packageInfo.versionName;
        this.versionCode = 61;
        this.encryptKey = Utils.CRYPT_KEY;
        // Read once from stored settings. A null result leaves sessionId null for the life of the
        // instance, since there is no setter.
        String sessionId = SettingsManager.getInstance().getSessionId();
        if (sessionId != null) {
            this.sessionId = sessionId;
        }
        this.channel = Utils.getChannel(ShowSelfApp.getAppContext());
    }


    public static DeviceInfo getInstance() {
        // Double-checked locking. The outer check skips the lock once the instance exists. The
        // inner check stops two threads that both saw null from building two instances.
        if (null == instance) {
            synchronized (DeviceInfo.class) {
                if (null == instance) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public void setNetworkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void setConnection(RoomDetail connection) {
        this.connection = connection;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public RoomDetail getConnection() {
        return connection;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getBrand() {
        return brand;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getRepeatRequestCount() {
        return repeatRequestCount;
    }

    public void setRepeatRequestCount(int repeatRequestCount) {
        this.repeatRequestCount = repeatRequestCount;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setFallbackDeviceId(String fallbackDeviceId) {
        this.fallbackDeviceId = fallbackDeviceId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getChannel() {
        return channel;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getClientType() {
        return clientType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getOsType() {
        return osType;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFallbackDeviceId() {
        return fallbackDeviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns the same field as getChannel.
     */
    public String getChannelName() {
        return channel;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * The IDFA and the public IDFA exist only on iOS, so both are empty here.
     */
    public String getIdfa() {
        return "";
    }

    public String getPublicIdfa() {
        return "";
    }

    /**
     * Empty, as OaidHelper answers: this build has no phone makers' advertising-id SDK.
     */
    public String getOaid() {
        return "";
    }

    /**
     * Asks Utils for the address on every call; this is separate from the macAddress field that
     * getMacAddress returns.
     */
    public String getRawMacAddress() {
        return Utils.getMacAddress(ShowSelfApp.getAppContext());
    }

    /**
     * Empty: this build has no Baidu push SDK, so no userId or channelId is ever bound.
     */
    public String getBaiduUserId() {
        return "";
    }

    public String getBaiduChannelId() {
        return "";
    }

}

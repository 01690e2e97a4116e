/*
 * Static helpers shared across the app's screens, grouped by the section markers: the network
 * encryption key and connectivity, channel and device data, user state, toasts, one shared loading
 * dialog, notice dialogs, Activity liveness and click throttling, screen and room sizes, storage
 * and zip extraction, bitmap composition, photo pick, capture and crop, date text, a dialling-code
 * list, input patterns and URL helpers. Helpers that take no Context reach the application context
 * through appContext. Two pieces of mutable static state are shared by all callers: the loading
 * dialog and the last accepted click time. Many public methods are aliases that forward to one
 * implementation, so behaviour changes belong in the target method.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alsania.callback.FileCallback;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.City;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.Province;
import com.alsania.domain.StatInfo;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.provider.RegionProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.photo.PhotoCompressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：提示与加载框、屏幕尺寸、网络与登录状态、渠道与设备信息、网络层的加密 key、
 * 图片处理、时间格式、输入校验。
 */
public class Utils {

    /**
     * 网络层的默认 DES key（取前8字节）。登录返回新的 key 与版本后，改用保存的那一对，见 getCryptKey。
     */
    public static final String CRYPT_KEY = "aaaaaaaaaaaaaaaa";

    /**
     * 应用的外部存储目录
     */
    public static final String STORAGE_PATH = getExternalStoragePath() + File.separator + "showself";

    /**
     * 两次点击的最小间隔（毫秒）
     */
    private static final long CLICK_INTERVAL = 500;
    /**
     * Epoch milliseconds of the last click that isFastClick accepted. It starts at 0, so the first
     * call passes. It is shared by every caller, so an accepted click on one screen throttles
     * clicks on another for CLICK_INTERVAL.
     */
    private static long lastClickTime;

    /**
     * Holds at most one loading dialog. showProgressDialog replaces it and dismissProgressDialog
     * closes it and sets it back to null. The dialog is built from an Activity, so that Activity
     * stays referenced until the dialog is dismissed.
     */
    private static ProgressDialog progressDialog;

    /**
     * Bound to the main looper so that showToast can be called from any thread and still show its
     * toast on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Application context supplied by ShowSelfApp. Some helpers below check it for null, while
     * others call through it directly.
     */
    private static Context appContext() {
        return ShowSelfApp.getAppContext();
    }

    // ---------------------------------------------------------------- 加密 key 与网络

    /**
     * 请求与响应加解密用的 key：登录下发并保存的 key，没有时为 CRYPT_KEY。
     * 与请求里的 skeyver 同出 PrefsHelper.loadSKeyConfig，所以 key 与版本总是一对。
     */
    public static String getCryptKey() {
        // Without a context the saved config can't be read, so the default key is returned. The
        // same fallback applies when the saved key is empty or null.
        Context context = appContext();
        if (context == null) {
            return CRYPT_KEY;
        }
        // Read on every call rather than cached, so a key saved by a later login takes effect on
        // the next request.
        String key = PrefsHelper.loadSKeyConfig(context).getEncryptKey();
        return TextUtils.isEmpty(key) ? CRYPT_KEY : key;
    }

    /**
     * 同 getCryptKey
     */
    public static String getDesKey() {
        return getCryptKey();
    }

    /**
     * 同 getCryptKey
     */
    public static String getEncryptKey() {
        return getCryptKey();
    }

    /**
     * 解密后的响应文本：去掉开头的 BOM 和首尾空白；null 原样返回
     */
    public static String processResponse(String response) {
        if (response == null) {
            return null;
        }
        // The BOM must be cut before trim, because trim only removes characters up to the space
        // character and U+FEFF is above that. Example: BOM, a space, the JSON, then a newline
        // comes back as the JSON alone.
        if (response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        return response.trim();
    }

    public static boolean isNetworkAvailable(Context context) {
        // NetworkUtils.getNetworkType reports -1 when there is no connection, so any other value
        // counts as available. isWifiConnected treats the value 1 as WiFi.
        return NetworkUtils.getNetworkType(context) != -1;
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.getNetworkType(context) == 1;
    }

    /**
     * WiFi 网卡的 MAC 地址，取不到时为空串
     */
    public static String getMacAddress(Context context) {
        try {
            // Goes through the application context for WifiManager. A missing service, missing
            // connection info or any exception all yield an empty string instead of propagating.
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- 渠道与设备

    /**
     * 渠道配置：清单 meta-data "CHANNEL" 的值（Base64 文本），没有时为空串
     */
    public static String getChannelConfig(Context context) {
        try {
            // Reads the manifest meta-data of this package. The value is turned into text with
            // toString, so a non-string entry also comes back as text. A lookup failure is printed
            // and gives an empty string.
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("CHANNEL");
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 渠道名：解码后的渠道配置，没有配置时为空串
     */
    public static String getChannel(Context context) {
        String config = getChannelConfig(context);
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        // The config is Base64 of UTF-8 text. A decoding error gives an empty string, the same
        // result as having no config.
        try {
            return new String(Base64.decode(config, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 先算出并缓存请求里的渠道号（ApiPaths.getChannel）
     */
    public static void initChannel(Activity activity) {
        // Any return value is ignored; the call is made only for its effect.
        ApiPaths.getChannel(activity);
    }

    /**
     * 补全设备信息中构造时取不到的部分：品牌、网络状态、UA、备用设备 id（ANDROID_ID）
     */
    public static void initDeviceInfo(Activity activity) {
        // Updates the shared DeviceInfo instance in place. Brand, network status and user agent
        // are overwritten on every call. The fallback id is filled only while it is still empty,
        // so an earlier value survives.
        DeviceInfo info = DeviceInfo.getInstance();
        info.setBrand(Build.BRAND);
        info.setNetworkStatus(NetworkUtils.getNetworkType(activity));
        info.setUserAgent(System.getProperty("http.agent"));
        if (TextUtils.isEmpty(info.getFallbackDeviceId())) {
            info.setFallbackDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for basic fields such as versionName, which is what getGameHallTask
            // reads from here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 本应用的包总能找到
            throw new IllegalStateException(e);
        }
    }

    public static String getAppPackageName() {
        return appContext().getPackageName();
    }

    /**
     * 马甲配置请求里版本号的前缀
     */
    public static String getVersionPrefix() {
        return "android";
    }

    public static boolean isQQInstalled() {
        try {
            // The lookup throws NameNotFoundException when the fixed package is not installed.
            // That case maps to false.
            appContext().getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 一键登录需要能读到本机号码，也就是有一张可用的 SIM 卡
     */
    public static boolean canGetPhoneNumber() {
        TelephonyManager manager = (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states return false, and so
        // does a missing telephony service.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isHeadsetConnected() {
        AudioManager manager = (AudioManager) appContext().getSystemService(Context.AUDIO_SERVICE);
        // Counts as connected with either a wired headset or Bluetooth A2DP output.
        return manager != null && (manager.isWiredHeadsetOn() || manager.isBluetoothA2dpOn());
    }

    /**
     * 陀螺仪数据的分隔符
     */
    public static String getSeparator() {
        return ",";
    }

    /**
     * 新消息的唯一标识
     */
    public static String generateMessageId() {
        // A random UUID in its 36-character text form, so ids can be made on the device without
        // asking the server.
        return UUID.randomUUID().toString();
    }

    public static void log(String msg) {
        DebugLog.logInfo("Utils", msg);
    }

    // ---------------------------------------------------------------- 用户状态

    /**
     * 青少年模式：当前用户的 spvswitch 为1
     */
    public static boolean isJuvenileMode() {
        // Reads the saved login user on each call. Any spvswitch value other than 1 means normal
        // mode.
        return PrefsHelper.loadLoginUser(appContext()).getSpvSwitch() == 1;
    }

    /**
     * 查询版本信息的任务，回复里带游戏大厅开关 global_gamehall_status
     */
    public static ServiceTask getGameHallTask() {
        // The request carries nt, uid and version_str and is wrapped in a ServiceTask of type
        // 10032. The uid comes from the saved login user and version_str from the installed
        // versionName.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("nt", 2);
        params.put("uid", PrefsHelper.loadLoginUser(appContext()).getUid());
        params.put("version_str", getPackageInfo(appContext()).versionName);
        return new ServiceTask(10032, params);
    }

    /**
     * 在网页中打开游戏大厅；地址为空时什么都不做
     */
    public static void openGameHall(Activity activity, String url, boolean displayTitle) {
        // Both the url and the activity are checked before the web page is launched.
        if (TextUtils.isEmpty(url) || !isActivityAlive(activity)) {
            return;
        }
        ActivityLauncher.openHtmlDisplay(activity, "", url, 0, displayTitle);
    }

    /**
     * 启动时的初始化：设备信息与渠道
     */
    public static void initOnLaunch(Activity activity) {
        initDeviceInfo(activity);
        initChannel(activity);
    }

    public static void startServiceCompat(Context context, Intent intent) {
        // On Android 8.0 and later, startService from the background throws IllegalStateException,
        // so the same intent is started as a foreground service instead. That service must then
        // call startForeground soon after it starts. Below 8.0 the exception is swallowed and
        // nothing starts.
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // 后台时 Android 8.0+ 不允许 startService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
        }
    }

    /**
     * 房间左侧的全屏/3D控件依赖陀螺仪，设备没有陀螺仪时隐藏
     */
    public static boolean shouldHideRoomControls() {
        // A missing sensor service is treated like a missing gyroscope, so the controls are hidden
        // in that case too.
        android.hardware.SensorManager manager = (android.hardware.SensorManager) appContext().getSystemService(Context.SENSOR_SERVICE);
        return manager == null || manager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE) == null;
    }

    /**
     * 青少年模式下房间不能左右滑出详细资料
     */
    public static boolean isHorizontalScrollLocked() {
        return isJuvenileMode();
    }

    // ---------------------------------------------------------------- 提示

    public static void showToast(Context context, final String text) {
        // Null or empty text shows nothing. The application context is used so the toast does not
        // keep the caller's Activity. If even that context is unavailable, the call is dropped.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context ctx = context != null ? context.getApplicationContext() : appContext();
        if (ctx == null) {
            return;
        }
        // A toast must be shown from a looper thread. From any other thread it is posted to the
        // main handler, so it appears after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        // Falls back to the application context when context is null, resolves the string id, and
        // then takes the text path above.
        Context ctx = context != null ? context : appContext();
        showToast(ctx, ctx.getString(resId));
    }

    public static void showToast(String text) {
        showToast(appContext(), text);
    }

    public static void showToast(int resId) {
        showToast(appContext(), resId);
    }

    /**
     * This method and every showMessage, showToastText, showToastRes, toast and similar method
     * below forward to one of the four showToast overloads without adding behaviour.
     */
    public static void showTip(String text) {
        showToast(text);
    }

    public static void showTip(Context context, String text) {
        showToast(context, text);
    }

    public static void showTip(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessageRes(int resId) {
        showToast(resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastText(String text) {
        showToast(text);
    }

    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastById(int resId) {
        showToast(resId);
    }

    public static void toast(String text) {
        showToast(text);
    }

    public static void toast(Context context, String text) {
        showToast(context, text);
    }

    public static void showTextToast(String text) {
        showToast(text);
    }

    public static void showGlobalToast(String text) {
        showToast(text);
    }

    public static void showError(String text) {
        showToast(text);
    }

    // ---------------------------------------------------------------- 加载框

    /**
     * 同一时刻只有一个加载框；再次显示时先关掉前一个
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // A dialog window needs a live Activity. A null, finished or non-Activity context returns
        // silently, and the existing dialog is left as it was.
        if (!isContextValid(context) || !(context instanceof Activity)) {
            return;
        }
        // The previous dialog is dismissed before a new one is built, so the static field holds at
        // most one dialog.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        // A null or empty message falls back to the default loading text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside, DialogInterface.OnKeyListener keyListener) {
        showProgressDialog(context, null, cancelable, cancelOnTouchOutside);
        // The field may be null here when the show call returned early, so the key listener is set
        // only when a dialog exists.
        if (progressDialog != null) {
            progressDialog.setOnKeyListener(keyListener);
        }
    }

    public static void showProgressDialog(Context context) {
        // Defaults: the default text, can be cancelled with the back key, and is not cancelled by
        // a touch outside.
        showProgressDialog(context, null, true, false);
    }

    /**
     * 关闭加载框；context 可为 null
     */
    public static void dismissProgressDialog(Context context) {
        // The context is ignored. The shared dialog is closed no matter which screen opened it.
        dismissProgressDialog();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw once the owning window is gone. The error is printed and the field
            // is still cleared, so the next show starts fresh.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // 所在页面已销毁
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * showProgress, showLoading and every dismiss or hide variant below route to
     * showProgressDialog or dismissProgressDialog. The context passed to the dismissing variants
     * plays no part.
     */
    public static void showProgress(Context context) {
        showProgressDialog(context);
    }

    public static void dismissProgress(Context context) {
        dismissProgressDialog();
    }

    public static void hideProgress(Context context) {
        dismissProgressDialog();
    }

    public static void hideProgressDialog(Context context) {
        dismissProgressDialog();
    }

    public static void hideProgressDialog() {
        dismissProgressDialog();
    }

    public static void showLoading(Context context) {
        showProgressDialog(context);
    }

    public static void showLoading(Context context, boolean cancelable) {
        // Only the back key is controlled by cancelable; a touch outside never cancels this
        // dialog.
        showProgressDialog(context, null, cancelable, false);
    }

    public static void dismissLoading(Context context) {
        dismissProgressDialog();
    }

    public static void dismissLoading() {
        dismissProgressDialog();
    }

    // ---------------------------------------------------------------- 对话框

    /**
     * 两个按钮的提示框。button1 回调 true，button2 回调 false；某个按钮文字为空时不显示。
     */
    public static void showCustomDialog(Context context, String title, String content, String button1, int color1,
                                        String button2, int color2, OnUserActionListener listener) {
        if (!isContextValid(context)) {
            return;
        }
        // A null or finished context shows nothing. The hint slot is passed as null, and each
        // button gets its own colour.
        new NoticeDialog(context, listener).showWithButtons(title, content, null, button1, color1, button2, color2);
    }

    public static void showCustomDialog(Context context, String title, String content, String button1, int color1,
                                        String button2, int color2, OnUserActionListener listener, boolean cancelable) {
        if (!isContextValid(context)) {
            return;
        }
        new NoticeDialog(context, listener, cancelable).showWithButtons(title, content, null, button1, color1, button2, color2);
    }

    /**
     * 一个按钮的提示框，hint 显示在正文下方；按钮回调 false
     */
    public static void showSingleButtonDialog(Context context, String title, String content, String hint, String button,
                                              int color, OnUserActionListener listener, boolean cancelable) {
        if (!isContextValid(context)) {
            return;
        }
        new NoticeDialog(context, listener, cancelable).show(title, content, hint, button, color);
    }

    /**
     * 购买/开通提示：确定后在网页中打开 url。cancel 为 null 时用"取消"。
     */
    public static void showPurchaseDialog(final Activity activity, final String url, String message, String cancel) {
        if (!isActivityAlive(activity)) {
            return;
        }
        // Both buttons share the same blue, parsed from its hex text on each call.
        int blue = Color.parseColor("#007aff");
        new NoticeDialog(activity, new OnUserActionListener() {
            @Override
            public void userAction(boolean isOk) {
                // The callback runs when the user answers, which can be after the activity has
                // finished, so it is checked again. An empty url makes the confirm button act like
                // cancel.
                if (isOk && !TextUtils.isEmpty(url) && isActivityAlive(activity)) {
                    ActivityLauncher.openHtmlDisplay(activity, "", url, 0, true);
                }
            }
        }).showWithButtons(null, message, null, "确定", blue, cancel == null ? "取消" : cancel, blue);
    }

    /**
     * 军团集结邀请：nickname 邀请去 roomName 集结，确定后进入该房间
     */
    public static void showMassInviteDialog(Activity activity, String nickname, String roomName, int roomId) {
        // The message is built by plain concatenation, so a null nickname or room name appears as
        // the text null.
        showMassDialog(activity, nickname + " 邀请你前往 " + roomName + " 集结", roomId);
    }

    /**
     * 军团集结通知：richText 为服务器下发的通知（可含 HTML 标签），确定后进入集结房间
     */
    public static void showMassNoticeDialog(Activity activity, String richText, String roomName, int roomId) {
        // Rich text is reduced to plain text with Html.fromHtml, so its markup is dropped. An
        // empty notice falls back to a sentence built from roomName.
        String text = TextUtils.isEmpty(richText) ? "军团正在 " + roomName + " 集结" : Html.fromHtml(richText).toString();
        showMassDialog(activity, text, roomId);
    }

    private static void showMassDialog(final Activity activity, String content, final int roomId) {
        if (!isActivityAlive(activity)) {
            return;
        }
        int blue = Color.parseColor("#007aff");
        new NoticeDialog(activity, new OnUserActionListener() {
            @Override
            public void userAction(boolean isOk) {
                // The room opens only for a positive roomId. The activity is checked again because
                // the user may answer after it has finished.
                if (isOk && roomId > 0 && isActivityAlive(activity)) {
                    ActivityLauncher.openRoomStream(activity, roomId);
                }
            }
        }).showWithButtons("军团集结", content, null, "去集结", blue, "取消", blue);
    }

    /**
     * 只有确定按钮的系统提示框
     */
    public static void showAlertDialog(String message, Activity activity) {
        // A finished activity can't host a dialog window, so the call is skipped.
        if (!isActivityAlive(activity)) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    // ---------------------------------------------------------------- 页面状态与点击

    /**
     * context 不为 null，且若是 Activity 则未结束、未销毁
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // Non-Activity contexts, such as the application context, always count as valid. Only
        // Activities are checked for finishing or destroyed.
        if (context instanceof Activity) {
            return isActivityAlive((Activity) context);
        }
        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        // An Activity reports finishing before it is destroyed, so both flags are checked to cover
        // the whole teardown.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 指定类名（全名）的页面是否已打开且未结束
     */
    public static boolean isActivityRunning(String className) {
        // Walks BaseActivity.activityList, so it only sees screens in that list. The class name
        // must match exactly, so a subclass of the named class does not count.
        for (BaseActivity activity : BaseActivity.activityList) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 距上次点击不到 CLICK_INTERVAL 时返回 true；否则记下这次点击
     */
    public static boolean isFastClick() {
        // Example: a click accepted at t=1000 and a call at t=1300 give 300 < 500, so the result
        // is true and lastClickTime stays 1000. A call at t=1600 gives 600, so the result is false
        // and 1600 is recorded. Rejected calls never extend the window.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, the decor view still carries the window token, so the keyboard
        // can be hidden anyway.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- 资源与尺寸

    public static Resources getResources() {
        return appContext().getResources();
    }

    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static int getColor(int resId) {
        return appContext().getResources().getColor(resId);
    }

    private static DisplayMetrics getDisplayMetrics() {
        // Falls back to the system metrics when no application context exists, so the size helpers
        // still return a value.
        Context context = appContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static int dp(float value) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example at density 1.5:
        // 35dp is 52.5, plus 0.5 is 53.0, which gives 53.
        return (int) (value * getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Reads the framework's own dimension by name. A platform without it gives an id of 0, and
        // the method returns 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The same name is looked up through the activity's resources, with the system lookup as a
        // fallback when it isn't found.
        return id > 0 ? resources.getDimensionPixelSize(id) : getStatusBarHeight();
    }

    public static int getNavigationBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Unlike the status bar version, there is no system fallback, so a missing resource gives
        // 0. The value is only the platform dimension; it does not check whether a bar is on
        // screen.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 页面标题栏高度
     */
    public static int getTitleBarHeight() {
        // At density 3, 48dp is 144.5 before truncation, which gives 144 pixels.
        return dp(48);
    }

    /**
     * 房间顶栏高度：顶栏布局 (ll_show_top) 的头像一行 (36dp，上方留 4dp) 与其下的主播等级/军团一行 (24dp)
     */
    public static int getTopBarHeight() {
        // The sum of the rows named above: 4 + 36 + 24 = 64dp, which is 192 pixels at density 3.
        return dp(64);
    }

    /**
     * 房间头部（顶栏）高度
     */
    public static int getRoomHeaderHeight() {
        return getTopBarHeight();
    }

    /**
     * 播放器在顶栏下方
     */
    public static int getPlayerTopMargin() {
        return getTopBarHeight();
    }

    /**
     * 播放器高度：4:3 视频，屏幕宽的 3/4
     */
    public static int getPlayerHeight() {
        // Integer math that multiplies first: a 1080-pixel width gives 3240, and dividing by 4
        // gives 810.
        return getScreenWidth() * 3 / 4;
    }

    /**
     * 视频区域的下边缘（状态栏以下）：顶栏加播放器
     */
    public static int getVideoHeight() {
        // With width 1080 at density 3 this is 192 + 810 = 1002 pixels.
        return getPlayerTopMargin() + getPlayerHeight();
    }

    /**
     * PK 画面高度：左右两路 3:4 视频，每路宽为屏幕宽的一半
     */
    public static int getPkContentHeight() {
        // Divides first: 1080 becomes 540, then 2160, then 720. An odd width such as 1081 also
        // halves to 540, so the result is the same 720.
        return getScreenWidth() / 2 * 4 / 3;
    }

    public static int getPkPanelHeight() {
        return getPkContentHeight();
    }

    /**
     * PK 面板在顶栏下方
     */
    public static int getPkTopMargin() {
        return getTopBarHeight();
    }

    /**
     * 房间底部操作栏高度
     */
    public static int getBottomBarHeight() {
        // At density 3, 35dp is 105.5 before truncation, which gives 105 pixels.
        return dp(35);
    }

    /**
     * 让 ListView 高度等于全部条目高度之和
     */
    public static void setListViewHeight(ListView listView, Context context) {
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter is left unchanged.
        if (adapter == null) {
            return;
        }
        // Width is capped at the screen width (AT_MOST) and height is unconstrained, so each item
        // reports its natural height. Every item view is built and measured, so the cost grows
        // with the item count.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items. Three items of 100px with a 2px divider give 300 + 2*2
        // = 304. An empty adapter gives 0, and max keeps the divider count from going negative.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // ---------------------------------------------------------------- 存储

    public static String getExternalStoragePath() {
        // Root of shared external storage. STORAGE_PATH is built from it once, when the class is
        // first loaded.
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getStoragePath() {
        // Creates the folder on demand. A failed mkdirs is not reported, and the path is returned
        // either way.
        File dir = new File(STORAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return STORAGE_PATH;
    }

    public static String getStorageDir() {
        return getStoragePath();
    }

    public static String getStorageRootPath() {
        return getStoragePath();
    }

    /**
     * 删除录音等多媒体缓存（STORAGE_PATH/media）
     */
    public static void clearMediaCache() {
        // Only the contents are removed; the media folder itself remains.
        deleteFiles(new File(STORAGE_PATH, "media"));
    }

    private static void deleteFiles(File file) {
        // listFiles returns null for a missing folder or a plain file, and nothing happens then.
        // Sub-folders are emptied first because delete only removes an empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFiles(child);
                }
                child.delete();
            }
        }
    }

    /**
     * 把 zip 解压到同目录下去掉扩展名的文件夹，如 a/b.zip 解压到 a/b；越出该文件夹的条目跳过
     */
    public static void unzip(File zip) {
        String path = zip.getAbsolutePath();
        // The folder name drops everything from the last dot in the full path. With no dot, or a
        // dot only at index 0, the folder is the path plus _files.
        int dot = path.lastIndexOf('.');
        File dir = new File(dot > 0 ? path.substring(0, dot) : path + "_files");
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                // The trailing separator matters. Without it, a sibling folder whose name begins
                // with the same text, such as b2 next to b, would pass the prefix check.
                String base = dir.getCanonicalPath() + File.separator;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    // Canonical paths resolve .. segments, so an entry like ../x lands outside the
                    // folder and is skipped without an error.
                    if (!target.getCanonicalPath().startsWith(base)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are also created for file entries, because an archive may
                    // list files without separate directory entries.
                    target.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // Both streams are closed in finally. An IOException anywhere ends the
                        // extraction and is only printed, and files already written stay in place.
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here; callers
        // close them.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    // ---------------------------------------------------------------- 图片

    /**
     * 圆形图片
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return toRoundBitmap(bitmap, 0f, true);
    }

    /**
     * radius 大于0时为圆角图片，否则为圆形图片
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
        return toRoundBitmap(bitmap, radius, true);
    }

    /**
     * round 为 false 时原样返回；否则 radius 大于0时为圆角图片，不大于0时为圆形图片
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius, boolean round) {
        // A null bitmap, or round set to false, returns the same object rather than a copy. Every
        // other path returns a new bitmap and leaves the input unchanged.
        if (bitmap == null || !round) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        RectF rect;
        Bitmap output;
        // Rounded corners keep the full size. The circle case crops to the shorter side and sets
        // the radius to half of it, so drawRoundRect draws a circle. Example: 300x200 gives a
        // 200x200 output with radius 100.
        if (radius > 0) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rect = new RectF(0, 0, width, height);
        } else {
            int size = Math.min(width, height);
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            rect = new RectF(0, 0, size, size);
            radius = size / 2f;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shader is shifted so the crop is centred. For a 300x200 source the output is 200
        // wide, so the source moves left by (300-200)/2 = 50 pixels and does not move vertically.
        if (output.getWidth() != width || output.getHeight() != height) {
            // 圆形取中间的正方形
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setTranslate(-(width - output.getWidth()) / 2f, -(height - output.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        // The output starts fully transparent in ARGB_8888, so pixels outside the rounded shape
        // stay transparent. Anti-aliasing smooths the edge.
        new Canvas(output).drawRoundRect(rect, radius, radius, paint);
        return output;
    }

    /**
     * 缩放为 size x size 后按 radius 做圆角（round 为 false 时只缩放）
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int size, int radius, boolean round) {
        if (bitmap == null) {
            return null;
        }
        // A size of 0 or less skips scaling. A non-square source is stretched to a square, because
        // createScaledBitmap does not keep the aspect ratio. A radius of 0 then gives a circle, as
        // in the three-argument version.
        Bitmap scaled = size > 0 ? Bitmap.createScaledBitmap(bitmap, size, size, true) : bitmap;
        return toRoundBitmap(scaled, (float) radius, round);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, float radius) {
        return toRoundBitmap(bitmap, radius);
    }

    public static Bitmap transformBitmap(Bitmap bitmap, float radius) {
        return toRoundBitmap(bitmap, radius);
    }

    public static Drawable createRoundRectDrawable(int color, int radius) {
        // radius is taken as pixels, with no dp conversion here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 按下或选中时显示 checkedRes，否则显示 normalRes（可以是颜色资源）
     */
    public static Drawable createStateDrawable(int checkedRes, int normalRes) {
        Resources resources = getResources();
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: StateListDrawable uses the first matching entry, so pressed and selected
        // come before the empty state, which matches anything.
        Drawable checked = resources.getDrawable(checkedRes);
        drawable.addState(new int[]{android.R.attr.state_pressed}, checked);
        drawable.addState(new int[]{android.R.attr.state_selected}, checked);
        drawable.addState(new int[]{}, resources.getDrawable(normalRes));
        return drawable;
    }

    /**
     * 网络图片的本地缓存：dir 下以地址的 hash 命名，没有时先下载。在后台线程调用。
     */
    public static Bitmap loadBitmap(File dir, String url) throws IOException {
        // The cache name depends only on the hash of the url, so a url is downloaded once per
        // folder. The data goes to a .tmp file and is renamed only after the copy succeeds, so an
        // interrupted download never appears under the final name.
        File file = new File(dir, HashUtils.hash(url));
        if (!file.exists()) {
            // Connect and read each time out after 15 s. Any failure reaches the caller as
            // IOException. Network access on the main thread is refused by Android, which is why
            // this must run in the background.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            File temp = new File(dir, file.getName() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
                connection.disconnect();
            }
            temp.renameTo(file);
        }
        // decodeFile returns null when the file can't be decoded or does not exist, for example
        // after a failed rename.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 已下载到 cacheDir/pics 的网络图片（文件名为地址的 hash 加 .png），没有时为 null
     */
    private static Bitmap decodeCachedPic(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Looks only in the cache folder and never downloads, so it returns null until the file
        // exists.
        File file = new File(appContext().getCacheDir() + File.separator + "pics", HashUtils.hash(url) + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * 按名字取本应用的图片资源，没有时为 null
     */
    private static Bitmap decodeDrawableByName(String name) {
        int id = getResources().getIdentifier(name, "drawable", getAppPackageName());
        // getIdentifier returns 0 for an unknown name, and the method then returns null.
        return id == 0 ? null : BitmapFactory.decodeResource(getResources(), id);
    }

    private static void drawCenteredText(Canvas canvas, String text, float centerX, float centerY, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // drawText takes a baseline. Ascent is negative and descent positive, so subtracting their
        // mean moves the baseline down and centres the glyphs. Example: ascent -28 and descent 8
        // give a mean of -10, so the baseline sits at centerY + 10.
        canvas.drawText(text, centerX, centerY - (metrics.ascent + metrics.descent) / 2, paint);
    }

    /**
     * 车牌：在车牌底图（已下载的 url 图片）上居中写上车牌号；底图未下载时为 null
     */
    public static Bitmap createPlateBitmap(String url, String number, int width, int height, String fontColor) {
        Bitmap plate = decodeCachedPic(url);
        if (plate == null) {
            return null;
        }
        // The decoded image is copied as a mutable ARGB_8888 bitmap, because a Canvas can only
        // draw into a mutable bitmap.
        Bitmap output = plate.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // An empty fontColor means white; other values go through ColorUtils.parseColorSafe. The
        // text is 60% of the plate height.
        paint.setColor(TextUtils.isEmpty(fontColor) ? Color.WHITE : ColorUtils.parseColorSafe(fontColor));
        paint.setTextSize(output.getHeight() * 0.6f);
        drawCenteredText(new Canvas(output), number, output.getWidth() / 2f, output.getHeight() / 2f, paint);
        return output;
    }

    /**
     * 军团徽章：高为 height，左边是徽章图，右边是称号底图上的军团名和等级。图片未下载时用纯色代替。
     */
    public static Bitmap createArmyBitmap(Context context, String armyName, String badgeUrl, String titleUrl, int level, int height) {
        if (height <= 0) {
            return null;
        }
        String text = armyName + " " + level;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height * 0.6f);
        // Layout: a badge square of side height on the left, then a title strip as wide as the
        // text plus one height of padding, half on each side. Example: height 40 and text
        // measuring 100 give a 140-wide strip and a 180x40 bitmap, with the text centred at 110.
        int titleWidth = (int) (paint.measureText(text) + height);
        Bitmap output = Bitmap.createBitmap(height + titleWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Bitmap title = decodeCachedPic(titleUrl);
        RectF titleRect = new RectF(height, 0, height + titleWidth, height);
        // With no downloaded title image, a rounded bar in AppConfig.colorPrimary stands in. With
        // no badge image, the badge square stays transparent.
        if (title != null) {
            canvas.drawBitmap(title, null, titleRect, null);
        } else {
            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(AppConfig.colorPrimary);
            canvas.drawRoundRect(titleRect, height / 2f, height / 2f, background);
        }
        Bitmap badge = decodeCachedPic(badgeUrl);
        if (badge != null) {
            canvas.drawBitmap(badge, null, new RectF(0, 0, height, height), null);
        }
        // Text is drawn last so that it sits on top of both images.
        drawCenteredText(canvas, text, height + titleWidth / 2f, height / 2f, paint);
        return output;
    }

    /**
     * 私信里的军团徽章：背景图 backgroundKey、徽章图 badgeKey（都是图片资源名），中间写 name；
     * textSize 单位 dp，level 决定背景，已由 backgroundKey 体现
     */
    public static Bitmap loadArmyBadge(Context context, String name, String backgroundKey, String badgeKey, int level, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(dp(textSize));
        String text = name == null ? "" : name;
        // Sizes are in dp: textSize 12 at density 3 gives 36px text in a 54px-tall bitmap. The
        // width is the text width plus two heights, one for the badge and one for padding. With
        // text 100 wide, the width is 208 and the text centre is 131, the middle of the area right
        // of the badge.
        int height = dp(textSize + 6);
        int width = (int) paint.measureText(text) + height * 2;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The background is stretched over the whole bitmap, and the badge is then drawn over its
        // left square. A missing resource just leaves that area transparent.
        Bitmap background = decodeDrawableByName(backgroundKey);
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, width, height), null);
        }
        Bitmap badge = decodeDrawableByName(badgeKey);
        if (badge != null) {
            canvas.drawBitmap(badge, null, new RectF(0, 0, height, height), null);
        }
        drawCenteredText(canvas, text, (width + height) / 2f, height / 2f, paint);
        return output;
    }

    /**
     * 系统消息前的标识图（图片资源 systeminfo_flag），没有时为 null
     */
    public static Bitmap getSystemInfoBitmap() {
        return decodeDrawableByName("systeminfo_flag");
    }

    /**
     * 推流水印：透明底上写房间号，缩到水印宽度内，写在底部（主播画面上方是直播间顶栏）
     */
    public static Bitmap createWaterMarkBitmap(int roomId, int pushType, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // The dark shadow behind white text keeps the label readable on light video.
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        String text = "ID:" + roomId;
        paint.setTextSize(height / 3f);
        // The first size is a third of the height. The second call scales it so the text fills at
        // most 90% of the width, but never more than that third. Example: height 90 gives 30. If
        // the text measures 150 at 30 and the width is 120, 30*120*0.9/150 = 21.6 is used.
        paint.setTextSize(Math.min(height / 3f, paint.getTextSize() * width * 0.9f / paint.measureText(text)));
        // The baseline sits one descent above the bottom edge, so the lowest glyph parts end on
        // the last pixel row.
        new Canvas(output).drawText(text, width / 2f, height - paint.getFontMetrics().descent, paint);
        return output;
    }

    // ---------------------------------------------------------------- 选图与裁剪

    /**
     * 从相册选一张图，结果回到 requestCode
     */
    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // When no app can handle the pick, a toast is shown instead of an uncaught exception.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(activity, "没有可用的相册");
        }
    }

    /**
     * 拍照，照片写到 PhotoFileHelper.cameraPath，结果回到 requestCode
     */
    public static void openCamera(Activity activity, int requestCode) {
        File photo = new File(PhotoFileHelper.cameraPath);
        // The parent folder is created first so the camera app has a place to write the photo.
        photo.getParentFile().mkdirs();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        } else {
            uri = Uri.fromFile(photo);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app read and write the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(activity, "您的相机不可用，请检查相机是否被禁用");
        }
    }

    /**
     * 在后台压缩图片（不超过720x1280），完成后在主线程把压缩后的文件交给 callback；path 为空时什么都不做
     */
    public static void compressImage(final Activity activity, final String path, final FileCallback callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Each call starts a new plain thread. PhotoCompressor returns the output path, and the
        // result is handed back through runOnUiThread. The callback is checked for null only at
        // delivery, so compression runs even without one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(PhotoCompressor.compressPhotoToPath(path));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFileReady(file);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 裁剪图片，结果写到 存储目录/myPhoto/croptemp，回到请求码111
     */
    public static void cropImage(Activity activity, Uri uri, int aspectX, int aspectY) {
        cropImage(activity, uri, aspectX, aspectY, false);
    }

    /**
     * grantRead 为 true 时把读写 uri 的权限交给裁剪程序（FileProvider 或相册的 uri）
     */
    public static void cropImage(Activity activity, Uri uri, int aspectX, int aspectY, boolean grantRead) {
        // The output folder, myPhoto under the storage folder, is created here if it is missing.
        File dir = new File(getStoragePath() + "/myPhoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // The longer side is 640 pixels and the other side keeps the ratio: 4:3 gives 640x480, 3:4
        // gives 480x640, and 1:1 gives 640x640. aspectX and aspectY must not both be 0, or the
        // division throws.
        intent.putExtra("outputX", 640 * aspectX / Math.max(aspectX, aspectY));
        intent.putExtra("outputY", 640 * aspectY / Math.max(aspectX, aspectY));
        intent.putExtra("scale", true);
        // With return-data false, the result is written to the output file instead of coming back
        // as a bitmap extra in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "croptemp")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if (grantRead) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            activity.startActivityForResult(intent, 111);
        } catch (Exception e) {
            // 没有裁剪程序，或系统不允许传出 file:// 地址
            e.printStackTrace();
            showToast(activity, "无法裁剪图片");
        }
    }

    // ---------------------------------------------------------------- 时间

    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Age is the difference in years, minus one if this year's birthday has not yet come by
        // day of year. Example: born on day 200 of 2000 and today is day 150 of 2024, so 24 - 1 =
        // 23. A future date is clamped to 0.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * Cut-off days by month index (0 = January). Days before the value belong to the sign that
     * ends in that month; days on or after it belong to the next sign.
     */
    private static final int[] CONSTELLATION_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen names, so index m is the sign before month m's cut-off and m+1 is the sign after
     * it. Late December uses index 12, which repeats the first name.
     */
    private static final String[] CONSTELLATIONS = {"摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子",
            "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯"};

    /**
     * 地区"省id-市id-区id"转成"省 市"的名称；取不到的部分略去，格式不对时返回原值
     */
    public static String getLocationName(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        String[] ids = location.split("-");
        try {
            StringBuilder name = new StringBuilder();
            // Only the first two ids are used. Example: 1-2-3 gives the name of province 1, then a
            // space and the name of city 2. The city is left out when its name equals the text so
            // far, so a place whose province and city share a name shows it once. A missing
            // province leaves only the city name, and trim removes the leading space. Any
            // non-numeric id returns the input unchanged.
            Province province = RegionProvider.getProvince(Integer.parseInt(ids[0]));
            if (province != null) {
                name.append(province.getName());
            }
            if (ids.length > 1) {
                City city = RegionProvider.getCity(Integer.parseInt(ids[1]));
                if (city != null && !TextUtils.isEmpty(city.getName()) && !city.getName().equals(name.toString())) {
                    name.append(" ").append(city.getName());
                }
            }
            return name.toString().trim();
        } catch (NumberFormatException e) {
            return location;
        }
    }

    /**
     * 星座名，不带"座"字，如"白羊"
     */
    public static String getConstellation(Date birthday) {
        if (birthday == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Example: 15 March is month 2, and 15 < 21 gives index 2. 25 March gives index 3.
        return day < CONSTELLATION_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
    }

    /**
     * 相对时间：刚刚、n分钟前、n小时前、昨天，更早为 月-日，跨年为 年-月-日
     */
    public static String formatTime(long millis) {
        // Under 60 s gives just now, and 150 s gives 2 minutes. After the first hour, calendar
        // days decide: the same day shows whole hours, so 3 h 59 min gives 3. A future time has a
        // negative difference and shows as just now.
        long diff = System.currentTimeMillis() - millis;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        boolean sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR);
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (sameYear && days == 0) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Yesterday is chosen only within the same calendar year. 31 December seen on 1 January
        // falls through to the year-month-day form.
        if (sameYear && days == 1) {
            return "昨天";
        }
        return DateFormatter.format(new Date(millis), sameYear ? "MM-dd" : "yyyy-MM-dd");
    }

    public static String formatTime(Date date) {
        return date == null ? "" : formatTime(date.getTime());
    }

    /**
     * 聊天时间（秒）：今天 时:分，昨天 昨天 时:分，更早为 月-日 时:分，跨年为 年-月-日 时:分
     */
    public static String formatChatTime(long seconds) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        // Takes seconds and multiplies them by 1000L as a long. Unlike formatTime there are no
        // relative minutes or hours; today shows the clock time.
        time.setTimeInMillis(seconds * 1000L);
        boolean sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR);
        int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
        if (sameYear && days == 0) {
            return DateFormatter.format(time.getTime(), "HH:mm");
        }
        if (sameYear && days == 1) {
            return "昨天 " + DateFormatter.format(time.getTime(), "HH:mm");
        }
        return DateFormatter.format(time.getTime(), sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    // ---------------------------------------------------------------- 国家和地区

    /**
     * 手机号的国家和地区，"名称,区号"
     */
    private static final String[] COUNTRIES = {
            "中国,86", "中国香港,852", "中国澳门,853", "中国台湾,886", "美国,1", "加拿大,1",
            "日本,81", "韩国,82", "朝鲜,850", "蒙古,976", "俄罗斯,7", "哈萨克斯坦,7",
            "新加坡,65", "马来西亚,60", "泰国,66", "越南,84", "老挝,856", "柬埔寨,855",
            "缅甸,95", "菲律宾,63", "印度尼西亚,62", "文莱,673", "东帝汶,670", "印度,91",
            "巴基斯坦,92", "孟加拉国,880", "斯里兰卡,94", "尼泊尔,977", "不丹,975", "马尔代夫,960",
            "阿富汗,93", "伊朗,98", "伊拉克,964", "沙特阿拉伯,966", "阿联酋,971", "卡塔尔,974",
            "科威特,965", "阿曼,968", "也门,967", "约旦,962", "以色列,972", "黎巴嫩,961",
            "叙利亚,963", "土耳其,90", "格鲁吉亚,995", "亚美尼亚,374", "阿塞拜疆,994", "乌兹别克斯坦,998",
            "吉尔吉斯斯坦,996", "塔吉克斯坦,992", "土库曼斯坦,993", "英国,44", "爱尔兰,353", "法国,33",
            "德国,49", "意大利,39", "西班牙,34", "葡萄牙,351", "荷兰,31", "比利时,32",
            "卢森堡,352", "瑞士,41", "奥地利,43", "瑞典,46", "挪威,47", "丹麦,45",
            "芬兰,358", "冰岛,354", "波兰,48", "捷克,420", "斯洛伐克,421", "匈牙利,36",
            "罗马尼亚,40", "保加利亚,359", "希腊,30", "塞尔维亚,381", "克罗地亚,385", "斯洛文尼亚,386",
            "乌克兰,380", "白俄罗斯,375", "立陶宛,370", "拉脱维亚,371", "爱沙尼亚,372", "摩尔多瓦,373",
            "埃及,20", "南非,27", "尼日利亚,234", "肯尼亚,254", "埃塞俄比亚,251", "摩洛哥,212",
            "阿尔及利亚,213", "突尼斯,216", "加纳,233", "坦桑尼亚,255", "安哥拉,244", "澳大利亚,61",
            "新西兰,64", "巴布亚新几内亚,675", "斐济,679", "墨西哥,52", "古巴,53", "巴西,55",
            "阿根廷,54", "智利,56", "秘鲁,51", "哥伦比亚,57", "委内瑞拉,58", "厄瓜多尔,593",
            "玻利维亚,591", "巴拉圭,595", "乌拉圭,598", "巴拿马,507", "哥斯达黎加,506", "牙买加,1876"
    };

    /**
     * 国家和地区列表：title 为名称，count 为区号
     */
    public static List<StatInfo> getCountryList() {
        List<StatInfo> list = new ArrayList<StatInfo>();
        for (String item : COUNTRIES) {
            // A new list is built on each call, in table order. Each entry is split on the comma,
            // so names must not contain one. The code becomes an int, so leading zeros would be
            // lost. Codes shared by several countries, such as 1 and 7, appear once for each
            // country.
            String[] parts = item.split(",");
            StatInfo info = new StatInfo();
            info.setTitle(parts[0]);
            info.setCount(Integer.parseInt(parts[1]));
            list.add(info);
        }
        return list;
    }

    // ---------------------------------------------------------------- 输入校验

    /**
     * 密码：6-20个非空白字符
     */
    public static boolean isValidPassword(String password) {
        // matches requires the whole string to fit: 6 to 20 characters that are not whitespace,
        // symbols included.
        return password != null && password.matches("\\S{6,20}");
    }

    /**
     * 登录名：4-18个字母、数字或下划线
     */
    public static boolean isValidAccount(String account) {
        // Without the UNICODE_CHARACTER_CLASS flag, \w in Java means ASCII letters, digits and
        // underscore, so letters from other scripts fail.
        return account != null && account.matches("\\w{4,18}");
    }

    /**
     * 11位手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // Must start with 1 and have 11 digits in all, with no country code, spaces or dashes.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6位数字验证码
     */
    public static boolean isVerifyCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    public static boolean isNumeric(String text) {
        // An optional leading minus, then digits. A plus sign, decimals or spaces fail. It says
        // nothing about whether the number fits in an int or a long.
        return text != null && text.matches("-?\\d+");
    }

    // ---------------------------------------------------------------- 地址与资源

    /**
     * 外部传入的地址是 URL 编码的，解码后使用
     */
    public static String decodeUrl(String url) throws UnsupportedEncodingException {
        // URLDecoder also turns + into a space, and throws IllegalArgumentException on a malformed
        // % sequence.
        return URLDecoder.decode(url, "UTF-8");
    }

    /**
     * 同 decodeUrl，解码失败时原样返回
     */
    public static String toFullUrl(String url) {
        try {
            // Catching Exception covers malformed escapes as well as a null url, and the input
            // comes back as given.
            return decodeUrl(url);
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * 去掉首尾空白；没有协议头时补 http://；null 为空串
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        // Only a non-empty input without :// gets the http scheme prefix. Input that is only
        // whitespace becomes an empty string.
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 网页的 activity 参数：用户与设备信息的 JSON，DES 加密后 URL 编码
     */
    public static String getActivityParam(Activity activity) {
        UserInfo user = PrefsHelper.loadLoginUser(activity);
        DeviceInfo device = DeviceInfo.getInstance();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", user.getUid());
            // Null session, device id and channel become empty strings, so every key is present.
            // terminal is fixed at 2. The JSON is encrypted with the same key getCryptKey gives
            // requests, then URL-encoded so it can sit in a query string. Any failure is printed
            // and gives an empty string.
            json.put("sessionid", user.getSessionId() == null ? "" : user.getSessionId());
            json.put("imei", device.getDeviceId() == null ? "" : device.getDeviceId());
            json.put("channel", device.getChannel() == null ? "" : device.getChannel());
            json.put("ver", device.getVersionName());
            json.put("terminal", 2);
            return URLEncoder.encode(DesCrypto.encrypt(json.toString(), getCryptKey()), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 在 url 后加上 activity 参数
     */
    public static String appendCommonParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only an Activity context produces a value. Any other context still appends activity=
        // with an empty value.
        String param = context instanceof Activity ? getActivityParam((Activity) context) : "";
        // The separator is ? or &, depending on whether the url already has a query.
        return url + (url.contains("?") ? "&" : "?") + "activity=" + param;
    }

    public static String appendRoomIdToUrl(String url, int roomId) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + (url.contains("?") ? "&" : "?") + "roomid=" + roomId;
    }

    /**
     * showself://user/{uid} 中的用户 id，解析不出时为0
     */
    public static int getUserIdFromUrl(String url) {
        if (url == null) {
            return 0;
        }
        String id = Uri.parse(url).getLastPathSegment();
        try {
            return id == null ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 人数显示：一万以上为 x.x万
     */
    public static String formatCount(String number) {
        try {
            // Example: 12345 becomes 1.2345 and shows as 1.2万; 9999 stays 9999. Locale.CHINA keeps
            // the decimal point a dot. Null or non-numeric input is returned as given, with null
            // becoming an empty string.
            long count = Long.parseLong(number.trim());
            if (count >= 10000) {
                return String.format(java.util.Locale.CHINA, "%.1f万", count / 10000.0);
            }
            return String.valueOf(count);
        } catch (Exception e) {
            return number == null ? "" : number;
        }
    }

    /**
     * 等级图标地址：系统配置里 key 为 prefix+level 的值，没有时为空串
     */
    private static String getLevelIcon(String prefix, int level) {
        // Keys are the prefix followed by the number, for example level.wealth.icon.5 for wealth
        // level 5.
        return ResourceConstants.getConstantValueByKey(prefix + level);
    }

    public static String getWealthLevelIcon(int level) {
        return getLevelIcon("level.wealth.icon.", level);
    }

    public static String getStarLevelIcon(int level) {
        return getLevelIcon("level.star.icon.", level);
    }

    public static String getAnchorLevelUrl(int level) {
        return getLevelIcon("level.anchor.icon.", level);
    }

    public static String getUserLevelUrl(int level) {
        return getLevelIcon("level.user.icon.", level);
    }

    public static String getCreditLevelUrl(int level) {
        return getLevelIcon("level.credit.icon.", level);
    }

    public static String getVipIcon(int vip) {
        return getLevelIcon("level.vip.icon.", vip);
    }

    /**
     * 守护等级图标
     */
    public static String buildMediaUrl(int level) {
        return getLevelIcon("level.guard.icon.", level);
    }

    /**
     * 私信里的用户等级图标
     */
    public static String buildThumbUrl(int level) {
        return getUserLevelUrl(level);
    }

    public static String getWinningStreakUrl(int count) {
        return getLevelIcon("pk.streak.icon.", count);
    }

    public static String getPkRankUrl(int rank) {
        // The PK rank icon comes straight from ResourceConstants rather than through a prefixed
        // key.
        return ResourceConstants.getPkGradeIconB(rank);
    }

    public static String getGiftImageUrl(int giftId) {
        // The gift id is passed to ResourceConstants as text.
        return ResourceConstants.getGiftUrl(String.valueOf(giftId));
    }

    /**
     * 动画播放的位置参数：消息的发送者或接收者是 uid（当前用户）时为1，否则为0
     */
    public static int getAnimationId(JSONObject message, int uid) {
        // A uid of 0 or less never matches, so without a logged-in user the result is 0.
        if (message == null || uid <= 0) {
            return 0;
        }
        // optInt gives 0 when from_uid is absent, and then the uid field is used instead. Example:
        // from_uid 0, uid 42 and a current user of 42 give 1.
        int from = message.optInt("from_uid");
        if (from == 0) {
            from = message.optInt("uid");
        }
        return from == uid || message.optInt("to_uid") == uid ? 1 : 0;
    }
}

/*
 * Builds shop page URLs by appending the room id, a DES-encrypted user id and token, a
 * package-and-version tag and a platform number. buildUrl also saves the query part of the URL it
 * receives in a static field. buildUrlWithQuery appends that saved query to a later URL, so
 * buildUrl must run first. Every caller shares this one static value.
 */
package com.alsania.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alsania.crypto.DesCrypto;
import com.alsania.domain.UserInfo;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

public class PayUrlBuilder {
    private static String queryString;   //URL参数串

    private static int platform = 1;

    private static int channelType = 2;
    private static int defaultCode = 10003;

    private static int sourceType;
    /**
     * Returns null when the package lookup throws.
     */
    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 商城URL, 并添加所要的参数
     *
     * @param url
     * @param context
     * @return
     */
    public static String buildUrl(String url, Context context, String roomId) {
        // The text after the first '?' is saved for buildUrlWithQuery; with no '?', indexOf gives
        // -1 and the whole URL is saved.
        queryString = url.substring(url.indexOf("?") + 1, url.length());
        UserInfo logUseridInfo = PrefsHelper.loadLoginUser(context);
        String des = "";
        // If encryption throws, the activity value stays empty.
        try {
            des = DesCrypto.encrypt(logUseridInfo.getUserId() + ""
                    + logUseridInfo.getToken(), Utils.getEncryptKey());
        } catch (Exception e) {

        }
        // 获取应用包名
        String pkg = getPackageInfo2(context).packageName;
        // 获取应用版本号
        String versionName = getPackageInfo2(context).versionName;

        // Dots are removed from the version name, so version 3.2.1 yields the tag pkg _321 after
        // the package name.
        String refererStr =pkg + " _"
                + versionName.replaceAll("[.]", "");
        StringBuilder urlBuilder = new StringBuilder(url);
        // The package tag follows the encrypted value directly, with no separator, and platform is
        // always 1.
        return urlBuilder.append("&").append("roomid=").append(roomId).append("&")
                .append("activity=").append(des).append("")
                .append(refererStr).append("&platform=")
                .append(platform).toString();
    }
    /**
     * 商城URL, 加上上次商城地址的参数，并添加所要的参数
     *
     * @param url
     * @param context
     * @return
     */
    public static String buildUrlWithQuery(String url, Context context,String roomId) {
        // 获取用户信息
        UserInfo logUseridInfo = PrefsHelper.loadLoginUser(context);

        String des = "";
        try {
            des = DesCrypto.encrypt(logUseridInfo.getUserId() + ""
                    + logUseridInfo.getToken(), Utils.getEncryptKey());
        } catch (Exception e) {

        }
        // 获取应用包名
        String pkg = getPackageInfo2(context).packageName;
        // 获取应用版本号
        String versionName = getPackageInfo2(context).versionName;
        String refererStr = pkg + " _"
                + versionName.replaceAll("[.]", "");
        // Inserts the query saved by the most recent buildUrl call ahead of the room, user and
        // platform parameters.
        StringBuilder urlBuilder = new StringBuilder(url);
        // 加上商城地址url上的参数
        String qs = urlBuilder.append("&" + queryString).append("&roomid=").append(roomId).append("&")
                .append("activity=").append(des).append("")
                .append(refererStr).append("&platform=")
                .append(platform).toString();
        return qs;
    }

}

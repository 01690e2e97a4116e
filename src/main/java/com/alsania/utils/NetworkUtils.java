package com.alsania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reports network state in three forms: a simple none/mobile/WiFi code, a connection code for ad
 * requests that ranks mobile subtypes by generation, and the SIM operator code. Both network codes
 * come from the same active NetworkInfo, and a null context reads as no network.
 */
public class NetworkUtils {

    /**
     * 当前网络：-1 无网络，0 移动网络，1 WiFi
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than WiFi, ethernet included, counts as mobile (0).
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * 广告请求的连接类型：0 未知或无网络，2 WiFi，3 移动网络（制式未知），4 2G，5 3G，6 4G
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        // Every connected non-WiFi network reaches this switch: LTE gives 6, HSPA gives 5 and EDGE
        // gives 4, while any subtype not listed here, such as NR, falls to 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
            default:
                return 3;
        }
    }

    /**
     * SIM卡运营商编码（MCC+MNC，如46000），没有SIM卡时为空串
     */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing, locked or not yet loaded SIM is not READY, so the result is an empty string.
        if (manager == null || manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "";
        }
        String operator = manager.getSimOperator();
        return operator == null ? "" : operator;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // Returning null here makes both network codes report no network instead of throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts; any other connected networks are ignored.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

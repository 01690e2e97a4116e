package com.privetro.LDNetDiagnoService;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Addresses of this device's own network interfaces.
 */
public class IpUtils {

    /**
     * The first address of an interface that is up and not the loopback: type 0 asks for IPv4,
     * any other type for IPv6. Empty when there is none.
     */
    public static String getIpAddress(Context context, int type) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (type == 0 ? address instanceof Inet4Address : address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLocalIp(Context context) {
        return getIpAddress(context, 0);
    }
}

package com.nornedex.infomation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the current connection from ConnectivityManager. The three "is connected" checks are the
 * same test under the names the callers use.
 */
public class NetworkUtils {

    /**
     * The kind of connection. Mobile networks of the 2G family (GPRS, EDGE, CDMA, 1xRTT, iDEN) are
     * twoGNetStatus; every faster mobile network (3G and up) is threeGNetStatus.
     */
    public enum NetStatus {
        noNetStatus, wifiNetStatus, twoGNetStatus, threeGNetStatus
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetStatus(context) == NetStatus.wifiNetStatus;
    }

    public static NetStatus getNetStatus(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetStatus.noNetStatus;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetStatus.wifiNetStatus;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetStatus.twoGNetStatus;
                default:
                    return NetStatus.threeGNetStatus;
            }
        }
        // Ethernet and the like: a connection that is neither wifi nor mobile counts as wifi.
        return NetStatus.wifiNetStatus;
    }
}

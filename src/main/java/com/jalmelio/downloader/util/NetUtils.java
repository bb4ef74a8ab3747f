/*
 * Reports whether a connected active network exists, answering false instead of throwing on a null
 * context, a missing service or any error.
 */
package com.jalmelio.downloader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetUtils {

    /**
     * True when the active network is connected. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        // A missing ACCESS_NETWORK_STATE permission throws SecurityException; catching it here
        // reports offline rather than crashing the caller.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // Null means there is no active network at all.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtils.e("isConnected:" + e);
            return false;
        }
    }
}

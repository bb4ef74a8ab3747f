/*
 * Process-wide record of the current connection kind as one of three int codes, built on first use
 * from the context returned by MyApplication. networkType is public and starts as TYPE_WIFI, so
 * isWifi returns true until updateNetworkType runs; NetworkChangedReceiver calls that method on
 * each broadcast.
 */
package com.nornedex.infomation.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornedex.infomation.application.MyApplication;

/**
 * 当前的网络状态
 *               0,无网络
 *               1,移动网络
 *               2,wifi
 */
public class NetworkState{
    public final static int NO_NET = 0;
    public final static int TYPE_GPRS = 1;
    public final static int TYPE_WIFI = 2;

    public  int networkType = TYPE_WIFI;

    private Context context = null;

    /**
     * holder 单例
     */
    private static class NetworkStateHolder {
        /**
         * instance
         */
        private final static NetworkState instance = new NetworkState(MyApplication.getInstance());

    }

    /**
     * The holder class loads on the first call, so MyApplication.getInstance() must already return
     * the application by then.
     */
    public static NetworkState getInstance() {
        return NetworkState.NetworkStateHolder.instance;
    }

    private NetworkState(Context c){
        context = c;
    }

    /**
     * Reads the active network, then stores its code in networkType and returns it: mobile gives
     * TYPE_GPRS, wifi gives TYPE_WIFI, and any other type or no network gives NO_NET.
     */
    public int updateNetworkType() {
        int netType = NO_NET;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = TYPE_GPRS;
                networkType = TYPE_GPRS;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = TYPE_WIFI;
                networkType = TYPE_WIFI;
            }
            else {
                // Types other than mobile and wifi, such as ethernet, count as no network.
                netType = NO_NET;
                networkType = NO_NET;
            }
        } else {
            netType = NO_NET;
            networkType = NO_NET;
        }

        return netType;
    }

    public boolean isWifi() {
        return (networkType == TYPE_WIFI);
    }

}

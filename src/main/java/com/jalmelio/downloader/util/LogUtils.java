package com.jalmelio.downloader.util;

import android.util.Log;

/**
 * Log of the downloader, under the tag "ZGP". MXDownloadClient.init sets mIsShowLog.
 */
public class LogUtils {

    private static final String TAG = "ZGP";

    public static boolean mIsShowLog = true;

    public static void i(String msg) {
        if (mIsShowLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (mIsShowLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}

/*
 * Writes debug messages through android.util.Log, but only when the app's package is debuggable;
 * before MxStatisticsAgent.init there is no context, so every message is dropped.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 调试日志: 只在可调试的包里输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (isDebuggable()) {
            Log.d(tag, msg);
        }
    }

    private static boolean isDebuggable() {
        Context context = StatisticsConfig.getContext();
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // The flag is read again on each call and is never cached.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

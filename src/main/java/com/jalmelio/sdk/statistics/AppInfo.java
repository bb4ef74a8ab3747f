package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用信息: 上报时带上的应用标识, 版本和渠道, 从 StatisticsConfig.getContext() 读取
 */
public class AppInfo {

    /**
     * The string resource that holds the channel ("child") the app reports.
     */
    private static final String CHILD_RESOURCE = "t_market_theme_manager_child";

    private static final String DEFAULT_CHILD = "default";

    private static Context sLoadedFor;
    private static String sPackageName = "";
    private static String sVersionName = "";
    private static String sVersionCode = "";
    private static String sChild = DEFAULT_CHILD;

    public AppInfo() {
        load(StatisticsConfig.getContext());
    }

    /**
     * The app's id at the collector: its package name.
     */
    public String getAppId() {
        return sPackageName;
    }

    /**
     * The per-app key the collector would issue is not in the tree: none is invented, it is sent
     * empty.
     */
    public String getUrlKey() {
        return "";
    }

    public String getModelAppId() {
        return sPackageName;
    }

    /**
     * As getUrlKey(): not in the tree, sent empty.
     */
    public String getModelUrlKey() {
        return "";
    }

    public String getVersionName() {
        return sVersionName;
    }

    public String getVersionCode() {
        return sVersionCode;
    }

    /**
     * The channel.
     */
    public String getChild() {
        return sChild;
    }

    /**
     * Read once per context; MxStatisticsAgent.init loads it on the caller's thread.
     */
    private static synchronized void load(Context context) {
        if (context == null || context == sLoadedFor) {
            return;
        }
        String packageName = context.getPackageName();
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
        }
        String child = DEFAULT_CHILD;
        try {
            int id = context.getResources().getIdentifier(CHILD_RESOURCE, "string", packageName);
            if (id != 0) {
                String value = context.getString(id);
                if (value != null && value.length() > 0) {
                    child = value;
                }
            }
        } catch (Exception e) {
        }
        sPackageName = packageName == null ? "" : packageName;
        sVersionName = versionName;
        sVersionCode = versionCode;
        sChild = child;
        sLoadedFor = context;
    }
}

/*
 * Stores app flags and one string in a single private SharedPreferences file, and each
 * getter/setter pair shares a literal key and a default. Writes use commit, so they finish
 * synchronously on the calling thread before returning. Renaming a key or the file makes earlier
 * values unreachable, and readers then see the defaults.
 */
package com.nornedex.infomation.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
    public static boolean isFirstRun(Context context) {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun stores
        // false.
        return getBoolean(context, "setting_is_first", true);
    }

    public static boolean isAdBlockEnabled(Context context) {
        // Off unless explicitly stored as true.
        return getBoolean(context, "setting_AdBlockEnabled", false);
    }

    public static void setFirstRun(Context context, boolean isFirstRun) {
        putBoolean(context, "setting_is_first", isFirstRun);
    }

    public static boolean isNeedReportNewRead(Context context) {
        return getBoolean(context, "needReportNewRead", true);
    }

    public static void setNeedReportNewRead(Context context, boolean needReportNewRead) {
        putBoolean(context, "needReportNewRead", needReportNewRead);
    }

    public static boolean isNeedReportWalletInfo(Context context) {
        // Unlike needReportNewRead, this flag defaults to false.
        return getBoolean(context, "needReportWalletInfo", false);
    }

    public static void setNeedReportWalletInfo(Context context, boolean needReportWalletInfo) {
        putBoolean(context, "needReportWalletInfo", needReportWalletInfo);
    }

    public static boolean isNeedShowHotGuide(Context context) {
        // The guide and tip flags default to true and are only ever set to false here, so each one
        // shows until its clear or mark method has run once.
        return getBoolean(context, "IsNeedShowHotGuide", true);
    }

    public static void clearNeedShowHotGuide(Context context) {
        putBoolean(context, "IsNeedShowHotGuide", false);
    }

    public static boolean shouldShowPushTip(Context context) {
        return getBoolean(context, "IsNeedShowPushTip", true);
    }

    public static void markPushTipShown(Context context) {
        putBoolean(context, "IsNeedShowPushTip", false);
    }

    public static boolean isNeedShowSingleSiteGuide(Context context) {
        return getBoolean(context, "IsNeedShowSingleSiteGuide", true);
    }

    public static void clearNeedShowSingleSiteGuide(Context context) {
        putBoolean(context, "IsNeedShowSingleSiteGuide", false);
    }

    public static boolean isMergeTopics(Context context) {
        return getBoolean(context, "setting_merge_topics", false);
    }

    public static void setMergeTopics(Context context, boolean isMergeTopics) {
        putBoolean(context, "setting_merge_topics", isMergeTopics);
    }

    public static boolean isSyncTopics(Context context) {
        return getBoolean(context, "setting_sync_topics", false);
    }

    public static void setSyncTopics(Context context, boolean isSyncTopics) {
        putBoolean(context, "setting_sync_topics", isSyncTopics);
    }

    public static SharedPreferences getPrefs(Context context) {
        // Every accessor goes through this one file name, opened in private mode.
        return context.getSharedPreferences("com_vlocker_locker_news_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        // Returns defaultValue when the key is absent; a key stored with a non-boolean type makes
        // SharedPreferences throw ClassCastException.
        return prefs.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    public static String getTopicsPushList(Context context) {
        // Returns an empty string when no list has been stored.
        return getString(context, "setting_topicsPushList", "");
    }

    public static void setTopicsPushList(Context context, String topicsPushListJsonStr) {
        putString(context, "setting_topicsPushList", topicsPushListJsonStr);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit reports success as a boolean, which is dropped here.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}

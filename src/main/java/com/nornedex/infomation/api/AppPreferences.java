/*
 * Wraps one named SharedPreferences file in a process-wide instance and offers typed getters and
 * setters, plus many named pairs that each tie a fixed key to a default. Single-value writes go
 * through commitEditor. saveUpdateApkParam writes its eight fields in one edit, and saveObject and
 * getObject keep any object as a Gson JSON string under a key. getInstance and getDefaultInstance
 * share one lazily set field, so whichever runs first fixes the context used to open the file.
 */
package com.nornedex.infomation.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.moduel.update.UpdateApkParamBean;
import com.jalmelio.account.oauth.pojo.WechatInfo;

public class AppPreferences {
    /**
     * Shared by both factory methods and never replaced once set.
     */
    private static AppPreferences instance = null;
    private SharedPreferences prefs = null;

    private AppPreferences(Context context) {
        // Every key in this class lives in this one named file; renaming it would make all stored
        // values read back as their defaults.
        this.prefs = context.getSharedPreferences("jalmelio.preferences.lightinfomation", getPreferenceMode());
    }

    public static int getPreferenceMode() {
        try {
            // Returns 4 on API level 14 and above and 0 below it; the result is passed straight to
            // getSharedPreferences as the mode.
            if (Build.VERSION.SDK_INT >= 14) {
                return 4;
            }
        } catch (NumberFormatException e) {
        } catch (Exception e2) {
        }
        return 0;
    }

    public static AppPreferences getInstance(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * 默认app内部使用
     */
    public static AppPreferences getDefaultInstance() {
        // Same field as getInstance, opened with the application object; if getInstance ran first,
        // that earlier instance is returned.
        if (instance == null) {

            instance = new AppPreferences(MyApplication.getInstance());
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    public String getString(String key, String defaultString) {
        return this.prefs.getString(key, defaultString);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong(key, value);
        commitEditor(editor);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        commitEditor(editor);
    }


    private void commitEditor(SharedPreferences.Editor edit) {
        // From API level 9, apply() updates memory at once and writes to disk in the background
        // without reporting failure; below it, commit() writes synchronously.
        if (Build.VERSION.SDK_INT >= 9) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public void setOpenHomepageLastDay(int day) {
        putInt("open_homepage_lastday", day);
    }

    public int getOpenHomepageLastDay() {
        // Reads 0 until a day has been stored.
        return getInt("open_homepage_lastday", 0);
    }

    public void setOneDayFirstOpenPushSwitch(boolean isOpen) {
        putBoolean("oneday_first_open_push_switch", isOpen);
    }

    public boolean isOneDayFirstOpenPushSwitch() {
        // Defaults to true when nothing has been stored.
        return getBoolean("oneday_first_open_push_switch", true);
    }

    public void setClosePushSwitchCount(int count) {
        putInt("close_push_switch_count", count);
    }

    public int getClosePushSwitchCount() {
        return getInt("close_push_switch_count", 0);
    }

    public void setUpdateShowForceDialog(boolean value) {
        putBoolean("update_show_force_dialog", value);
    }

    public boolean isUpdateShowForceDialog() {
        return getBoolean("update_show_force_dialog", false);
    }

    public void setUpdateShowForce2Dialog(boolean value) {
        putBoolean("update_show_force2_dialog", value);
    }

    public boolean isUpdateShowForce2Dialog() {
        return getBoolean("update_show_force2_dialog", false);
    }

    public void setUpdateShowForceDialogLastTime(long time) {
        putLong("update_show_force_dialog_last_time", time);
    }

    public long getUpdateShowForceDialogLastTime() {
        return getLong("update_show_force_dialog_last_time", 0L);
    }

    public boolean isUpdateFirstOnSetting() {
        return getBoolean("update_first_on_setting", true);
    }

    public void saveUpdateApkParam(UpdateApkParamBean param) {
        // All eight fields go into one editor and are written synchronously, so they land in the
        // store together. getUpdateApkParam reads the same key strings back, so a key must be
        // spelled the same in both methods.
        prefs.edit().putInt("update_service_ver", param.getVersionCode())
                .putString("version_name", param.getVersionName())
                .putString("update_service_notification", param.getNotification())
                .putString("update_service_url", param.getUrl())
                .putInt("update_service_type", param.getUpdateType())
                .putBoolean("three_market_update", param.isThirdParty())
                .putString("third_market_list", param.getMarkets())
                .putString("parm_uptate_md5", param.getMd5())
                .commit();
    }

    public UpdateApkParamBean getUpdateApkParam() {
        // Builds a new bean on each call; fields that were never saved come back as 0, "" or false
        // rather than null.
        UpdateApkParamBean updateApkParamBean = new UpdateApkParamBean();
        updateApkParamBean.setVersionCode(prefs.getInt("update_service_ver", 0));
        updateApkParamBean.setVersionName(prefs.getString("version_name", ""));
        updateApkParamBean.setNotification(prefs.getString("update_service_notification", ""));
        updateApkParamBean.setUrl(prefs.getString("update_service_url", ""));
        updateApkParamBean.setUpdateType(prefs.getInt("update_service_type", 0));
        updateApkParamBean.setThirdParty(prefs.getBoolean("three_market_update", false));
        updateApkParamBean.setMarkets(prefs.getString("third_market_list", ""));
        updateApkParamBean.setMd5(prefs.getString("parm_uptate_md5", ""));
        return updateApkParamBean;
    }

    public void setWifiStateAutoDownload(boolean value) {
        // Stored as the int 1 or 0 rather than a boolean, so a reader of this key must use getInt.
        putInt("wifiStateAutoDW", !value ? 0 : 1);
    }

    public long getUpdateTime() {
        return getLong("updatetime", 0L);
    }

    public void setUpdateTime(long time) {
        putLong("updatetime", time);
    }

    public boolean isUpdateDue() {
        long timeNow = System.currentTimeMillis();
        // With no stored time the default 0 makes diff the whole current epoch time, so the first
        // check is always due.
        long diff = timeNow - getUpdateTime();
        // 86,400,000 ms is 24 hours: a last update at 1,000,000 and now at 87,400,000 gives diff
        // exactly 86,400,000, so true; one millisecond earlier gives false. A clock set back makes
        // diff negative, which also gives false.
        if (diff >= 86400000) {
            return true;
        }
        return false;
    }

    public void setSendCount(int count) {
        putInt("send", count);
    }

    public long getCmFirstInstallTime() {
        // NetworkReporter.sendCollectData sends this value as its install field.
        return getLong("cm_first_install_time", 0L);
    }



    public void setFeedbackContact(String contact) {
        putString("FEEDBACK_CONTACT_FOR_CN", contact);
    }

    public String getFeedbackContact() {
        return getString("FEEDBACK_CONTACT_FOR_CN", "");
    }

    public void setNewsPushOpenStatus(int status) {
        putInt("news_push_open_status", status);
    }

    public int getNewsPushOpenStatus() {
        return getInt("news_push_open_status", 0);
    }
    
    public void setNewsRefreshCountHot(int count) {
        putInt("news_refresh_count_hot", count);
    }

    public int getNewsRefreshCountHot() {
        return getInt("news_refresh_count_hot", 0);
    }
    public void setNewsRefreshCountFocus(int count) {
        putInt("news_refresh_count_focus", count);
    }

    public void setSingleTopicsRefreshCount(int count) {
        putInt("SingleTopics_refresh_count", count);
    }

    public int getSingleTopicsRefreshCount() {
        return getInt("SingleTopics_refresh_count", 0);
    }

    public void setInteractiveRefreshCount(int count) {
        putInt("Interactive_refresh_count", count);
    }

    public int getInteractiveRefreshCount() {
        return getInt("Interactive_refresh_count", 0);
    }

    public void setMyRefreshCount(int count) {
        putInt("My_refresh_count", count);
    }

    public int getMyRefreshCount() {
        return getInt("My_refresh_count", 0);
    }

    public void setDiscoveryRefreshCount(int count) {
        putInt("Discovery_refresh_count", count);
    }

    public int getDiscoveryRefreshCount() {
        return getInt("Discovery_refresh_count", 0);
    }

    /**
     * Reads the key written by setNewsRefreshCountFocus.
     */
    public int getNewsRefreshCountFocus() {
        return getInt("news_refresh_count_focus", 0);
    }



    public void setWonderfulCommShowCount(int count) {
        putInt("wonderfulcomm_show_count", count);
    }

    public int getWonderfulCommShowCount() {
        return getInt("wonderfulcomm_show_count", 0);
    }

    public void setNewsBrowseCountSingleTheme(int count) {
        putInt("news_browse_count_singletheme", count);
    }

    public int getNewsBrowseCountSingleTheme() {
        return getInt("news_browse_count_singletheme", 0);
    }

    public void setNewsBrowseCountHot(int count) {
        putInt("news_browse_count_hot", count);
    }

    public int getNewsBrowseCountHot() {
        return getInt("news_browse_count_hot", 0);
    }

    public void setNewsBrowseCountFocus(int count) {
        putInt("news_browse_count_focus", count);
    }

    public int getNewsBrowseCountFocus() {
        return getInt("news_browse_count_focus", 0);
    }

    public void setNewsBrowseCountMyLike(int count) {
        putInt("news_browse_count_mylike", count);
    }

    public int getNewsBrowseCountMyLike() {
        return getInt("news_browse_count_mylike", 0);
    }



    public void setNewsLoadingCountSingleTheme(int count) {
        putInt("news_loading_count_singletheme", count);
    }

    public int getNewsLoadingCountSingleTheme() {
        return getInt("news_loading_count_singletheme", 0);
    }

    public void setNewsLoadingCountHot(int count) {
        putInt("news_loading_count_hot", count);
    }

    public int getNewsLoadingCountHot() {
        return getInt("news_loading_count_hot", 0);
    }

    public void setNewsLoadingCountFocus(int count) {
        putInt("news_loading_count_focus", count);
    }

    public int getNewsLoadingCountFocus() {
        return getInt("news_loading_count_focus", 0);
    }

    public void setNewsLoadingCountMyLike(int count) {
        putInt("news_loading_count_mylike", count);
    }

    public int getNewsLoadingCountMyLike() {
        return getInt("news_loading_count_mylike", 0);
    }



    public void setSingleThemeNewsLoadCount(int count) {
        putInt("singel_theme_news_load_count", count);
    }

    public int getSingleThemeNewsLoadCount() {
        return getInt("singel_theme_news_load_count", 0);
    }





    public int getLoginToday(){
        // -1 until setLoginToday is first called, so a stored day of 0 can still be told apart
        // from never set.
        return getInt("login_today",-1);
    }

    public void setLoginToday(int day){
        putInt("login_today",day);
    }

    public int getUpdateTokenToday(){
        // Like getLoginToday, -1 marks that no day has been stored yet.
        return getInt("update_token_today",-1);
    }

    public void setUpdateTokenToday(int day){
        putInt("update_token_today",day);
    }

    public int getUserInCount(){
        // Defaults to 1, not 0, so a fresh install reads as one entry before any count is stored.
        return getInt("user_in_count",1);
    }

    public void setUserInCount(int count){
        putInt("user_in_count",count);
    }

    public void setSearchHistory(String history){
        // The whole history is kept as one string; its format is left to the caller.
        putString("search_history",history);
    }

    public String getSearchHistory(){
        return getString("search_history","");
    }


    public void saveWechatInfo(WechatInfo wechatInfo){
        // Kept as JSON through saveObject and read back with getWechatInfo under the same key.
        saveObject("wechat_info",wechatInfo);
    }

    public WechatInfo getWechatInfo(){
        return getObject("wechat_info", WechatInfo.class);
    }

    public void saveObject(String key, Object o) {

        // Gson turns the object's fields into JSON, which is then stored as an ordinary string
        // through putString and its commitEditor write.
        String objJson = new Gson().toJson(o);

        putString(key, objJson);
    }

    public <T> T getObject(String key, Class<T> tClass) {

        // The null default means a missing key and a stored empty string both reach the null
        // branch through TextUtils.isEmpty.
        String objJson = getString(key, null);

        if (!TextUtils.isEmpty(objJson)) {

            try {
                // If the stored text does not parse as tClass, for example after a field's type
                // changed, the exception is swallowed and null is returned, the same as for a
                // missing key.
                return new Gson().fromJson(objJson, tClass);

            } catch (Exception e) {

                return null;
            }
        } else {
            return null;
        }
    }

    public void setNewerRedPacketMoney(int money){
        putInt("newer_red_packet_money",money);
    }

    public int getNewerRedPacketMoney(){
        return getInt("newer_red_packet_money",0);
    }

    public void setShowNewerRedPacket(boolean isShow){
        putBoolean("show_newer_red_packet",isShow);
    }

    public boolean isShowNewerRedPacket(){
        return getBoolean("show_newer_red_packet",false);
    }

    public void setFirstShowNewerRedPacketTime(int time){
        putInt("first_show_newer_red_packet_time",time);
    }

    public int getFirstShowNewerRedPacketTime(){
        // 0 until first set, unlike getKtLastRedPacketTime, which starts at -1.
        return  getInt("first_show_newer_red_packet_time",0);
    }

    public void setShowNewerRedPacketIcon(boolean isShow){
        putBoolean("show_newer_red_packet_icon",isShow);
    }

    public boolean isShowNewerRedPacketIcon(){
        // Defaults to true, so the icon shows until it is turned off.
        return getBoolean("show_newer_red_packet_icon",true);
    }

    public void setKtLastRedPacketTime(int time){
        putInt("kt_last_redpacket_time",time);
    }

    public int getKtLastRedPacketTime(){
        // -1 until first set, so a stored time of 0 is told apart from none.
        return getInt("kt_last_redpacket_time",-1);
    }

    public void setNewInstaller(boolean isNewInstaller){
        putBoolean("is_new_installer",isNewInstaller);
    }

    public boolean isNewInstaller(){
        // Defaults to false until an install is marked as new.
        return getBoolean("is_new_installer",false);
    }

    public void setShowMineRedPoint(boolean isShow){
        putBoolean("show_mine_red_point",isShow);
    }

    public boolean isShowMineRedPoint(){
        // Defaults to true, so the mark shows until it is turned off.
        return getBoolean("show_mine_red_point",true);
    }

    public void setShowTaskRedPoint(boolean isShow){
        putBoolean("show_task_red_point",isShow);
    }

    public boolean isShowTaskRedPoint(){
        // Defaults to true, like the mine red point.
        return getBoolean("show_task_red_point",true);
    }
}

/*
 * Process-wide holder of login state: caches a UserAuthInfo in memory and keeps it, the user token
 * and the message flags in one SharedPreferences file. getInstance runs init on first use, which
 * registers an MxAuthStateReceiver so that auth broadcasts replace the cached info, and loads the
 * saved auth JSON. saveAuthInfo writes through to storage, while onAuthStateChanged only updates
 * memory. UserRepository.logout calls clearAll and then broadcasts a logged-out state.
 */
package com.nornedex.infomation.user.service;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.user.entity.UserAuthInfo;

public class AuthManager implements MxAuthStateReceiver.AuthStateListener {

    private Context context;
    private SharedPreferences preferences;
    private UserAuthInfo authInfo;
    private boolean initialized = false;

    /**
     * Every call goes through init, so the first caller triggers receiver registration and
     * loading; MyApplication.getInstance must be available by then.
     */
    public static AuthManager getInstance() {
        return AuthHolder.instance.init();
    }

    private AuthManager init() {
        // The flag keeps later calls from registering a second receiver or reloading and
        // overwriting the in-memory state.
        if (!initialized) {
            context = MyApplication.getInstance();

            preferences = context.getSharedPreferences("locker_auth_auth_info", Context.MODE_APPEND);
            MxAuthStateReceiver authStateReceiver = new MxAuthStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter("com.nornedex.mxauth.state.broadcast");
            context.registerReceiver(authStateReceiver, intentFilter);
            // A missing key gives null, which fromJson turns into an empty, logged-out
            // UserAuthInfo.
            authInfo = UserAuthInfo.fromJson(preferences.getString("auth_info", null));

            initialized = true;
        }
        return this;
    }

    public String getUserToken() {
        // Returns an empty string when no token has been saved.
        return preferences.getString("user_token", "");
    }

    public void saveUserToken(String token) {
        preferences.edit().putString("user_token", token).apply();
    }

    public String getUid() {
        // Returns the uid only when authInfo, its mxauth and its user are all non-null, otherwise
        // an empty string; unlike isLogin, an empty mxauth or uid still passes this check.
        return authInfo != null && authInfo.mxauth != null && authInfo.user != null ? authInfo.user.uid : "";
    }

    public UserAuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Called by the receiver on each auth broadcast; it updates memory only and leaves the stored
     * auth_info unchanged.
     */
    @Override public void onAuthStateChanged(UserAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * The caller must pass a non-null value, since toString is called on it; commit writes
     * synchronously.
     */
    public void saveAuthInfo(UserAuthInfo authInfo) {
        this.authInfo = authInfo;
        // 存本地
        preferences.edit().putString("auth_info", authInfo.toString()).commit();
    }

    public void setCommentCount(int count) {
        preferences.edit().putInt("msg_comment_count", count).commit();
    }

    public int getCommentCount() {
        return preferences.getInt("msg_comment_count", 0);
    }

    public void setHasUnreadMsg(boolean value) {
        preferences.edit().putBoolean("msg_un_read", value).commit();
    }

    public boolean hasUnreadMsg() {
        return preferences.getBoolean("msg_un_read", false);
    }

    /**
     * Resets memory to an empty UserAuthInfo and removes each key in its own commit, including
     * msg_laud_count, which no method here writes.
     */
    public void clearAll() {
        authInfo = new UserAuthInfo();
        preferences.edit().remove("auth_info").commit();
        preferences.edit().remove("msg_comment_count").commit();
        preferences.edit().remove("msg_laud_count").commit();
        preferences.edit().remove("msg_un_read").commit();
        preferences.edit().remove("user_token").commit();
    }

    /**
     * The instance is created when this holder class first loads, on the first getInstance call;
     * init still runs separately.
     */
    private static class AuthHolder {
        static final AuthManager instance = new AuthManager();
    }
}

/*
 * Login result pairing a UserPOJO with the mxauth token; AuthManager stores it as the JSON from
 * toString and rebuilds it with fromJson.
 */
package com.nornedex.infomation.user.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 登陆后返回值
 */
public class UserAuthInfo {

    public UserPOJO user;
    public String mxauth;

    /**
     * Null or empty input yields an empty, logged-out instance instead of a Gson parse.
     */
    public static UserAuthInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new UserAuthInfo();
        }
        return new Gson().fromJson(json, UserAuthInfo.class);
    }

    /**
     * Counts as logged in only when user exists, its uid is non-empty and mxauth is non-empty.
     */
    public boolean isLogin() {
        return user != null && !TextUtils.isEmpty(user.uid) && !TextUtils.isEmpty(mxauth);
    }

    /**
     * Never returns null, but when user is null the returned UserPOJO is a fresh object not stored
     * here, so edits to it are lost.
     */
    public UserPOJO getUser() {
        if (user == null) {
            return new UserPOJO();
        }
        return user;
    }

    /**
     * This Gson JSON is the format both stored by AuthManager and sent in auth broadcasts.
     */
    @Override public String toString() {
        return new Gson().toJson(this);
    }
}

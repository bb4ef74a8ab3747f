/*
 * Entry point for account and profile requests: each method builds its arguments and passes the
 * matching UserProfileApi call to ApiRequest.observableHandle, returning an Observable for the
 * caller to subscribe to. The singleton keeps only the application context, which logout needs to
 * broadcast the logged-out state after AuthManager clears stored data. updateProfile and bindPhone
 * read the current uid from UserUtils.getAuthInfo, so they expect a logged-in user.
 */
package com.nornedex.infomation.user.service;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.infomation.net.api.ApiRequest;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.RegionInfo;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserMenuOperatePOJO;
import com.nornedex.infomation.user.entity.UserPOJO;

import rx.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserRepository {

    private Context appContext;

    /**
     * Each call rebinds appContext from the given context, taking its application context so no
     * Activity is held.
     */
    public static UserRepository getInstance(Context context) {
        return RepositoryHolder.instance.init(context);
    }

    private UserRepository init(Context context) {
        appContext = context.getApplicationContext();
        return this;
    }

    /**
     * Order matters: stored auth is cleared first, then the broadcast makes AuthManager replace
     * its in-memory info with an empty one.
     */
    public void logout() {
        AuthManager.getInstance().clearAll();
        MxAuthStateReceiver.sendAuthState(appContext, false, null);
    }

    /**
     * Static, so it needs no getInstance call; the same holds for getMenuOperate and bindPhone.
     */
    public static Observable<MinePOJO> getMineInfo(String from, String auth, String token, int idols) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getMinePage(from, auth, token, idols));
    }

    public static Observable<UserMenuOperatePOJO> getMenuOperate(String from, String token) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().fetchMenuOperate(from, token));
    }

    public Observable<UserAuthInfo> loginByToken(String token) {
        // Token login sends type "news", while account login sends "user" along with the username
        // and password.
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getUserAuthInfoByType(token, "news"));
    }

    public Observable<UserAuthInfo> loginByAccount(String username, String password) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getUserAuthInfo(username, "user", password));
    }

    public Observable<ArrayList<RegionInfo>> getRegionList(String type) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getUserLocation(type));
    }

    public Observable<Boolean> updateNickname(String uid, String nickname) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().updateNickname(uid, nickname));
    }

    public Observable<Boolean> updateSlogan(String uid, String slogan) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().updateSlogan(uid, slogan));
    }

    public Observable<Boolean> uploadAvatar(String uid, String path) {
        // The file at path is sent as an image/png body whatever its real format; OkHttp reads the
        // file only when the request body is written, so a bad path is not detected here.
        File head = new File(path);
        RequestBody headBody = RequestBody.create(MediaType.parse("image/png"), head);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().uploadAvatar(uid, headBody));
    }

    public Observable<Boolean> uploadBackground(String uid, String path) {
        File cover = new File(path);
        RequestBody coverBody = RequestBody.create(MediaType.parse("image/png"), cover);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().uploadCover(uid, coverBody));
    }

    /**
     * Builds a partial update from an EditUserProfile in which only set fields are sent; uid is
     * read directly from authInfo.user, so a stored user must exist.
     */
    public Observable<Boolean> updateProfile(UserPOJO.EditUserProfile user) {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        Map<String, Object> args = new HashMap<>();
        args.put("uid", authInfo.user.uid);
        // -1 is the unset marker assigned by UserPOJO.getEditUserProfile.
        if(user.gender != -1)
            args.put("gender", user.gender);
        if(!TextUtils.isEmpty(user.birthday))
            args.put("birthday", user.birthday);
        // Whether provinceCode is present decides whether a region is sent, but the values sent
        // are the numeric pid and cid. E.g. gender -1, empty birthday and null provinceCode send
        // only uid; gender 2 with provinceCode set sends uid, gender, provinceCode=pid and
        // cityCode=cid.
        if (!TextUtils.isEmpty(user.provinceCode)) { // 有地址
            args.put("provinceCode", user.pid);
            args.put("cityCode",  user.cid);
        }
        return ApiRequest.observableHandle(UserProfileApi.getInstance().setUserInfo(args));
    }

    /**
     * Uses the same setUserInfo endpoint as updateProfile; with an empty phone only uid is sent.
     */
    public static Observable<Boolean> bindPhone(Context context, String phone) {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        Map<String, Object> args = new HashMap<>();
        args.put("uid", authInfo.user.uid);
        if(!TextUtils.isEmpty(phone))
            args.put("phone", phone);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().setUserInfo(args));
    }


    /**
     * The instance is created when this holder class first loads, on the first getInstance call.
     */
    private static class RepositoryHolder {
        static final UserRepository instance = new UserRepository();
    }
}

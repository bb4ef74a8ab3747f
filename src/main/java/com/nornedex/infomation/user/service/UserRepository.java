package com.nornedex.infomation.user.service;

import a.aa;
import a.u;

import android.content.Context;
import android.text.TextUtils;

import com.nornedex.infomation.net.api.ApiRequest;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.RegionInfo;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserMenuOperatePOJO;
import com.nornedex.infomation.user.entity.UserPOJO;

import e.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserRepository {

    private Context appContext;

    public static UserRepository getInstance(Context context) {
        return RepositoryHolder.instance.init(context);
    }

    private UserRepository init(Context context) {
        appContext = context.getApplicationContext();
        return this;
    }

    public void logout() {
        AuthManager.getInstance().clearAll();
        MxAuthStateReceiver.sendAuthState(appContext, false, null);
    }

    public static b_2<MinePOJO> getMineInfo(String from, String auth, String token, int idols) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getMineInfo(from, auth, token, idols));
    }

    public static b_2<UserMenuOperatePOJO> getMenuOperate(String from, String token) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getMenuOperate(from, token));
    }

    public b_2<UserAuthInfo> loginByToken(String token) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().loginByToken(token, "news"));
    }

    public b_2<UserAuthInfo> loginByAccount(String username, String password) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().loginByAccount(username, "user", password));
    }

    public b_2<ArrayList<RegionInfo>> getRegionList(String type) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().getRegionList(type));
    }

    public b_2<Boolean> follow(String uid, String idols_uid) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().follow(uid, idols_uid));
    }

    public b_2<Boolean> unfollow(String uid, String idols_uid) {
        return ApiRequest.observableHandle(UserProfileApi.getInstance().unfollow(uid, idols_uid));
    }

    public b_2<Boolean> uploadAvatar(String uid, String path) {
        File head = new File(path);
        aa headBody = aa.a(u.a("image/png"), head);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().uploadAvatar(uid, headBody));
    }

    public b_2<Boolean> uploadBackground(String uid, String path) {
        File cover = new File(path);
        aa coverBody = aa.a(u.a("image/png"), cover);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().uploadBackground(uid, coverBody));
    }

    public b_2<Boolean> updateProfile(UserPOJO.EditUserProfile user) {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        Map<String, Object> args = new HashMap<>();
        args.put("uid", authInfo.user.uid);
        if(user.gender != -1)
            args.put("gender", user.gender);
        if(!TextUtils.isEmpty(user.birthday))
            args.put("birthday", user.birthday);
        if (!TextUtils.isEmpty(user.provinceCode)) { // 有地址
            args.put("provinceCode", user.pid);
            args.put("cityCode",  user.cid);
        }
        return ApiRequest.observableHandle(UserProfileApi.getInstance().updateProfile(args));
    }

    public static b_2<Boolean> bindPhone(Context context, String phone) {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        Map<String, Object> args = new HashMap<>();
        args.put("uid", authInfo.user.uid);
        if(!TextUtils.isEmpty(phone))
            args.put("phone", phone);
        return ApiRequest.observableHandle(UserProfileApi.getInstance().updateProfile(args));
    }


    private static class RepositoryHolder {
        static final UserRepository instance = new UserRepository();
    }
}

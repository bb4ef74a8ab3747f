package com.nornedex.infomation.user.service;

import a.aa;
import a.w;

import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.net.api.ApiInterceptor;
import com.nornedex.infomation.net.entity.ApiResultEntity;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.RegionInfo;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserMenuOperatePOJO;

import d.c.o;
import d.c.q;
import d.c.t;
import d.c.u;
import d.l;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 用户中心的接口
 */
public class UserProfileApi {

    /**
     * The full class name, kept as a constant; it is never sent with any request.
     */
    private final static String CLASS_NAME = UserProfileApi.class.getName();

    private l retrofit;



    /**
     * Private, so the only instance is the one UserApiHolder creates.
     */
    private UserProfileApi() {
        w.a_2 builder = new w().x().a(ApiInterceptor.getInstance());

        // These two durations, 3 and 5 seconds, apply to every request this service makes, because
        // the one builder is shared.
        builder.a(3, TimeUnit.SECONDS);
        builder.c(5, TimeUnit.SECONDS);
        // The base URL is read once, when the holder first runs, so later changes from ApiUrls
        // never reach this service.
        retrofit =  new l.a_2()
                .a(builder.a())
                .a(d.b.a.a_2.a())
                .a(d.a.a.e_2.a())
                .a(ApiUrls.getBaseUrl())
                .a();
    }

    /**
     * The first call builds both UserApiHolder and UserServiceHolder. Java class initialisation
     * makes this happen once, even across threads.
     */
    public static UserProfileService getInstance() {
        return UserServiceHolder.service;
    }

    private static class UserApiHolder {
        static final UserProfileApi instance = new UserProfileApi();

    }

    private static class UserServiceHolder {
        /**
         * Depends on UserApiHolder, so the API instance always exists before the service is made
         * from its retrofit.
         */
        static final UserProfileService service = UserApiHolder.instance.retrofit.a(UserProfileService.class);
    }


    /**
     * Calls to the user centre. The escaped quotes in the upload part names always add the file
     * name image.png, whatever file is sent.
     */
    public interface UserProfileService {
        //获取地区列表
        @o(a = "api/user/location/get")
        e.b_2<ApiResultEntity<ArrayList<RegionInfo>>> getUserLocation(
                @t(a = "uid") String uid
        );

        //上传用户头像
        @d.c.l @o(a = "api/user/avatar")
        e.b_2<ApiResultEntity<Boolean>> uploadAvatar(
                @t(a = "uid") String uid,
                @q(a = "avatar\"; filename=\"image.png") aa file
        );

        //上传用户背景
        @d.c.l @o(a = "api/user/cover")
        e.b_2<ApiResultEntity<Boolean>> uploadCover(
                @t(a = "uid") String uid,
                @q(a = "cover\"; filename=\"image.png") aa file
        );

        /**
         * The path is left empty here, so the caller supplies the whole address in url.
         */
        @o
        e.b_2<ApiResultEntity<UserMenuOperatePOJO>> fetchMenuOperate(
                @d.c.w String url,
                @t(a = "uid") String uid
        );

        //获取用户信息
        @o(a = "api/user/get")
        e.b_2<ApiResultEntity<UserAuthInfo>> getUserAuthInfo(
                @t(a = "uid") String uid,
                @t(a = "type") String type,
                @t(a = "platform") String platform
        );

        /**
         * Also takes its address from url. authorUid is the user whose page is shown, and uid is
         * the caller.
         */
        @o
        e.b_2<ApiResultEntity<MinePOJO>> getMinePage(
                @d.c.w String url,
                @t(a = "uid") String uid,
                @t(a = "authorUid") String w_uid,
                @t(a = "page") int page
        );

        /**
         * Unlike the single-field setters below, nothing is fixed here: uid and every other field
         * must be put into params.
         */
        @o(a = "api/user/set")
        e.b_2<ApiResultEntity<Boolean>> setUserInfo(
                @u Map<String, Object> params
        );

        /**
         * Same path as getUserAuthInfo, but without platform.
         */
        @o(a = "api/user/get")
        e.b_2<ApiResultEntity<UserAuthInfo>> getUserAuthInfoByType(
                @t(a = "uid") String uid,
                @t(a = "type") String type
        );


        /**
         * 修改个人资料 昵称
         */
        @o(a = "api/user/nickname")
        e.b_2<ApiResultEntity<Boolean>> updateNickname(
                @t(a = "uid") String uid,
                @t(a = "nickname") String nickname
        );

        /**
         * 修改个人资料 签名
         */
        @o(a = "api/user/slogan")
        e.b_2<ApiResultEntity<Boolean>> updateSlogan(
                @t(a = "uid") String uid,
                @t(a = "slogan") String slogan
        );


    }

}

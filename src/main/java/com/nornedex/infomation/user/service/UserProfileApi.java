/*
 * Provides the user-profile Retrofit service through a lazily created singleton. A private
 * constructor configures an OkHttp client with ApiInterceptor and short timeouts, then builds
 * Retrofit against the base URL read at that moment. A second holder class creates
 * UserProfileService from that Retrofit on the first getInstance call. Most endpoints use fixed
 * relative paths resolved against the stored base URL; fetchMenuOperate and getMinePage take their
 * URL at call time.
 */
package com.nornedex.infomation.user.service;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.net.api.ApiInterceptor;
import com.nornedex.infomation.net.entity.ApiResultEntity;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.RegionInfo;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserMenuOperatePOJO;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 用户中心的接口
 */
public class UserProfileApi {

    private final static String CLASS_NAME = UserProfileApi.class.getName();

    private Retrofit retrofit;



    private UserProfileApi() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().addInterceptor(ApiInterceptor.getInstance());

        // Connect timeout is 3 seconds and write timeout 5 seconds; the read timeout is left at
        // OkHttp's default.
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        // The base URL is captured once here, so later changes to ApiUrls.getBaseUrl() do not
        // affect the relative-path endpoints.
        retrofit =  new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ApiUrls.getBaseUrl())
                .build();
    }

    /**
     * Returns the service, not a UserProfileApi. Reading UserServiceHolder triggers UserApiHolder,
     * so the client and Retrofit are built on the first call and shared after that.
     */
    public static UserProfileService getInstance() {
        return UserServiceHolder.service;
    }

    private static class UserApiHolder {
        static final UserProfileApi instance = new UserProfileApi();

    }

    private static class UserServiceHolder {
        static final UserProfileService service = UserApiHolder.instance.retrofit.create(UserProfileService.class);
    }


    public interface UserProfileService {
        //获取地区列表
        @POST("api/user/location/get")
        Observable<ApiResultEntity<ArrayList<RegionInfo>>> getUserLocation(
                @Query("uid") String uid
        );

        //上传用户头像
        @Multipart @POST("api/user/avatar")
        Observable<ApiResultEntity<Boolean>> uploadAvatar(
                @Query("uid") String uid,
                @Part("avatar\"; filename=\"image.png") RequestBody file
        );

        //上传用户背景
        @Multipart @POST("api/user/cover")
        Observable<ApiResultEntity<Boolean>> uploadCover(
                @Query("uid") String uid,
                @Part("cover\"; filename=\"image.png") RequestBody file
        );

        @POST
        Observable<ApiResultEntity<UserMenuOperatePOJO>> fetchMenuOperate(
                @Url String url,
                @Query("uid") String uid
        );

        //获取用户信息
        @POST("api/user/get")
        Observable<ApiResultEntity<UserAuthInfo>> getUserAuthInfo(
                @Query("uid") String uid,
                @Query("type") String type,
                @Query("platform") String platform
        );

        @POST
        Observable<ApiResultEntity<MinePOJO>> getMinePage(
                @Url String url,
                @Query("uid") String uid,
                @Query("authorUid") String w_uid,
                @Query("page") int page
        );

        /**
         * Each map entry becomes one query parameter whose value is converted to a string.
         * Retrofit throws an exception for a null key or value in the map.
         */
        @POST("api/user/set")
        Observable<ApiResultEntity<Boolean>> setUserInfo(
                @QueryMap Map<String, Object> params
        );

        /**
         * Posts to the same path as getUserAuthInfo but sends no platform parameter.
         */
        @POST("api/user/get")
        Observable<ApiResultEntity<UserAuthInfo>> getUserAuthInfoByType(
                @Query("uid") String uid,
                @Query("type") String type
        );


        /**
         * 修改个人资料 昵称
         */
        @POST("api/user/nickname")
        Observable<ApiResultEntity<Boolean>> updateNickname(
                @Query("uid") String uid,
                @Query("nickname") String nickname
        );

        /**
         * 修改个人资料 签名
         */
        @POST("api/user/slogan")
        Observable<ApiResultEntity<Boolean>> updateSlogan(
                @Query("uid") String uid,
                @Query("slogan") String slogan
        );


    }

}

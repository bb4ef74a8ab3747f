/*
 * Lazily builds one Retrofit instance on the shared CLIENT, with string conversion, and create
 * turns service interfaces into callable APIs. StatisticsConfig.BASE_URL is read only once, when
 * getInstance first builds the instance, so later changes to it are not seen.
 */
package com.jalmelio.sdk.statistics.model.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.jalmelio.sdk.statistics.model.http.converter.StringConverterFactory;
import com.jalmelio.sdk.statistics.model.http.interceptor.EncryptInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 模型数据上报的 Retrofit: 请求体是 JSON 字符串, 由 EncryptInterceptor 加密
 */
public class ApiRequest {

    /** The client of both statistics uploads, this one and the event report's: EncryptInterceptor encrypts each body. */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new EncryptInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. The
     * second null check inside the lock stops two threads that both saw null from each building
     * one.
     */
    private static volatile ApiRequest sInstance;

    private final Retrofit retrofit;

    private ApiRequest() {
        retrofit = new Retrofit.Builder()
                .client(CLIENT)
                .addConverterFactory(StringConverterFactory.create())
                .baseUrl(StatisticsConfig.BASE_URL)
                .build();
    }

    public static ApiRequest getInstance() {
        if (sInstance == null) {
            synchronized (ApiRequest.class) {
                if (sInstance == null) {
                    sInstance = new ApiRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Retrofit returns a proxy for the given type; service must be an interface whose methods
     * carry Retrofit request annotations.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}

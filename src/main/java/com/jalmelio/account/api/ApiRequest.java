package com.jalmelio.account.api;

import com.jalmelio.account.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 账号服务的 Retrofit: baseUrl 为 Constants.BASE_URL, 每个请求经 ApiInterceptor 加公共参数和签名,
 * 结果用 gson 解析为 ApiResultEntity。
 */
public class ApiRequest {

    private static volatile ApiRequest sInstance;

    private final Retrofit retrofit;

    private ApiRequest() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ApiInterceptor.getInstance())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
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

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * The request runs on the io scheduler; ApiDefaultMapFunc turns a code other than 200 into an
     * ApiException and otherwise hands on data; the result arrives on the main thread.
     */
    public static <T> Observable<T> observableHandle(Observable<ApiResultEntity<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .map(new ApiDefaultMapFunc<T>())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

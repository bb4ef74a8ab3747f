package com.nornedex.infomation.net.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.IData;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.net.entity.ApiResultEntity;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of its content API: one Retrofit on ApiUrls.getBaseUrl() over an OkHttp client
 * with ApiInterceptor (token, device info, timestamp, nonce, sign), Gson and the RxJava adapter.
 * <p>
 * Answers are {code, message, data}. The observableHandle* methods and get/postMxApiData hand on
 * data only when code is 200; any other code reaches onError as an ApiException with the server's
 * code and message (ApiDefaultMapFunc).
 */
public class ApiRequest {

    private final Retrofit retrofit;
    private final ApiService apiService;
    private final Gson gson = new Gson();

    private ApiRequest() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ApiInterceptor.getInstance())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(ApiUrls.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static ApiRequest getInstance() {
        return ApiRequestHolder.instance;
    }

    private static class ApiRequestHolder {
        static final ApiRequest instance = new ApiRequest();
    }

    public <S> S create(Class<S> service) {
        return retrofit.create(service);
    }

    /*
     * The four calls below take the full address (or a path relative to the base URL) and decode
     * data into clazz. They set no schedulers; GetApiUseCase does.
     */

    public <T> Observable<T> getMxApiData(String url, Class<T> clazz) {
        return decode(apiService.getMxApiData(url), clazz);
    }

    public <T> Observable<T> getMxApiData(String url, Map<String, String> params, Class<T> clazz) {
        return decode(apiService.getMxApiData(url, params), clazz);
    }

    public <T> Observable<T> postMxApiData(String url, Class<T> clazz) {
        return decode(apiService.postMxApiData(url), clazz);
    }

    public <T> Observable<T> postMxApiData(String url, Map<String, String> params, Class<T> clazz) {
        return decode(apiService.postMxApiData(url, params), clazz);
    }

    private <T> Observable<T> decode(Observable<ApiResultEntity<JsonElement>> observable, final Class<T> clazz) {
        return observable
                .map(new ApiDefaultMapFunc<JsonElement>())
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement data) {
                        // A missing or null data decodes to null.
                        return gson.fromJson(data, clazz);
                    }
                });
    }

    /**
     * data of a code-200 answer, on the main thread; the request runs on the io scheduler.
     */
    public static <T> Observable<T> observableHandle(Observable<ApiResultEntity<T>> observable) {
        return observable
                .map(new ApiDefaultMapFunc<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As observableHandle, for list answers (IData: list + meta). cardType is the view type every
     * card of the list gets (see CardBean), since the server does not send it.
     */
    public static <T> Observable<T> observableHandleWithListMeta(final int cardType, Observable<ApiResultEntity<T>> observable) {
        return observable
                .map(new ApiDefaultMapFunc<T>())
                .map(new Func1<T, T>() {
                    @Override
                    public T call(T data) {
                        if (data instanceof IData) {
                            List<?> list = ((IData<?>) data).getList();
                            if (list != null) {
                                for (Object item : list) {
                                    if (item instanceof CardBean) {
                                        ((CardBean) item).setCradType(cardType);
                                    }
                                }
                            }
                        }
                        return data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Answers that are only {code, message}: handed on whatever their code, for the caller to
     * read it.
     */
    public static Observable<ApiResultCodeEntity> observableHandleComment(Observable<ApiResultCodeEntity> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The whole answer, code included, handed on as it is.
     */
    public static <T> Observable<ApiResultEntity<T>> observableHandleNoMapFunc(Observable<ApiResultEntity<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

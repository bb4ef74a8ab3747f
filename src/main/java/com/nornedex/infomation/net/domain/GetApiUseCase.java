/*
 * Static entry points that fetch API data through the ApiRequest singleton, by GET or POST, with
 * or without a parameter map, and return an Observable of the requested class. Each one makes the
 * request work run on the RxJava io scheduler and delivers results on the Android main thread, so
 * subscribers can touch views directly.
 */
package com.nornedex.infomation.net.domain;

import com.nornedex.infomation.net.api.ApiRequest;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Map;

public class GetApiUseCase {
    public static <T> Observable<T> get(String path, Class<T> clazz){
        return ApiRequest.getInstance().getMxApiData(path, clazz)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> post(String path, Class<T> clazz){
        return ApiRequest.getInstance().postMxApiData(path, clazz)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> get(String path, Map<String,String> params, Class<T> clazz){
        return ApiRequest.getInstance().getMxApiData(path, params, clazz)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> post(String path, Map<String,String> params, Class<T> clazz){
        return ApiRequest.getInstance().postMxApiData(path, params, clazz)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

package com.nornedex.infomation.net.domain;

import com.nornedex.infomation.net.api.ApiRequest;

import e.a.b.a_2;
import e.b_2;

import java.util.Map;

/**
 * Thin static wrappers over the ApiRequest singleton. The overloads differ only in HTTP method and
 * whether params are passed. Each appends the same two calls, so keep that chain identical in any
 * new variant.
 */
public class GetApiUseCase {
    public static <T> b_2<T> get(String path, Class<T> clazz){
        return ApiRequest.getInstance().getMxApiData(path, clazz)
                .b(e.g.a_2.a()).a(a_2.a());
    }

    public static <T> b_2<T> post(String path, Class<T> clazz){
        return ApiRequest.getInstance().postMxApiData(path, clazz)
                .b(e.g.a_2.a()).a(a_2.a());
    }

    public static <T> b_2<T> get(String path, Map<String,String> params, Class<T> clazz){
        return ApiRequest.getInstance().getMxApiData(path, params, clazz)
                .b(e.g.a_2.a()).a(a_2.a());
    }

    public static <T> b_2<T> post(String path, Map<String,String> params, Class<T> clazz){
        return ApiRequest.getInstance().postMxApiData(path, params, clazz)
                .b(e.g.a_2.a()).a(a_2.a());
    }
}

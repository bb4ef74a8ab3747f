/*
 * A Retrofit converter factory that claims every request and response body, whatever the declared
 * type or annotations, and converts it with the String converters. Instances come only from
 * create().
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    private StringConverterFactory() {
    }
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                 Retrofit retrofit) {
        return new StringResponseBodyConverter();
    }
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                                                   Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Because neither method ever returns null, converter factories registered after this one
        // are never consulted for bodies.
        return new StringRequestBodyConverter();
    }
}

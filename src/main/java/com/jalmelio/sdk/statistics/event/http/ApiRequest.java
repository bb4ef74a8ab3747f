/*
 * Builds one Retrofit instance, shared through a lazily created singleton, on the HTTP client of
 * the model package's ApiRequest and on StatisticsConfig.BASE_URL. Its only converter passes
 * byte[] bodies through unchanged, so a service interface can send and receive raw protobuf bytes.
 */
package com.jalmelio.sdk.statistics.event.http;

import com.jalmelio.sdk.statistics.StatisticsConfig;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 事件上报的 Retrofit: 请求体是 protobuf 字节, 由 EncryptInterceptor 加密
 */
public class ApiRequest {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ApiRequest sInstance;

    private final Retrofit retrofit;

    private ApiRequest() {
        retrofit = new Retrofit.Builder()
                .client(com.jalmelio.sdk.statistics.model.http.ApiRequest.CLIENT)
                .addConverterFactory(new BytesConverterFactory())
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

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * byte[] bodies both ways, as application/octet-stream.
     */
    private static final class BytesConverterFactory extends Converter.Factory {

        private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the type; no other
            // converter is registered, so a service method using any other type fails when
            // Retrofit builds it.
            if (type != byte[].class) {
                return null;
            }
            return new Converter<ResponseBody, byte[]>() {
                @Override
                public byte[] convert(ResponseBody value) throws IOException {
                    try {
                        return value.bytes();
                    } finally {
                        // Closing releases the response's connection even when reading fails.
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != byte[].class) {
                return null;
            }
            return new Converter<byte[], RequestBody>() {
                @Override
                public RequestBody convert(byte[] value) {
                    // The whole array becomes the body, so its Content-Length is value.length.
                    return RequestBody.create(MEDIA_TYPE, value);
                }
            };
        }
    }
}

/*
 * Turns a String body parameter into an OkHttp request body labelled application/octet-stream.
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

final class StringRequestBodyConverter implements Converter<String, RequestBody> {

    /**
     * Parsed once and shared by every conversion.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(String value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, value);
    }
}

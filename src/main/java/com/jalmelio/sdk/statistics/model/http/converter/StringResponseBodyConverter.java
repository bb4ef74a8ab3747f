/*
 * Reads an entire OkHttp response body into one String.
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

final class StringResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody value) throws IOException {
        String result = value.string();
        // Closes the body once its content is held in memory.
        value.close();
        return result;
    }
}

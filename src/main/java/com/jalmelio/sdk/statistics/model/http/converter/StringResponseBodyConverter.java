package com.jalmelio.sdk.statistics.model.http.converter;

import a.ac;

import d.d_2;

import java.io.IOException;

final class StringResponseBodyConverter implements d_2<ac, String> {

    @Override
    public String convert(ac value) throws IOException {
        String result = value.g();
        value.close();
        return result;
    }
}

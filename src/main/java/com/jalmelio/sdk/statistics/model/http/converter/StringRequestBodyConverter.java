package com.jalmelio.sdk.statistics.model.http.converter;

import a.aa;
import a.u;

import d.d_2;

import java.io.IOException;

final class StringRequestBodyConverter implements d_2<String, aa> {

    private static final u MEDIA_TYPE = u.a("application/octet-stream");

    @Override
    public aa convert(String value) throws IOException {
        return aa.a(MEDIA_TYPE, value);
    }
}

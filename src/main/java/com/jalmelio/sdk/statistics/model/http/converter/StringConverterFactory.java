package com.jalmelio.sdk.statistics.model.http.converter;

import a.aa;
import a.ac;

import d.d_2;
import d.l;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class StringConverterFactory extends d_2.a_2 {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    private StringConverterFactory() {
    }
    @Override
    public d_2<ac, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                 l retrofit) {
        return new StringResponseBodyConverter();
    }
    @Override
    public d_2<?, aa> requestBodyConverter(Type type,
                                                                                                   Annotation[] parameterAnnotations, Annotation[] methodAnnotations, l retrofit) {
        return new StringRequestBodyConverter();
    }
}

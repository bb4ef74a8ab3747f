package com.jalmelio.sdk.statistics.model.http;

import d.b_2;
import d.c.a_2;
import d.c.o;
import d.c.t;
import d.c.w;

public interface ApiService {

    @o()
    b_2<byte[]> report(@w() String url, @t(a = "app") String appId, @t(a = "key") String key, @a_2 String pbBytes);
}

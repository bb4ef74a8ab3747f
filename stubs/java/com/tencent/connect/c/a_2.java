package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.b_2;
import com.tencent.tauth.d_2;

/**
 * Stand-in for the QQ open SDK's QQShare (obfuscated connect.c.a), which isn't served. It answers as
 * the SDK does on a device without QQ: the listener's onError, at once.
 */
public class a_2 {

    private final Context context;
    private final QQToken token;

    public a_2(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    /** shareToQQ */
    public void a(Activity activity, Bundle params, b_2 listener) {
        if (listener != null) {
            listener.onError(new d_2(-1, "QQ is not installed", null));
        }
    }
}

package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Sina Weibo SDK's SsoHandler, which isn't served. It answers as the SDK does on a
 * device without the Weibo app and without its web sign-in: the listener's onFailure, at once.
 */
public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage("not_installed", "Weibo is not installed"));
        }
    }

    /**
     * authorize starts no sign-in activity, so no result is ever waiting here: the results the
     * host activity forwards belong to others.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

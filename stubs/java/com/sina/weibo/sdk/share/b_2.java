package com.sina.weibo.sdk.share;

import android.app.Activity;

/**
 * Stand-in for the Sina Weibo SDK's WbShareHandler (obfuscated share.b), which isn't served: the
 * same handler under the name ShareActivity uses.
 */
public class b_2 extends WbShareHandler {

    public b_2(Activity activity) {
        super(activity);
    }
}

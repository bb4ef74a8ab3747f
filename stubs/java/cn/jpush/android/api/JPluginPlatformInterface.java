package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JPush's JPluginPlatformInterface, which isn't served: the bridge to a phone maker's
 * push channel (connected while an activity is started). The stand-in has no such channel, so
 * there is nothing to connect or to hand results to.
 */
public class JPluginPlatformInterface {

    private final Context context;

    public JPluginPlatformInterface(Context context) {
        this.context = context;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}

/*
 * On any broadcast it receives, refreshes the shared NetworkState and ignores the intent's
 * contents.
 */
package com.nornedex.infomation.net.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkState.getInstance().updateNetworkType();
    }
}

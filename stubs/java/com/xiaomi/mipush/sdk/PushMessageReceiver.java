package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi push's PushMessageReceiver, which isn't served: the base of the app's push
 * receiver. It takes the broadcasts the push service sends (a MiPushMessage or MiPushCommandMessage
 * in the "key_message" extra) and calls the callback for each; the callbacks do nothing until
 * overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The push service's actions: a message received or clicked, a notification shown, an error. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Serializable extra = intent.getSerializableExtra(KEY_MESSAGE);
        if (extra instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) extra;
            if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, message);
            } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
                if (message.getPassThrough() == 1) {
                    onReceivePassThroughMessage(context, message);
                } else {
                    onNotificationMessageClicked(context, message);
                }
            }
        } else if (extra instanceof MiPushCommandMessage
                && (ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_ERROR.equals(action))) {
            MiPushCommandMessage message = (MiPushCommandMessage) extra;
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

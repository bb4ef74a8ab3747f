/*
 * Handles Xiaomi push SDK callbacks. It logs arrival and open events with the message id through
 * MxStatisticsAgent and opens HomeActivity when a notification is clicked. From successful command
 * results it keeps the latest registration id, alias, account, topic and accept-time window in
 * fields. In the message callbacks, a non-empty topic takes precedence and mAlias is left
 * unchanged.
 */
package com.nornedex.infomation.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nornedex.infomation.home.activity.HomeActivity;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Only the topic or the alias is recorded from the message.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // The open event is logged before the launch, so it is recorded even if startActivity
        // throws.
        MxStatisticsAgent.onEvent("PushMess_Open_PPC_YZY", "id", message.getMessageId());
        try {
            Intent intent = new Intent(context, HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity and drops the activities above it.
            // NEW_TASK is needed because a receiver context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The followed topics' list is the first home page, first tab, as UriRouter's
            // /local/homepage opens it.
            intent.putExtra("GOTO", "0");
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is only printed, and the callback returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        MxStatisticsAgent.onEvent("PushMess_Arrived_PPC_YZY", "id", message.getMessageId());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null instead of throwing. For example, a register
        // result with one argument gives cmdArg1 as that argument and cmdArg2 as null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 updates a field; any other code leaves it unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Unsetting also stores the command's first argument rather than setting the field
                // to null.
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time supplies two arguments, which are stored as given into the start and end
            // fields.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

}

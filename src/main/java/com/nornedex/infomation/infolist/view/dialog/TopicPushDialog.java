/*
 * Asks the user to turn on pushes for one topic. The open button calls
 * TopicSubscribeManager.togglePush for that topic. On success it clears the decline count and, on
 * the first success while the daily flag is set, chains a PushPermissionDialog if system
 * notifications are off. The close button counts declines in AppPreferences. Starting from 0, the
 * first two declines raise the count to 1 and 2. The third shows a notice, saves news push status
 * 2 and locks the count at -1, after which declines are no longer counted. Results are passed to
 * an optional Callback.
 */
package com.nornedex.infomation.infolist.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.utils.AppStateUtils;

/**
 * Description: 话题推送提示弹窗
 * <p>
 */

public class TopicPushDialog {

    private Dialog dialog;
    private Context context;
    /**
     * Holds the decline count, the daily first-open flag and the news push status that both
     * buttons read and write.
     */
    private AppPreferences settings;

    public static TopicPushDialog create(Context context) {
        return new TopicPushDialog(context);
    }

    private TopicPushDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
        settings = AppPreferences.getDefaultInstance();
    }

    public void show(final String topicId) {
        showWithCallback(topicId, null);
    }

    public void showWithCallback(final String topicId, final Callback callback) {
        dialog.show();
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.open_topic_push_dialog, null);
        // Touching outside does not close this dialog, unlike the other push dialogs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(relativeLayout);
        View okButton = relativeLayout.findViewById(R.id.btn_open);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives later through ResultCallback. The dialog is dismissed right
                // after this call, so the toasts and the chained dialog appear with it already
                // closed.
                TopicSubscribeManager.getInstance().togglePush(topicId, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "打开推送成功", Toast.LENGTH_SHORT).show();
                        // Only a positive count is reset. A locked count of -1 stays locked even
                        // after a successful open.
                        if (settings.getClosePushSwitchCount() > 0) {
                            settings.setClosePushSwitchCount(0);
                        }
                        // The flag is cleared before the notification check, so this prompt is
                        // tried at most once until the flag is set again, even if notifications
                        // were already on.
                        if (settings.isOneDayFirstOpenPushSwitch()) {
                            settings.setOneDayFirstOpenPushSwitch(false);
                            if (!AppStateUtils.isNotificationEnabled(context)) {
                                PushPermissionDialog.create(context, "1stOpen").show();
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        // A code of 0 or below shows no toast but is still passed on to the
                        // callback.
                        if (code > 0) {
                            Toast.makeText(context, "打开推送失败 请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onFailure(code);
                        }
                    }
                });
                dialog.dismiss();
            }
        });

        View closeButton = relativeLayout.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Trace from 0: the count goes 0 → 1, then 1 → 2. At 2 the notice appears, the
                // status becomes 2 and the count becomes -1. From then on the -1 check skips the
                // rest.
                int closeCount = settings.getClosePushSwitchCount();
                if (settings.getClosePushSwitchCount() != -1) {
                    if (settings.getClosePushSwitchCount() == 2) {
                        showCloseDialog();
                        settings.setNewsPushOpenStatus(2);
                        settings.setClosePushSwitchCount(-1);
                    } else {
                        settings.setClosePushSwitchCount(++closeCount);
                    }
                }
            }

        });
    }

    /**
     * A separate notice dialog whose only button closes it. It uses the same
     * show-then-setContentView order as the main dialog.
     */
    private void showCloseDialog() {
        final AlertDialog closeDialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
        closeDialog.show();
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.close_topic_push_dialog, null);
        closeDialog.setCanceledOnTouchOutside(true);
        closeDialog.getWindow().setContentView(relativeLayout);
        View okButton = relativeLayout.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog.dismiss();
            }
        });

    }

    public interface Callback {
        void onSuccess();

        void onFailure(int resultCode);
    }

}

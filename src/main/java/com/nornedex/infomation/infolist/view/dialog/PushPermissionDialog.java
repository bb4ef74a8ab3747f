/*
 * Shows a dialog that asks the user to turn on push notifications, and opens the system
 * notification settings if they agree. The source tag picks the layout and is sent as the "from"
 * value of both statistics events. Each call to show logs one ask event. Each press of the OK
 * button logs one open event.
 */
package com.nornedex.infomation.infolist.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.AppStateUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

/**
 * Description: 推送权限dialog
 * <p>
 */
public class PushPermissionDialog {

    private Dialog dialog;
    private Context context;
    private String source;

    public static PushPermissionDialog create(Context context, String source) {
        return new PushPermissionDialog(context, source);
    }

    private PushPermissionDialog(Context context, String source) {
        this.context = context;
        this.source = source;
        dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
    }

    public void show() {
        // The dialog is shown before setContentView, because showing it is what makes the
        // AlertDialog build its own layout; the inflated view below then replaces that layout.
        dialog.show();
        RelativeLayout relativeLayout;
        // Only the exact tag "2ndEnter" gets the full layout. Every other value, including null,
        // gets the small one.
        if ("2ndEnter".equals(source)) {
            relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.open_push_dialog, null);
        } else {
            relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.open_push_small_dialog, null);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(relativeLayout);
        View okButton = relativeLayout.findViewById(R.id.push_dialog_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not check whether permission was actually granted. It opens the
                // settings screen, logs the event and closes.
                AppStateUtils.openNotificationSettings(context);
                MxStatisticsAgent.onEvent("PushPerm_Open_PPC_YZY", "from", source);
                dialog.dismiss();
            }
        });

        relativeLayout.findViewById(R.id.push_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The ask event is logged once per show, no matter which button is pressed later.
        MxStatisticsAgent.onEvent("PushPerm_Ask_PPC_YZY", "from", source);
    }
}

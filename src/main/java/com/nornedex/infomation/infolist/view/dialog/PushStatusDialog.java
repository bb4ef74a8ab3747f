/*
 * Lets the user pick one of three news push states stored in AppPreferences: 0 for btn_request, 1
 * for btn_open and 2 for btn_close. show inflates the layout, wires all three buttons to this
 * object's onClick, and highlights the saved state. A click saves the new state, refreshes the
 * highlight, notifies the optional Callback and dismisses the dialog. The button fields are set
 * only in show, so refreshSelection and onClick depend on show having run first.
 */
package com.nornedex.infomation.infolist.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.AppPreferences;

/**
 * Description: 推送开关状态
 * <p>
 */
public class PushStatusDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context context;
    /**
     * Set by each call to show and may be null; onClick checks for that.
     */
    private Callback listener;
    private AppPreferences settings;
    private View openBtn;
    private View closeBtn;
    private View btnRequest;

    public static PushStatusDialog create(Context context) {
        return new PushStatusDialog(context);
    }

    private PushStatusDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
        settings = AppPreferences.getDefaultInstance();
    }

    public void show(Callback listener) {
        this.listener = listener;

        dialog.show();
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.push_status_setting_dialog, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(linearLayout);
        btnRequest = linearLayout.findViewById(R.id.btn_request);
        openBtn = linearLayout.findViewById(R.id.btn_open);
        closeBtn = linearLayout.findViewById(R.id.btn_close);

        btnRequest.setOnClickListener(this);
        openBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        refreshSelection();
    }

    @Override
    public void onClick(View view) {
        // Starts at 0, the same value btn_request stores, so a click that matches no case would
        // save 0.
        int status = 0;
        switch (view.getId()) {
            case R.id.btn_request:
                status = 0;
                break;

            case R.id.btn_open:
                status = 1;
                break;

            case R.id.btn_close:
                status = 2;
                break;
        }

        // The choice is written before the listener runs, so Callback.onChanged can read the new
        // value from AppPreferences.
        settings.setNewsPushOpenStatus(status);

        refreshSelection();
        if (listener != null) {
            listener.onChanged();
        }
        dialog.dismiss();
    }

    /**
     * Highlights the single button that matches the stored value. A value outside 0–2 leaves all
     * three unselected.
     */
    private void refreshSelection() {
        int openStatus = settings.getNewsPushOpenStatus();
        btnRequest.setSelected(openStatus == 0);
        openBtn.setSelected(openStatus == 1);
        closeBtn.setSelected(openStatus == 2);
    }

    public interface Callback {
        void onChanged();
    }
}

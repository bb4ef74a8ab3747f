/*
 * Shows a two-button AlertDialog whose title, description and button labels come from a
 * DialogBean, hiding each of the four views whose text is empty. The layout is inflated and wired
 * on every show call, after the dialog itself is shown. Button taps go to an optional
 * NotifyClickListener.
 */
package com.nornedex.infomation.activity.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.DialogBean;

public class NotifyDialog {

    private Context context;
    private Dialog dialog;
    private NotifyClickListener listener;

    private TextView titleView;
    private TextView descView;
    private TextView positiveButton;
    private TextView negativeButton;

    private DialogBean bean;

    public NotifyDialog(Context context, DialogBean bean) {
        this.context = context;
        // Built with the notify_dialog style but no content; content is set only when show runs.
        this.dialog = new AlertDialog.Builder(context, R.style.notify_dialog).create();
        this.bean = bean;
    }

    public void setListener(NotifyClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Content is set after dialog.show(), because the AlertDialog sets up its own layout when
        // first shown and the later setContentView replaces it. Each show inflates a fresh layout.
        dialog.show();
        inflateContent();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void inflateContent() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.normal_2_btn_dialog, null);

        titleView = (TextView) layout.findViewById(R.id.tv_title);
        descView = (TextView) layout.findViewById(R.id.tv_desc);
        positiveButton = (TextView) layout.findViewById(R.id.btn_positive);
        negativeButton = (TextView) layout.findViewById(R.id.btn_negative);

        // TextUtils.isEmpty treats null and "" alike, so a missing field hides its view instead of
        // showing blank text.
        if (TextUtils.isEmpty(bean.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(bean.title);
        }
        if (TextUtils.isEmpty(bean.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(bean.desc);
        }

        if (TextUtils.isEmpty(bean.positive)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(bean.positive);
        }

        if (TextUtils.isEmpty(bean.negative)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(bean.negative);
        }

        // A tap outside cancels the dialog; no listener callback follows, since only the buttons
        // report to NotifyClickListener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setContentView(layout);

        // Neither button dismisses the dialog; the listener must call dismiss if the dialog should
        // close.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    public interface NotifyClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

}

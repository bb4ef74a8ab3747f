/*
 * Wraps an AlertDialog built with the notify_dialog style around a view inflated from
 * mx_account_dialog_bind, so callers can set the title, body text and an OK handler before showing
 * it. The constructor inflates and wires the views at once, which is why the setters work before
 * show(). show() installs that view as the window content only after the dialog is up. The close
 * icon dismisses the dialog; the OK text gets a click listener only from setOkButton, and that
 * listener has to call dismiss() itself if the dialog should close.
 */
package com.nornedex.infomation.account.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class AccountBindDialog {

	private Context context;	
	private Dialog dialog;
	private RelativeLayout rootView;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ok;
	private ImageView iv_close;
	private ImageView iv_content;
	private View.OnClickListener okOnClickListener;

	public AccountBindDialog(Context context) {
		this.context = context;
		// The dialog is only created here; its content is put in place by show().
		dialog = new AlertDialog.Builder(context,R.style.notify_dialog).create();
		initViews();
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void setOkButton(String ok, View.OnClickListener okOnClickListener) {
		tv_ok.setText(ok);
		this.okOnClickListener = okOnClickListener;
		tv_ok.setOnClickListener(this.okOnClickListener);
	}

	private void initViews() {
		// Inflated with no parent; it is attached only when show() sets it as the window content.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mx_account_dialog_bind, null);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		tv_content = (TextView) rootView.findViewById(R.id.tv_content);
		tv_ok = (TextView) rootView.findViewById(R.id.tv_ok);
		iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
		iv_content = (ImageView) rootView.findViewById(R.id.iv_content);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}

	public void show() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// The content view is set after dialog.show() because showing an AlertDialog the first
		// time runs its onCreate, which installs the default alert layout and would replace a view
		// set earlier.
		Window window = dialog.getWindow();
		window.setContentView(rootView);
	}

	
    public void dismiss() {
        // Calling dismiss on a dialog that was never shown, or is already closed, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}

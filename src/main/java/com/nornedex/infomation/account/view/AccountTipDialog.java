/*
 * A Dialog subclass built from the mx_account_dialog_tip layout, with a title, body text, and OK
 * and cancel text buttons whose labels and click handlers the caller supplies. The views are
 * looked up in onCreate, which the platform runs when the dialog is first shown or created. Until
 * then the TextView fields are null, so the setters must be called after show(). Neither button
 * closes the dialog on its own; each handler decides that.
 */
package com.nornedex.infomation.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class AccountTipDialog extends Dialog {


	private Context context;	
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ok;
	private TextView tv_cancel;
	private View.OnClickListener okOnClickListener;
	private View.OnClickListener cancelOnClickListener;

	public AccountTipDialog(Context context, int theme) {
		// theme is the style resource handed to Dialog for this window.
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_account_dialog_tip);
		// The layout must be set before initViews, since findViewById searches the content just
		// set.
		initViews();
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	public void setContentText(String content) {
		tv_content.setText(content);
	}

	public void setOkButton(String ok, View.OnClickListener okOnClickListener) {
		tv_ok.setText(ok);
		this.okOnClickListener = okOnClickListener;
		tv_ok.setOnClickListener(this.okOnClickListener);
	}

	public void setCancelButton(String cancel, View.OnClickListener cancelOnClickListener) {
		tv_cancel.setText(cancel);
		this.cancelOnClickListener = cancelOnClickListener;
		tv_cancel.setOnClickListener(this.cancelOnClickListener);
	}

	private void initViews() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

}

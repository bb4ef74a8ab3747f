/*
 * Lets a user change the password by entering the old and the new one, or move to a phone-based
 * reset screen. Clicks route through onClick; OK runs local checks in submitNewPassword and only
 * then calls MxAccountClient.modifyPwd, whose listener hides the loading indicator and reports the
 * outcome. A successful change closes the screen with result code 1007.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.listener.AccountListener;

/**
 * 修改密码
 */

public class ResetPasswordByPwdActivity extends AccountBaseActivity implements View.OnClickListener {

	private Context context;
	private TitleBar titleBar;
	private MxEditTextPassword oldPasswordEdit, newPasswordEdit;
	private TextView verifyText;
	private Button okButton;
	private String phone;

	private MxAccountClient accountClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_account_activity_reset_password);
		context = this;
		// Only forwarded to ResetPasswordByPhoneActivity; it is null if the caller set no "phone"
		// extra.
		phone = getIntent().getStringExtra("phone");
		initViews();

		accountClient = new MxAccountClient(this);
	}

	private void initViews() {
		setStatusBar();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		oldPasswordEdit = (MxEditTextPassword) findViewById(R.id.edt_password_old);
		newPasswordEdit = (MxEditTextPassword) findViewById(R.id.edt_password_new);
		verifyText = (TextView) findViewById(R.id.tv_verify);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		verifyText.setOnClickListener(this);
		titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			submitNewPassword();
			break;

		case R.id.tv_verify:
			// Passes the same "phone" extra on unchanged, so the phone-based reset screen starts
			// with the number this screen was given.
			Intent intent = new Intent(this, ResetPasswordByPhoneActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void submitNewPassword() {
		// Both passwords are trimmed first, so input made only of spaces counts as empty and
		// surrounding spaces never reach the server.
		final String oldPassword = oldPasswordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			oldPasswordEdit.shake();
			Toast.makeText(context, getResources().getString(R.string.mx_account_hint_password_old), Toast.LENGTH_SHORT)
					.show();
		} else {
			final String newPassword = newPasswordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(newPassword)) {
				newPasswordEdit.shake();
				Toast.makeText(context, getResources().getString(R.string.mx_account_hint_new_password),
						Toast.LENGTH_SHORT).show();
			} else if (newPassword.length() < 8) {
				// The accepted length is 8 to 20 characters inclusive: 7 characters lands here, 21
				// in the next branch, and 8 or 20 go to the server. Unlike the empty checks, the
				// length checks do not shake the field.
				Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_short),
						Toast.LENGTH_SHORT).show();
			} else if(newPassword.length()>20){
				Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_long),
						Toast.LENGTH_SHORT).show();
			}else {
				// Both listener callbacks call cancelLoading first, so the indicator clears on
				// either outcome.
				showLoading();
				//修改密码
				accountClient.modifyPwd(oldPassword, newPassword,new AccountListener() {
					@Override
					public void onSuccess(Object obj) {
						cancelLoading();
						Toast.makeText(context, getResources()
								.getString(R.string.mx_account_password_modify_success), Toast.LENGTH_SHORT).show();
						// Result code 1007 tells the caller the password changed; on failure no
						// result is set and the screen stays open for another try.
						setResult(1007);
						finish();
					}

					@Override
					public void onFail(String msg) {
						cancelLoading();
						Toast.makeText(context, getResources()
								.getString(R.string.mx_account_password_modify_fail), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}

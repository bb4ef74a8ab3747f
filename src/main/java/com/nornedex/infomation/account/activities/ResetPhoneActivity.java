/*
 * Binds a new phone number to the account, using the password that the previous screen already
 * checked. The phone field is linked to the verification-code view, which sends the code. On OK,
 * submitBindPhone checks that both fields are filled and then sends phone, password and code
 * together through MxAccountClient.bindPhone. On success the number is also saved locally through
 * UserRepository, and the screen closes with result code 1008.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextAccount;
import com.nornedex.infomation.account.view.MxEditTextVerifyCode;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.listener.AccountListener;

import rx.functions.Actions;

public class ResetPhoneActivity extends AccountBaseActivity implements View.OnClickListener {

	private Context context;
	private TitleBar titleBar;
	private MxEditTextAccount accountEdit;
	private MxEditTextVerifyCode verifyCodeEdit;
	private Button okButton;
	private String password;
	private MxAccountClient accountClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_account_activity_reset_phone);
		context = this;
		// Filled by VerifyPasswordActivity with the password it has just checked; it goes into the
		// bind request unchanged.
		password = getIntent().getStringExtra("password");
		initViews();
		accountClient = new MxAccountClient(this);
	}

	private void initViews() {
		setStatusBar();
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		accountEdit = (MxEditTextAccount) findViewById(R.id.edt_phone);
		verifyCodeEdit = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);
		// Links the two views so the send button reads the phone straight from this field when it
		// asks for a code.
		verifyCodeEdit.setAccountEdit(accountEdit);
		accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits input to 11 digits, the length that the code view's phone check requires.
		accountEdit.setMaxLength(11);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		// Prefills the number stored under "mAccount", the key MxEditTextVerifyCode writes after a
		// code is sent.
		accountEdit.setText(getSaveString("mAccount"));
		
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
			submitBindPhone();
			break;
		default:
			break;
		}
	}

	private void submitBindPhone() {
		// Only emptiness is checked here; the phone format is checked by the code view when the
		// code is requested, not at submit time.
		final String phone = accountEdit.getText();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, getResources().getString(R.string.mx_account_new_phone), Toast.LENGTH_SHORT)
					.show();
			accountEdit.shake();
		} else {
			final String code = verifyCodeEdit.getText();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(context, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT)
						.show();
				verifyCodeEdit.shake();
			} else {
				showLoading();

				//绑定手机号
				final MxAccount account = new MxAccount();
				account.phone = phone;
				account.password = password;
				account.verifyCode = code;
				accountClient.bindPhone(account,new AccountListener(){

					@Override
					public void onSuccess(Object obj) {
						cancelLoading();
						Toast.makeText(context, "手机号绑定成功", Toast.LENGTH_SHORT).show();
						//绑定并保存手机号
						UserRepository.bindPhone(context, account.phone).subscribe(Actions.empty(), Actions.empty());
						// Result code 1008 is what VerifyPasswordActivity waits for before closing
						// itself as well.
						setResult(1008);
						finish();
					}

					@Override
					public void onFail(String msg) {
						cancelLoading();
						// Unlike the password screens, the server's message is shown as is.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

					}
				});
			}
		}
	}

	
}

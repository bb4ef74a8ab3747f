/*
 * Checks the user's current password before allowing a change of the bound phone. On Next,
 * submitVerifyPassword sends the typed password to MxAccountClient.verifyPassword; on success it
 * opens ResetPhoneActivity for a result and passes the password along. When that screen reports
 * result code 1008, this one sets the same code and finishes, so both screens close together and
 * the original caller sees 1008.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.listener.AccountListener;

public class VerifyPasswordActivity extends AccountBaseActivity implements View.OnClickListener {

    private Context context;
    private TitleBar titleBar;
    private MxEditTextPassword passwordEdit;
    private Button nextButton;
    private MxAccountClient accountClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_verify_password);
        context = this;
        initViews();
        accountClient = new MxAccountClient(this);
    }

    private void initViews() {
    	setStatusBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        passwordEdit = (MxEditTextPassword) findViewById(R.id.edt_password_old);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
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
            case R.id.btn_next:
                submitVerifyPassword();
                break;
            default:
                break;
        }
    }

    private void submitVerifyPassword() {
        // MxEditTextPassword.getText already trims, so a field holding only spaces is treated as
        // empty.
        final String password = passwordEdit.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_password_old), Toast.LENGTH_SHORT).show();
            passwordEdit.shake();
        } else {
            //验证当前密码
        	showLoading();
            accountClient.verifyPassword(password,new AccountListener() {
				
				@Override
				public void onSuccess(Object obj) {
					cancelLoading();
					Toast.makeText(context, getResources().getString(R.string.mx_account_verify_password_success), Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					// The checked password travels to ResetPhoneActivity, which needs it for the
					// bind request; being final lets the listener capture it.
					data.putExtra("password", password);
					data.setClass(context, ResetPhoneActivity.class);
					// This screen stays beneath ResetPhoneActivity, so pressing back there returns
					// here and the user can try again.
					startActivityForResult(data,1008);
				}
				
				@Override
				public void onFail(String msh) {
					cancelLoading();
					Toast.makeText(context, getResources().getString(R.string.mx_account_verify_password_fail)+":"+msh, Toast.LENGTH_SHORT).show();
					
				}
			});
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The switch is on the result code, not the request code, so any child that returns 1008
    	// ends this screen; other results, such as pressing back, leave it open.
    	switch (resultCode) {
		case 1008:
			setResult(1008);
			finish();
			break;

		default:
			break;
		}
    }
}

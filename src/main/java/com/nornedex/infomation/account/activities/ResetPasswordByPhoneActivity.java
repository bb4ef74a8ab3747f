/*
 * Resets the password for the phone number given in the launching intent. The number is shown
 * masked, and the code field uses it when requesting a verification code. On confirm it checks the
 * code and new password locally, then calls the account client's reset. It finishes with result
 * 1006 on success and stays open with a message on failure.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.account.view.MxEditTextVerifyCode;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.listener.AccountListener;

public class ResetPasswordByPhoneActivity extends AccountBaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private MxEditTextVerifyCode verifyCodeEdit;
    private Button okButton;
    private TextView phoneText;
    private MxEditTextPassword newPasswordEdit;
    /**
     * Read from the "phone" extra. It must be set before initViews, which masks it for display and
     * hands it to the code field.
     */
    private String phone;
    private Context context;
    private MxAccountClient accountClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_reset_pwd_by_phone);
        context = this;
        phone = getIntent().getStringExtra("phone");
        initViews();
        // The client is created after the views. It is used only once the user submits.
        accountClient = new MxAccountClient(this);
    }

    private void initViews() {
        setStatusBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        verifyCodeEdit = (MxEditTextVerifyCode) findViewById(R.id.edt_verifycode);
        newPasswordEdit = (MxEditTextPassword) findViewById(R.id.edt_password_new);
        phoneText = (TextView) findViewById(R.id.tv_bind_phone);
        // Keeps the first three characters and everything from index 7 onwards, hiding the middle
        // four. For example, "12345678901" becomes "123****8901". This needs a phone of at least 7
        // characters.
        String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        phoneText.setText(getResources().getString(R.string.mx_account_current_bind_phone) + phoneStr);
        verifyCodeEdit.setPhone(phone);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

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

            default:
                break;
        }
    }

    /**
     * Both inputs are trimmed before validation. Checks run in order: code, then password, then
     * password length.
     */
    private void submitNewPassword() {
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCodeEdit.shake();
            Toast.makeText(context, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            return;
        }
        String newPwd = newPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            newPasswordEdit.shake();
            Toast.makeText(context, getResources().getString(R.string.mx_account_hint_new_password), Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts new passwords of 8 to 20 characters after trimming. For example, a 21-character
        // password is rejected.
        if (newPwd.length() < 8) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_short), Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPwd.length() > 20) {
            Toast.makeText(context, getResources().getString(R.string.mx_account_password_length_long), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        MxAccount account = new MxAccount();
        account.phone = phone;
        account.password = newPwd;
        account.verifyCode = verifyCode;

        accountClient.resetPassword(account, true, new AccountListener() {
            @Override
            public void onSuccess(Object success) {
                cancelLoading();
                Toast.makeText(context, "新密码设置成功", Toast.LENGTH_SHORT).show();
                // Result 1006 tells the caller that the password was changed.
                setResult(1006);
                finish();
            }

            @Override
            public void onFail(String fail) {
                cancelLoading();
                // Failure keeps the screen open and appends the server's reason to the generic
                // failure message.
                Toast.makeText(context, getResources().getString(R.string.mx_account_password_modify_fail) + ":" + fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

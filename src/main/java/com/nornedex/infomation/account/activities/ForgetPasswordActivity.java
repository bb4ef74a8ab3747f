/*
 * Lets the user set a new password after proving control of a phone number or, once switched, an
 * email address with a verification code. The phoneMode flag decides which channel is used.
 * switchMode changes the account field's hint, input type and length limit, clears the fields and
 * tells the verify-code view which channel to use. Back and the title bar's left button return
 * from email mode to phone mode before they close the screen. A click on the complete button runs
 * validateInput, which stops at the first empty or out-of-range field; resetPassword then sends
 * the data through MxAccountClient and, on success, finishes with result code 1006.
 */
package com.nornedex.infomation.account.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextAccount;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.account.view.MxEditTextVerifyCode;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class ForgetPasswordActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private TextView completeButton;
    private MxEditTextPassword passwordInput;
    private MxEditTextAccount accountInput;
    private MxEditTextVerifyCode verifyCodeInput;
    private TextView forgetEmailView;

    private MxAccountClient accountClient;

    /**
     * True for phone mode and false for email mode. initViews overwrites this default with the
     * saved "isPhone" value, and resetPassword passes it to MxAccountClient.resetPassword
     * alongside the account.
     */
    private boolean phoneMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_forget_password);
        initViews();
        // The client is built after initViews; view setup never touches it, and resetPassword is
        // the first to use it.
        accountClient = new MxAccountClient(this);
    }

    private void initViews() {
        setStatusBar();
        titleBar = findViewById(R.id.title_bar);
        completeButton = findViewById(R.id.account_btn_complete);
        passwordInput = findViewById(R.id.account_password);
        accountInput = findViewById(R.id.account_name);
        verifyCodeInput = findViewById(R.id.account_verify_code);
        forgetEmailView = findViewById(R.id.account_forget_email);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The left button closes the screen only in phone mode; in email mode it returns
                // to phone mode, the same as onBackPressed.
                if(phoneMode)
                    ForgetPasswordActivity.this.finish();
                else
                    switchMode(true);
            }

            @Override
            public void onRightClick() {

            }
        });

        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setAccountEdit(accountInput);

        completeButton.setOnClickListener(this);
        forgetEmailView.setOnClickListener(this);

        // The saved mode must be applied before the saved account is restored, because switchMode
        // clears the account field and would wipe it.
        phoneMode = getSaveBoolean("isPhone");
        switchMode(phoneMode);
        if (phoneMode)
            accountInput.setMaxLength(11);
        accountInput.setText(getSaveString("mAccount"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_btn_complete:
                validateInput();
                break;
            case R.id.account_forget_email:
                switchMode(false);
                break;
        }
    }

    private void switchMode(boolean isPhoneWay) {
        phoneMode = isPhoneWay;
        // Resets the send button and clears the account and password so text typed for one channel
        // does not carry into the other; the code field itself is not cleared here.
        verifyCodeInput.resetSendButton();
        accountInput.setText("");
        passwordInput.setText("");
        verifyCodeInput.setVerifyCodeWay(phoneMode);
        if (isPhoneWay) {
            forgetEmailView.setVisibility(View.VISIBLE);
            accountInput.setHint(getResources().getString(R.string.mx_account_hint_phone));
            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Phone numbers are capped at 11 digits with a numeric keypad, and email addresses at
            // 30 characters with an email keyboard.
            accountInput.setMaxLength(11);
        } else {
            forgetEmailView.setVisibility(View.GONE);
            accountInput.setHint(getResources().getString(R.string.mx_account_hint_email));
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setMaxLength(30);
        }
    }

    /**
     * The checks run in a fixed order: account, password, password length, then code. Each failure
     * shows a toast and returns, so only the first problem is reported and nothing is sent.
     */
    private void validateInput() {
        String accountName = accountInput.getText();
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(ForgetPasswordActivity.this,
                    getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT).show();
            accountInput.shake();
            return;
        }

        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ForgetPasswordActivity.this,
                    getResources().getString(R.string.mx_account_hint_password), Toast.LENGTH_SHORT).show();
            passwordInput.shake();
            return;
        }

        // The password must be 8 to 20 characters inclusive: 7 is rejected, 8 and 20 pass, 21 is
        // rejected. Unlike the other checks, this one shakes no field.
        if ((password.length() < 8 || password.length() > 20)) {
            Toast.makeText(ForgetPasswordActivity.this,
                    getResources().getString(R.string.mx_account_set_password), Toast.LENGTH_SHORT).show();
            return;
        }


        String verifyCode = verifyCodeInput.getText();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_null_verifycode), Toast.LENGTH_SHORT).show();
            verifyCodeInput.shake();
            return;
        }

        resetPassword(accountName, password, verifyCode);

    }

    /**
     * showLoading is paired with cancelLoading in both callbacks, so the indicator is cleared on
     * success and on failure. In both modes the account text goes into the phone field, and
     * phoneMode is passed separately.
     */
    private void resetPassword(String accountName, String password, String verifyCode) {
        showLoading();
        MxAccount account = new MxAccount();
        account.phone = accountName;
        account.password = password;
        account.verifyCode = verifyCode;
        accountClient.resetPassword(account, phoneMode, new AccountListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                MxStatisticsAgent.onEvent("RetrievePW_Succ_PPC_YZY");
                cancelLoading();
                Toast.makeText(ForgetPasswordActivity.this, "新密码设置成功", Toast.LENGTH_SHORT).show();
                // LoginActivity starts this screen and, on result code 1006, clears its own
                // password field.
                setResult(1006);
                finish();
            }

            @Override
            public void onFail(String result) {
                cancelLoading();
                Toast.makeText(ForgetPasswordActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From email mode, back switches to phone mode; only in phone mode does the default back
        // behaviour close the activity.
        if (!phoneMode){
            switchMode(true);
        }else{
            super.onBackPressed();
        }
    }
}

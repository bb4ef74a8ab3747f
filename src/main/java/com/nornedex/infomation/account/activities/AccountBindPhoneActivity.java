/*
 * Screen that binds a phone number and password to the account, checked with a verification code.
 * onCreate sets the layout and wires the fields in initViews. The complete button runs submit,
 * which checks the fields in order and stops at the first problem, then bindPhone sends them
 * through MxAccountClient. On success the phone is recorded through UserRepository, the user is
 * marked as having a phone, and the screen returns result 1009. When it was opened with from =
 * redpacket, it also sets the newer red-packet flag before closing.
 */
package com.nornedex.infomation.account.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextAccount;
import com.nornedex.infomation.account.view.MxEditTextPassword;
import com.nornedex.infomation.account.view.MxEditTextVerifyCode;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.MxAccount;
import com.jalmelio.account.listener.AccountListener;

import rx.functions.Actions;

/**
 * 绑定手机号
 */
public class AccountBindPhoneActivity extends AccountBaseActivity implements View.OnClickListener {

    StatusBarCoordinatorLayout statusBarLayout;
    protected SwipeBackLayout swipeBackLayout;
    private TitleBar titleBar;
    private Button completeButton;

    private MxEditTextAccount accountInput;
    private MxEditTextPassword passwordInput;
    private MxEditTextVerifyCode verifyCodeInput;

    private MxAccountClient accountClient;
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and checked only after a successful bind. It is null when the caller set
        // no extra, and null never equals redpacket.
        fromSource = getIntent().getStringExtra("from");
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.mx_account_activity_account_binding_phone);
        initViews();
        // Created after initViews. submit only runs from a click, which comes after onCreate
        // returns, so accountClient is set by then.
        accountClient = new MxAccountClient(this);
    }

    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        statusBarLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        completeButton = (Button) findViewById(R.id.account_btn_complete);
        passwordInput = (MxEditTextPassword) findViewById(R.id.account_password);
        accountInput = (MxEditTextAccount) findViewById(R.id.account_name);
        verifyCodeInput = (MxEditTextVerifyCode) findViewById(R.id.account_verify_code);

        // Numeric keyboard for the phone field.
        accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Gives the verify-code field a reference to the phone field.
        verifyCodeInput.setAccountEdit(accountInput);

        completeButton.setOnClickListener(this);

        // Prefills the phone with the value stored under mAccount, or an empty string if none was
        // saved.
        accountInput.setText(getSaveString("mAccount"));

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_btn_complete:
                submit();
                break;
        }
    }

    private void submit() {
        // The checks run in this order: phone, password, password length, code. Only the first
        // failing field shakes or toasts.
        String account = accountInput.getText();
        if (TextUtils.isEmpty(account)) {
            accountInput.shake();
            return;
        }

        String password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            passwordInput.shake();
            return;
        }

        // Length must be 8 to 20 inclusive: 7 characters shows the toast, 8 and 20 pass, 21 fails.
        if (password.length() < 8 || password.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.mx_account_set_password), Toast.LENGTH_SHORT).show();
            return;
        }

        String vercode = verifyCodeInput.getText();
        if (TextUtils.isEmpty(vercode)) {
            verifyCodeInput.shake();
            return;
        }

        bindPhone(account, password, vercode);

    }

    /**
     * phone is final because the success callback reads it after this method has returned.
     */
    private void bindPhone(final String phone, String password, String vercode) {
        // Both callbacks below dismiss this dialog, so it never stays up after a reply.
        showLoading();
        MxAccount account = new MxAccount();
        account.phone = phone;
        account.password = password;
        account.verifyCode = vercode;

        accountClient.bindPhone(account, new AccountListener() {
            @Override
            public void onSuccess(Object t) {
                cancelLoading();
                Toast.makeText(AccountBindPhoneActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                // Both handlers are empty, so a failure to record the phone is ignored and does
                // not stop the screen from closing.
                UserRepository.bindPhone(AccountBindPhoneActivity.this, phone).subscribe(Actions.empty(), Actions.empty());
                UserUtils.setHasPhone(true);
                // The caller gets 1009 only on success. On failure no result is set and the screen
                // stays open so the user can retry.
                setResult(1009);

                if("redpacket".equals(fromSource)) {
                    AppPreferences.getDefaultInstance().setShowNewerRedPacket(true);
                }

                finish();
            }

            @Override
            public void onFail(String err) {
                cancelLoading();
                Toast.makeText(AccountBindPhoneActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });

    }

}

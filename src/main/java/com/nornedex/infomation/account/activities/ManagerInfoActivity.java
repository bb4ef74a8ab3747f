/*
 * Shows the signed-in account's linked phone, qq, wechat and weibo entries, plus a password item,
 * and lets the user bind, unbind or change them. loadAccountInfo fetches the account, fills the
 * items and sets the four bound flags. Each click reads those flags to choose between a confirm
 * dialog and starting a bind. currentBindType carries the chosen type from the click to the
 * dialog's confirm button and to MxAccountClient.onActivityResult. A wechat bind result is read
 * from AppPreferences in onNewIntent and onResume. Each finished bind, unbind or child-screen
 * result reloads the account info.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.AccountInfoItemView;
import com.nornedex.infomation.account.view.AccountTipDialog;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.type.OperateType;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.account.oauth.pojo.WechatInfo;
import com.jalmelio.account.pojo.AccountInfoPOJO;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

public class ManagerInfoActivity extends AccountBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private AccountInfoItemView passwordItem;
    private AccountInfoItemView phoneItem;
    private AccountInfoItemView qqItem;
    private AccountInfoItemView wechatItem;
    private AccountInfoItemView weiboItem;

    /**
     * Null until the first successful load. updateItems and the password click check for null; the
     * phone branch relies on phoneBound, which becomes true only after a load has set this field.
     */
    private AccountInfoPOJO accountInfo;
    private Context context;
    /**
     * A type counts as bound when its field in the loaded info is non-empty. All four flags stay
     * false until the first load succeeds.
     */
    private boolean qqBound;
    private boolean wechatBound;
    private boolean weiboBound;
    private boolean phoneBound;
    private MxAccountClient accountClient;
    /**
     * Set by each phone, wechat, qq or weibo click and read later by the dialog and
     * onActivityResult. It starts empty rather than null, so its equals checks cannot throw.
     */
    private String currentBindType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_manger_info);
        context = this;
        initViews();
        accountClient = new MxAccountClient(this);
        // loadAccountInfo calls accountClient, so the client must be created first.
        loadAccountInfo();
    }

    private void initViews() {
        setStatusBar();
        titleBar = findViewById(R.id.title_bar);
        passwordItem = findViewById(R.id.account_manager_password);
        phoneItem = findViewById(R.id.account_manager_phone);
        qqItem = findViewById(R.id.account_manager_qq);
        wechatItem = findViewById(R.id.account_manager_wechat);
        weiboItem = findViewById(R.id.account_manager_weibo);

        passwordItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        weiboItem.setOnClickListener(this);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                ManagerInfoActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent and onResume both call handleWechatResult. The first call clears the stored
        // value, so a stored result leads to at most one bind request.
        accountClient.onNewIntent(intent);
        handleWechatResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleWechatResult();
    }

    /**
     * A null value means no pending WeChat result. It is cleared here once read, and also on each
     * item click and in onStop.
     */
    private void handleWechatResult() {
        WechatInfo info = AppPreferences.getDefaultInstance().getWechatInfo();
        if(info != null){
            AppPreferences.getDefaultInstance().saveWechatInfo((WechatInfo) null);
            // Binding needs both the success flag and a non-empty code; otherwise the stored error
            // message is shown.
            if (info.isSuccess && !TextUtils.isEmpty(info.code)) {
                bindWechat(info.code, true);
            } else {
                cancelLoading();
                Toast.makeText(context, "微信绑定失败:" + info.errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * The bind flag only chooses the toast text; the client call receives just the code.
     */
    private void bindWechat(String code, final boolean bind) {
        accountClient.bindWechat(code, new AccountListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                cancelLoading();
                trackBindEvent("wechat");
                Toast.makeText(context, getBindStateText(bind, true), Toast.LENGTH_SHORT).show();
                // Reloading refreshes the items and the bound flags, so the next click sees the
                // new state.
                loadAccountInfo();
            }

            @Override
            public void onFail(String result) {
                cancelLoading();
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadAccountInfo() {
        showLoading();
        accountClient.getAccountInfo(new AccountListener<AccountInfoPOJO>() {
            @Override
            public void onSuccess(AccountInfoPOJO result) {
                handleAccountInfo(result);
            }

            @Override
            public void onFail(String result) {
                cancelLoading();
                Toast.makeText(ManagerInfoActivity.this, result, Toast.LENGTH_SHORT).show();
            }

            // updateItems reads only accountInfo, so calling it before the flags are recomputed
            // does not change what the items show.
            public void handleAccountInfo(AccountInfoPOJO pojo) {
                cancelLoading();
                accountInfo = pojo;
                updateItems();
                qqBound = !TextUtils.isEmpty(pojo.qq);
                wechatBound = !TextUtils.isEmpty(pojo.wechat);
                weiboBound = !TextUtils.isEmpty(pojo.weibo);
                phoneBound = !TextUtils.isEmpty(pojo.phonenum);
            }
        });
    }

    private void updateItems() {
        if (accountInfo != null) {
            phoneItem.setMessageString(accountInfo.phonenum, true);
            qqItem.setMessageString(accountInfo.qq);
            wechatItem.setMessageString(accountInfo.wechat);
            weiboItem.setMessageString(accountInfo.weibo);
            // The password item shows only when the account has a password, and the password click
            // checks the same field.
            passwordItem.setVisibility(accountInfo.has_password ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        // Each accepted click clears any stored wechat result, so a result left from an earlier
        // attempt cannot be bound after this new action.
        AppPreferences.getDefaultInstance().saveWechatInfo((WechatInfo) null);
        Intent intent;
        switch (view.getId()) {
            case R.id.account_manager_phone:
                currentBindType = "phone";
                if (phoneBound) {
                    // Keeps the first three characters and everything from index 7 on. Example:
                    // "13812345678" becomes "138****5678".
                    String phone = accountInfo.phonenum.substring(0, 3) +
                            "****" + accountInfo.phonenum.substring(7, accountInfo.phonenum.length());

                    showUnbindDialog("更换已经绑定的手机?",
                            "当前绑定的手机号为：" + phone,
                            "更换");
                } else {
                    // Request 1009; onActivityResult records a bind event when the result code is
                    // 1009.
                    intent = new Intent(ManagerInfoActivity.this, AccountBindPhoneActivity.class);
                    startActivityForResult(intent, 1009);
                }
                break;
            case R.id.account_manager_wechat:
                currentBindType = "wechat";
                if (wechatBound) {
                    showUnbindDialog("是否解除微信绑定?",
                            "解除后，将无法使用微信登录和昵称",
                            "解绑");
                } else {
                    // An unbound qq, wechat or weibo entry starts binding at once, with no dialog;
                    // a bound one asks for confirmation first.
                    bindThirdParty(currentBindType, true);
                }
                break;
            case R.id.account_manager_qq:
                currentBindType = "qq";
                if (qqBound) {
                    showUnbindDialog("是否解除QQ绑定?",
                            "解除后，将无法使用QQ登录和昵称",
                            "解绑");
                } else {
                    bindThirdParty(currentBindType, true);
                }
                break;
            case R.id.account_manager_weibo:
                currentBindType = "weibo";
                if (weiboBound) {
                    showUnbindDialog("是否解除微博绑定?",
                            "解除后，将无法使用微博登录和昵称",
                            "解绑");
                } else {
                    bindThirdParty(currentBindType, true);
                }
                break;

            case R.id.account_manager_password:
                // Also covers a click that arrives before the first load. The current number is
                // passed to the change-password screen.
                if (accountInfo != null && accountInfo.has_password) {
                    intent = new Intent(ManagerInfoActivity.this, ResetPasswordByPwdActivity.class);
                    intent.putExtra("phone", accountInfo.phonenum);
                    startActivityForResult(intent, 1007);
                }
                break;
            default:
                break;
        }

    }

    /**
     * One dialog serves every unbind and change-phone prompt. The confirm action is chosen from
     * currentBindType when it is clicked, not from these arguments, and cancel only dismisses.
     */
    private void showUnbindDialog(String title, String msg, String ok) {
        final AccountTipDialog dialog = new AccountTipDialog(context, R.style.mx_account_dialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setContentText(msg);
        dialog.setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOkButton(ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // For phone, confirm opens the password check screen with request 1008 rather than
                // unbinding. Wechat unbinds through bindWechat with an empty code; qq and weibo go
                // through bindThirdParty with bind set to false.
                if (currentBindType.equals("phone")) {
                    MxStatisticsAgent.onEvent("ChangeNum_Click_PPC_YZY");
                    Intent intent = new Intent(ManagerInfoActivity.this, VerifyPasswordActivity.class);
                    startActivityForResult(intent, 1008);

                } else if (currentBindType.equals("wechat")) {
                    bindWechat("", false);
                } else {
                    bindThirdParty(currentBindType, false);
                }
            }
        });
    }

    /**
     * 绑定或解绑 QQ、微信、微博
     *
     * @param type qq、wechat 或 weibo
     * @param bind true 绑定，false 解绑
     */
    private void bindThirdParty(final String type, final boolean bind) {
        // Any type other than "qq" or "wechat" maps to BIND_WEIBO.
        OperateType operateType = type.equals("qq") ? OperateType.BIND_QQ :
                (type.equals("wechat") ? OperateType.BIND_WECHAT : OperateType.BIND_WEIBO);
        showLoading();

        accountClient.bindThirdParty(operateType, bind, new AccountListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                trackBindEvent(type);
                cancelLoading();
                Toast.makeText(context, getBindStateText(bind, true), Toast.LENGTH_SHORT).show();
                // A successful bind or unbind reloads the account so the flags match the new
                // state.
                loadAccountInfo();
            }

            @Override
            public void onFail(String result) {
                cancelLoading();
                // The failure toast joins the bind or unbind failure text with the client's
                // message.
                Toast.makeText(context, getBindStateText(bind, false) + ":" + result, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds the text from two string resources. Example: bind=false with success=true gives the
     * unbind text followed by the success text.
     */
    private String getBindStateText(boolean bind, boolean success) {
        String str = getResources().getString(R.string.mx_account_bind);
        if (!bind)
            str = getResources().getString(R.string.mx_account_unbind);
        return success ? str + getResources().getString(R.string.mx_account_success) :
                str + getResources().getString(R.string.mx_account_fail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the client along with currentBindType, so it sees the type chosen
        // by the last click.
        accountClient.onActivityResult(requestCode, resultCode, data, currentBindType);
        // Results 1007, 1009 and 1008 only log statistics. The account info is reloaded after
        // every result, including cancels.
        switch (resultCode) {
            case 1007:
                MxStatisticsAgent.onEvent("PassW_Modify_PPC_YZY");
                break;
            case 1009:
                trackBindEvent("PhoneNum");
                break;
            case 1008:
                MxStatisticsAgent.onEvent("ChangeNum_Success_PPC_YZY");
                break;
        }
        loadAccountInfo();
    }

    @Override
    protected void onStop() {
        // A wechat result still unread when the screen stops is dropped, so it is not bound on a
        // later resume.
        AppPreferences.getDefaultInstance().saveWechatInfo((WechatInfo) null);
        super.onStop();
    }

    /**
     * Each bind event carries the given type plus "from" set to "setting".
     */
    private void trackBindEvent(String type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("from", "setting");
        MxStatisticsAgent.onEvent("Account_Bind_PPC_YZY", map);
    }
}

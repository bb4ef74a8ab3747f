/*
 * Settings screen with rows for push behaviour, notification permission, privacy policy, account
 * management and logout, all routed through one onClick that switches on view id. initViews wires
 * each row and shows the account and logout rows only when a user is logged in. The push row's
 * label comes from getPushSettingText, which maps the stored news-push status, and is refreshed
 * when the push dialog reports a change. onResume rereads the system notification permission each
 * time the screen returns and updates that row's text, colour, listener and enabled state.
 */
package com.nornedex.infomation.user.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.account.activities.ManagerInfoActivity;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.view.dialog.PushStatusDialog;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.user.ui.UserPublicItemView;
import com.nornedex.infomation.utils.AppStateUtils;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.webview.WebViewActivity;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

/**
 * 个人中心设置界面
 *
 *
 */

public class UserSettingActivity extends AnimationBaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private View logoutView;
    /**
     * Read by getPushSettingText. It is assigned in onCreate before initViews, because initViews
     * already calls getPushSettingText.
     */
    private AppPreferences settingStore;
    private UserPublicItemView pushItem;
    private UserPublicItemView notifyItem;
    private UserPublicItemView privateItem;
    private UserPublicItemView accountItem;
    /**
     * Created in onCreate and used only by the logout row.
     */
    private MxAccountClient accountClient;
    private LinearLayout accountLine;
    private LinearLayout logoutLine;
    protected SwipeBackLayout swipeBackLayout;
    StatusBarCoordinatorLayout statusBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.user_setting_activity);

        settingStore = AppPreferences.getInstance(this);

        initViews();
        accountClient = new MxAccountClient(this);
        MxStatisticsAgent.onEvent("Setting_Enter_PPC_YZY");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The WebViewActivity intent is built for every click, but only the privacy case starts
        // it.
        Intent intent = new Intent(UserSettingActivity.this, WebViewActivity.class);
        switch (id) {
            case R.id.setting_push_item:
                PushStatusDialog.create(this).show(new PushStatusDialog.Callback() {
                    @Override
                    public void onChanged() {
                        // Rereads the stored status after the dialog reports a change, so the row
                        // label matches the new setting.
                        pushItem.setItemNotify(getPushSettingText());
                    }
                });
                break;
            case R.id.setting_notify_item:
                AppStateUtils.openNotificationSettings(this);
                MxStatisticsAgent.onEvent("PushPerm_Open_PPC_YZY", "from", "Setting");
                break;
            case R.id.setting_private_item:
                intent.putExtra("title", getString(R.string.private_policy));
                intent.putExtra("url", com.nornedex.infomation.api.ApiUrls.privacyUrl);
                startActivity(intent);
                break;
            case R.id.mine_setting_account_line:
                // Account management needs the network. Without it a toast is shown and the method
                // returns before starting the screen.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, "网络不可用，请检查手机网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent accountIntent = new Intent(this, ManagerInfoActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.mine_setting_logout:
                // The screen finishes only after the request succeeds. Local logout runs only in
                // onSuccess, and onFail leaves local state as it was and tells the user.
                accountClient.logout(new AccountListener() {

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(UserSettingActivity.this, "退出登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The local session is cleared through UserUtils before the screen closes.
                        UserUtils.logout(UserSettingActivity.this);
                        finish();
                    }
                });
                break;
        }
    }

    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        statusBarLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        logoutView = findViewById(R.id.mine_setting_logout);
        logoutView.setOnClickListener(this);
        logoutLine = (LinearLayout) findViewById(R.id.mine_setting_logout_line);
        // Login state is checked once, when the views are built, to decide whether the logout and
        // account rows are visible.
        logoutLine.setVisibility(UserUtils.isLogin() ? View.VISIBLE : View.GONE);

        privateItem = (UserPublicItemView) findViewById(R.id.setting_private_item);
        privateItem.setData(0, getString(R.string.private_policy));
        privateItem.setOnClickListener(this);

        accountLine = (LinearLayout) findViewById(R.id.mine_setting_account_line);
        accountItem = (UserPublicItemView) findViewById(R.id.setting_account_item);
        accountLine.setVisibility(UserUtils.isLogin() ? View.VISIBLE : View.GONE);
        accountLine.setOnClickListener(this);
        accountItem.setData(0, getString(R.string.mx_account_account_manager));

        titleBar = (TitleBar) findViewById(R.id.user_setting_title_bar);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        pushItem = (UserPublicItemView) findViewById(R.id.setting_push_item);
        notifyItem = (UserPublicItemView) findViewById(R.id.setting_notify_item);

        pushItem.setData(0, "关注主题时推送消息", getPushSettingText());
        // Starts as "去开启"; onResume replaces it with the real permission state.
        notifyItem.setData(0, "推送通知权限", "去开启");
        pushItem.setItemNotify(getPushSettingText());
        // notifyItem gets no click listener here; onResume attaches one only while notifications
        // are off.
        pushItem.setOnClickListener(this);
    }

    /**
     * Maps the stored status to a label: 0 is ask each time, 1 is on by default, 2 is off by
     * default. Any other value falls back to the same label as 0.
     */
    private String getPushSettingText() {
        String text;
        switch (settingStore.getNewsPushOpenStatus()) {
            case 0:
                text = "每次询问";
                break;
            case 1:
                text = "默认打开";
                break;
            case 2:
                text = "默认关闭";
                break;
            default:
                text = "每次询问";
                break;
        }

        return text;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every return, including after the system notification settings opened by the notify
     * row, so the row shows the current permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pushItem != null) {
            boolean isSwitch = AppStateUtils.isNotificationEnabled(this);
            // When notifications are enabled, the row shows "已开启" in black with 0x66 alpha, loses
            // its listener and is disabled. Otherwise it shows "去开启" in opaque red and stays
            // clickable.
            notifyItem.setItemNotify(isSwitch ? "已开启" : "去开启");
            notifyItem.setOnClickListener(isSwitch ? null : this);
            notifyItem.setItemNotifyColor(isSwitch ? 0x66000000 : 0xFFE73C21);
            notifyItem.setEnabled(!isSwitch);
        }
    }
}

/*
 * Hosts a MineFollowMainView under a title bar and asks it to load its data once the views are
 * bound. It keeps that view current by calling its reloadAdapter whenever the
 * "action_topic_focus_data_refresh" broadcast arrives. The receiver is registered in onCreate
 * after initViews has set followView, and it is unregistered in onDestroy. The back key and the
 * title bar's left button both just finish the screen. setNoDataVisibility lets outside code show
 * or hide the empty-state layout.
 */
package com.nornedex.infomation.user.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.user.ui.MineFollowMainView;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.TitleBar;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class UserFollowActivity extends BaseActivity {


    private MineFollowMainView followView;
    protected FrameRootView rootView;

    private TitleBar titleBar;
    boolean drawStatus = true;
    private LinearLayout noDataView;

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so the views already exist when
        // BaseActivity's onCreate runs.
        setContentView(R.layout.user_follow_activity);
        StatusBarUtils.setStatusBarDarkMode(this,true);
        super.onCreate(savedInstanceState);
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_topic_focus_data_refresh");
        registerReceiver(refreshReceiver, filter);

        MxStatisticsAgent.onEvent("My_MyTheme_Enter_PPC_YZY");
    }

    private void initViews() {
        bindErrorView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));
        noDataView = (LinearLayout) findViewById(R.id.follow_no_data);
        followView = (MineFollowMainView) findViewById(R.id.mainView);
        rootView = (FrameRootView)findViewById(R.id.swipeBackLayout);
        rootView.setDrawStatus(drawStatus);
        // Lets the root lay out behind the status and navigation bars; drawStatus (true) is
        // applied to it just before.
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        bindContentView(followView ,followView);
        titleBar = (TitleBar) findViewById(R.id.user_follow_title_bar);
        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Loading starts only after the error view, content binding and title bar are in place.
        followView.refreshData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setNoDataVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden empty-state layout takes no space.
        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public boolean isChanged;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action_topic_focus_data_refresh".equals(action)){
                followView.reloadAdapter();
            }
        }
    };

    @Override
    protected void onDestroy() {

        // refreshReceiver is assigned when the activity is constructed, so this unregister pairs
        // with the registration made in onCreate.
        if(refreshReceiver != null){
            unregisterReceiver(refreshReceiver);
        }

        super.onDestroy();
    }
}

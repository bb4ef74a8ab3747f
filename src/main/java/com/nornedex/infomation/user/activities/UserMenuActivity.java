/*
 * Shows the account menu for the current user and keeps it in step with authentication changes.
 * onCreate reads the stored auth info, registers an auth-state receiver (unregistered in
 * onDestroy), builds the swipe-back layout and title bar, and fills the main view. When the user
 * is logged in it fetches message counts and stores like and comment badges in the shared
 * MessageBadgeManager, then refreshes the main view. Back and the title bar's left button both
 * close through the swipe layout's finish animation.
 */
package com.nornedex.infomation.user.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.user.entity.MessageCount;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.srv.CommentApi;
import com.nornedex.infomation.user.srv.MessageBadgeManager;
import com.nornedex.infomation.user.srv.MxAuthStateReceiver;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.user.ui.UserMenuMainView;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

/**
 * Account menu screen. It updates its user view whenever a "com.nornedex.mxauth.state.broadcast"
 * auth change arrives.
 */
public class UserMenuActivity extends BaseActivity implements MxAuthStateReceiver.AuthStateListener {
    private UserMenuMainView mainView;
    private UserMenuActivity activity;
    /**
     * Replaced by each auth-state broadcast; loadMessageCount reads its uid, so it is only called
     * after the logged-in check.
     */
    private UserAuthInfo userAuth;
    private MessageBadgeManager badgeManager;
    private MxAuthStateReceiver authReceiver;
    private TitleBar titleBar;
    protected SwipeBackLayout swipeBackLayout;
    /**
     * Read from StatusBarHelper before initViews, because initViews passes it to the swipe layout.
     */
    boolean drawStatus = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawStatus = StatusBarHelper.shouldDrawStatus(this);
        setContentView(R.layout.user_menu_activity);
        activity = this;
        userAuth = UserManager.getAuthInfo(activity);
        authReceiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.nornedex.mxauth.state.broadcast");
        // Registered in onCreate and released in onDestroy, which tracks the same receiver field.
        registerReceiver(authReceiver, filter);

        badgeManager = MessageBadgeManager.getInstance();

        initViews();
        // Passes false so that the no-network toast never appears on first display.
        onInit(false);

        // The count request needs a user id, so it runs only for a logged-in user.
        if (UserManager.isLoggedIn(activity)) {
            loadMessageCount();
        }

        MxStatisticsAgent.onEvent("My_Browse_PPC_YZY");
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo newAuthInfo) {
        userAuth = newAuthInfo;
        mainView.setUserAuth(userAuth);
    }

    public void onInit(boolean isRefresh) {
        mainView.setUserAuth(userAuth);
        // Warns only on a refresh made while the network is unavailable.
        if (!NetworkUtils.isNetworkAvailable(activity) && isRefresh) {
            Toast.makeText(activity, "没有网络哦~", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        swipeBackLayout=  (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(1);
        swipeBackLayout.setDrawStatus(drawStatus);
        mainView = (UserMenuMainView) findViewById(R.id.user_main_view);
        titleBar = (TitleBar) findViewById(R.id.user_menu_titlebar);
        titleBar.setOnBtnClickListener(new TitleBar.OnBtnClickListener() {
            @Override
            public void onLeftClick() {
                swipeBackLayout.scrollToFinish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and the swipe layout runs its finish animation instead of the
                // default immediate close.
                swipeBackLayout.scrollToFinish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainView != null) { mainView.refresh(); }
    }

    private void loadMessageCount (){
        // Errors are ignored silently, so failed counts leave the badges unchanged.
        CommentApi.getMessageCount(userAuth.user.uid).subscribe(new Subscriber<MessageCount>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable t) { }

            @Override
            public void onNext(MessageCount messageCount) {
                updateBadges(messageCount);
            }
        });
    }

    private void updateBadges(MessageCount messageCount) {
        // Only a positive total updates the badges; a total of 0 keeps whatever counts the badge
        // manager already holds.
        if (messageCount.total > 0) {
            badgeManager.setLikeCount(messageCount.like);
            badgeManager.setCommentCount(messageCount.comment);
            // Reruns the resume path, which calls mainView.refresh so the new counts show at once.
            onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        super.onDestroy();
    }

}

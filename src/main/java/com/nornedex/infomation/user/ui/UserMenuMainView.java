/*
 * Builds the main user menu: a header and six rows for followed topics, likes, messages, feedback,
 * version update and settings. onFinishInflate finds the rows, gives each an icon and a title, and
 * sets this view as their click listener. The host calls setUserAuth to fill the header and
 * refresh to recompute the version note and the unread-message badge. refresh sets hasUpdate, and
 * onClick reads it to choose between starting an update and a "latest version" toast. So refresh
 * has to run before a tap on the update row, or the stored server version is not taken into
 * account.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.common.BaseActivity2;
import com.nornedex.infomation.moduel.activity.FeedBackActivity;
import com.nornedex.infomation.moduel.update.AppUpdater;
import com.nornedex.infomation.prefs.AppPreferences;
import com.nornedex.infomation.prefs.AppVersionInfo;
import com.nornedex.infomation.user.activities.UserFollowActivity;
import com.nornedex.infomation.user.activities.UserLikedActivity;
import com.nornedex.infomation.user.activities.UserMenuActivity;
import com.nornedex.infomation.user.activities.UserMsgActivity;
import com.nornedex.infomation.user.activities.UserSettingActivity;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.srv.MessageBadgeManager;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.NetworkUtils;

public class UserMenuMainView extends LinearLayout implements View.OnClickListener {
    private UserMenuActivity activity;
    private UserMenuHeaderView headerView;
    private UserPublicItemView followItem;
    private UserPublicItemView likedItem;
    private UserPublicItemView messageItem;
    private UserPublicItemView feedbackItem;
    private UserPublicItemView updateItem;
    private UserPublicItemView settingItem;
    private MinePOJO minePojo;
    /**
     * True only when the stored server version code is above the installed one; it stays false
     * until refresh has run.
     */
    private boolean hasUpdate;
    /**
     * Read for the stored server version, and written to by startUpdate before each update run.
     */
    private AppPreferences appPrefs;

    public UserMenuMainView(Context context) {
        this(context, null);
    }

    public UserMenuMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BaseActivity2) {
            activity = (UserMenuActivity)context;
        }

        appPrefs = AppPreferences.a(activity);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This header needs the context to be a UserMenuActivity, the same as the cast in this
        // class's constructor.
        headerView = (UserMenuHeaderView)findViewById(R.id.headerView);
        followItem = (UserPublicItemView)findViewById(R.id.user_menu_follow);
        likedItem = (UserPublicItemView)findViewById(R.id.user_menu_laud);
        messageItem = (UserPublicItemView)findViewById(R.id.user_menu_message);
        feedbackItem = (UserPublicItemView)findViewById(R.id.user_menu_feedback);
        settingItem = (UserPublicItemView)findViewById(R.id.user_menu_setting);
        updateItem = (UserPublicItemView)findViewById(R.id.user_menu_update);
        followItem.setData(R.mipmap.icon_list_ball, "我关注的主题站");
        likedItem.setData(R.mipmap.icon_list_like, "我的赞");
        messageItem.setData(R.mipmap.icon_list_msm, "我的消息");
        feedbackItem.setData(R.mipmap.icon_list_feedback, "我要反馈");
        updateItem .setData(R.mipmap.icon_list_update, "版本更新");
        settingItem.setData(R.mipmap.icon_list_setting, "设置");
        followItem.setOnClickListener(this);
        likedItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
    }

    public void setUserAuth(UserAuthInfo auth) {
        // The null check lets this be called before inflation without failing; the auth is then
        // dropped, not kept for later.
        if (headerView != null) {
            headerView.setUserAuth(auth);
        }
    }

    public void setData(MinePOJO i) {
        this.minePojo = i;
    }

    public void refresh() {
        this.refreshUpdateTip();
        this.refreshMessageTips();
    }

    public void onClick(View v) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        // Each row id picks its target. Follow, feedback and settings start their screens
        // directly, while likes and messages pass a Runnable to activity.safeRun along with a
        // number and a tag. Every start uses overridePendingTransition(0, 0) to turn off the
        // transition animation.
        switch(v.getId()) {
            case R.id.user_menu_follow: {
                Intent intent = new Intent(activity, UserFollowActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            }
            case R.id.user_menu_laud: {
                activity.safeRun(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(activity, UserLikedActivity.class);
                        intent.putExtra("from", "menu");
                        // The liked screen gets "menu" as its source and the user id from
                        // UserManager.b.
                        intent.putExtra("uid", UserManager.b());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }, 3, "");
                break;
            }
            case R.id.user_menu_message: {
                activity.safeRun(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(activity, UserMsgActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }, 2, "MyMsg");
                break;
            }
            case R.id.user_menu_feedback: {
                Intent intent = new Intent(activity, FeedBackActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            }
            case R.id.user_menu_update:
                // hasUpdate comes from the last refreshUpdateTip; if refresh has never run it is
                // false and only the toast shows.
                if (hasUpdate) {
                    checkForUpdate();
                } else {
                    Toast.makeText(activity, "您已升级到最新版本", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.user_menu_setting: {
                Intent intent = new Intent(activity, UserSettingActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            }
        }
    }

    private void refreshMessageTips() {
        MessageBadgeManager msgManager = MessageBadgeManager.a();
        int unreadAt = msgManager.e();
        int unreadCmt = msgManager.f();
        // The badge is the sum of the two unread counts, e.g. 3 and 4 show 7; a sum of 0 or less
        // hides both tips.
        int totalNum = unreadAt + unreadCmt;
        if (totalNum > 0) {
            this.messageItem.setNumTips(true, totalNum);
        } else {
            this.messageItem.setNumTips(false, 0);
        }
    }

    private void refreshUpdateTip() {
        // The note is "V " followed by the value from AppVersionInfo.b, e.g. "V 2.1" for "2.1".
        updateItem.setItemNotify("V " + AppVersionInfo.b(activity));
        // A missing "update_service_ver" key reads as 0, so no update is flagged until a server
        // version has been stored.
        int updateServiceVer = appPrefs.a("update_service_ver", 0);
        int currentVer = AppVersionInfo.a(activity);
        // E.g. a stored 35 against an installed 34 shows the marker and sets hasUpdate to true; an
        // equal or lower value sets it to false.
        if (updateServiceVer > currentVer) {
            updateItem.setNewVerTips(true);
            hasUpdate = true;
        } else {
            hasUpdate = false;
        }
    }

    public void checkForUpdate() {
        // With no network, only a toast shows; any other network type goes on to startUpdate.
        if(NetworkUtils.NetworkType.noNetStatus == NetworkUtils.d(activity)) {
            Toast.makeText(activity, getResources().getString(R.string.setting_update_app_nonetdip), Toast.LENGTH_SHORT).show();
        } else {
            startUpdate();
        }
    }

    public void startUpdate() {
        // Calls AppUpdater.c, clears the appPrefs flag if appPrefs.c is true, and stores the
        // current time in milliseconds. Only after those steps does it run a new AppUpdater built
        // with 0 and true.
        AppUpdater.c();
        if(appPrefs.c()) {
            appPrefs.a(false);
        }

        appPrefs.a(System.currentTimeMillis());
        (new AppUpdater(activity, 0, true)).b();
    }
}

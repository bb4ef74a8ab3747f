/*
 * Static helpers that link screens to the account layer: login-state queries read AuthManager's
 * cached UserAuthInfo, the open methods start the login, bind and profile screens with fixed
 * request codes, and the comment helpers fetch content through CommunityApi before opening
 * PushCommentActivity. setHasPhone changes the cached UserAuthInfo and saves it through
 * AuthManager.saveAuthInfo; logout goes through UserRepository, which clears storage and
 * broadcasts the logged-out state.
 */
package com.nornedex.infomation.user.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.PushSubCommentActivity;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.LinkedHashMap;

/**
 * 用户操作类，原子功能API
 */
public class UserUtils {

    public static boolean isLogin() {
        // Delegates to UserAuthInfo.isLogin, so a user, a uid and mxauth must all be present.
        return AuthManager.getInstance().getAuthInfo().isLogin();
    }

    public static boolean hasPhone() {
        // When logged out this answers false, whatever the cached user holds.
        return isLogin() ? getAuthInfo().getUser().hasPhone : false;
    }

    /**
     * Does nothing when logged out; otherwise it changes the shared cached object in place, so the
     * new value is visible at once, and then saves it.
     */
    public static void setHasPhone(boolean hasPhone) {
        if (isLogin()) {
            UserAuthInfo authInfo = getAuthInfo();
            authInfo.getUser().hasPhone = hasPhone;
            AuthManager.getInstance().saveAuthInfo(authInfo);
        }
    }

    // 打开登录注册界面
    public static void openLogin(Activity context, String from) {
        // The login, bind and register screens all open AccountMainActivity with request code 100
        // and differ only by the bind and register extras; an empty from becomes "other", and
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        Intent intent = new Intent(context, AccountMainActivity.class);
        intent.putExtra("from", TextUtils.isEmpty(from) ? "other" : from);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivityForResult(intent, 100);
    }

    public static void openBind(Activity context, String from) {
        Intent intent = new Intent(context, AccountMainActivity.class);
        intent.putExtra("from", TextUtils.isEmpty(from) ? "other" : from);
        intent.putExtra("bind", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivityForResult(intent, 100);
    }

    public static void openRegister(Activity context, String from) {
        Intent intent = new Intent(context, AccountMainActivity.class);
        intent.putExtra("from", TextUtils.isEmpty(from) ? "other" : from);
        intent.putExtra("bind", true);
        // Register sets both bind and register to true.
        intent.putExtra("register", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivityForResult(intent, 100);
    }

    public static void openBindPhoneFrom(Activity context, String line) {
        // Both bind-phone screens use request code 1009; this variant passes line as from without
        // a default.
        Intent intent = new Intent(context, AccountBindPhoneActivity.class);
        intent.putExtra("from", line);
        context.startActivityForResult(intent, 1009);
    }

    public static void openBindPhone(Activity context) {
        Intent intent = new Intent(context, AccountBindPhoneActivity.class);
        context.startActivityForResult(intent, 1009);
    }

    public static void logout(Context context) {
        // 清理 authInfo
        // 发送登出广播
        UserRepository.getInstance(context).logout();
    }

    public static String getToken() {
        return AuthManager.getInstance().getUserToken();
    }

    public static String getUid() {
        return AuthManager.getInstance().getUid();
    }

    // 获取用户信息，mxauth
    public static UserAuthInfo getAuthInfo() {
        return AuthManager.getInstance().getAuthInfo();
    }

    // 打开用户中心
    public static void openProfile(Activity context) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    public static void openPushComment(final Context context, final String cid) {
        // Read once before the request; if no user is stored, getUser supplies an empty UserPOJO
        // and its uid is null.
        final UserPOJO userInfo = UserUtils.getAuthInfo().getUser();

        // The content detail is fetched first because PushCommentActivity receives the full card;
        // a failure only shows a toast, and onNext casts each result to MainListCardBean.
        CommunityApi.getMediumDetailWithUser(userInfo.uid, cid).subscribe(new Subscriber() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
                Toast.makeText(context, "获取内容失败", Toast.LENGTH_SHORT).show();
            }

            @Override public void onNext(Object o) {
                MainListCardBean card = (MainListCardBean) o;
                startPushComment(card);
            }

            public void startPushComment(MainListCardBean card) {
                // The author uid comes from AuthManager.getUid, which is empty unless mxauth and
                // user are present, while the nickname and avatar come from the userInfo captured
                // above.
                UserBean author = new UserBean(getUid(), userInfo.nickname, userInfo.avatar);
                Intent intent = new Intent(context, PushCommentActivity.class);
                intent.putExtra("author", author);
                intent.putExtra("data", card);
                intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                intent.putExtra("slide", false);
                context.startActivity(intent);
            }
        });

    }

    public static void openPushCommentWithCid(final Context context, final String commentid, final String cid) {
        final UserPOJO userInfo = UserUtils.getAuthInfo().getUser();

        CommunityApi.getMediumDetailWithUser(userInfo.uid, cid).subscribe(new Subscriber() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
                Toast.makeText(context, "获取内容失败", Toast.LENGTH_SHORT).show();
            }

            @Override public void onNext(Object o) {
                MainListCardBean card = (MainListCardBean) o;
                startPushCommentWithCid(card);
            }

            public void startPushCommentWithCid(MainListCardBean card) {
                UserBean author = new UserBean(getUid(), userInfo.nickname, userInfo.avatar);
                Intent intent = new Intent(context, PushCommentActivity.class);
                intent.putExtra("author", author);
                intent.putExtra("data", card);
                intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                // The extra named cid carries commentid, the comment to open, whereas the cid
                // parameter chose which content to fetch.
                intent.putExtra("isFromMessage", 1);
                intent.putExtra("cid", commentid);
                context.startActivity(intent);

                // After the screen is started, a statistics event records the content id as newsid
                // with type ordinary-comm.
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("newsid", card.id);
                map.put("type", "ordinary-comm");
                MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", map);

            }
        });

    }

    public static void openSubComment(Context context, String commentid){

        // Opens the sub-comment screen directly with the comment id, without a network call or a
        // login check.
        Intent intent = new Intent(context,PushSubCommentActivity.class);
        intent.putExtra("commentId",commentid);
        context.startActivity(intent);

    }
}

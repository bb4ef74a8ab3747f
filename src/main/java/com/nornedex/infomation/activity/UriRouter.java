/*
 * Turns an in-app link string into an Intent for the matching screen and starts it. Any link whose
 * scheme, host or path it does not know gets a short unsupported message instead. openUri is
 * openUriWithTitle with an empty title. Each path case builds its intent from query parameters,
 * and cases that reach the end of the switch hand it to startIntent, which shows the message when
 * the intent is null and swallows a missing activity. Several cases first require a signed-in user
 * and open the login screen instead. The comment case with an id loads its data asynchronously and
 * starts its screen from the result.
 */
package com.nornedex.infomation.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.moduel.activity.FeedBackActivity;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserLikedActivity;
import com.nornedex.infomation.user.activities.UserMsgActivity;
import com.nornedex.infomation.user.activities.UserSettingActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.webview.WebViewActivity;

import rx.Subscriber;

/**
 * Opens in-app pages for jalmelio://news/... links.
 */
public class UriRouter {
    public static void openUri(Context context, String uri_str) {
        openUriWithTitle(context, uri_str, "");
    }

    /**
     * The title is used only by the login-gated web page case, where an empty title falls back to
     * the URL.
     */
    public static void openUriWithTitle(Context context, String uri_str, String title) {
        Uri uri = Uri.parse(uri_str);
        // Both scheme and host must match exactly, case included, before the path is looked at.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().equals("jalmelio") ||
                uri.getHost() == null || !uri.getHost().equals("news")) {
            Toast.makeText(context, "不支持跳转", Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is trimmed so surrounding spaces do not miss a case; query parameters are read
        // separately below.
        String path = uri.getPath().trim();
        Intent intent = null;
        switch (path) {
            case "/ktime/webview":
                // This web page needs a signed-in user with a bound phone. Each check opens its
                // own screen and stops, and both cast context to Activity, so callers must pass an
                // Activity for this path.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) context, "");
                    return;
                }
                if (!UserUtils.hasPhone()) {
                    UserUtils.openBindPhone((Activity) context);
                    return;
                }
                intent = new Intent(context, WebViewActivity.class);
                String url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    UserPOJO user = AuthManager.getInstance().getAuthInfo().getUser();
                    // The user's uid and token go only to the app's own server.
                    intent.putExtra("url", !ApiUrls.isAppPage(url) ? url : url + new StringBuilder().append(url.contains("?") ? "&" : "?")
                            .append("uid=").append(user.uid == null ? "" : user.uid)
                            .append("&token=").append(UserUtils.getToken() == null ? "" : UserUtils.getToken())
                            .toString());
                    // With an empty url, the web activity is started without url or title extras.
                    if (!TextUtils.isEmpty(title))
                        intent.putExtra("title",title);
                    else
                        intent.putExtra("title",url);
                }
                break;
            // The plain web page route needs no login, passes the url unchanged and uses the url
            // as its title.
            case "/webview":
                intent = new Intent(context, WebViewActivity.class);
                url = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                    intent.putExtra("title",url);
                }
                break;
            // Both paths open the same feedback screen, forwarding "from" when it is present.
            case "/local/feedback":
            case "/local/suggestions":
                String fromValue = uri.getQueryParameter("from");
                intent = new Intent(context, FeedBackActivity.class);
                if (!TextUtils.isEmpty(fromValue)) {
                    intent.putExtra("from", fromValue);
                }
                break;
            // These type values match the strings TopicsSortActivity checks for its title and
            // loader.
            case "/local/ranking":
                intent = new Intent(context,TopicsSortActivity.class);
                intent.putExtra("type", "hot");
                break;
            case "/local/latest":
                intent = new Intent(context,TopicsSortActivity.class);
                intent.putExtra("type", "new");
                break;
            case "/user/home":
                intent = new Intent(context,UserHomeActivity.class);
                // url is reused as a scratch variable for each query parameter in the cases below,
                // whatever the parameter holds.
                url = uri.getQueryParameter("uid");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("uid", url);
                }
                break;
            case "/topic/special":
                // Special routes carry their id as special_id, which TopicsSortActivity sets as
                // the loader keyword.
                intent = new Intent(context,TopicsSortActivity.class);
                intent.putExtra("type", "special");
                url = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("special_id",url);
                }
                break;
            case "/topic/detail":
                // Only type=interact picks the interactive topic screen; a missing or different
                // type opens the single topic screen.
                url = uri.getQueryParameter("type");
                if (!TextUtils.isEmpty(url) && url.equals("interact"))
                    intent = new Intent(context, InteractiveTopicActivity.class);
                else
                    intent = new Intent(context, SingleTopicActivity.class);
                url = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("topicId", url);
                }
                break;
            case "/comment/detail":
                // The comment detail is fetched first, using the user's uid, or an empty uid when
                // signed out. The comment screen starts from onNext, so this case returns without
                // startIntent; without an id, intent stays null and startIntent shows the
                // unsupported message.
                url = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(url)) {
                    UserPOJO user = AuthManager.getInstance().getAuthInfo().getUser();
                    (user != null && user.uid != null
                            ? CommunityApi.getMediumDetail(user.uid, url)
                            : CommunityApi.getMediumDetail("", url)).subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleComment((MainListCardBean) o);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Fetch failures are only printed; the user sees no screen and no
                            // message.
                            throwable.printStackTrace();
                        }

                        public void handleComment(MainListCardBean bean) {
                            if (bean == null || context == null)
                                return;
                            // Opens the comment screen with the fetched card and fixed flags that
                            // mark it as opened from elsewhere.
                            Intent intent = new Intent(context, PushCommentActivity.class);
                            intent.putExtra("data", bean);
                            intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                            intent.putExtra("hintKeyboad", false);
                            intent.putExtra("slide", "false");
                            context.startActivity(intent);
                        }
                    });
                    return;
                }
                break;
                case "/local/minefollowtopics":
                    intent = new Intent(context, MineTopicsActivity.class);
                    break;
            case "/local/minelike":
                // The like and message lists need sign-in; the string passed to openLogin differs
                // for each entry.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) context,"like");
                    return;
                }
                intent = new Intent(context,UserLikedActivity.class);
                intent.putExtra("from", "menu");
                intent.putExtra("uid", UserUtils.getUid());
                break;
            case "/local/minemsg":
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) context,"mine");
                    return;
                }
                intent = new Intent(context, UserMsgActivity.class);
                break;
            case "/local/setting":
                intent = new Intent(context, UserSettingActivity.class);
                break;
            case "/local/usercenter":
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) context , "");
                    return;
                }
                // The user center opens the signed-in user's own home page, unlike /user/home,
                // which takes the uid from the link.
                intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("from","avatar");
                intent.putExtra("uid",UserUtils.getUid());
                break;
            case "/local/userprofile":
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity)context , "");
                    return;
                }
                intent = new Intent(context , ProfileActivity.class);
                intent.putExtra("from" , "task");
                break;
            case "/local/search":
                intent = new Intent(context , TopicSearchActivity.class);
                url = uri.getQueryParameter("q");
                if (!TextUtils.isEmpty(url))
                    intent.putExtra("tag",url);
                break;
            case "/local/homepage":
                intent = new Intent(context , HomeActivity.class);
                // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP returns to
                // an existing home screen by removing the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String pageIndex = uri.getQueryParameter("pageindex");
                String type = uri.getQueryParameter("type");
                // GOTO defaults to "0" when pageindex is missing or empty; type is passed even
                // when it is null.
                intent.putExtra("GOTO",TextUtils.isEmpty(pageIndex)?"0":pageIndex);
                intent.putExtra("type",type);
                break;
            default:
                Toast.makeText(context, "不支持跳转", Toast.LENGTH_SHORT).show();
                return;
        }
        startIntent(context, intent);
    }

    /**
     * Default entry point; a null intent produces the unsupported message.
     */
    static void startIntent(Context context, Intent intent) {
        startIntentOrToast(true, context, intent);
    }

    /**
     * makeToast only controls the null-intent message. A missing target activity is caught and
     * printed either way, and nothing is shown to the user.
     */
    static void startIntentOrToast(boolean makeToast, Context context,
                                   Intent intent) {
        try {
            if (intent != null) {
                context.startActivity(intent);
            } else if (makeToast) {
                Toast.makeText(context, "不支持跳转", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

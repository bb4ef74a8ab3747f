package com.nornedex.infomation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.account.activities.AccountMainActivity;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.moduel.activity.FeedBackActivity;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserLikedActivity;
import com.nornedex.infomation.user.activities.UserMsgActivity;
import com.nornedex.infomation.user.activities.UserSettingActivity;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.webview.WebViewActivity;
import com.nornedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Every jalmelio://news link UriRouter knows opens its screen with the link's parameters. */
@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {

    /**
     * TASK and INVITE share one host and ELSEWHERE is on another; loads checks that only the TASK
     * link gets uid and token appended.
     */
    private static final String TASK = "http://news.newsapp.example/web/h5/task";
    private static final String INVITE = "http://news.newsapp.example/web/h5/invite";
    private static final String ELSEWHERE = "http://pages.elsewhere.example/task";

    /** What the opened screen has to show. */
    private interface Check {
        boolean on(Activity screen);
    }

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        // A plain Activity is the context the links are opened from; started screens are read from
        // the application's shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void everyRouteOpensItsScreenWithItsParameters() throws Exception {
        // Signed out, the links for signed-in users open the login screen instead, saying where from.
        String[][] loginFirst = {{"/ktime/webview?url=" + TASK, "other"}, {"/local/minelike", "like"},
                {"/local/minemsg", "mine"}, {"/local/usercenter", "other"}, {"/local/userprofile", "other"}};
        // Each pair is a path and the from extra the login screen must carry; the path is the
        // assertion message.
        for (String[] route : loginFirst) {
            Activity screen = open(route[0], AccountMainActivity.class, shows("手机号登录"));
            assertEquals(route[0], route[1], screen.getIntent().getStringExtra("from"));
        }
        // The task centre also needs a phone number.
        signIn(false);
        open("/ktime/webview?url=" + TASK, AccountBindPhoneActivity.class, screen -> true);

        signIn(true);
        // With a phone, the task URL loads with the uid and token that signIn saved appended as
        // query parameters.
        open("/ktime/webview?url=" + TASK, WebViewActivity.class, loads(TASK + "?uid=10001&token=tok-1"));
        // A page of another server is opened without them.
        open("/ktime/webview?url=" + ELSEWHERE, WebViewActivity.class, loads(ELSEWHERE));
        open("/webview?url=" + INVITE, WebViewActivity.class, loads(INVITE));
        open("/local/feedback?from=mine", FeedBackActivity.class,
                screen -> "mine".equals(screen.getIntent().getStringExtra("from")) && shows("意见反馈").on(screen));
        open("/local/suggestions", FeedBackActivity.class, shows("意见反馈"));
        open("/local/ranking", TopicsSortActivity.class, shows("热门榜"));
        open("/local/latest", TopicsSortActivity.class, shows("最新榜"));
        open("/topic/special?id=1", TopicsSortActivity.class, shows("春天来了，一起出去走走"));
        open("/topic/detail?id=101", SingleTopicActivity.class, shows("追星第一现场，明星新鲜事都在这里"));
        open("/topic/detail?id=401&type=interact", InteractiveTopicActivity.class, shows("说说今天的心情，晒晒身边的小确幸"));
        open("/user/home?uid=10002", UserHomeActivity.class, shows("数码控，爱折腾"));
        open("/comment/detail?id=5001", PushCommentActivity.class, shows("阿杰 回复 老王:算我一个"));
        open("/local/minefollowtopics", MineTopicsActivity.class, shows("手机、电脑和新奇数码产品"));
        open("/local/minelike", UserLikedActivity.class, shows("新入手的机械键盘，灯效可以自己编辑，敲起来声音很清脆。"));
        open("/local/minemsg", UserMsgActivity.class, shows("回复了你的评论"));
        open("/local/setting", UserSettingActivity.class, shows("退出登录"));
        open("/local/usercenter", UserHomeActivity.class, shows("生活明朗，万物可爱"));
        open("/local/userprofile", ProfileActivity.class, shows("1995-06-18"));
        open("/local/search?q=豆花", TopicSearchActivity.class,
                screen -> "豆花".equals(((EditText) screen.findViewById(R.id.search_edittext)).getText().toString()));
        // pageindex 2 selects pager item 1, so the link's index counts from 1.
        open("/local/homepage?pageindex=2", HomeActivity.class,
                screen -> ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem() == 1);

        // The router tries an unknown path, which must start nothing and show a toast.
        UriRouter.openUri(host, "jalmelio://news/local/nothing");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("不支持跳转", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the link from a screen, starts what it asks for and waits until that shows what it should. */
    private Activity open(String path, Class<? extends Activity> expected, Check check) throws Exception {
        UriRouter.openUri(host, "jalmelio://news" + path);
        // peek leaves the intent queued so follow can take it.
        assertTrue(path, Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(path, expected.getName(), next.getComponent().getClassName());
        Activity screen = Screens.follow();
        assertTrue(path + " shows " + Screens.texts(screen.getWindow().getDecorView()),
                Screens.waitFor(() -> check.on(screen), 10));
        return screen;
    }

    private static Check shows(String text) {
        return screen -> Screens.texts(screen.getWindow().getDecorView()).contains(text);
    }

    private static Check loads(String url) {
        // The NewsWebView wraps an Android WebView, whose shadow reports the last URL loaded.
        return screen -> url.equals(shadowOf((android.webkit.WebView)
                ((NewsWebView) screen.findViewById(R.id.setting_web_view)).getView()).getLastLoadedUrl());
    }

    private static void signIn(boolean hasPhone) {
        // The second argument is a JSON fragment for the user record; the token is saved
        // separately for the routes that need it.
        Screens.signIn("10001", "\"hasPhone\":" + hasPhone);
        AuthManager.getInstance().saveUserToken("tok-1");
    }
}

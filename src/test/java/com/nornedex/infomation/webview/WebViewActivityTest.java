/*
 * Drives WebViewActivity's H5 bridge from start to finish against a stub server: user 10001 is
 * signed in with token tok-1, the task page is opened, and the object registered under "jalmelio"
 * is fetched and called the way page script would call it. Each call is checked where its effect
 * lands: a return value, a toast, a started activity, a file in ApiUrls.saveDir, or a javascript:
 * URL loaded back into the page once receiveResult delivers an activity result. The steps share
 * state, because the image saved by downloadImage is later returned as the picked photo. The
 * bridge's answers also follow whichever page onPageStarted last reported.
 */
package com.nornedex.infomation.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.activity.ShareActivity;
import com.nornedex.infomation.user.activities.ImageSelectorActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.webview.jsinterface.H5Interface;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** An H5 page (the task centre) calls into the app through the jalmelio bridge, and the app calls back. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String TASK = "http://news.newsapp.example/web/h5/task?uid=10001&token=tok-1";
    /**
     * Its 120x80 size is what the test reads back later: width 120 from the saved file, and both
     * sides from the uploaded bytes.
     */
    private static final String IMAGE = "http://images.example/c/ff7b00/120x80.png";

    @Test
    public void thePageCallsTheAppThroughTheBridgeAndHearsBack() throws Exception {
        StubServer server = StubServer.start();
        try {
            Screens.signIn("10001", "\"hasPhone\":true");
            // getUserMxauth must return this token while the task page is the one reported as
            // started.
            AuthManager.getInstance().saveUserToken("tok-1");
            WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                    .putExtra("url", TASK).putExtra("title", "任务中心")).setup().get();
            WebView page = (WebView) ((NewsWebView) screen.findViewById(R.id.setting_web_view)).getView();
            assertEquals(TASK, shadowOf(page).getLastLoadedUrl());
            // The activity registered this object on the WebView, so calling its methods directly
            // does what the page's script would do.
            H5Interface bridge = (H5Interface) shadowOf(page).getJavascriptInterface("jalmelio");

            // The page asks who is signed in; a page of another server that it links to is not told.
            shadowOf(page).getWebViewClient().onPageStarted(page, TASK, null);
            assertEquals("tok-1", bridge.getUserMxauth());
            shadowOf(page).getWebViewClient().onPageStarted(page, "http://pages.elsewhere.example/", null);
            assertNull(bridge.getUserMxauth());
            shadowOf(page).getWebViewClient().onPageStarted(page, TASK, null);
            assertTrue(bridge.accountHasPhone());
            bridge.showToast("签到成功");
            assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

            // It opens a page of the app.
            bridge.navigation("jalmelio://news/user/home?uid=10002");
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserHomeActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("10002", opened.getStringExtra("uid"));

            // It saves an image to the phone.
            bridge.downloadImage(IMAGE, "png");
            // The count of 1 holds only if the save directory held nothing before this download.
            File[] saved = new File(ApiUrls.saveDir).listFiles();
            assertEquals(1, saved.length);
            assertEquals(120, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

            // It shares an image to WeChat, binds a phone and uploads a photo; each result reaches the page.
            bridge.share("{\"url\":\"\",\"title\":\"邀请好友\",\"desc\":\"一起来资讯\",\"pic\":\"" + IMAGE + "\",\"id\":\"1\",\"shareTo\":\"wechat\"}");
            IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
            assertEquals(Arrays.asList(1010, "h5", "wechat", IMAGE), Arrays.asList(share.requestCode,
                    share.intent.getStringExtra("from"), share.intent.getStringExtra("shareTo"), share.intent.getStringExtra("bmp")));
            // The sheet stays hidden and hands the image to WeChat (its real SDK) at once.
            assertEquals(share.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            Robolectric.buildActivity(ShareActivity.class, share.intent).setup();
            // ShareActivity does not hand off at once, so the test waits up to 10 for the next
            // started activity.
            assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10));
            Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Arrays.asList("com.tencent.mm", "com.tencent.mm.sdk.openapi.WXImageObject"), Arrays.asList(
                    toWechat.getComponent().getPackageName(), toWechat.getStringExtra("_wxobject_identifier_")));
            shadowOf(screen).receiveResult(share.intent, 1010, null);
            assertEquals("javascript:shareSuccess()", shadowOf(page).getLastLoadedUrl());

            bridge.accountBind("task");
            IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(AccountBindPhoneActivity.class.getName(), bind.intent.getComponent().getClassName());
            // Code 1009 with no data is enough for the activity to call bindPhoneSuccess in the
            // page.
            shadowOf(screen).receiveResult(bind.intent, 1009, null);
            assertEquals("javascript:bindPhoneSuccess()", shadowOf(page).getLastLoadedUrl());

            bridge.startPhotoAlbumActivity(16, 9);
            IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
            PickerPhotoPOJO asked = pick.intent.getParcelableExtra("EXTRA_POJO");
            // 1001 is the picker's request code, and 16 and 9 are passed through unchanged from
            // the bridge call with cropping turned on.
            assertEquals(Arrays.asList(1001, 16, 9, true), Arrays.asList(pick.requestCode, asked.aspectX, asked.aspectY, asked.enableCrop));
            // The picked file is saved[0], the 120x80 PNG downloaded above.
            shadowOf(screen).receiveResult(pick.intent, 1001, new Intent()
                    .putStringArrayListExtra("outputList", new ArrayList<>(Arrays.asList(saved[0].getPath()))));
            // Loading fileupload happens later than receiveResult, so the test polls for it
            // instead of asserting at once.
            assertTrue(Screens.waitFor(() -> "javascript:fileupload()".equals(shadowOf(page).getLastLoadedUrl()), 10));
            // getContentfromwebview holds the photo as Base64, and decoding it back to 120x80
            // shows the bytes sent are the picked image at its full size.
            byte[] uploaded = Base64.decode(bridge.getContentfromwebview(), Base64.DEFAULT);
            Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
            assertEquals(Arrays.asList(120, 80), Arrays.asList(photo.getWidth(), photo.getHeight()));
        } finally {
            // Stopped in finally so the server is released even when an assertion fails partway
            // through.
            server.stop();
        }
    }
}

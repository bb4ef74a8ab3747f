/*
 * Shares a topic station link, a moment link and a moment image through ShareActivity to each
 * target its grid lists. Each tap becomes one outcome string, and the lists are compared in grid
 * order. The three sheet Intents are captured first: two from the topic station and one from
 * ShareIntentHelper. share() then opens a fresh sheet for every target, taps it and waits
 * according to the target's kind: a new file in the save directory, an Intent to the WeChat
 * package that is answered back through the SDK into WXEntryActivity, or the sheet finishing.
 */
package com.nornedex.infomation.infolist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.nornedex.infomation.wxapi.WXEntryActivity;
import com.nornedex.stubserver.StubServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A topic station, a moment and an image shared to every target the share sheet offers on a device with
 * WeChat, QQ and Weibo. WeChat is reached through its real SDK (and answers through it); the QQ and Weibo
 * stand-ins answer as without those apps; the image is saved to storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Order matters: it must match the grid's order, both in targets() and in the expected
     * outcomes.
     */
    private static final String[] LINK_TARGETS = {"QQ", "微信", "新浪微博", "QZone", "朋友圈"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started inside the test so that the finally block stops it whatever fails.
     */
    private StubServer server;

    @Test
    public void aTopicAMomentAndAnImageGoToEveryTargetOffered() throws Exception {
        server = StubServer.start();
        try {
            Screens.signIn("10001", "\"hasPhone\":true");
            // Installing these three packages makes the sheet treat their apps as present.
            for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            synchronized (server.state()) {
                // Set before any share; each WeChat share below then expects the count of paid
                // share rewards to rise.
                server.state().rewards.get("share").times = 100;
            }
            // The topic station's share button and its first moment's share icon.
            Activity topic = Robolectric.buildActivity(SingleTopicActivity.class, new Intent().putExtra("topicId", "201")).setup().get();
            // The moment list loads asynchronously, so find walks the whole view tree until a
            // share icon shows up.
            assertTrue(Screens.waitFor(() -> find(topic.getWindow().getDecorView(), R.id.share_icon) != null, 10));
            topic.findViewById(R.id.btn_right).performClick();
            // getNextStartedActivity removes the Intent it returns, so the next call yields the
            // moment's sheet.
            Intent station = shadowOf(app).getNextStartedActivity();
            find(topic.getWindow().getDecorView(), R.id.share_icon).performClick();
            Intent moment = shadowOf(app).getNextStartedActivity();
            // An image of that moment, as the full-screen viewer shares it.
            AtomicReference<MainListCardBean> card = new AtomicReference<>();
            // The moment's card bean is fetched from the API, set when the subscriber receives it,
            // and then polled for.
            CommunityApi.getMediumDetail("10001", "5003").subscribe(card::set);
            assertTrue(Screens.waitFor(() -> card.get() != null, 10));
            ShareIntentHelper.shareImage(card.get(), 0, topic);
            Intent image = shadowOf(app).getNextStartedActivity();

            String stationUrl = ApiUrls.topicShareUrl("201");
            String momentUrl = ApiUrls.momentShareUrl("5003");
            assertEquals(stationUrl, station.getStringExtra("url"));
            assertEquals(momentUrl, moment.getStringExtra("url"));
            for (Intent sheet : Arrays.asList(station, moment)) {
                String url = sheet.getStringExtra("url");
                assertEquals(Arrays.asList(LINK_TARGETS), targets(sheet));
                // Outcomes follow LINK_TARGETS: QQ, 新浪微博 and QZone just close the sheet, while 微信
                // sends scene 0 and 朋友圈 sends scene 1, each carrying this sheet's URL.
                assertEquals(Arrays.asList("closed", "WeChat 0 " + url + " shared", "closed", "closed", "WeChat 1 " + url + " shared"),
                        shareToEach(sheet, LINK_TARGETS));
            }
            String[] imageTargets = {"保存到手机", "QQ", "微信", "新浪微博", "QZone", "朋友圈"};
            assertEquals(Arrays.asList(imageTargets), targets(image));
            // The image sheet adds 保存到手机 first, whose outcome gives the saved file's decoded size;
            // WeChat gets the image in place of a URL.
            assertEquals(Arrays.asList("saved 600x400", "closed", "WeChat 0 image shared", "closed", "closed", "WeChat 1 image shared"),
                    shareToEach(image, imageTargets));
        } finally {
            server.stop();
        }
    }

    private List<String> shareToEach(Intent sheet, String[] targets) throws Exception {
        List<String> outcomes = new ArrayList<>();
        for (String target : targets) {
            outcomes.add(share(sheet, target));
        }
        return outcomes;
    }

    /** The sheet, with its row of targets laid out wide enough for all of them to show. */
    private static ActivityController<ShareActivity> open(Intent request) {
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, request).setup();
        RecyclerView grid = controller.get().findViewById(R.id.icon_grid);
        // RecyclerView only creates child views for positions that fit, so the grid is laid out at
        // 4000 by 300 pixels to make getChildCount cover every target.
        grid.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 4000, 300);
        return controller;
    }

    private static String title(View target) {
        return ((TextView) target.findViewById(R.id.share_item_tv)).getText().toString();
    }

    /** The targets the sheet offers. */
    private static List<String> targets(Intent request) {
        ActivityController<ShareActivity> controller = open(request);
        RecyclerView grid = controller.get().findViewById(R.id.icon_grid);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            offered.add(title(grid.getChildAt(i)));
        }
        // Each sheet opened here is taken through pause, stop and destroy before the next one is
        // opened.
        controller.pause().stop().destroy();
        return offered;
    }

    /** Opens the sheet and taps the target: what became of the share. */
    private String share(Intent request, String target) throws Exception {
        // A fresh sheet is opened for each target.
        ActivityController<ShareActivity> controller = open(request);
        ShareActivity sheet = controller.get();
        RecyclerView grid = sheet.findViewById(R.id.icon_grid);
        View tapped = null;
        // Keeps the last child whose title equals target.
        for (int i = 0; i < grid.getChildCount(); i++) {
            tapped = title(grid.getChildAt(i)).equals(target) ? grid.getChildAt(i) : tapped;
        }
        // A user taps no faster than the sheet takes taps.
        long now = Calendar.getInstance().getTimeInMillis();
        // Polls until more than ClickThrottle.CLICK_INTERVAL_THRESHOLD milliseconds have passed
        // since now, measured by the same Calendar clock.
        Screens.waitFor(() -> Calendar.getInstance().getTimeInMillis() - now > ClickThrottle.CLICK_INTERVAL_THRESHOLD, 2);
        // These are the save directory's files before the tap; the new file is found by
        // difference. listFiles gives null when the directory does not exist yet, and that is
        // treated as empty below.
        File[] before = new File(ApiUrls.saveDir).listFiles();
        // The paid share rewards before the tap, used by the WeChat branch's check.
        int sharesPaid = sharesPaid();
        tapped.performClick();

        String outcome = "";
        if ("保存到手机".equals(target)) {
            assertTrue(Screens.waitFor(sheet::isFinishing, 10));
            List<File> saved = new ArrayList<>(Arrays.asList(new File(ApiUrls.saveDir).listFiles()));
            saved.removeAll(before == null ? new ArrayList<File>() : Arrays.asList(before));
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Decoding fills outWidth and outHeight of the options, e.g. "saved 600x400" for a 600
            // by 400 image.
            BitmapFactory.decodeFile(saved.get(0).getPath(), size);
            outcome = "saved " + size.outWidth + "x" + size.outHeight;
        } else if (target.equals("微信") || target.equals("朋友圈")) {
            assertTrue(Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
            Intent toWechat = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
            // The SDK's Intent extras tell the kind of share: an image object, or a web page whose
            // URL is reported. The scene extra reads -1 when absent.
            boolean image = toWechat.getStringExtra("_wxobject_identifier_").endsWith("WXImageObject");
            outcome = "WeChat " + toWechat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1) + " "
                    + (image ? "image" : toWechat.getStringExtra("_wxwebpageobject_webpageUrl"));
            // The answer carries the request's transaction id.
            wechatAnswers(toWechat.getStringExtra("_wxapi_basereq_transaction"));
            // The sheet closes, and the day's share reward is asked for.
            assertTrue(Screens.waitFor(() -> sheet.isFinishing() && sharesPaid() > sharesPaid, 10));
            outcome += " shared";
        } else {
            // QQ answers at once; Weibo answers with a new Intent to the sheet (an image once it is downloaded).
            Screens.waitFor(() -> sheet.isFinishing() || shadowOf(app).peekNextStartedActivity() != null, 10);
            // This is null when the sheet finished without starting anything.
            Intent answer = shadowOf(app).getNextStartedActivity();
            if (answer != null) {
                // A started Intent is delivered back to the sheet as a new Intent, the way 新浪微博's
                // answer would arrive.
                controller.newIntent(answer);
            }
            // The outcome is "closed" if the sheet finishes within the wait, else "open".
            outcome = Screens.waitFor(sheet::isFinishing, 10) ? "closed" : "open";
        }
        controller.pause().stop().destroy();
        return outcome;
    }

    /** WeChat tells the app the share went out: an OK answer through the SDK's channel to WXEntryActivity. */
    private void wechatAnswers(String transaction) {
        // Builds the response bundle with the request's transaction, adds a token key and sends it
        // addressed to this app's package. The Intent that send starts is then used to launch
        // WXEntryActivity, so the app handles the answer.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Sums rewardsPaid over keys starting with "10001|share|", so every share reward paid to user
     * 10001 counts.
     */
    private int sharesPaid() {
        synchronized (server.state()) {
            int paid = 0;
            for (String key : server.state().rewardsPaid.keySet()) {
                paid += key.startsWith("10001|share|") ? server.state().rewardsPaid.get(key) : 0;
            }
            return paid;
        }
    }

    /**
     * Searches depth-first in child order, starting from view itself, and returns the first view
     * with the id, or null when none has it.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

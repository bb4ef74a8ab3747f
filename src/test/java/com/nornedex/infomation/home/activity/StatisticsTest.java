/*
 * Runs a returning, signed-in user through home and a topic station under Robolectric, then checks
 * the statistics the StubServer's State collected. Home is built first and must send its
 * activation report before anything else happens. The Discover tab click and the station's
 * five-second visit follow. Home is destroyed last, because its destroy sends the day's
 * aggregates, which count the moments the station showed. The server's threads write the shared
 * State, so its lists are read inside synchronized blocks, while waitFor polls outside them.
 */
package com.nornedex.infomation.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.Screens;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the screens report reaches the statistics collector: the activation report when home starts, an
 * event of a screen, a page's browse and stay time, and the day's aggregates when home closes.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activationEventsPageTimesAndDailyAggregatesReachTheCollector() throws Exception {
        // Started before the try so that the finally shuts it down even when an assertion fails.
        StubServer server = StubServer.start();
        State state = server.state();
        try {
            SettingsPrefs.setFirstRun(app, false);
            Screens.signIn("10003");
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            // The activation report.
            assertTrue(Screens.waitFor(() -> state.modelReports.size() == 1, 30));
            // The lock keeps the server's threads from changing the report list while the first
            // entry is read.
            synchronized (state) {
                assertEquals(Arrays.asList("active", "base"), Arrays.asList(state.modelReports.get(0).get("act"), state.modelReports.get(0).get("type")));
            }
            // The Discover tab is counted when chosen.
            View discover = Screens.find(home.get().getWindow().getDecorView(), "发现");
            // Screens.find returns the view showing the label. Climbing until the parent's parent
            // is the TabLayout stops at the tab view itself, a child of the tab strip, which is
            // the view that takes the click.
            while (!(discover.getParent() instanceof ViewGroup && discover.getParent().getParent() instanceof TabLayout)) {
                discover = (View) discover.getParent();
            }
            discover.performClick();

            // A topic station read for five seconds.
            ActivityController<SingleTopicActivity> topic = Robolectric.buildActivity(SingleTopicActivity.class,
                    new Intent().putExtra("topicId", "201").putExtra("topicName", "数码前沿")).setup();
            // Waits for the station's description text, so the five seconds below start only once
            // the page has loaded.
            assertTrue(Screens.waitFor(() -> Screens.texts(topic.get().getWindow().getDecorView()).contains("手机、电脑和新奇数码产品"), 10));
            // These five seconds of app time are what the stay-time event later reports as
            // duration 5.
            Screens.pass(Duration.ofSeconds(5));
            // Closing the station ends its visit, which is what reports its browse and stay time.
            topic.pause().stop().destroy();

            // Home closes and reports the day's counts (the station's moments shown, ...), the login and push setting.
            home.pause().stop().destroy();
            // Home's destroy sends the aggregates. The other events are read only once this one
            // arrives, within 30 seconds.
            assertTrue(Screens.waitFor(() -> state.statEvents("News_Loading_PPC_YZY").size() == 1, 30));
            synchronized (state) {
                assertEquals(1, state.statEvents("Discovery_Browse_PPC_YZY").size());
                assertEquals(Collections.singletonMap("id", "数码前沿"), state.statEvents("SingleTheme_Browse_PPC_YZY").get(0).map);
                assertEquals(map("id", "数码前沿", "duration", "5"), state.statEvents("SingleTheme_StayTime_PPC_YZY").get(0).map);
                Map<String, String> loaded = state.statEvents("News_Loading_PPC_YZY").get(0).map;
                // The keys are compared in keySet order, so they must come in exactly this order,
                // not just as this set.
                assertEquals(Arrays.asList("Attention", "HotSpot", "SingleTheme", "MyLike"), new ArrayList<>(loaded.keySet()));
                // Above zero because the station showed moments; on failure the message prints the
                // whole map.
                assertTrue(loaded.toString(), Integer.parseInt(loaded.get("SingleTheme")) > 0);
                assertEquals(1, state.statEvents("Account_LoginStatus_PPC_YZY").size());
                assertEquals(Collections.singletonMap("status", "ask"), state.statEvents("PushMessStatus_Acount_PPC_YZY").get(0).map);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Pairs alternating keys and values: (id, 数码前沿, duration, 5) gives {id=数码前沿, duration=5} in
     * that order. An odd count makes the last key read past the array and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

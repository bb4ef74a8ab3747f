package com.nornedex.infomation.activity;

import static com.nornedex.infomation.Screens.find;
import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A first run shows the guide, whose last page opens the interest picker; two picks or more are followed, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePickerFollowsTwoPickedTopicsButNotOneThenOpensHome() throws Exception {
        Activity guide = Screens.launch();
        assertTrue(guide instanceof StartGuideActivity);
        View screen = guide.getWindow().getDecorView();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        guide.findViewById(R.id.iv_topic_button).performClick();

        // The picker shows the server's topic groups; each page's first topic comes picked.
        await(() -> screen, texts -> texts.containsAll(Arrays.asList("娱乐", "明星动态", "电影速递", "科技", "数码前沿", "我选好了")));
        assertTrue(picked(screen, "明星动态"));
        assertFalse(picked(screen, "电影速递"));

        // One pick is not enough.
        tap(screen, "我选好了");
        long tapped = System.currentTimeMillis();
        assertEquals("请至少选择2个主题!", ShadowToast.getTextOfLatestToast());

        // A second pick, and a second tap (past the double-tap guard): both followed, then home.
        tap(screen, "电影速递");
        assertTrue(picked(screen, "电影速递"));
        Screens.waitFor(() -> System.currentTimeMillis() - tapped > ClickThrottle.CLICK_INTERVAL_THRESHOLD, 2);
        tap(screen, "我选好了");
        assertTrue(Screens.waitFor(() -> !deviceTopics().isEmpty(), 10));
        assertEquals(Arrays.asList("101", "102"), new ArrayList<>(deviceTopics().iterator().next()));
        // The server holds the topics before the app has its answer and opens home.
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SettingsPrefs.isFirstRun(RuntimeEnvironment.getApplication()));
        assertTrue(guide.isFinishing());

        // Home's Focus feed now shows the followed topics' newest moment, and no guide comes again.
        Activity home = Screens.follow();
        await(() -> home.findViewById(R.id.main_list_focus),
                texts -> texts.contains("今天在机场偶遇了喜欢的歌手，本人比电视上还要瘦，还和粉丝一一合影，太暖了！"));
        assertNull(Screens.follow());
    }

    private static boolean picked(View screen, String topic) {
        View cell = find(screen, topic);
        while (cell.findViewById(R.id.checkBox) == null) {
            cell = (View) cell.getParent();
        }
        return cell.findViewById(R.id.checkBox).isSelected();
    }

    private Collection<Set<String>> deviceTopics() {
        synchronized (server.state()) {
            return new ArrayList<>(server.state().deviceTopics.values());
        }
    }
}

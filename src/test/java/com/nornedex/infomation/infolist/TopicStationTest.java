/*
 * Opens SingleTopicActivity and InteractiveTopicActivity straight from an Intent that carries
 * topicId and topicName, against a StubServer, and checks what each one shows and sends. The
 * server starts and the user signs in before each test; afterwards the windows are closed and then
 * the server is stopped. The first test follows topic 101 and switches its pushes on and off,
 * reading the user's record on the server after each step. The second adds a moment to topic 401
 * before opening its station, then checks the order of the two tabs and the extras handed to the
 * editor.
 */
package com.nornedex.infomation.infolist;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.TopicScreens.follows;
import static com.nornedex.infomation.activity.TopicScreens.page;
import static com.nornedex.infomation.activity.TopicScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.PublishMoodActivity;
import com.nornedex.infomation.activity.TopicScreens;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A standard topic station and an interactive one, opened as a topic cell or card opens them. */
@RunWith(RobolectricTestRunner.class)
public class TopicStationTest {

    private static final String UID = "10003";

    /**
     * Assigned in signIn rather than at declaration, so the server is started before
     * Screens.signIn runs.
     */
    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        Screens.signIn(UID);
    }

    @After
    public void stop() {
        // Windows are closed first, while the server is still running.
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void aStationShowsItsHeaderAndMomentsAndIsFollowedWithItsPushesTurnedOnAndOff() throws Exception {
        Activity station = open(SingleTopicActivity.class, "101", "明星动态");
        View screen = station.getWindow().getDecorView();
        // Waits until the station's texts include the topic's intro, so its header has loaded.
        await(() -> screen, texts -> texts.contains("追星第一现场，明星新鲜事都在这里"));
        assertEquals("2", text(station, R.id.tv_topic_subscribers));
        // Its moments, newest first.
        assertEquals(Arrays.asList("今天在机场偶遇了喜欢的歌手，本人比电视上还要瘦，还和粉丝一一合影，太暖了！", "演唱会门票抢到了！下个月见！"),
                shown(Screens.texts(station.findViewById(R.id.mainView)),
                        "今天在机场偶遇了喜欢的歌手，本人比电视上还要瘦，还和粉丝一一合影，太暖了！", "演唱会门票抢到了！下个月见！"));
        // The push banner stays hidden until the topic is followed.
        assertFalse(station.findViewById(R.id.layout_banner_push).isShown());

        station.findViewById(R.id.btn_focus).performClick();
        // Following raises the subscriber count shown from 2 to 3; the server's record for the
        // user then lists topic 101.
        await(() -> station.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("3")));
        assertTrue(follows(server, UID, "101"));
        assertTrue(station.findViewById(R.id.btn_focus).isSelected());

        // Followed, its push switch shows; it turns the topic's pushes on and off at the server.
        View push = station.findViewById(R.id.btn_topic_push);
        assertTrue(push.isShown());
        // Each tap flips the switch's selected state, and the user's pushTopics on the server gain
        // or lose 101 with it.
        push.performClick();
        assertTrue(Screens.waitFor(push::isSelected, 10));
        assertTrue(pushes("101"));
        push.performClick();
        assertTrue(Screens.waitFor(() -> !push.isSelected(), 10));
        assertFalse(pushes("101"));
    }

    @Test
    public void anInteractiveStationListsHotAndNewMomentsAndItsPublishButtonOpensTheEditor() throws Exception {
        // A moment just published: newest, and not hot yet.
        synchronized (server.state()) {
            // Added under the state's lock before the station opens, with ctime set to now, so it
            // is the newest moment of topic 401.
            State.Moment m = new State.Moment();
            m.id = "5099";
            m.topicId = "401";
            m.uid = "10002";
            m.type = "text";
            m.desc = "刚刚发布：今天阳光很好";
            m.ctime = System.currentTimeMillis();
            server.state().moments.add(m);
        }
        String fresh = "刚刚发布：今天阳光很好";
        String hot = "终于完成了这个月的跑步目标，一共跑了一百公里，给自己点个赞！";
        String older = "楼下的花开了，春天真的来了。";
        Activity station = open(InteractiveTopicActivity.class, "401", "今天你开心吗");
        ViewPager pages = station.findViewById(R.id.view_pager);
        await(() -> station.findViewById(R.id.tv_topic_intro), texts -> texts.contains("说说今天的心情，晒晒身边的小确幸"));
        assertEquals("2", text(station, R.id.tv_topic_subscribers));

        // 精选 (hot) comes first, 最新 (new) on a tap: their top rows.
        assertEquals(Arrays.asList(hot, older), shown(await(() -> page(pages), texts -> texts.contains(older)), fresh, hot, older));
        // Tapping 最新 moves the pager to page index 1.
        tap(station.findViewById(R.id.tab), "最新");
        assertEquals(1, pages.getCurrentItem());
        // Only the first two rows are checked: the new moment, then the hot one.
        assertEquals(Arrays.asList(fresh, hot),
                shown(await(() -> page(pages), texts -> texts.contains(fresh)), fresh, hot, older).subList(0, 2));

        station.findViewById(R.id.iv_edit).performClick();
        // The tap starts the editor; its Intent is taken from the application's queue of started
        // activities.
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishMoodActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the station's topic id, category id and name.
        assertEquals("401", editor.getStringExtra("topicid"));
        assertEquals("4", editor.getStringExtra("cateid"));
        assertEquals("今天你开心吗", editor.getStringExtra("topic_name"));
    }

    /**
     * setup() takes the activity through its start-up lifecycle to resumed and visible before it
     * is returned.
     */
    private static Activity open(Class<? extends Activity> type, String topicId, String topicName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("topicId", topicId).putExtra("topicName", topicName);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True when the server's record for UID lists the topic among its push topics; it is read
     * under the state's lock.
     */
    private boolean pushes(String topicId) {
        synchronized (server.state()) {
            return server.state().user(UID).pushTopics.contains(topicId);
        }
    }
}

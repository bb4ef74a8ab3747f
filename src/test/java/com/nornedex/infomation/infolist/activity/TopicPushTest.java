/*
 * Drives SingleTopicActivity against a StubServer while signed in as user 10003. Following station
 * 102 brings up a dialog that offers its pushes, and taking the offer selects the push button,
 * shows a toast and a banner, and puts 102 both in the server's pushTopics and in the device's
 * stored tag set. Clicking the push button then empties both sets. Each step is awaited with
 * Screens.waitFor before asserting, and server state is read only while holding its monitor.
 */
package com.nornedex.infomation.infolist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A topic station's pushes offered when it is followed, turned on, and off again from its page; JPush's tags follow. */
@RunWith(RobolectricTestRunner.class)
public class TopicPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in the test and stopped in the finally block, so a failed assertion still shuts the
     * server down.
     */
    private StubServer server;

    @Test
    public void pushesOfAStationGoOnAndOff() throws Exception {
        server = StubServer.start();
        try {
            // Sign-in comes before the page opens, and every server-side check below looks up this
            // same user.
            Screens.signIn("10003", "\"hasPhone\":true");
            // Following a station offers its pushes; taking the offer turns them on.
            SingleTopicActivity page = open("102");
            // Captured before the follow so that the polling lambdas below can read its selected
            // state.
            View push = page.findViewById(R.id.btn_topic_push);
            page.findViewById(R.id.btn_focus).performClick();
            // getLatestDialog can still be null when polling starts, hence the null check before
            // isShowing.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
            Dialog offer = ShadowDialog.getLatestDialog();
            // The dialog's texts in the order Screens.texts returns them: title, message, decline,
            // then accept.
            assertEquals(Arrays.asList("打开主题站推送", "该主题站有新内容时通知你", "不用了", "打开推送"), Screens.texts(offer.getWindow().getDecorView()));
            offer.getWindow().getDecorView().findViewById(R.id.btn_open).performClick();
            assertTrue(Screens.waitFor(push::isSelected, 10));
            assertEquals("打开推送成功", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_banner_push).getVisibility());
            assertEquals(Collections.singleton("102"), pushTopics());
            assertEquals(Collections.singleton("102"), tags());
            // Takes the same state monitor that pushTopics() locks before reading the user's
            // collections.
            synchronized (server.state()) {
                assertTrue(server.state().user("10003").subscribed.contains("102"));
            }

            // The station's push button turns them off, for JPush too.
            push.performClick();
            assertTrue(Screens.waitFor(() -> !push.isSelected(), 10));
            assertEquals(Collections.emptySet(), pushTopics());
            assertEquals(Collections.emptySet(), tags());
        } finally {
            // Stopped whether or not the assertions above passed.
            server.stop();
        }
    }

    private SingleTopicActivity open(String topicId) throws Exception {
        // setup() runs the activity through create, start and resume, with the station id passed
        // as the topicId extra.
        SingleTopicActivity page = Robolectric.buildActivity(SingleTopicActivity.class, new Intent().putExtra("topicId", topicId)).setup().get();
        State.Topic topic = server.state().topic(topicId);
        // The station's desc from the server state appears only once the page has loaded that
        // topic, so this wait gates every later check.
        assertTrue(Screens.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).contains(topic.desc), 10));
        return page;
    }

    /** The topics whose pushes the server sends the user. */
    private Set<String> pushTopics() {
        synchronized (server.state()) {
            // Copied while holding the lock, so equals compares a snapshot that later server
            // writes cannot change.
            return new HashSet<>(server.state().user("10003").pushTopics);
        }
    }

    /** The device's tags, as JPush was given them. */
    private Set<String> tags() {
        // Mode 0 is MODE_PRIVATE, and an absent key yields the empty default. The copy keeps the
        // test from holding on to the set that getStringSet returns.
        return new HashSet<>(app.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", new HashSet<String>()));
    }
}

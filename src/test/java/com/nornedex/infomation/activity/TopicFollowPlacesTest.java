/*
 * Follows and unfollows topics from the Discover tab, a single-topic station, the latest and hot
 * topic lists and an interactive station, against a StubServer with one signed-in user. After each
 * tap the test waits for the screen to show the new state, then checks the user's subscriptions on
 * the server through TopicScreens.follows. The steps run in one test and share server state, so
 * each follower count asserted depends on the follows and unfollows made before it.
 */
package com.nornedex.infomation.activity;

import static com.nornedex.infomation.Screens.tap;
import static com.nornedex.infomation.activity.TopicScreens.await;
import static com.nornedex.infomation.activity.TopicScreens.follows;
import static com.nornedex.infomation.activity.TopicScreens.page;
import static com.nornedex.infomation.activity.TopicScreens.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A topic is followed and unfollowed from each topic place that offers it, and every other place then shows it so. */
@RunWith(RobolectricTestRunner.class)
public class TopicFollowPlacesTest {

    /**
     * The user whose subscription set follows checks.
     */
    private static final String UID = "10003";

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        Screens.signIn(UID);
        // First run is cleared so home is built without the guide.
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void followAndUnfollowFromDiscoverTheListsAndBothKindsOfStation() throws Exception {
        // Discover: a class's list follows 电影速递.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.getWindow().getDecorView(), "发现");
        // The Discover tab's page holds its own pager of classes; page is null until that pager
        // has pages, which is why await polls it.
        ViewPager classes = page(home.findViewById(R.id.viewpager)).findViewById(R.id.view_pager);
        await(() -> page(classes), texts -> texts.contains("电影速递"));
        toggleRow(list(page(classes)), "电影速递");
        // The row is looked up again on every poll, since the list may rebind its rows after the
        // tap.
        await(() -> row(list(page(classes)), "电影速递"), texts -> texts.contains("2人关注"));
        assertTrue(follows(server, UID, "102"));

        // Its station shows it followed and unfollows it.
        Activity station = open(SingleTopicActivity.class, "102", "电影速递");
        // The station opened after the Discover follow must start selected.
        assertTrue(station.findViewById(R.id.btn_focus).isSelected());
        await(() -> station.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("2")));
        station.findViewById(R.id.btn_focus).performClick();
        await(() -> station.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("1")));
        assertFalse(station.findViewById(R.id.btn_focus).isSelected());
        assertFalse(follows(server, UID, "102"));

        // The latest list follows PK擂台; the ranking, which then shows it followed, unfollows it.
        toggleRow(list(sortList("new")), "PK擂台");
        assertTrue(Screens.waitFor(() -> follows(server, UID, "402"), 10));
        ViewGroup ranking = list(sortList("hot"));
        toggleRow(ranking, "PK擂台");
        assertTrue(Screens.waitFor(() -> !follows(server, UID, "402"), 10));
        // The row is found afresh, as the ranking may have rebound it.
        assertFalse(row(ranking, "PK擂台").findViewById(R.id.checkBox).isSelected());

        // An interactive station follows and unfollows from its header.
        Activity interactive = open(InteractiveTopicActivity.class, "401", "今天你开心吗");
        // The count goes from 2 to 3 on the follow and back to 2 on the unfollow.
        await(() -> interactive.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("2")));
        interactive.findViewById(R.id.btn_focus).performClick();
        await(() -> interactive.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("3")));
        assertTrue(follows(server, UID, "401"));
        // After the follow from the header, the push banner must be visible.
        assertTrue(interactive.findViewById(R.id.layout_banner_push).isShown());
        interactive.findViewById(R.id.btn_focus).performClick();
        await(() -> interactive.findViewById(R.id.tv_topic_subscribers), texts -> texts.equals(Arrays.asList("2")));
        assertFalse(follows(server, UID, "401"));
    }

    /** Taps the follow button of the list's row showing the topic and waits for it to show the other state. */
    private static void toggleRow(ViewGroup list, String topic) throws Exception {
        // Waits for the topic's row to exist before its button is read.
        await(() -> list, texts -> texts.contains(topic));
        View button = row(list, topic).findViewById(R.id.checkBox);
        boolean was = button.isSelected();
        // The tap goes to the fl_checkBox wrapper, while the state is read from the checkBox
        // inside it.
        row(list, topic).findViewById(R.id.fl_checkBox).performClick();
        assertTrue(Screens.waitFor(() -> row(list, topic).findViewById(R.id.checkBox).isSelected() != was, 10));
    }

    /** The list of a Discover class page. */
    private static ViewGroup list(View page) {
        return page.findViewById(R.id.refresh_view);
    }

    /** The list of a topics list screen. */
    private static ViewGroup list(Activity screen) {
        return screen.findViewById(R.id.mRecyclerView);
    }

    private static Activity sortList(String type) {
        // The type extra picks which topic list the screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsSortActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(TopicsSortActivity.class, intent).setup().get();
    }

    private static Activity open(Class<? extends Activity> type, String topicId, String topicName) {
        // Both station kinds read the same topicId and topicName extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("topicId", topicId).putExtra("topicName", topicName);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

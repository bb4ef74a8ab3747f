/*
 * Launches the app from its launcher intent under Robolectric, with a StubServer started for each
 * test, and checks which activities come up and what home's Hot feed shows. launch builds the
 * splash screen, lets its countdown pass and collects every activity started after it. classes
 * reduces that list to types for comparison. The feed test derives the expected first page from
 * the server's State with hotPageOne, which keeps visible moments, limits them to the newest day
 * and sorts them by heat and time. It then matches each card shown, in order, to that list.
 */
package com.nornedex.infomation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher → home, whose Hot feed shows the moments the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void launchShowsHomeWithTheHotFeedsFirstMomentsAsTheServerHoldsThem() throws Exception {
        // With first run cleared, no guide starts after home; the other test leaves the flag as it
        // is and expects the guide.
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        List<Activity> started = launch();
        assertEquals(Arrays.asList(SplashActivity.class, HomeActivity.class), classes(started));
        Activity home = started.get(1);

        // The feed shows its Focus tab; the user taps Hot (热门).
        View hotTab = Screens.find(home.getWindow().getDecorView(), "热门");
        // Climbs from the text to its nearest clickable ancestor, the tab that takes the tap.
        while (!hotTab.isClickable()) {
            hotTab = (View) hotTab.getParent();
        }
        hotTab.performClick();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.main_list_hot);
        View page = list;
        // The Hot list sits somewhere inside a pager page; climbing until the parent is a
        // ViewPager finds that page's pager.
        while (!(page.getParent() instanceof ViewPager)) {
            page = (View) page.getParent();
        }
        final ViewPager feed = (ViewPager) page.getParent();
        // Passes only once the current page's title is 热门 and the list has laid out rows.
        assertTrue("the Hot page never showed rows", Screens.waitFor(() ->
                "热门".contentEquals(feed.getAdapter().getPageTitle(feed.getCurrentItem())) && list.getChildCount() > 0, 10));

        // Scrolled down row by row as a user reads on: its cards (date head, topic and operate cards aside)
        // are page 1's moments, in the server's order.
        List<View> cards = new ArrayList<>();
        // RecyclerView only holds views for rows on screen, so each position is scrolled to and
        // awaited before it is read; only MainListBaseCardView rows count as cards.
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            final int at = row;
            list.scrollToPosition(at);
            assertTrue(Screens.waitFor(() -> list.getLayoutManager().findViewByPosition(at) != null, 5));
            View view = list.getLayoutManager().findViewByPosition(at);
            if (view instanceof MainListBaseCardView) {
                cards.add(view);
            }
        }
        List<State.Moment> expected = hotPageOne();
        assertEquals(expected.size(), cards.size());
        for (int i = 0; i < cards.size(); i++) {
            State.Moment m = expected.get(i);
            // A card must show the moment's title, or its desc when the title is empty.
            String shown = m.title.isEmpty() ? m.desc : m.title;
            assertTrue("card " + i + " shows " + Screens.texts(cards.get(i)) + ", not moment " + m.id + ": " + shown,
                    Screens.texts(cards.get(i)).contains(shown));
        }
    }

    @Test
    public void firstRunShowsTheGuideOnTopOfHome() throws Exception {
        assertEquals(Arrays.asList(SplashActivity.class, HomeActivity.class, StartGuideActivity.class), classes(launch()));
    }

    /** Starts the app from its launcher, lets the splash countdown pass and follows the activities it starts, in order. */
    private static List<Activity> launch() {
        // The explicit class name makes the launcher intent resolve to SplashActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        List<Activity> started = new ArrayList<>();
        started.add(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        // SPLASH_TIME is taken as seconds of app time.
        Screens.pass(Duration.ofSeconds(SplashActivity.SPLASH_TIME));
        // Collects the started activities in order until follow returns null.
        for (Activity next = Screens.follow(); next != null; next = Screens.follow()) {
            started.add(next);
        }
        return started;
    }

    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : activities) {
            out.add(a.getClass());
        }
        return out;
    }

    /**
     * Page 1 of the hot feed as the stand-in's ContentApi orders it: the visible moments of the newest day
     * (days counted in GMT+8), hottest first (likes + 2 × comments + votes), then newest first.
     */
    private List<State.Moment> hotPageOne() {
        final State s = server.state();
        synchronized (s) {
            List<State.Moment> visible = new ArrayList<>();
            for (State.Moment m : s.moments) {
                if (!m.removed) {
                    visible.add(m);
                }
            }
            // The newest day is the smallest daysAgo; with no visible moment it stays
            // Long.MAX_VALUE and the page is empty.
            long newestDay = Long.MAX_VALUE;
            for (State.Moment m : visible) {
                newestDay = Math.min(newestDay, daysAgo(m.ctime));
            }
            List<State.Moment> page = new ArrayList<>();
            for (State.Moment m : visible) {
                if (daysAgo(m.ctime) == newestDay) {
                    page.add(m);
                }
            }
            // Negated heat puts the hottest first; ties go to the larger ctime through the
            // reversed comparator.
            Comparator<State.Moment> hottest = Comparator.comparingInt(m -> -heat(s, m));
            page.sort(hottest.thenComparing(Comparator.comparingLong((State.Moment m) -> m.ctime).reversed()));
            return page;
        }
    }

    private static int heat(State s, State.Moment m) {
        int comments = 0;
        for (State.Comment c : s.comments) {
            // Counts this moment's comments across all stored comments.
            comments += c.momentId.equals(m.id) ? 1 : 0;
        }
        // E.g. 3 likes, 2 comments and a vote with 4 voters give 3 + 2 × 2 + 4 = 11.
        return m.likedBy.size() + 2 * comments + (m.vote == null ? 0 : m.vote.votedBy.size());
    }

    private static long daysAgo(long time) {
        ZoneOffset zone = ZoneOffset.ofHours(8);
        LocalDate day = Instant.ofEpochMilli(time).atZone(zone).toLocalDate();
        // Days are compared as calendar dates at UTC+8, so a moment at 23:59 there counts as one
        // day ago a minute later; a time in the future clamps to 0.
        return Math.max(0, ChronoUnit.DAYS.between(day, LocalDate.now(zone)));
    }
}

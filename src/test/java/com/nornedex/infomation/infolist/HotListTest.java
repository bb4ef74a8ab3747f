package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Hot list, a day a page under a date head; a pull refreshes it, a drag past its end brings the day before. */
@RunWith(RobolectricTestRunner.class)
public class HotListTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hotListPagesByDayRefreshesAndLoadsMore() throws Exception {
        // Nine moments from today, one from yesterday, two from the day before.
        long now = System.currentTimeMillis();
        synchronized (server.state()) {
            for (State.Moment m : server.state().moments) {
                m.ctime = m.hoursAgo < 24 ? now : m.hoursAgo < 48 ? now - 86400000L : now - 2 * 86400000L;
            }
        }
        Activity home = Feeds.launchHome();
        View screen = home.getWindow().getDecorView();
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);
        assertEquals("今日热门 9 条", Screens.texts(Feeds.item(hot, 0)).get(0));
        assertEquals(new HashSet<>(Arrays.asList("5001", "5002", "5003", "5004", "5005", "5006", "5007", "5008", "5009")),
                new HashSet<>(Feeds.momentIds(hot)));
        // Each card shows its moment's title, or its text when it has none.
        for (String id : Feeds.momentIds(hot)) {
            State.Moment m = server.state().moment(id);
            assertTrue(id, Screens.texts(Feeds.card(hot, id)).contains(m.title.isEmpty() ? m.desc : m.title));
        }

        // A moment published since: a pull at the top brings it under today's head.
        State.Moment fresh = new State.Moment();
        fresh.id = "5100";
        fresh.topicId = "301";
        fresh.uid = "10004";
        fresh.type = "text";
        fresh.desc = "刚出炉的红糖馒头，松软香甜。";
        fresh.ctime = System.currentTimeMillis();
        synchronized (server.state()) {
            server.state().moments.add(fresh);
        }
        Feeds.item(hot, 0);
        Feeds.drag(hot, 600);
        SmartRefreshLayout pull = (SmartRefreshLayout) hot.getParent();
        assertTrue(Feeds.within(screen, 10, () -> !pull.g() && hot.getTranslationY() == 0));
        assertEquals("今日热门 10 条", Screens.texts(Feeds.item(hot, 0)).get(0));
        assertTrue(Screens.texts(Feeds.card(hot, "5100")).contains(fresh.desc));

        // A drag up past the end brings yesterday under its date head.
        Feeds.item(hot, hot.getAdapter().getItemCount() - 1);
        Feeds.drag(hot, -400);
        assertTrue(Feeds.within(screen, 10, () -> Feeds.momentIds(hot).contains("5010")));
        List<List<String>> rows = Feeds.rows(hot);
        SimpleDateFormat day = new SimpleDateFormat("M月d日 EEEE", Locale.CHINA);
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(Arrays.asList(day.format(new Date(now - 86400000L)), "回到今天"), rows.get(rows.size() - 3));
        assertTrue(rows.get(rows.size() - 2).contains("大理的洱海边，骑车环湖一圈，风景美得不真实。"));

        // Back from picking topics with the list showing, its first card points the way to the topic's station.
        Feeds.item(hot, 0);
        ((HomeActivity) home).parserIntent(new Intent().putExtra("fromHobbyChoice", "fromHobbyChoice"));
        assertTrue(Feeds.within(screen, 10, () -> !SettingsPrefs.isNeedShowHotGuide(home)));
    }
}

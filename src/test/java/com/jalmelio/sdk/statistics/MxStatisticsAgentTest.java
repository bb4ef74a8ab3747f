/*
 * Records events through MxStatisticsAgent and polls the StubServer's collected events by name.
 * The first test reuses one map for two calls and changes it in between. Each event must reach the
 * collector once, with the map as it stood at its call, keys in insertion order. The second test
 * records an event before any server is running and waits for the pending file under the app's
 * files dir. It then starts the server and expects that event to arrive exactly once.
 */
package com.jalmelio.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornedex.infomation.Screens;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.State.StatEvent;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app records through MxStatisticsAgent (initialised by MyApplication) reaches the collector. */
@RunWith(RobolectricTestRunner.class)
public class MxStatisticsAgentTest {

    /**
     * Event names whose collected events the assertions below look up.
     */
    private static final String BROWSE = "SingleTheme_Browse_PPC_YZY";
    private static final String STAY = "SingleTheme_StayTime_PPC_YZY";

    /** As BaseActivity.onDestroy records a page: one map, changed after the first call. */
    @Test
    public void recordedEventsReachTheCollectorAsRecorded() throws Exception {
        StubServer server = StubServer.start();
        try {
            // A LinkedHashMap keeps insertion order, which the keySet check below relies on.
            Map<String, String> values = new LinkedHashMap<>();
            values.put("id", "星座 运势");
            MxStatisticsAgent.onEvent(BROWSE, values);
            // Changes the map already passed for BROWSE. The BROWSE assertion below requires that
            // this later key does not appear in that event.
            values.put("duration", "15");
            MxStatisticsAgent.onEvent(STAY, values);

            State state = server.state();
            // Polls for up to 30 seconds, running the main looper, until STAY has arrived. The
            // counts are then read under the state's lock.
            assertTrue(Screens.waitFor(() -> state.statEvents(STAY).size() > 0, 30));
            synchronized (state) {
                List<StatEvent> browse = state.statEvents(BROWSE);
                List<StatEvent> stay = state.statEvents(STAY);
                // Exactly one each: an event sent twice would fail here.
                assertEquals(1, browse.size());
                assertEquals(1, stay.size());
                assertEquals(Collections.singletonMap("id", "星座 运势"), browse.get(0).map);
                assertEquals(values, stay.get(0).map);
                // "[id, duration]" is the order the keys were put, so the collector must receive
                // the map in insertion order.
                assertEquals("[id, duration]", stay.get(0).map.keySet().toString());
            }
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running into
            // later tests.
            server.stop();
        }
    }

    /** As DownloadService reports a finished download: sent at once, or kept and sent with the next batch. */
    @Test
    public void eventTheCollectorCouldNotTakeIsSentLater() throws Exception {
        // The file the assertion below watches for while no server is running.
        File pending = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mx_statistics/events.pb");
        // Sent before the server starts, so this delivery cannot succeed.
        MxStatisticsAgent.onEventNow("Download_Complete", Collections.singletonMap("name", "app.apk"));
        // no collector yet: the event is kept
        assertTrue(Screens.waitFor(pending::exists, 30));

        // Starts the server only after the event has been kept, so the event can only arrive by
        // the later delivery.
        StubServer server = StubServer.start();
        try {
            State state = server.state();
            assertTrue(Screens.waitFor(() -> state.statEvents("Download_Complete").size() > 0, 30));
            synchronized (state) {
                // Exactly one event: the kept copy is delivered once, not once per attempt.
                assertEquals(1, state.statEvents("Download_Complete").size());
                assertEquals(Collections.singletonMap("name", "app.apk"), state.statEvents("Download_Complete").get(0).map);
            }
        } finally {
            server.stop();
        }
    }
}

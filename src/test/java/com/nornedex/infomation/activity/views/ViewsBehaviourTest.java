package com.nornedex.infomation.activity.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.TopicsSortActivity;
import com.nornedex.infomation.activity.views.banners.Banner;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.home.tabs.TopicFragment;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared views the screens rest on, through screens that use them: LoadingLayout's error state
 * and retry and SwipeBackLayout's drag-to-finish on the topic ranking screen (TopicsSortActivity),
 * and the Discover tab's Banner turning and opening its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsBehaviourTest {

    private StubServer server;

    @After
    public void stopServer() {
        Screens.closeWindows();
        if (server != null) {
            server.stop();
        }
    }

    private static Activity openSpecial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsSortActivity.class)
                .putExtra("type", "special").putExtra("special_id", "1");
        return Robolectric.buildActivity(TopicsSortActivity.class, intent).setup().get();
    }

    /** LoadingLayout: a failed first load leaves the error with a retry; a tap, with the server back, shows the list. */
    @Test
    public void failedLoadRetriesOnTap() throws Exception {
        // The server is not there: the proxy points at a port nobody listens on.
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(deadPort));
        Activity screen = openSpecial();
        final View loading = screen.findViewById(R.id.mLoadingLayout);
        final View decor = screen.getWindow().getDecorView();
        final String error = screen.getString(R.string.network_err);
        assertTrue(Screens.waitFor(() -> Screens.texts(loading).contains(error), 10));

        server = StubServer.start();
        tap(decor, loading);
        assertTrue(Screens.waitFor(() -> Screens.texts(decor).containsAll(Arrays.asList("旅行足迹", "美食日记", "今天你开心吗")), 10));
        // The overlay fades out.
        Screens.pass(Duration.ofSeconds(1));
        assertEquals(View.GONE, loading.getVisibility());
    }

    /** SwipeBackLayout: a short drag from the left edge springs back; one past the threshold finishes the screen. */
    @Test
    public void dragFromEdgeFinishesScreen() throws Exception {
        server = StubServer.start();
        Activity screen = openSpecial();
        View decor = screen.getWindow().getDecorView();
        View page = ((ViewGroup) screen.findViewById(R.id.swipeBackLayout)).getChildAt(0);
        int width = decor.getWidth();

        drag(decor, width / 5);
        frames(decor, Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        assertEquals(0, page.getLeft());

        drag(decor, width / 2);
        frames(decor, Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    /** Banner on the Discover tab: it turns to the next image after its interval; a tap on that image opens its link. */
    @Test
    public void discoverBannerTurnsAndOpensLink() throws Exception {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        tap(decor, Screens.find(decor, "发现"));
        Banner banner = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof TopicFragment) {
                banner = tab.getView().findViewById(R.id.mBanner);
            }
        }
        final ViewPager pages = banner.getViewPager();
        assertTrue(Screens.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2, 10));
        assertEquals(0, pages.getCurrentItem());

        Screens.pass(Duration.ofSeconds(3));
        frames(decor, Duration.ofSeconds(1));
        assertEquals(1, pages.getCurrentItem());

        // The second banner links to jalmelio://news/local/ranking: the hot ranking.
        tap(decor, banner);
        Activity next = Screens.follow();
        assertTrue(String.valueOf(next), next instanceof TopicsSortActivity);
        assertEquals("hot", next.getIntent().getStringExtra("type"));
    }

    /** Lets time pass as the display would: a frame drawn every 16 ms, which runs the views' scrolling and settling. */
    private static void frames(View decor, Duration time) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            Screens.pass(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** A slow drag from the left edge, rightwards by dx, held still before the finger lifts. */
    private static void drag(View decor, int dx) {
        long down = SystemClock.uptimeMillis();
        float x = 5;
        float y = decor.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long t = down;
        for (int i = 1; i <= 14; i++) {
            t += 50;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10f, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** A tap at the middle of the view, through the window as a finger's. */
    private static void tap(View decor, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.pass(Duration.ofMillis(100));
    }
}

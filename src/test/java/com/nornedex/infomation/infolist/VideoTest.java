package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.infolist.activity.VideoFullScreenActivity;
import com.nornedex.infomation.player.PlayerManager;
import com.nornedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * On Wi-Fi a video card that comes to rest in view plays in the list; a tap on the playing video
 * goes on playing it full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void videoCardPlaysInlineThenFullScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Activity home = Feeds.launchHome();
        View screen = home.getWindow().getDecorView();
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);

        // The list comes to rest with the video card at its top: the card plays its video in place of its cover.
        View card = Feeds.card(hot, "5004");
        PlayerView player = card.findViewById(R.id.video_view);
        assertTrue(Feeds.within(screen, 10, () -> PlayerManager.getInstance(app).isPlaying()));
        assertNotNull(player.getPlayer());
        assertEquals(View.GONE, player.getExPlayerView().getVisibility());

        // A tap on the playing video: the full-screen player takes the video over from the card.
        Feeds.tap(player);
        Activity full = Screens.follow();
        assertEquals(VideoFullScreenActivity.class, full.getClass());
        PlayerView fullPlayer = full.findViewById(R.id.video_view);
        assertTrue(Feeds.within(full.getWindow().getDecorView(), 10, () -> PlayerManager.getInstance(app).isPlaying()));
        assertNotNull(fullPlayer.getPlayer());
        assertEquals(View.GONE, fullPlayer.getExPlayerView().getVisibility());
        assertEquals(null, player.getPlayer());
    }
}

/*
 * Claims the new-user red packet through the UI and checks the server's record of it. A seeded
 * user is signed in on an install marked as a new installer. The test then builds HomeActivity and
 * checks that the packet icon is hidden until the Mine tab opens. It taps the icon, passes a guide
 * dialog and then a dialog showing 1.88, and checks the final dialog's exact texts. At the end the
 * server holds 188 fen for the user and the icon is hidden again.
 */
package com.nornedex.infomation.user;

import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The new-user red packet, from the icon on the Mine tab to the money the server then holds. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private static final String ME = "10001";

    private StubServer server;

    @Before
    public void signInOnANewInstall() {
        server = StubServer.start();
        SettingsPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        // Installed through the red-packet channel: HomeActivity marks such a first start a new installer.
        AppPreferences.getDefaultInstance().setNewInstaller(true);
        UserJobs.signIn(server, ME, "小鹿", true);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theIconsPacketIsClaimedAndTheServerHoldsIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View icon = home.findViewById(R.id.red_packet_icon);
        // Hidden on the first tab, so the visible state at 187 comes from opening Mine.
        assertEquals(View.GONE, icon.getVisibility());
        UserJobs.openMine(home);
        assertEquals(View.VISIBLE, icon.getVisibility());

        tap(icon);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10));
        Dialog guide = ShadowDialog.getLatestDialog();
        tap(guide.findViewById(R.id.red_packet_button));
        // Half a second lets the guide dialog give way to the next one before it is read as the
        // latest.
        Screens.pass(Duration.ofMillis(500));
        Dialog gain = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(gain.getWindow().getDecorView()).contains("1.88"));
        tap(gain.findViewById(R.id.red_packet_button));

        // Waits until a newer dialog has replaced the gain dialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != gain, 10));
        // Uses equality, so the result dialog must show exactly these three texts in this order.
        assertEquals(Arrays.asList("领取成功", "1.88", "查看更多"), Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        synchronized (server.state()) {
            // Stored in fen: the 1.88 shown is 1.88 × 100 = 188.
            assertEquals(188, server.state().user(ME).packetFen);
        }
        // The same icon view is hidden once the packet is claimed.
        assertEquals(View.GONE, icon.getVisibility());
    }
}

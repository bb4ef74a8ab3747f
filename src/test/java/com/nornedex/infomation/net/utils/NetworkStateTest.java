/*
 * Opens HomeActivity while a wifi network is active and checks that the networkType field of the
 * NetworkState singleton tracks each CONNECTIVITY_ACTION broadcast. Mobile reads as TYPE_GPRS, no
 * network as NO_NET and wifi as TYPE_WIFI. Once home is destroyed, a further switch leaves the
 * value unchanged. connect() sets the shadowed active network, broadcasts, and idles the main
 * looper so that any receiver has run before the next read.
 */
package com.nornedex.infomation.net.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** While home is open, NetworkState follows the network the system says the phone is on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNetworkTypeFollowsEachChange() {
        StubServer server = StubServer.start();
        try {
            SettingsPrefs.setFirstRun(app, false);
            // The network is set before home is built, so wifi is already active when home starts.
            connect(ConnectivityManager.TYPE_WIFI);
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(NetworkState.TYPE_WIFI, NetworkState.getInstance().networkType);

            connect(ConnectivityManager.TYPE_MOBILE);
            // Each value is read right after its switch, because every change overwrites the same
            // singleton field.
            int onMobile = NetworkState.getInstance().networkType;
            connect(-1);
            int offline = NetworkState.getInstance().networkType;
            connect(ConnectivityManager.TYPE_WIFI);
            assertEquals(Arrays.asList(NetworkState.TYPE_GPRS, NetworkState.NO_NET, NetworkState.TYPE_WIFI),
                    Arrays.asList(onMobile, offline, NetworkState.getInstance().networkType));

            // Once home is gone nobody listens any more.
            home.pause().stop().destroy();
            connect(ConnectivityManager.TYPE_MOBILE);
            // Still WIFI, the last value delivered while home was alive, so the mobile switch went
            // unheard.
            assertEquals(NetworkState.TYPE_WIFI, NetworkState.getInstance().networkType);
        } finally {
            server.stop();
        }
    }

    /** The system switches to a network of the type (-1: none) and says so. */
    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network at all. Otherwise a connected, available
        // network of that type is built, with subtype 0.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the queued main-looper work delivers the broadcast before connect returns, so
        // callers can read the result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.nornedex.infomation.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornedex.infomation.Screens;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.stubserver.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HomeActivity gives JPush the device's push tags (the topics whose pushes are on) when it starts; a login
 * hands the device's registration id to the server, takes the user's topics and gives JPush the user's id.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeSyncsThePushTagsAndALoginRegistersTheDevice() throws Exception {
        StubServer server = StubServer.start();
        try {
            SettingsPrefs.setFirstRun(app, false);
            // The user logs in, as the login screen leaves it and tells the app.
            Screens.signIn("10003");
            Robolectric.buildActivity(HomeActivity.class).setup();
            app.sendBroadcast(new Intent("action_login_success"));
            assertTrue(Screens.waitFor(() -> TopicSubscribeManager.getInstance().loadSubscribedIds().size() == 2, 10));
            assertEquals(Arrays.asList("301", "302"), TopicSubscribeManager.getInstance().loadSubscribedIds());
            synchronized (server.state()) {
                assertEquals(JPushInterface.getRegistrationID(app), server.state().user("10003").jpushId);
            }
            assertEquals("10003", jpush().getString("alias", null));

            // Pushes of 302 on; JPush loses its tags (its data cleared); the next start gives them again.
            AtomicBoolean on = new AtomicBoolean();
            TopicSubscribeManager.getInstance().togglePush("302", new TopicSubscribeManager.ResultCallback() {
                @Override
                public void onSuccess() {
                    on.set(true);
                }

                @Override
                public void onFailure(int code) {
                }
            });
            assertTrue(Screens.waitFor(on::get, 10));
            assertEquals(Collections.singleton("302"), tags());
            jpush().edit().clear().commit();
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals(Collections.singleton("302"), tags());
        } finally {
            server.stop();
        }
    }

    /** What the JPush stand-in was given. */
    private SharedPreferences jpush() {
        return app.getSharedPreferences("jpush_stand_in", 0);
    }

    private Set<String> tags() {
        return new HashSet<>(jpush().getStringSet("tags", new HashSet<String>()));
    }
}

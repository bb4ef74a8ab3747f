package com.nornedex.infomation.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.utils.TopicDbHelper;
import com.nornedex.stubserver.StubServer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Following topics: the server hears it first, topics.db keeps it, the manager reports it. */
@RunWith(RobolectricTestRunner.class)
public class TopicSubscribeManagerTest {

    private static final String UID = "10003";

    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        // Signed in as a seeded user, the way the login screen leaves it.
        Screens.signIn(UID);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void followAndUnfollowReachTheServerAndSurviveARestart() throws Exception {
        TopicCardBean card = card("101", "明星动态");
        assertEquals("ok", toggle(TopicSubscribeManager.getInstance(), card));
        assertEquals(1, card.getSubscribe());
        assertTrue(serverFollows("101"));

        TopicSubscribeManager restarted = restart();
        assertTrue(restarted.isSubscribed("101"));
        assertEquals("明星动态", restarted.loadSubscribedTopics().get(0).getTopicName());

        assertEquals("ok", toggle(restarted, card));
        assertFalse(restarted.isSubscribed("101"));
        assertEquals(0, card.getSubscribe());
        assertFalse(serverFollows("101"));
        assertEquals(Collections.emptyList(), restart().loadSubscribedIds());
    }

    @Test
    public void aFollowTheServerRefusesIsNotKept() throws Exception {
        TopicSubscribeManager manager = TopicSubscribeManager.getInstance();
        // Turning on failed: a positive code.
        assertEquals("failed 1", toggle(manager, card("999", "不存在的主题站")));
        assertFalse(manager.isSubscribed("999"));
        assertFalse(restart().isSubscribed("999"));
    }

    /** A topic card as the lists give it to a follow button. */
    private static TopicCardBean card(String id, String name) {
        TopicCardBean card = new TopicCardBean();
        card.setId(id);
        card.setTopicId(id);
        card.setTopicName(name);
        return card;
    }

    /** Taps the card's follow button and waits for the answer: "ok" or "failed " + code. */
    private static String toggle(TopicSubscribeManager manager, TopicCardBean card) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        manager.toggleSubscriptionFrom("分类", "发现", card, new TopicSubscribeManager.ResultCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(int code) {
                result.set("failed " + code);
            }
        });
        assertTrue(Screens.waitFor(() -> result.get() != null, 10));
        return result.get();
    }

    private boolean serverFollows(String topicId) {
        synchronized (server.state()) {
            return server.state().user(UID).subscribed.contains(topicId);
        }
    }

    /** A new manager as a new process makes it: topics.db opened again, everything read afresh. */
    private static TopicSubscribeManager restart() throws Exception {
        TopicDbHelper.dbManager.close();
        TopicDbHelper.dbManager = null;
        Method init = TopicSubscribeManager.class.getDeclaredMethod("init");
        init.setAccessible(true);
        return (TopicSubscribeManager) init.invoke(new TopicSubscribeManager());
    }
}

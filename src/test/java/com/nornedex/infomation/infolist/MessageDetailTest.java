/*
 * Starts the splash screen with a view Intent for a moment link and lets its delay pass. The two
 * activities it starts must be the moment's detail page and then home. A tap on the detail page's
 * like must then raise the count, change the icon, reach the server and show on home's Focus card
 * for the same moment.
 */
package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.MessageDetailActivity;
import com.nornedex.infomation.activity.SplashActivity;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.stubserver.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A link to a moment opens its detail page over home: the article, its counts, and a like that the server
 * keeps and the Focus list's card shows too.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void linkOpensTheMomentsDetailWhereALikeCounts() throws Exception {
        Feeds.signInFollowing(server, "10001");
        // The class is set on the Intent so that Robolectric builds SplashActivity with the link
        // as its starting Intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jalmelio://news/moment?id=5012"))
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, link).setup();
        // Moves time on by SPLASH_TIME seconds so the splash gets past its delay before the
        // started activities are followed.
        Screens.pass(Duration.ofSeconds(SplashActivity.SPLASH_TIME));
        Activity detail = Screens.follow();
        Activity home = Screens.follow();
        assertEquals(MessageDetailActivity.class, detail.getClass());
        assertEquals(HomeActivity.class, home.getClass());

        TextView title = detail.findViewById(R.id.tv_title);
        TextView likes = detail.findViewById(R.id.tv_like);
        // The title arrives asynchronously, so the text is polled rather than read once.
        assertTrue(Screens.waitFor(() -> "新手机上手一周：续航和拍照怎么样".contentEquals(title.getText()), 10));
        assertEquals("1", likes.getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("http://news.newsapp.example/web/moment?id=5012", ((NewsWebView) detail.findViewById(R.id.mNewsWebView)).getUrl());

        ImageView likeIcon = detail.findViewById(R.id.like_icon_img);
        // This is the drawable shown before the tap, compared by identity after it.
        Object unliked = likeIcon.getDrawable().getCurrent();
        Feeds.tap(detail.findViewById(R.id.ll_like));
        // The like count goes from 1 to 2 once the tap is handled.
        assertTrue(Screens.waitFor(() -> "2".contentEquals(likes.getText()), 10));
        assertNotSame(unliked, likeIcon.getDrawable().getCurrent());
        synchronized (server.state()) {
            assertTrue(server.state().moment("5012").likedBy.contains("10001"));
        }

        // The Focus list of the home started behind the detail page shows the new count and a
        // selected icon.
        RecyclerView focus = home.findViewById(R.id.main_list_focus);
        View card = Feeds.card(focus, "5012");
        assertEquals("2", ((TextView) card.findViewById(R.id.like_num)).getText().toString());
        assertTrue(card.findViewById(R.id.like_icon_img).isSelected());
    }
}

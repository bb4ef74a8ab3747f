/*
 * Taps the left option of moment 5008's poll on a Hot card and waits until the server records user
 * 10001's vote as option 1. It then checks the redrawn card and the voter count on the comment
 * screen that the card opens. The percentages are read by drawing the vote view onto a Canvas that
 * records the text it is given.
 */
package com.nornedex.infomation.infolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A vote on a two-option poll in the Hot list: the server keeps it, the card turns to the result with
 * each side's share, and the comment screen the card opens counts the voters.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void voteShowsSharesAndCount() throws Exception {
        // 咸豆花还是甜豆花？ One voter each so far.
        Feeds.signInFollowing(server, "10001");
        Activity home = Feeds.launchHome();
        View screen = home.getWindow().getDecorView();
        RecyclerView hot = Feeds.tab(home, "热门", R.id.main_list_hot);
        View card = Feeds.card(hot, "5008");

        Feeds.tap(card.findViewById(R.id.tv_left_up));
        assertTrue(Screens.waitFor(() -> {
            synchronized (server.state()) {
                // Integer.valueOf(1).equals stays false while the user has no entry, where
                // unboxing a null map value would throw.
                return Integer.valueOf(1).equals(server.state().moment("5008").vote.votedBy.get("10001"));
            }
        }, 10));
        card = Feeds.card(hot, "5008");
        View vote = card.findViewById(R.id.voteView);
        // The two shares are compared in the order the view draws them.
        assertTrue(Feeds.within(screen, 10, () -> drawnTexts(vote).equals(Arrays.asList("34%", "66%"))));
        // After the vote, the option button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.tv_left_up).getVisibility());
        assertEquals(Arrays.asList("咸豆花", "甜豆花"), Screens.texts(card.findViewById(R.id.ll_vote_layout)));

        Feeds.tap(card.findViewById(R.id.text_content));
        Activity comments = Screens.follow();
        assertEquals(PushCommentActivity.class, comments.getClass());
        // Two voters before plus this vote make 3.
        assertTrue(Screens.waitFor(() -> Screens.texts(comments.getWindow().getDecorView()).contains("3个人投票"), 10));
    }

    /** The texts the view draws, in the order it draws them. */
    private static List<String> drawnTexts(View view) {
        List<String> drawn = new ArrayList<>();
        // The bitmap matches the view's size, so the view must be laid out, because createBitmap
        // rejects a zero width or height. Only the drawText(String, float, float, Paint) overload
        // is recorded; text drawn through other overloads is missed.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }
}

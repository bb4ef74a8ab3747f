/*
 * Drives the mood-publishing screens of a topic under Robolectric, with a fresh StubServer per
 * test, and then checks what the server stored. Each test types into the publish screen and
 * answers its photo picker with a generated PNG through pick. It taps publish through
 * tapAfterAMoment so the click throttle does not drop the tap, then waits for the screen to
 * finish. The server's State is read under its monitor: new moments are appended, so the newest
 * sits at the end of the list. Each picture's bytes are compared with the upload whose URL the
 * moment holds.
 */
package com.nornedex.infomation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.activity.views.PublishImageCardView;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a mood in an interactive topic (PublishMoodActivity) and composing its vote (AddVoteActivity). */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    /**
     * The signed-in user; the first test expects it as the uid of each stored moment.
     */
    private static final String UID = "10003";

    /**
     * Started anew for each test; uploadAt and every state check read it, so it must exist before
     * any screen is built.
     */
    private StubServer server;

    @Before
    public void signIn() {
        server = StubServer.start();
        // Signed in as a seeded user (阿杰), the way the login screen leaves it.
        Screens.signIn(UID, "\"nickname\":\"阿杰\"");
    }

    /**
     * Screens are closed first, then the server they talk to, the reverse of signIn's order.
     */
    @After
    public void stop() {
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void moodsOfTextAndOfAPictureArePublishedAndShowInTheirTopic() throws Exception {
        // setup() takes the topic screen through create, start and resume, so its first load has
        // begun; the wait below needs a moment already held for topic 401 to show.
        ActivityController<InteractiveTopicActivity> topic = Robolectric.buildActivity(InteractiveTopicActivity.class,
                new Intent().putExtra("topicId", "401").putExtra("topicName", "今天你开心吗")).setup();
        assertTrue(Screens.waitFor(() -> shows(topic.get(), "楼下的花开了，春天真的来了。"), 10));

        // The text mood is published first, so it ends up second to last in the server's list and
        // the picture mood last, as the indices below assume.
        publish(topic, "今天阳光很好，心情也很好", null);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0002.png");
        publish(topic, "晒一张今天的晚霞", photo);
        // The state object is locked while its lists are read, as every read of it in these tests
        // does.
        synchronized (server.state()) {
            List<State.Moment> moments = server.state().moments;
            State.Moment text = moments.get(moments.size() - 2);
            State.Moment picture = moments.get(moments.size() - 1);
            // Fields are joined into one string so a failure shows every mismatched field at once,
            // e.g. "401 10003 text …" against what was stored.
            assertEquals("401 " + UID + " text 今天阳光很好，心情也很好", text.topicId + " " + text.uid + " " + text.type + " " + text.desc);
            assertEquals("401 " + UID + " images 晒一张今天的晚霞", picture.topicId + " " + picture.uid + " " + picture.type + " " + picture.desc);
            // A moment's image is a URL; uploadAt finds the stored upload with that URL, whose
            // bytes must equal the PNG file pick wrote.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), uploadAt(picture.images.get(0)).data);
        }
    }

    @Test
    public void aMoodOfAPictureAloneIsPublishedAfterItsTextIsTypedAndCleared() throws Exception {
        // with a picture attached, text typed and then cleared leaves 发布 on, and the picture alone is posted
        Activity publish = Robolectric.buildActivity(PublishMoodActivity.class, new Intent()
                .putExtra("cateid", "4").putExtra("topicid", "401").putExtra("topic_name", "今天你开心吗")).setup().get();
        // The add-photo tap starts the picker for result; pick answers that pending request.
        publish.findViewById(R.id.ll_add_photo).performClick();
        File photo = pick(publish, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0003.png"), 0x3366cc);
        RecyclerView grid = publish.findViewById(R.id.image_list);
        // The grid's first card holds a BitmapDrawable only once the picture is in place, so this
        // polls for it with a limit of 10.
        assertTrue(Screens.waitFor(() -> ((PublishImageCardView) grid.getChildAt(0)).getSrcDrawable() instanceof BitmapDrawable, 10));
        EditText content = publish.findViewById(R.id.edittext_content);
        // Typing and then clearing runs the text change both ways; 发布 must stay enabled with only
        // the picture left.
        content.setText("晒一张今天的晚霞");
        content.setText("");
        assertTrue("发布 is off with only a picture", publish.findViewById(R.id.tv_publish).isEnabled());
        tapAfterAMoment(publish.findViewById(R.id.tv_publish));
        // isFinishing turning true marks the publish as done and the screen closing itself.
        assertTrue(Screens.waitFor(publish::isFinishing, 10));
        synchronized (server.state()) {
            State.Moment mood = server.state().moments.get(server.state().moments.size() - 1);
            // An empty desc leaves a trailing space after the type, hence "401 images ".
            assertEquals("401 images ", mood.topicId + " " + mood.type + " " + mood.desc);
            assertArrayEquals(Files.readAllBytes(photo.toPath()), uploadAt(mood.images.get(0)).data);
        }
    }

    /** Taps the topic's edit button, writes the mood (with the photo, if any), publishes it and goes back to the topic. */
    private static void publish(ActivityController<InteractiveTopicActivity> topic, String text, File photo) throws Exception {
        // The edit button starts the publish screen, and Screens.follow returns the activity that
        // tap started.
        topic.get().findViewById(R.id.iv_edit).performClick();
        Activity publish = Screens.follow();
        // The topic is paused and stopped as if the publish screen covered it; the restart at the
        // end replays its return.
        topic.pause().stop();
        assertTrue(shows(publish, "今天你开心吗"));
        ((EditText) publish.findViewById(R.id.edittext_content)).setText(text);
        if (photo != null) {
            publish.findViewById(R.id.ll_add_photo).performClick();
            // Each call paints its own colour, so the file differs from the other tests' pictures.
            pick(publish, photo, 0xff8800);
            // the picture shows in the grid once uploaded
            RecyclerView grid = publish.findViewById(R.id.image_list);
            assertTrue(Screens.waitFor(() -> ((PublishImageCardView) grid.getChildAt(0)).getSrcDrawable() instanceof BitmapDrawable, 10));
        }
        tapAfterAMoment(publish.findViewById(R.id.tv_publish));
        assertTrue(Screens.waitFor(publish::isFinishing, 10));
        // Read after finishing, the latest toast must be the success message.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // restart, start and resume replay coming back to the topic; the new mood's text must then
        // show within the wait.
        topic.restart().start().resume();
        assertTrue(Screens.waitFor(() -> shows(topic.get(), text), 10));
    }

    @Test
    public void aVoteIsComposedWithAPicturePerOptionAndPublished() throws Exception {
        // as the topic's edit button opens it
        Activity publish = Robolectric.buildActivity(PublishMoodActivity.class, new Intent()
                .putExtra("cateid", "4").putExtra("topicid", "402").putExtra("topic_name", "PK擂台")).setup().get();
        publish.findViewById(R.id.ll_add_vote).performClick();
        // Robolectric records the started AddVoteActivity instead of launching it, so its intent
        // is taken from the shadow and used to build the vote screen directly.
        ShadowActivity.IntentForResult addVote = shadowOf(publish).getNextStartedActivityForResult();
        Activity vote = Robolectric.buildActivity(AddVoteActivity.class, addVote.intent).setup().get();
        RecyclerView options = vote.findViewById(R.id.publish_vote_list);
        View done = vote.findViewById(R.id.tv_add);

        ((EditText) options.getChildAt(0).findViewById(R.id.vote_text)).setText("火锅");
        // With only the first option filled, the done tap is refused with a toast asking for every
        // option.
        tapAfterAMoment(done);
        assertEquals("选项未添加完整", ShadowToast.getTextOfLatestToast());
        ((EditText) options.getChildAt(1).findViewById(R.id.vote_text)).setText("烧烤");
        // Each option's image button opens the picker on the vote screen; the distinct colours
        // make the two uploads' bytes differ, so each can be matched to its option.
        options.getChildAt(0).findViewById(R.id.vote_image).performClick();
        File hotpot = pick(vote, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0010.png"), 0xcc3300);
        options.getChildAt(1).findViewById(R.id.vote_image).performClick();
        File barbecue = pick(vote, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0011.png"), 0x663300);
        // 完成 takes once both pictures are uploaded ("图片正在上传中..." until then)
        assertTrue(Screens.waitFor(() -> {
            // Done is tapped again on every poll until the result code is 1002, since taps while
            // pictures upload do not take.
            done.performClick();
            return shadowOf(vote).getResultCode() == 1002;
        }, 10));
        // One more second of app time passes before the vote screen is checked as finishing.
        Screens.pass(Duration.ofSeconds(1));
        assertTrue(vote.isFinishing());
        // The vote screen's result is handed back to the publish screen by hand, with the original
        // request intent and the result code 1002.
        shadowOf(publish).receiveResult(addVote.intent, 1002, shadowOf(vote).getResultIntent());
        // The condition already holds and the limit is zero; the call is there to let the app run
        // before the options are read.
        Screens.waitFor(() -> true, 0);
        assertTrue(shows(publish, "火锅") && shows(publish, "烧烤"));

        ((EditText) publish.findViewById(R.id.edittext_content)).setText("夜宵吃什么？");
        tapAfterAMoment(publish.findViewById(R.id.tv_publish));
        assertTrue(Screens.waitFor(publish::isFinishing, 10));
        synchronized (server.state()) {
            State.Moment mood = server.state().moments.get(server.state().moments.size() - 1);
            // The vote's title is the text typed as the mood's content.
            assertEquals("402 vote 夜宵吃什么？ 火锅 烧烤", mood.topicId + " " + mood.type + " " + mood.vote.title + " "
                    + mood.vote.options.get(0).title + " " + mood.vote.options.get(1).title);
            assertArrayEquals(Files.readAllBytes(hotpot.toPath()), uploadAt(mood.vote.options.get(0).img).data);
            assertArrayEquals(Files.readAllBytes(barbecue.toPath()), uploadAt(mood.vote.options.get(1).img).data);
        }
    }

    /** Taps as a user does a moment after the last tap: later than ClickThrottle's interval, inside which it drops taps. */
    private static void tapAfterAMoment(View view) throws Exception {
        // The interval is counted from this call, not from the last tap, so the full threshold
        // always passes; the wait gives up at a limit of 2.
        long now = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - now > ClickThrottle.CLICK_INTERVAL_THRESHOLD, 2);
        view.performClick();
    }

    private static boolean shows(Activity screen, String text) {
        // contains on the list of texts needs one view's whole text to equal the string, not just
        // contain it.
        return Screens.texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** Answers the photo picker the screen just opened with one photo of the gallery, a one-colour PNG. */
    private static File pick(Activity screen, File photo, int colour) throws Exception {
        // Paints each pixel of a 300×200 image one colour: index i is column i % 300 and row i /
        // 300, e.g. i = 301 is pixel (1, 1).
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 300 * 200; i++) {
            image.setRGB(i % 300, i / 300, colour);
        }
        // The camera folder may not exist yet under external storage, and ImageIO.write needs it.
        photo.getParentFile().mkdirs();
        ImageIO.write(image, "png", photo);
        // The screen must already have started the picker for result; it is answered with code
        // 1001 and an outputList holding the one file path.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, 1001, new Intent().putStringArrayListExtra("outputList",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        return photo;
    }

    private State.Upload uploadAt(String url) {
        // get() throws when no upload has the URL, which fails the test.
        return server.state().uploads.values().stream().filter(u -> u.url.equals(url)).findFirst().get();
    }
}

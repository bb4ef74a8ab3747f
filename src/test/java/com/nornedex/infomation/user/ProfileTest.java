/*
 * Drives the profile editor end to end under Robolectric against a stub server, then checks that
 * the user record on the server holds every value changed. The test signs in a seeded user, opens
 * that user's own home page and follows the edit button to ProfileActivity. It then changes each
 * field: the text rows go through EditActivity results, the images through an
 * ImageSelectorActivity result, and gender, birthday and region through dialogs. edit and
 * pickImage stand in for the child screens by building or faking their results and handing them
 * back with receiveResult. shows reads the profile window's texts, and user reads the server's
 * record under the state's lock.
 */
package com.nornedex.infomation.user;

import static com.nornedex.infomation.user.UserJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.user.activities.EditActivity;
import com.nornedex.infomation.user.activities.ImageSelectorActivity;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.stubserver.State;
import com.nornedex.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Editing my profile from my own home page; every field reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The uid that is signed in, and also the key used to read the record back from the server
     * state.
     */
    private static final String ME = "10004";

    private StubServer server;
    /**
     * Set by the test once the edit button has opened the profile screen; edit, pickImage and
     * shows read it, so they only work after that point.
     */
    private Activity profile;

    @Before
    public void signIn() {
        server = StubServer.start();
        UserJobs.signIn(server, ME, "糖糖", false);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void everyFieldIEditReachesTheServer() throws Exception {
        // The uid extra is the signed-in user's own, so the home page opened is that user's own
        // page.
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class).putExtra("uid", ME);
        Activity home = Robolectric.buildActivity(UserHomeActivity.class, mine).setup().get();
        tap(home.findViewById(R.id.tm_mine_edit_right));
        profile = Screens.follow();
        assertTrue(profile instanceof ProfileActivity);
        // The seeded values must be on screen before any edit, so that later checks see the
        // changes and not a late first load.
        assertTrue(Screens.waitFor(() -> shows("糖糖", "吃货一枚", "女", "未设置"), 10));

        edit(R.id.mine_modify_nickname, "糖糖不吃糖");
        edit(R.id.lineSlogan, "甜食爱好者");
        // The text edits are confirmed on screen before the image rows are used.
        assertTrue(Screens.waitFor(() -> shows("糖糖不吃糖", "甜食爱好者"), 10));
        pickImage(R.id.mine_profile_avatar);
        pickImage(R.id.mine_profile_cover);
        // Both server URLs must contain /upload/, which shows that the picked file was uploaded
        // and the record now points at it.
        assertTrue(Screens.waitFor(() -> user().avatar.contains("/upload/") && user().cover.contains("/upload/"), 10));

        tap(profile.findViewById(R.id.mine_profile_gender));
        // Picks the second item of the gender list; the check at 87 expects 男 on screen, and the
        // server keeps it as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(profile.findViewById(R.id.mine_profile_birthday));
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and the row then reads 1999-05-20.
        birthday.updateDate(1999, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(profile.findViewById(R.id.mine_profile_region));
        // The region dialog is waited for because it may not be showing as soon as the row is
        // tapped.
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10));
        // The first click picks the province; the second acts on whichever dialog is latest after
        // it. Together they give 广东 深圳.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shows("男", "1999-05-20", "广东 深圳"));
        tap(profile.findViewById(R.id.tv_save));
        // The city is used as the signal that the save reached the server, before the whole record
        // is read.
        assertTrue(Screens.waitFor(() -> "深圳".equals(user().city), 10));

        State.User me = user();
        // Gender is compared as the integer 1, not the 男 shown on screen, and the birthday as the
        // same yyyy-MM-dd text the row shows.
        assertEquals(Arrays.asList("糖糖不吃糖", "甜食爱好者", 1, "1999-05-20", "广东"),
                Arrays.asList(me.nickname, me.slogan, me.gender, me.birthday, me.province));
    }

    /** Taps a text row, types into the editor it opens and saves, as the editor hands the text back. */
    private void edit(int row, String text) throws Exception {
        // Robolectric does not launch the editor, so the request it was started with is taken from
        // the profile's shadow.
        tap(profile.findViewById(row));
        IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // The editor is built from the request's own intent, so it sees whatever extras the
        // profile sent.
        Activity editor = Robolectric.buildActivity(EditActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.user_edit_content)).setText(text);
        tap(editor.findViewById(R.id.tv_save));
        // Hands the editor's result code and data back to the profile as the reply to that
        // request, which is how the new text reaches it.
        shadowOf(profile).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps an image row; the photo picker it opens hands back one cropped picture, as it does. */
    private void pickImage(int row) throws Exception {
        tap(profile.findViewById(row));
        IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        // Fails at once if the image row opens anything other than the picker.
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        File png = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 40 by 28 PNG so that the profile has a file it can decode and upload.
            Bitmap.createBitmap(40, 28, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-path list under REQUEST_OUTPUT is the shape of result that the profile reads back
        // from the picker.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(png.getPath()));
        shadowOf(profile).receiveResult(request.intent, 1001,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.REQUEST_OUTPUT, picked));
    }

    private boolean shows(String... texts) {
        // Uses containsAll, so the order of the texts and any other texts on screen do not matter.
        return Screens.texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList(texts));
    }

    private State.User user() {
        // Reads under the state object's monitor, the same lock every reader here takes, so the
        // read does not interleave with holders of that lock.
        synchronized (server.state()) {
            return server.state().user(ME);
        }
    }
}

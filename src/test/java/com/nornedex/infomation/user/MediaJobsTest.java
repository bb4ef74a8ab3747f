/*
 * Runs two media flows against a StubServer. In the first, moment 5003 is fetched through
 * CommunityApi, shown full screen from its second image, paged to the third, and downloaded; the
 * single file in ApiUrls.saveDir is then decoded to check its size and first pixel. In the second,
 * an 800x600 PNG is written and served by Gallery, registered under MediaStore's authority.
 * PhotoPicker is launched with avatar settings, the photo is picked, and the CropActivity that the
 * picker requests is run by hand; its result is fed back to the picker, which must return a
 * 600x600 crop.
 */
package com.nornedex.infomation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.Screens;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.activities.CropActivity;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.PhotoPicker;
import com.nornedex.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rx.functions.Action1;

/** Images full screen (ImageFullScreenActivity) and a photo picked and cropped (ImageSelectorActivity, CropActivity). */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private StubServer server;

    @Before
    public void start() {
        server = StubServer.start();
    }

    @After
    public void stop() {
        // Windows the tests opened are closed before the server they loaded from is stopped.
        Screens.closeWindows();
        server.stop();
    }

    @Test
    public void aMomentsImagesPageFullScreenAndTheShownOneIsSaved() throws Exception {
        AtomicReference<MainListCardBean> card = new AtomicReference<>();
        // The cast picks the subscribe overload that takes only an onNext action.
        CommunityApi.getMediumDetail("", "5003").subscribe((Action1<MainListCardBean>) card::set);
        assertTrue(Screens.waitFor(() -> card.get() != null, 10));
        // as an image card opens it, on the second of the moment's three images
        Activity screen = Robolectric.buildActivity(ImageFullScreenActivity.class, new Intent()
                .putExtra("data", card.get()).putExtra("index", 1)).setup().get();
        TextView page = screen.findViewById(R.id.text_page_num);
        assertEquals("2/3", page.getText().toString());
        ((ViewPager) screen.findViewById(R.id.image_pager)).setCurrentItem(2);
        // The label follows setCurrentItem at once, with no wait needed.
        assertEquals("3/3", page.getText().toString());

        screen.findViewById(R.id.btn_download).performClick();
        // Saving finishes asynchronously, so the test polls for the success toast.
        assertTrue(Screens.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10));
        File[] saved = new File(ApiUrls.saveDir).listFiles();
        // Exactly one file, which the check below decodes as the shown third image.
        assertEquals(1, saved.length);
        // the third image: http://images.example/c/ff006e/400x600.png
        BufferedImage image = ImageIO.read(saved[0]);
        // Masking with 0xffffff drops the alpha byte that getRGB includes, so only the RGB hex is
        // compared.
        assertEquals("400x600 ff006e", image.getWidth() + "x" + image.getHeight() + " " + Integer.toHexString(image.getRGB(0, 0) & 0xffffff));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // as the app runs from the start command
    public void aGalleryPhotoPickedForTheAvatarComesBackCroppedSquare() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0100.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Set before registration because Gallery.query reads this static field.
        Gallery.photo = photo.getPath();
        // Media-store queries issued under MediaStore.AUTHORITY now reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // as the profile screen opens the picker for the avatar
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // With enableCrop on, picking the photo leads to CropActivity rather than an immediate
        // return.
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = true;
        pojo.requestCode = ProfileActivity.REQUEST_SELECT_AVATAR;
        pojo.enablePreview = true;
        pojo.isMultiMode = false;
        pojo.isShowCamera = true;
        pojo.compressRatio = 50;
        pojo.type = ProfileActivity.REQUEST_SELECT_AVATAR;
        PhotoPicker.launch(profile, pojo);
        Activity picker = Screens.follow();
        RecyclerView grid = picker.findViewById(R.id.folder_list);
        // isShowCamera puts the camera tile first, so the one photo is the second child.
        assertTrue(Screens.waitFor(() -> grid.getChildCount() == 2, 10));  // the camera, then the photo
        grid.getChildAt(1).performClick();

        // The picker's request to start CropActivity is taken from the shadow and built by hand
        // with the same intent.
        ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(CropActivity.class, cropping.intent).setup().get();
        Screens.waitFor(() -> true, 0);
        crop.findViewById(R.id.save).performClick();
        // The save click ends with the crop activity finishing, which is when its result is ready.
        assertTrue(Screens.waitFor(crop::isFinishing, 10));
        // Hands the crop's result code and intent back to the picker as its activity result.
        shadowOf(picker).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The picker passes on result code 1001 with the list of output paths.
        assertEquals(1001, shadowOf(picker).getResultCode());
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList");
        BufferedImage cropped = ImageIO.read(new File(picked.get(0)));
        // the middle 600x600 of the 800x600 photo
        assertEquals("600x600", cropped.getWidth() + "x" + cropped.getHeight());
    }

    /** The device's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates can read the path the test set.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are ignored, so every query returns this
            // one row: the photo's path and a fixed DATE_ADDED value.
            MatrixCursor photos = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            photos.addRow(new Object[]{photo, 1700000000L});
            return photos;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The write and type methods below do nothing, returning null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
